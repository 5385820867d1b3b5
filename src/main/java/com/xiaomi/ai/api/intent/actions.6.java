package com.xiaomi.ai.api.intent;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.xiaomi.ai.api.common.Required;
import com.xiaomi.common.Optional;
import com.xiaomi.common.Pair;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

/**
 * Holds one nested class per intent action. Each class pairs a static read, which builds the
 * action from a JsonNode, with a static write, which turns it back into an ObjectNode.
 */
public class actions {

    /**
     * An action with a required object and an optional source entity.
     */
    public static class DeleteAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>>
            extends IntentionAction2Option<A, B> {

        /**
         * Never null after either constructor or setSource. An absent source is Optional.empty(),
         * which write tests with isPresent().
         */
        private Optional<B> source;
        @Required
        private A object;

        public DeleteAction(A object) {
            super(object);
            this.source = Optional.empty();
            this.object = object;
        }

        /**
         * Pass Optional.empty() rather than null for no source, since write calls
         * source.isPresent() without a null check.
         */
        public DeleteAction(A object, Optional<B> source) {
            super(object);
            this.object = object;
            this.source = source;
        }

        @Required
        public A getObject() {
            return object;
        }

        /**
         * Only this class's field changes here. The value handed to super(object) in the
         * constructor is not updated.
         */
        @Required
        public DeleteAction setObject(A object) {
            this.object = object;
            return this;
        }

        public Optional<B> getSource() {
            return source;
        }

        /**
         * A null argument clears the source, because Optional.ofNullable gives empty, and write
         * then leaves out the "source" key.
         */
        public DeleteAction setSource(B source) {
            this.source = Optional.ofNullable(source);
            return this;
        }

        /**
         * The entity order from actionName decides the mapping. The first entity becomes the
         * object, the second becomes the source, and any further entities are ignored. The JSON
         * keys looked up are the names carried in those pairs, not the fixed keys that write
         * emits, so a round trip holds only when the pairs are named "object" and "source".
         */
        public static DeleteAction read(JsonNode node, action.ActionName actionName) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            Iterator<Pair<String, action.EntityName>> iterator = actionName.getEntities().iterator();
            // Throws NoSuchElementException when the action name lists no entities, because the
            // object is required.
            Pair<String, action.EntityName> first = iterator.next();
            // The cast throws ClassCastException if readIntentionEntity yields something that is
            // not an IntentionEntity.
            DeleteAction result = new DeleteAction<>(
                    (IntentionEntity<?, ?>) IntentUtils.readIntentionEntity(
                            IntentUtils.readWrapName(node, first.left),
                            first.right));
            // the second entity is optional
            if (iterator.hasNext()) {
                Pair<String, action.EntityName> second = iterator.next();
                result.setSource(
                        (IntentionEntity<?, ?>) IntentUtils.readIntentionEntity(
                                IntentUtils.readWrapName(node, second.left),
                                second.right));
            }
            return result;
        }

        /**
         * Emits {"object": ...} and adds a "source" key beside it only when a source is present.
         * Each part is built as its own wrapped ObjectNode and merged with putAll, so a key
         * repeated by a later part overwrites the earlier one.
         */
        public static JsonNode write(DeleteAction action) throws InvocationTargetException, NoSuchMethodException,
                IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            // putAll needs an ObjectNode, so whatever writeWrapName returns is cast here and must
            // be one.
            node.putAll(
                    (ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(action.object), "object"));
            if (action.source.isPresent()) {
                node.putAll((ObjectNode) IntentUtils
                        .writeWrapName(IntentUtils.writeIntentionEntity((IntentionEntity<?, ?>) action.getSource().get()), "source"));
            }
            return node;
        }

        /**
         * Exposes the second slot under the name "source", the same string write uses as its JSON
         * key. Keep the two in step when renaming.
         */
        @Override
        public Pair<String, Optional<B>> __2() {
            return new Pair("source", this.source);
        }
    }

    /**
     * Same shape as DeleteAction: a required object and an optional source, with the same read and
     * write rules.
     */
    public static class DeactivateAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>>
            extends IntentionAction2Option<A, B> {

        /**
         * Never null after the constructors or setSource, since write calls isPresent() on it.
         */
        private Optional<B> source;
        @Required
        private A object;

        public DeactivateAction(A object) {
            super(object);
            this.source = Optional.empty();
            this.object = object;
        }

        /**
         * Pass Optional.empty() rather than null for no source, because write does not null-check
         * this field.
         */
        public DeactivateAction(A object, Optional<B> source) {
            super(object);
            this.object = object;
            this.source = source;
        }

        @Required
        public A getObject() {
            return object;
        }

        /**
         * Updates only this class's field, not the value given to super(object).
         */
        @Required
        public DeactivateAction setObject(A object) {
            this.object = object;
            return this;
        }

        public Optional<B> getSource() {
            return source;
        }

        /**
         * A null argument clears the source, and write then omits "source".
         */
        public DeactivateAction setSource(B source) {
            this.source = Optional.ofNullable(source);
            return this;
        }

        /**
         * The first entity becomes the object and an optional second becomes the source; extra
         * entities are ignored. An empty entity list throws NoSuchElementException.
         */
        public static DeactivateAction read(JsonNode node, action.ActionName actionName) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            Iterator<Pair<String, action.EntityName>> iterator = actionName.getEntities().iterator();
            Pair<String, action.EntityName> first = iterator.next();
            DeactivateAction result = new DeactivateAction<>(
                    (IntentionEntity<?, ?>) IntentUtils.readIntentionEntity(
                            IntentUtils.readWrapName(node, first.left),
                            first.right));
            // the second entity is optional
            if (iterator.hasNext()) {
                Pair<String, action.EntityName> second = iterator.next();
                result.setSource(
                        (IntentionEntity<?, ?>) IntentUtils.readIntentionEntity(
                                IntentUtils.readWrapName(node, second.left),
                                second.right));
            }
            return result;
        }

        public static JsonNode write(DeactivateAction action) throws InvocationTargetException, NoSuchMethodException,
                IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            node.putAll(
                    (ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(action.object), "object"));
            if (action.source.isPresent()) {
                node.putAll((ObjectNode) IntentUtils
                        .writeWrapName(IntentUtils.writeIntentionEntity((IntentionEntity<?, ?>) action.getSource().get()), "source"));
            }
            return node;
        }

        /**
         * The name "source" matches the key written by write.
         */
        @Override
        public Pair<String, Optional<B>> __2() {
            return new Pair("source", this.source);
        }
    }

    /**
     * A single-entity action: only the object is read and written.
     */
    public static class CreateAction<A extends IntentionEntity<?, ?>>
            extends IntentionAction1<A> {

        @Required
        private A object;

        public CreateAction(A object) {
            super(object);
            this.object = object;
        }

        @Required
        public A getObject() {
            return object;
        }

        /**
         * Updates only this class's field, not the value given to super(object).
         */
        @Required
        public CreateAction setObject(A object) {
            this.object = object;
            return this;
        }

        /**
         * Only the first entity is used and later ones are ignored. An empty entity list throws
         * NoSuchElementException from next().
         */
        public static CreateAction read(JsonNode node, action.ActionName actionName) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            Pair<String, action.EntityName> viewPair = actionName.getEntities().iterator().next();
            return new CreateAction<>(
                    (IntentionEntity<?, ?>) IntentUtils.readIntentionEntity(
                            IntentUtils.readWrapName(node, viewPair.left),
                            viewPair.right));
        }

        /**
         * The output always holds exactly one key, "object", whatever entity name read used.
         */
        public static JsonNode write(CreateAction action) throws InvocationTargetException, NoSuchMethodException,
                IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            node.putAll(
                    (ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(action.object), "object"));
            return node;
        }
    }

    /**
     * Same single-entity pattern as CreateAction. read uses only the first entity and throws on an
     * empty list, and write emits only "object".
     */
    public static class ContinuePlayAction<A extends IntentionEntity<?, ?>>
            extends IntentionAction1<A> {

        @Required
        private A object;

        public ContinuePlayAction(A object) {
            super(object);
            this.object = object;
        }

        @Required
        public A getObject() {
            return object;
        }

        @Required
        public ContinuePlayAction setObject(A object) {
            this.object = object;
            return this;
        }

        public static ContinuePlayAction read(JsonNode node, action.ActionName actionName) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            Pair<String, action.EntityName> viewPair = actionName.getEntities().iterator().next();
            return new ContinuePlayAction<>(
                    (IntentionEntity<?, ?>) IntentUtils.readIntentionEntity(
                            IntentUtils.readWrapName(node, viewPair.left),
                            viewPair.right));
        }

        public static JsonNode write(ContinuePlayAction action) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            node.putAll(
                    (ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(action.object), "object"));
            return node;
        }
    }

    /**
     * Same single-entity pattern as CreateAction: first entity only, and only an "object" key on
     * write.
     */
    public static class ContinueAction<A extends IntentionEntity<?, ?>>
            extends IntentionAction1<A> {

        @Required
        private A object;

        public ContinueAction(A object) {
            super(object);
            this.object = object;
        }

        @Required
        public A getObject() {
            return object;
        }

        @Required
        public ContinueAction setObject(A object) {
            this.object = object;
            return this;
        }

        public static ContinueAction read(JsonNode node, action.ActionName actionName) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            Pair<String, action.EntityName> viewPair = actionName.getEntities().iterator().next();
            return new ContinueAction<>(
                    (IntentionEntity<?, ?>) IntentUtils.readIntentionEntity(
                            IntentUtils.readWrapName(node, viewPair.left),
                            viewPair.right));
        }

        public static JsonNode write(ContinueAction action) throws InvocationTargetException, NoSuchMethodException,
                IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            node.putAll(
                    (ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(action.object), "object"));
            return node;
        }
    }

    /**
     * Same single-entity pattern as CreateAction: first entity only, and only an "object" key on
     * write.
     */
    public static class ConnectAction<A extends IntentionEntity<?, ?>>
            extends IntentionAction1<A> {

        @Required
        private A object;

        public ConnectAction(A object) {
            super(object);
            this.object = object;
        }

        @Required
        public A getObject() {
            return object;
        }

        @Required
        public ConnectAction setObject(A object) {
            this.object = object;
            return this;
        }

        public static ConnectAction read(JsonNode node, action.ActionName actionName) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            Pair<String, action.EntityName> viewPair = actionName.getEntities().iterator().next();
            return new ConnectAction<>(
                    (IntentionEntity<?, ?>) IntentUtils.readIntentionEntity(
                            IntentUtils.readWrapName(node, viewPair.left),
                            viewPair.right));
        }

        public static JsonNode write(ConnectAction action) throws InvocationTargetException, NoSuchMethodException,
                IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            node.putAll(
                    (ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(action.object), "object"));
            return node;
        }
    }

    /**
     * Same single-entity pattern as CreateAction: first entity only, and only an "object" key on
     * write.
     */
    public static class ConfirmAction<A extends IntentionEntity<?, ?>>
            extends IntentionAction1<A> {

        @Required
        private A object;

        public ConfirmAction(A object) {
            super(object);
            this.object = object;
        }

        @Required
        public A getObject() {
            return object;
        }

        @Required
        public ConfirmAction setObject(A object) {
            this.object = object;
            return this;
        }

        public static ConfirmAction read(JsonNode node, action.ActionName actionName) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            Pair<String, action.EntityName> viewPair = actionName.getEntities().iterator().next();
            return new ConfirmAction<>(
                    (IntentionEntity<?, ?>) IntentUtils.readIntentionEntity(
                            IntentUtils.readWrapName(node, viewPair.left),
                            viewPair.right));
        }

        public static JsonNode write(ConfirmAction action) throws InvocationTargetException, NoSuchMethodException,
                IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            node.putAll(
                    (ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(action.object), "object"));
            return node;
        }
    }

    /**
     * Same single-entity pattern as CreateAction: first entity only, and only an "object" key on
     * write.
     */
    public static class CompareAction<A extends IntentionEntity<?, ?>>
            extends IntentionAction1<A> {

        @Required
        private A object;

        public CompareAction(A object) {
            super(object);
            this.object = object;
        }

        @Required
        public A getObject() {
            return object;
        }

        @Required
        public CompareAction setObject(A object) {
            this.object = object;
            return this;
        }

        public static CompareAction read(JsonNode node, action.ActionName actionName) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            Pair<String, action.EntityName> viewPair = actionName.getEntities().iterator().next();
            return new CompareAction<>(
                    (IntentionEntity<?, ?>) IntentUtils.readIntentionEntity(
                            IntentUtils.readWrapName(node, viewPair.left),
                            viewPair.right));
        }

        public static JsonNode write(CompareAction action) throws InvocationTargetException, NoSuchMethodException,
                IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            node.putAll(
                    (ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(action.object), "object"));
            return node;
        }
    }

    /**
     * Same single-entity pattern as CreateAction: first entity only, and only an "object" key on
     * write.
     */
    public static class CollectAction<A extends IntentionEntity<?, ?>>
            extends IntentionAction1<A> {

        @Required
        private A object;

        public CollectAction(A object) {
            super(object);
            this.object = object;
        }

        @Required
        public A getObject() {
            return object;
        }

        @Required
        public CollectAction setObject(A object) {
            this.object = object;
            return this;
        }

        public static CollectAction read(JsonNode node, action.ActionName actionName) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            Pair<String, action.EntityName> viewPair = actionName.getEntities().iterator().next();
            return new CollectAction<>(
                    (IntentionEntity<?, ?>) IntentUtils.readIntentionEntity(
                            IntentUtils.readWrapName(node, viewPair.left),
                            viewPair.right));
        }

        public static JsonNode write(CollectAction action) throws InvocationTargetException, NoSuchMethodException,
                IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            node.putAll(
                    (ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(action.object), "object"));
            return node;
        }
    }

    /**
     * Same single-entity pattern as CreateAction: first entity only, and only an "object" key on
     * write.
     */
    public static class CloseAction<A extends IntentionEntity<?, ?>>
            extends IntentionAction1<A> {

        @Required
        private A object;

        public CloseAction(A object) {
            super(object);
            this.object = object;
        }

        @Required
        public A getObject() {
            return object;
        }

        @Required
        public CloseAction setObject(A object) {
            this.object = object;
            return this;
        }

        public static CloseAction read(JsonNode node, action.ActionName actionName) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            Pair<String, action.EntityName> viewPair = actionName.getEntities().iterator().next();
            return new CloseAction<>(
                    (IntentionEntity<?, ?>) IntentUtils.readIntentionEntity(
                            IntentUtils.readWrapName(node, viewPair.left),
                            viewPair.right));
        }

        public static JsonNode write(CloseAction action) throws InvocationTargetException, NoSuchMethodException,
                IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            node.putAll(
                    (ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(action.object), "object"));
            return node;
        }
    }

    /**
     * Same single-entity pattern as CreateAction: first entity only, and only an "object" key on
     * write.
     */
    public static class CleanAction<A extends IntentionEntity<?, ?>>
            extends IntentionAction1<A> {

        @Required
        private A object;

        public CleanAction(A object) {
            super(object);
            this.object = object;
        }

        @Required
        public A getObject() {
            return object;
        }

        @Required
        public CleanAction setObject(A object) {
            this.object = object;
            return this;
        }

        public static CleanAction read(JsonNode node, action.ActionName actionName) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            Pair<String, action.EntityName> viewPair = actionName.getEntities().iterator().next();
            return new CleanAction<>(
                    (IntentionEntity<?, ?>) IntentUtils.readIntentionEntity(
                            IntentUtils.readWrapName(node, viewPair.left),
                            viewPair.right));
        }

        public static JsonNode write(CleanAction action) throws InvocationTargetException, NoSuchMethodException,
                IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            node.putAll(
                    (ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(action.object), "object"));
            return node;
        }
    }

    /**
     * A required object plus an optional second entity. Both its field name and its JSON key are
     * "sourceCollection".
     */
    public static class CheckAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>>
            extends IntentionAction2Option<A, B> {

        /**
         * Never null after the constructors or the setter, since write calls isPresent() on it.
         */
        private Optional<B> sourceCollection;
        @Required
        private A object;

        public CheckAction(A object) {
            super(object);
            this.sourceCollection = Optional.empty();
            this.object = object;
        }

        /**
         * Pass Optional.empty() rather than null when there is no source collection.
         */
        public CheckAction(A object, Optional<B> sourceCollection) {
            super(object);
            this.object = object;
            this.sourceCollection = sourceCollection;
        }

        @Required
        public A getObject() {
            return object;
        }

        /**
         * Updates only this class's field, not the value given to super(object).
         */
        @Required
        public CheckAction setObject(A object) {
            this.object = object;
            return this;
        }

        public Optional<B> getSourceCollection() {
            return sourceCollection;
        }

        /**
         * A null argument clears the field, and write then omits "sourceCollection".
         */
        public CheckAction setSourceCollection(B sourceCollection) {
            this.sourceCollection = Optional.ofNullable(sourceCollection);
            return this;
        }

        /**
         * The first entity becomes the object and an optional second becomes sourceCollection;
         * extras are ignored. An empty entity list throws NoSuchElementException.
         */
        public static CheckAction read(JsonNode node, action.ActionName actionName) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            Iterator<Pair<String, action.EntityName>> iterator = actionName.getEntities().iterator();
            Pair<String, action.EntityName> first = iterator.next();
            CheckAction result = new CheckAction<>(
                    (IntentionEntity<?, ?>) IntentUtils.readIntentionEntity(
                            IntentUtils.readWrapName(node, first.left),
                            first.right));
            // the second entity is optional
            if (iterator.hasNext()) {
                Pair<String, action.EntityName> second = iterator.next();
                result.setSourceCollection(
                        (IntentionEntity<?, ?>) IntentUtils.readIntentionEntity(
                                IntentUtils.readWrapName(node, second.left),
                                second.right));
            }
            return result;
        }

        public static JsonNode write(CheckAction action) throws InvocationTargetException, NoSuchMethodException,
                IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            node.putAll(
                    (ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(action.object), "object"));
            // The key is "sourceCollection", not "source" as in the other optional-source actions.
            if (action.sourceCollection.isPresent()) {
                node.putAll((ObjectNode) IntentUtils
                        .writeWrapName(IntentUtils.writeIntentionEntity((IntentionEntity<?, ?>) action.getSourceCollection().get()), "sourceCollection"));
            }
            return node;
        }

        /**
         * The name matches the "sourceCollection" key used by write.
         */
        @Override
        public Pair<String, Optional<B>> __2() {
            return new Pair("sourceCollection", this.sourceCollection);
        }
    }

    /**
     * Both entities are required. It extends IntentionAction2, not the Option variant, so the
     * second slot is a plain B rather than an Optional.
     */
    public static class CancelSendingAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>>
            extends IntentionAction2<A, B> {

        @Required
        private A object;
        @Required
        private B to;

        /**
         * Only object goes to super; to is kept solely in this class.
         */
        public CancelSendingAction(A object, B to) {
            super(object);
            this.object = object;
            this.to = to;
        }

        @Required
        public A getObject() {
            return object;
        }

        @Required
        public CancelSendingAction setObject(A object) {
            this.object = object;
            return this;
        }

        @Required
        public B getTo() {
            return to;
        }

        /**
         * Updates only this class's field.
         */
        @Required
        public CancelSendingAction setTo(B to) {
            this.to = to;
            return this;
        }

        /**
         * Needs at least two entities. The first becomes the object and the second becomes to;
         * fewer throws NoSuchElementException from next(), and extras are ignored. Unlike the
         * optional-source actions there is no hasNext() check.
         */
        public static CancelSendingAction read(JsonNode node, action.ActionName actionName) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            Iterator<Pair<String, action.EntityName>> iterator = actionName.getEntities().iterator();
            Pair<String, action.EntityName> first = iterator.next();
            Pair<String, action.EntityName> second = iterator.next();
            return new CancelSendingAction<>(
                    (IntentionEntity<?, ?>) IntentUtils.readIntentionEntity(
                            IntentUtils.readWrapName(node, first.left),
                            first.right),
                    (IntentionEntity<?, ?>) IntentUtils.readIntentionEntity(
                            IntentUtils.readWrapName(node, second.left),
                            second.right));
        }

        /**
         * Always writes both keys, "object" and then "to". Nothing checks whether to is set before
         * it is written.
         */
        public static JsonNode write(CancelSendingAction action) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            node.putAll(
                    (ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(action.object), "object"));
            node.putAll(
                    (ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(action.to), "to"));
            return node;
        }

        /**
         * The name "to" matches the key written by write.
         */
        @Override
        public Pair<String, B> __2() {
            return new Pair("to", this.to);
        }
    }

    /**
     * Same single-entity pattern as CreateAction. read uses only the first entity and throws on an
     * empty list, and write emits only "object".
     */
    public static class CancelOpenAction<A extends IntentionEntity<?, ?>>
            extends IntentionAction1<A> {

        @Required
        private A object;

        public CancelOpenAction(A object) {
            super(object);
            this.object = object;
        }

        @Required
        public A getObject() {
            return object;
        }

        @Required
        public CancelOpenAction setObject(A object) {
            this.object = object;
            return this;
        }

        public static CancelOpenAction read(JsonNode node, action.ActionName actionName) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            Pair<String, action.EntityName> viewPair = actionName.getEntities().iterator().next();
            return new CancelOpenAction<>(
                    (IntentionEntity<?, ?>) IntentUtils.readIntentionEntity(
                            IntentUtils.readWrapName(node, viewPair.left),
                            viewPair.right));
        }

        public static JsonNode write(CancelOpenAction action) throws InvocationTargetException, NoSuchMethodException,
                IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            node.putAll(
                    (ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(action.object), "object"));
            return node;
        }
    }
}
