package com.xiaomi.ai.api.intent;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.xiaomi.ai.api.common.Required;
import com.xiaomi.common.Optional;
import com.xiaomi.common.Pair;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

/**
 * Each nested class pairs a static read and write for one action. Single-entity actions extend
 * IntentionAction1 and carry only the required "object". Two-entity actions extend
 * IntentionAction2Option and add one optional slot whose JSON key is fixed per class: "target",
 * "source", "to" or "with".
 */
public class actions {

    /**
     * Holds a required object plus an optional "target" entity. The object is handed to the
     * superclass and also kept in a field of its own, and setObject updates only the field.
     */
    public static class SetUpAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>>
            extends IntentionAction2Option<A, B> {
        private Optional<B> target;
        @Required
        private A object;

        public SetUpAction(A object) {
            super(object);
            target = Optional.empty();
            this.object = object;
        }

        /**
         * Entities are taken in the order getEntities yields them. The first fills object, the
         * second, if any, fills target, and any further entries are ignored. An empty entity list
         * makes the first it.next() throw NoSuchElementException. The JSON key looked up is the
         * pair's left value, while write always emits "object" and "target", so a written node
         * reads back fully only when those are the names listed for the action.
         */
        public static SetUpAction read(JsonNode json, action.ActionName actionName) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            Iterator<Pair<String, action.EntityName>> it = actionName.getEntities().iterator();
            // Pair is raw here, so left and right are cast by hand below. A left that is not a
            // String or a right that is not an EntityName fails with ClassCastException.
            Pair objectPair = it.next();
            SetUpAction result = new SetUpAction<>(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json,
                    (String) objectPair.left), (action.EntityName) objectPair.right));
            // With no second entity, target stays the empty Optional set by the one-argument
            // constructor.
            if (it.hasNext()) {
                Pair wrapEntityPair = it.next();
                result.setTarget(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json, (String) wrapEntityPair.left),
                        (action.EntityName) wrapEntityPair.right));
            }
            return result;
        }

        /**
         * Object is written first, then target if present. putAll copies the fields of each
         * wrapped node into one flat object, so a key produced by both calls would end up holding
         * the target's value.
         */
        public static JsonNode write(SetUpAction instance) throws InvocationTargetException, NoSuchMethodException,
                IllegalAccessException {
            ObjectNode objectNode = IntentUtils.objectMapper.createObjectNode();
            // The cast requires writeWrapName to return an ObjectNode; any other JsonNode type
            // throws ClassCastException.
            objectNode.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(instance.object),
                    "object"));
            // An absent target emits no "target" key at all, not a null value.
            if (instance.target.isPresent()) {
                objectNode.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity((IntentionEntity) instance.target.get()),
                        "target"));
            }
            return objectNode;
        }

        // Name and value of the optional second entity.
        @Override
        public Pair<String, Optional<B>> __2() {
            return new Pair<>("target", target);
        }

        /**
         * target must not be null, because write calls isPresent on it; pass Optional.empty() for
         * no target.
         */
        public SetUpAction(A object, Optional<B> target) {
            super(object);
            this.object = object;
            this.target = target;
        }

        @Required
        public A getObject() {
            return object;
        }

        public Optional<B> getTarget() {
            return target;
        }

        /**
         * Only this class's field changes; the object given to the superclass at construction is
         * left as it was.
         */
        @Required
        public SetUpAction setObject(A object) {
            this.object = object;
            return this;
        }

        public SetUpAction setTarget(B entity) {
            target = Optional.ofNullable(entity);
            return this;
        }
    }

    /**
     * Same shape as SetUpAction, with the optional slot named "source" in JSON, in __2 and in the
     * accessors.
     */
    public static class SetAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>>
            extends IntentionAction2Option<A, B> {
        private Optional<B> source;
        @Required
        private A object;

        public SetAction(A object) {
            super(object);
            source = Optional.empty();
            this.object = object;
        }

        /**
         * The first entity fills object and the second, if listed, fills source. Extra entries are
         * ignored, and an empty list throws from next().
         */
        public static SetAction read(JsonNode json, action.ActionName actionName) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            Iterator<Pair<String, action.EntityName>> it = actionName.getEntities().iterator();
            Pair objectPair = it.next();
            SetAction result = new SetAction<>(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json,
                    (String) objectPair.left), (action.EntityName) objectPair.right));
            if (it.hasNext()) {
                Pair wrapEntityPair = it.next();
                result.setSource(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json, (String) wrapEntityPair.left),
                        (action.EntityName) wrapEntityPair.right));
            }
            return result;
        }

        public static JsonNode write(SetAction instance) throws InvocationTargetException, NoSuchMethodException,
                IllegalAccessException {
            ObjectNode objectNode = IntentUtils.objectMapper.createObjectNode();
            objectNode.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(instance.object),
                    "object"));
            // No "source" key is written when the Optional is empty.
            if (instance.source.isPresent()) {
                objectNode.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity((IntentionEntity) instance.source.get()),
                        "source"));
            }
            return objectNode;
        }

        /**
         * Returns the same key name that write uses for this slot.
         */
        @Override
        public Pair<String, Optional<B>> __2() {
            return new Pair<>("source", source);
        }

        /**
         * source must not be null, since write calls isPresent on it; use Optional.empty() for
         * none.
         */
        public SetAction(A object, Optional<B> source) {
            super(object);
            this.object = object;
            this.source = source;
        }

        @Required
        public A getObject() {
            return object;
        }

        public Optional<B> getSource() {
            return source;
        }

        /**
         * Updates only this field, not the object stored by the superclass constructor.
         */
        @Required
        public SetAction setObject(A object) {
            this.object = object;
            return this;
        }

        public SetAction setSource(B entity) {
            source = Optional.ofNullable(entity);
            return this;
        }
    }

    /**
     * Same shape as SetUpAction, with the optional slot named "to".
     */
    public static class SendAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>>
            extends IntentionAction2Option<A, B> {
        private Optional<B> to;
        @Required
        private A object;

        public SendAction(A object) {
            super(object);
            to = Optional.empty();
            this.object = object;
        }

        /**
         * The first entity fills object and a second one, if present, fills to. An empty entity
         * list throws NoSuchElementException.
         */
        public static SendAction read(JsonNode json, action.ActionName actionName) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            Iterator<Pair<String, action.EntityName>> it = actionName.getEntities().iterator();
            Pair objectPair = it.next();
            SendAction result = new SendAction<>(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json,
                    (String) objectPair.left), (action.EntityName) objectPair.right));
            if (it.hasNext()) {
                Pair wrapEntityPair = it.next();
                result.setTo(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json, (String) wrapEntityPair.left),
                        (action.EntityName) wrapEntityPair.right));
            }
            return result;
        }

        public static JsonNode write(SendAction instance) throws InvocationTargetException, NoSuchMethodException,
                IllegalAccessException {
            ObjectNode objectNode = IntentUtils.objectMapper.createObjectNode();
            objectNode.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(instance.object),
                    "object"));
            // A missing recipient leaves the "to" key out of the output entirely.
            if (instance.to.isPresent()) {
                objectNode.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity((IntentionEntity) instance.to.get()),
                        "to"));
            }
            return objectNode;
        }

        @Override
        public Pair<String, Optional<B>> __2() {
            return new Pair<>("to", to);
        }

        /**
         * to must be non-null for write to work; Optional.empty() stands for no recipient.
         */
        public SendAction(A object, Optional<B> to) {
            super(object);
            this.object = object;
            this.to = to;
        }

        @Required
        public A getObject() {
            return object;
        }

        public Optional<B> getTo() {
            return to;
        }

        /**
         * Changes only the local field; the superclass keeps the object it was built with.
         */
        @Required
        public SendAction setObject(A object) {
            this.object = object;
            return this;
        }

        public SendAction setTo(B entity) {
            to = Optional.ofNullable(entity);
            return this;
        }
    }

    /**
     * A single required entity with no optional slot, so read and write handle "object" alone.
     */
    public static class SearchAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {
        @Required
        private A object;

        public SearchAction(A object) {
            super(object);
            this.object = object;
        }

        /**
         * Only the first entry of getEntities is used. Later entries are ignored, and an empty
         * list throws NoSuchElementException.
         */
        public static SearchAction read(JsonNode json, action.ActionName actionName) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            Pair pair = actionName.getEntities().iterator().next();
            return new SearchAction<>(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json, (String) pair.left),
                    (action.EntityName) pair.right));
        }

        /**
         * The output holds just the wrapped object under "object". read takes its key from the
         * action name instead, so the two agree only when that first entity is named "object".
         */
        public static JsonNode write(SearchAction instance) throws InvocationTargetException, NoSuchMethodException,
                IllegalAccessException {
            ObjectNode objectNode = IntentUtils.objectMapper.createObjectNode();
            objectNode.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(instance.object),
                    "object"));
            return objectNode;
        }

        @Required
        public A getObject() {
            return object;
        }

        /**
         * Updates only this field, not the copy passed to the superclass constructor.
         */
        @Required
        public SearchAction setObject(A object) {
            this.object = object;
            return this;
        }
    }

    /**
     * Same shape as SetUpAction, with the optional slot named "with".
     */
    public static class ScanAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>>
            extends IntentionAction2Option<A, B> {
        private Optional<B> with;
        @Required
        private A object;

        public ScanAction(A object) {
            super(object);
            with = Optional.empty();
            this.object = object;
        }

        /**
         * The first entity fills object and the second, if listed, fills with; entries past the
         * second are never read.
         */
        public static ScanAction read(JsonNode json, action.ActionName actionName) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            Iterator<Pair<String, action.EntityName>> it = actionName.getEntities().iterator();
            Pair objectPair = it.next();
            ScanAction result = new ScanAction<>(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json,
                    (String) objectPair.left), (action.EntityName) objectPair.right));
            if (it.hasNext()) {
                Pair wrapEntityPair = it.next();
                result.setWith(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json, (String) wrapEntityPair.left),
                        (action.EntityName) wrapEntityPair.right));
            }
            return result;
        }

        public static JsonNode write(ScanAction instance) throws InvocationTargetException, NoSuchMethodException,
                IllegalAccessException {
            ObjectNode objectNode = IntentUtils.objectMapper.createObjectNode();
            objectNode.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(instance.object),
                    "object"));
            // An empty with writes no "with" key.
            if (instance.with.isPresent()) {
                objectNode.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity((IntentionEntity) instance.with.get()),
                        "with"));
            }
            return objectNode;
        }

        @Override
        public Pair<String, Optional<B>> __2() {
            return new Pair<>("with", with);
        }

        /**
         * with must be non-null because write calls isPresent on it.
         */
        public ScanAction(A object, Optional<B> with) {
            super(object);
            this.object = object;
            this.with = with;
        }

        @Required
        public A getObject() {
            return object;
        }

        public Optional<B> getWith() {
            return with;
        }

        @Required
        public ScanAction setObject(A object) {
            this.object = object;
            return this;
        }

        public ScanAction setWith(B entity) {
            with = Optional.ofNullable(entity);
            return this;
        }
    }

    /**
     * A single required entity with the same read and write rules as SearchAction.
     */
    public static class RunAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {
        @Required
        private A object;

        public RunAction(A object) {
            super(object);
            this.object = object;
        }

        /**
         * Reads only the first listed entity; an empty list throws from next().
         */
        public static RunAction read(JsonNode json, action.ActionName actionName) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            Pair pair = actionName.getEntities().iterator().next();
            return new RunAction<>(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json, (String) pair.left),
                    (action.EntityName) pair.right));
        }

        /**
         * Emits only "object", so it reads back only when the action's first entity is named
         * "object".
         */
        public static JsonNode write(RunAction instance) throws InvocationTargetException, NoSuchMethodException,
                IllegalAccessException {
            ObjectNode objectNode = IntentUtils.objectMapper.createObjectNode();
            objectNode.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(instance.object),
                    "object"));
            return objectNode;
        }

        @Required
        public A getObject() {
            return object;
        }

        @Required
        public RunAction setObject(A object) {
            this.object = object;
            return this;
        }
    }

    /**
     * A single required entity with the same rules as SearchAction.
     */
    public static class RotateAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {
        @Required
        private A object;

        public RotateAction(A object) {
            super(object);
            this.object = object;
        }

        /**
         * The first listed entity is the only one read; an empty list throws
         * NoSuchElementException.
         */
        public static RotateAction read(JsonNode json, action.ActionName actionName) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            Pair pair = actionName.getEntities().iterator().next();
            return new RotateAction<>(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json, (String) pair.left),
                    (action.EntityName) pair.right));
        }

        public static JsonNode write(RotateAction instance) throws InvocationTargetException, NoSuchMethodException,
                IllegalAccessException {
            ObjectNode objectNode = IntentUtils.objectMapper.createObjectNode();
            objectNode.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(instance.object),
                    "object"));
            return objectNode;
        }

        @Required
        public A getObject() {
            return object;
        }

        /**
         * Changes only this field; the superclass copy set at construction stays unchanged.
         */
        @Required
        public RotateAction setObject(A object) {
            this.object = object;
            return this;
        }
    }

    /**
     * A single required entity with the same rules as SearchAction.
     */
    public static class RequireAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {
        @Required
        private A object;

        public RequireAction(A object) {
            super(object);
            this.object = object;
        }

        /**
         * Only the first entity listed for the action is read, and an empty list throws.
         */
        public static RequireAction read(JsonNode json, action.ActionName actionName) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            Pair pair = actionName.getEntities().iterator().next();
            return new RequireAction<>(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json,
                    (String) pair.left), (action.EntityName) pair.right));
        }

        public static JsonNode write(RequireAction instance) throws InvocationTargetException, NoSuchMethodException,
                IllegalAccessException {
            ObjectNode objectNode = IntentUtils.objectMapper.createObjectNode();
            objectNode.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(instance.object),
                    "object"));
            return objectNode;
        }

        @Required
        public A getObject() {
            return object;
        }

        @Required
        public RequireAction setObject(A object) {
            this.object = object;
            return this;
        }
    }

    /**
     * A single required entity with the same rules as SearchAction.
     */
    public static class RepostAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {
        @Required
        private A object;

        public RepostAction(A object) {
            super(object);
            this.object = object;
        }

        /**
         * Only the first entity is consulted; a second listed entity is silently ignored.
         */
        public static RepostAction read(JsonNode json, action.ActionName actionName) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            Pair pair = actionName.getEntities().iterator().next();
            return new RepostAction<>(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json, (String) pair.left),
                    (action.EntityName) pair.right));
        }

        public static JsonNode write(RepostAction instance) throws InvocationTargetException, NoSuchMethodException,
                IllegalAccessException {
            ObjectNode objectNode = IntentUtils.objectMapper.createObjectNode();
            objectNode.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(instance.object),
                    "object"));
            return objectNode;
        }

        @Required
        public A getObject() {
            return object;
        }

        @Required
        public RepostAction setObject(A object) {
            this.object = object;
            return this;
        }
    }

    /**
     * Same shape as SendAction, with the optional slot also named "to".
     */
    public static class ReplyAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>>
            extends IntentionAction2Option<A, B> {
        private Optional<B> to;
        @Required
        private A object;

        public ReplyAction(A object) {
            super(object);
            to = Optional.empty();
            this.object = object;
        }

        /**
         * The first entity fills object and the second, if any, fills to. An empty list throws
         * NoSuchElementException.
         */
        public static ReplyAction read(JsonNode json, action.ActionName actionName) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            Iterator<Pair<String, action.EntityName>> it = actionName.getEntities().iterator();
            Pair objectPair = it.next();
            ReplyAction result = new ReplyAction<>(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json,
                    (String) objectPair.left), (action.EntityName) objectPair.right));
            if (it.hasNext()) {
                Pair wrapEntityPair = it.next();
                result.setTo(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json, (String) wrapEntityPair.left),
                        (action.EntityName) wrapEntityPair.right));
            }
            return result;
        }

        public static JsonNode write(ReplyAction instance) throws InvocationTargetException, NoSuchMethodException,
                IllegalAccessException {
            ObjectNode objectNode = IntentUtils.objectMapper.createObjectNode();
            objectNode.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(instance.object),
                    "object"));
            // No "to" key is written when the reply target is absent.
            if (instance.to.isPresent()) {
                objectNode.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity((IntentionEntity) instance.to.get()),
                        "to"));
            }
            return objectNode;
        }

        @Override
        public Pair<String, Optional<B>> __2() {
            return new Pair<>("to", to);
        }

        /**
         * to must be non-null, since write calls isPresent on it.
         */
        public ReplyAction(A object, Optional<B> to) {
            super(object);
            this.object = object;
            this.to = to;
        }

        @Required
        public A getObject() {
            return object;
        }

        public Optional<B> getTo() {
            return to;
        }

        @Required
        public ReplyAction setObject(A object) {
            this.object = object;
            return this;
        }

        public ReplyAction setTo(B entity) {
            to = Optional.ofNullable(entity);
            return this;
        }
    }

    /**
     * A single required entity with the same rules as SearchAction.
     */
    public static class RegisterAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {
        @Required
        private A object;

        public RegisterAction(A object) {
            super(object);
            this.object = object;
        }

        /**
         * Reads only the first listed entity; an empty list throws from next().
         */
        public static RegisterAction read(JsonNode json, action.ActionName actionName) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            Pair pair = actionName.getEntities().iterator().next();
            return new RegisterAction<>(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json,
                    (String) pair.left), (action.EntityName) pair.right));
        }

        public static JsonNode write(RegisterAction instance) throws InvocationTargetException, NoSuchMethodException,
                IllegalAccessException {
            ObjectNode objectNode = IntentUtils.objectMapper.createObjectNode();
            objectNode.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(instance.object),
                    "object"));
            return objectNode;
        }

        @Required
        public A getObject() {
            return object;
        }

        @Required
        public RegisterAction setObject(A object) {
            this.object = object;
            return this;
        }
    }

    /**
     * A single required entity with the same rules as SearchAction.
     */
    public static class RefreshAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {
        @Required
        private A object;

        public RefreshAction(A object) {
            super(object);
            this.object = object;
        }

        /**
         * Only the first entity is read, and an empty list throws NoSuchElementException.
         */
        public static RefreshAction read(JsonNode json, action.ActionName actionName) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            Pair pair = actionName.getEntities().iterator().next();
            return new RefreshAction<>(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json,
                    (String) pair.left), (action.EntityName) pair.right));
        }

        public static JsonNode write(RefreshAction instance) throws InvocationTargetException, NoSuchMethodException,
                IllegalAccessException {
            ObjectNode objectNode = IntentUtils.objectMapper.createObjectNode();
            objectNode.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(instance.object),
                    "object"));
            return objectNode;
        }

        @Required
        public A getObject() {
            return object;
        }

        @Required
        public RefreshAction setObject(A object) {
            this.object = object;
            return this;
        }
    }

    /**
     * A single required entity with the same rules as SearchAction.
     */
    public static class RecoverAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {
        @Required
        private A object;

        public RecoverAction(A object) {
            super(object);
            this.object = object;
        }

        /**
         * Only the first listed entity is read; extra entries are ignored and an empty list
         * throws.
         */
        public static RecoverAction read(JsonNode json, action.ActionName actionName) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            Pair pair = actionName.getEntities().iterator().next();
            return new RecoverAction<>(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json,
                    (String) pair.left), (action.EntityName) pair.right));
        }

        public static JsonNode write(RecoverAction instance) throws InvocationTargetException, NoSuchMethodException,
                IllegalAccessException {
            ObjectNode objectNode = IntentUtils.objectMapper.createObjectNode();
            objectNode.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(instance.object),
                    "object"));
            return objectNode;
        }

        @Required
        public A getObject() {
            return object;
        }

        /**
         * Updates only this field; the object passed to the superclass at construction is not
         * changed.
         */
        @Required
        public RecoverAction setObject(A object) {
            this.object = object;
            return this;
        }
    }
}
