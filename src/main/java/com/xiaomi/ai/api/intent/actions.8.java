package com.xiaomi.ai.api.intent;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.xiaomi.ai.api.common.Required;
import com.xiaomi.common.Optional;
import com.xiaomi.common.Pair;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

/**
 * Holds one nested class per action kind. Each keeps a required object entity, some also keep one
 * optional second entity, and each has static read and write for its JSON form.
 */
public class actions {

    /**
     * An action with a required object and an optional source. read and write map it to and from a
     * JSON object keyed "object" and "source".
     */
    public static class AdjustForwardAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>>
            extends IntentionAction2Option<A, B> {

        @Required
        private A object;
        private Optional<B> source = Optional.empty();

        public AdjustForwardAction(A object) {
            super(object);
            this.object = object;
        }

        /**
         * Unlike setSource, this stores the Optional exactly as passed.
         */
        public AdjustForwardAction(A object, Optional<B> source) {
            super(object);
            this.object = object;
            this.source = source;
        }

        /**
         * This name matches the "source" key that write uses. Renaming one without the other gives
         * the second entity two different names.
         */
        @Override
        public Pair<String, Optional<B>> __2() {
            return new Pair<>("source", source);
        }

        @Required
        public A getObject() {
            return object;
        }

        public Optional<B> getSource() {
            return source;
        }

        @Required
        public AdjustForwardAction setObject(A object) {
            this.object = object;
            return this;
        }

        /**
         * A null argument leaves source empty rather than holding a null reference.
         */
        public AdjustForwardAction setSource(B source) {
            this.source = Optional.ofNullable(source);
            return this;
        }

        /**
         * Builds the action from node, taking entity names and kinds from action in list order.
         */
        public static AdjustForwardAction read(
                JsonNode node, action.ActionName action) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            // The first listed entity always becomes the object. An empty entity list makes next()
            // throw NoSuchElementException, so the action must name at least one entity.
            Iterator<Pair<String, action.EntityName>> entities = action.getEntities().iterator();
            Pair<String, action.EntityName> obj = entities.next();
            // Entity names come from the action, not from the keys write emits. A read of write's
            // output only lines up when the action lists its entities under the names "object" and
            // "source".
            AdjustForwardAction adjustForwardAction = new AdjustForwardAction<>(
                    IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, obj.left), obj.right));
            // A second listed entity fills source; a third or later entity is ignored.
            if (entities.hasNext()) {
                Pair<String, action.EntityName> src = entities.next();
                adjustForwardAction.setSource(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, src.left), src.right));
            }
            return adjustForwardAction;
        }

        /**
         * Merges the wrapped object and, if set, the wrapped source into one JSON object. Checked
         * exceptions from the IntentUtils calls pass through unchanged.
         */
        public static JsonNode write(
                AdjustForwardAction action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            // The cast assumes writeWrapName returns an ObjectNode; any other node type fails here
            // with ClassCastException. The object is always written, and the source only when
            // present.
            node.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(action.getObject()), "object"));
            if (action.source.isPresent()) {
                // write takes the raw type, so source.get() is typed Object and needs the cast
                // back to IntentionEntity. putAll replaces fields of the same name, so on a clash
                // with the object's fields the source's value would stay.
                node.putAll((ObjectNode) IntentUtils.writeWrapName(
                        IntentUtils.writeIntentionEntity((IntentionEntity) action.source.get()), "source"));
            }
            return node;
        }
    }

    /**
     * Same rules as AdjustForwardAction: required object, optional source, the first listed entity
     * is the object and the second fills source.
     */
    public static class AdjustBackwardAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>>
            extends IntentionAction2Option<A, B> {

        @Required
        private A object;
        private Optional<B> source = Optional.empty();

        public AdjustBackwardAction(A object) {
            super(object);
            this.object = object;
        }

        public AdjustBackwardAction(A object, Optional<B> source) {
            super(object);
            this.object = object;
            this.source = source;
        }

        @Override
        public Pair<String, Optional<B>> __2() {
            return new Pair<>("source", source);
        }

        @Required
        public A getObject() {
            return object;
        }

        public Optional<B> getSource() {
            return source;
        }

        @Required
        public AdjustBackwardAction setObject(A object) {
            this.object = object;
            return this;
        }

        public AdjustBackwardAction setSource(B source) {
            this.source = Optional.ofNullable(source);
            return this;
        }

        public static AdjustBackwardAction read(
                JsonNode node, action.ActionName action) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            // An empty entity list throws here. read looks up the action's own entity names, while
            // write uses the fixed keys.
            Iterator<Pair<String, action.EntityName>> entities = action.getEntities().iterator();
            Pair<String, action.EntityName> obj = entities.next();
            AdjustBackwardAction adjustBackwardAction = new AdjustBackwardAction<>(
                    IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, obj.left), obj.right));
            if (entities.hasNext()) {
                Pair<String, action.EntityName> src = entities.next();
                adjustBackwardAction.setSource(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, src.left), src.right));
            }
            return adjustBackwardAction;
        }

        public static JsonNode write(
                AdjustBackwardAction action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            node.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(action.getObject()), "object"));
            // The raw parameter type makes get() return Object, hence the cast.
            if (action.source.isPresent()) {
                node.putAll((ObjectNode) IntentUtils.writeWrapName(
                        IntentUtils.writeIntentionEntity((IntentionEntity) action.source.get()), "source"));
            }
            return node;
        }
    }

    /**
     * Same rules as AdjustForwardAction: required object, optional source, the first listed entity
     * is the object and the second fills source.
     */
    public static class AdjustDownAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>>
            extends IntentionAction2Option<A, B> {

        @Required
        private A object;
        private Optional<B> source = Optional.empty();

        public AdjustDownAction(A object) {
            super(object);
            this.object = object;
        }

        public AdjustDownAction(A object, Optional<B> source) {
            super(object);
            this.object = object;
            this.source = source;
        }

        @Override
        public Pair<String, Optional<B>> __2() {
            return new Pair<>("source", source);
        }

        @Required
        public A getObject() {
            return object;
        }

        public Optional<B> getSource() {
            return source;
        }

        @Required
        public AdjustDownAction setObject(A object) {
            this.object = object;
            return this;
        }

        public AdjustDownAction setSource(B source) {
            this.source = Optional.ofNullable(source);
            return this;
        }

        public static AdjustDownAction read(
                JsonNode node, action.ActionName action) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            // An empty entity list throws here. Entities after the second are ignored.
            Iterator<Pair<String, action.EntityName>> entities = action.getEntities().iterator();
            Pair<String, action.EntityName> obj = entities.next();
            AdjustDownAction adjustDownAction = new AdjustDownAction<>(
                    IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, obj.left), obj.right));
            if (entities.hasNext()) {
                Pair<String, action.EntityName> src = entities.next();
                adjustDownAction.setSource(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, src.left), src.right));
            }
            return adjustDownAction;
        }

        public static JsonNode write(
                AdjustDownAction action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            node.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(action.getObject()), "object"));
            if (action.source.isPresent()) {
                node.putAll((ObjectNode) IntentUtils.writeWrapName(
                        IntentUtils.writeIntentionEntity((IntentionEntity) action.source.get()), "source"));
            }
            return node;
        }
    }

    /**
     * Same rules as AdjustForwardAction: required object, optional source, the first listed entity
     * is the object and the second fills source.
     */
    public static class AdjustInwardAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>>
            extends IntentionAction2Option<A, B> {

        @Required
        private A object;
        private Optional<B> source = Optional.empty();

        public AdjustInwardAction(A object) {
            super(object);
            this.object = object;
        }

        public AdjustInwardAction(A object, Optional<B> source) {
            super(object);
            this.object = object;
            this.source = source;
        }

        @Override
        public Pair<String, Optional<B>> __2() {
            return new Pair<>("source", source);
        }

        @Required
        public A getObject() {
            return object;
        }

        public Optional<B> getSource() {
            return source;
        }

        @Required
        public AdjustInwardAction setObject(A object) {
            this.object = object;
            return this;
        }

        public AdjustInwardAction setSource(B source) {
            this.source = Optional.ofNullable(source);
            return this;
        }

        public static AdjustInwardAction read(
                JsonNode node, action.ActionName action) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            // An empty entity list throws here. Entities after the second are ignored.
            Iterator<Pair<String, action.EntityName>> entities = action.getEntities().iterator();
            Pair<String, action.EntityName> obj = entities.next();
            AdjustInwardAction adjustInwardAction = new AdjustInwardAction<>(
                    IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, obj.left), obj.right));
            if (entities.hasNext()) {
                Pair<String, action.EntityName> src = entities.next();
                adjustInwardAction.setSource(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, src.left), src.right));
            }
            return adjustInwardAction;
        }

        public static JsonNode write(
                AdjustInwardAction action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            node.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(action.getObject()), "object"));
            if (action.source.isPresent()) {
                node.putAll((ObjectNode) IntentUtils.writeWrapName(
                        IntentUtils.writeIntentionEntity((IntentionEntity) action.source.get()), "source"));
            }
            return node;
        }
    }

    /**
     * Same rules as AdjustForwardAction: required object, optional source, the first listed entity
     * is the object and the second fills source.
     */
    public static class AdjustLeftAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>>
            extends IntentionAction2Option<A, B> {

        @Required
        private A object;
        private Optional<B> source = Optional.empty();

        public AdjustLeftAction(A object) {
            super(object);
            this.object = object;
        }

        public AdjustLeftAction(A object, Optional<B> source) {
            super(object);
            this.object = object;
            this.source = source;
        }

        @Override
        public Pair<String, Optional<B>> __2() {
            return new Pair<>("source", source);
        }

        @Required
        public A getObject() {
            return object;
        }

        public Optional<B> getSource() {
            return source;
        }

        @Required
        public AdjustLeftAction setObject(A object) {
            this.object = object;
            return this;
        }

        public AdjustLeftAction setSource(B source) {
            this.source = Optional.ofNullable(source);
            return this;
        }

        public static AdjustLeftAction read(
                JsonNode node, action.ActionName action) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            // An empty entity list throws here. Entities after the second are ignored.
            Iterator<Pair<String, action.EntityName>> entities = action.getEntities().iterator();
            Pair<String, action.EntityName> obj = entities.next();
            AdjustLeftAction adjustLeftAction = new AdjustLeftAction<>(
                    IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, obj.left), obj.right));
            if (entities.hasNext()) {
                Pair<String, action.EntityName> src = entities.next();
                adjustLeftAction.setSource(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, src.left), src.right));
            }
            return adjustLeftAction;
        }

        public static JsonNode write(
                AdjustLeftAction action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            node.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(action.getObject()), "object"));
            if (action.source.isPresent()) {
                node.putAll((ObjectNode) IntentUtils.writeWrapName(
                        IntentUtils.writeIntentionEntity((IntentionEntity) action.source.get()), "source"));
            }
            return node;
        }
    }

    /**
     * Same rules as AdjustForwardAction: required object, optional source, the first listed entity
     * is the object and the second fills source.
     */
    public static class AdjustOutwardAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>>
            extends IntentionAction2Option<A, B> {

        @Required
        private A object;
        private Optional<B> source = Optional.empty();

        public AdjustOutwardAction(A object) {
            super(object);
            this.object = object;
        }

        public AdjustOutwardAction(A object, Optional<B> source) {
            super(object);
            this.object = object;
            this.source = source;
        }

        @Override
        public Pair<String, Optional<B>> __2() {
            return new Pair<>("source", source);
        }

        @Required
        public A getObject() {
            return object;
        }

        public Optional<B> getSource() {
            return source;
        }

        @Required
        public AdjustOutwardAction setObject(A object) {
            this.object = object;
            return this;
        }

        public AdjustOutwardAction setSource(B source) {
            this.source = Optional.ofNullable(source);
            return this;
        }

        public static AdjustOutwardAction read(
                JsonNode node, action.ActionName action) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            // An empty entity list throws here. Entities after the second are ignored.
            Iterator<Pair<String, action.EntityName>> entities = action.getEntities().iterator();
            Pair<String, action.EntityName> obj = entities.next();
            AdjustOutwardAction adjustOutwardAction = new AdjustOutwardAction<>(
                    IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, obj.left), obj.right));
            if (entities.hasNext()) {
                Pair<String, action.EntityName> src = entities.next();
                adjustOutwardAction.setSource(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, src.left), src.right));
            }
            return adjustOutwardAction;
        }

        public static JsonNode write(
                AdjustOutwardAction action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            node.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(action.getObject()), "object"));
            if (action.source.isPresent()) {
                node.putAll((ObjectNode) IntentUtils.writeWrapName(
                        IntentUtils.writeIntentionEntity((IntentionEntity) action.source.get()), "source"));
            }
            return node;
        }
    }

    /**
     * An action with only a required object. read takes exactly the first listed entity, and write
     * emits only the "object" key.
     */
    public static class AdjustMaxAction<A extends IntentionEntity<?, ?>>
            extends IntentionAction1<A> {

        @Required
        private A object;

        public AdjustMaxAction(A object) {
            super(object);
            this.object = object;
        }

        @Required
        public A getObject() {
            return object;
        }

        @Required
        public AdjustMaxAction setObject(A object) {
            this.object = object;
            return this;
        }

        public static AdjustMaxAction read(
                JsonNode node, action.ActionName action) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            // Only the first listed entity is used and any others are ignored. An empty list
            // throws NoSuchElementException.
            Pair<String, action.EntityName> obj = action.getEntities().iterator().next();
            AdjustMaxAction adjustMaxAction = new AdjustMaxAction<>(
                    IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, obj.left), obj.right));
            return adjustMaxAction;
        }

        public static JsonNode write(
                AdjustMaxAction action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            node.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(action.getObject()), "object"));
            return node;
        }
    }

    /**
     * Same single-entity rules as AdjustMaxAction: first entity only, and an empty entity list
     * throws.
     */
    public static class AdjustMinAction<A extends IntentionEntity<?, ?>>
            extends IntentionAction1<A> {

        @Required
        private A object;

        public AdjustMinAction(A object) {
            super(object);
            this.object = object;
        }

        @Required
        public A getObject() {
            return object;
        }

        @Required
        public AdjustMinAction setObject(A object) {
            this.object = object;
            return this;
        }

        public static AdjustMinAction read(
                JsonNode node, action.ActionName action) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            // Extra entities are ignored; none at all makes next() throw.
            Pair<String, action.EntityName> obj = action.getEntities().iterator().next();
            AdjustMinAction adjustMinAction = new AdjustMinAction<>(
                    IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, obj.left), obj.right));
            return adjustMinAction;
        }

        public static JsonNode write(
                AdjustMinAction action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            node.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(action.getObject()), "object"));
            return node;
        }
    }

    /**
     * Same layout as the source-based actions, except the optional second entity is stored and
     * written under "collection".
     */
    public static class AddAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>>
            extends IntentionAction2Option<A, B> {

        @Required
        private A object;
        private Optional<B> collection = Optional.empty();

        public AddAction(A object) {
            super(object);
            this.object = object;
        }

        public AddAction(A object, Optional<B> collection) {
            super(object);
            this.object = object;
            this.collection = collection;
        }

        @Override
        public Pair<String, Optional<B>> __2() {
            // This name must match the "collection" key used by write, or the two views of the
            // second entity diverge.
            return new Pair<>("collection", collection);
        }

        @Required
        public A getObject() {
            return object;
        }

        public Optional<B> getCollection() {
            return collection;
        }

        @Required
        public AddAction setObject(A object) {
            this.object = object;
            return this;
        }

        /**
         * A null argument leaves collection empty rather than holding a null reference.
         */
        public AddAction setCollection(B collection) {
            this.collection = Optional.ofNullable(collection);
            return this;
        }

        public static AddAction read(
                JsonNode node, action.ActionName action) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            Iterator<Pair<String, action.EntityName>> entities = action.getEntities().iterator();
            Pair<String, action.EntityName> obj = entities.next();
            AddAction addAction = new AddAction<>(
                    IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, obj.left), obj.right));
            // A second listed entity fills collection; later ones are ignored.
            if (entities.hasNext()) {
                Pair<String, action.EntityName> collection = entities.next();
                addAction.setCollection(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, collection.left), collection.right));
            }
            return addAction;
        }

        public static JsonNode write(
                AddAction action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            node.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(action.getObject()), "object"));
            // An empty collection adds nothing, so the output then holds only the object.
            if (action.collection.isPresent()) {
                node.putAll((ObjectNode) IntentUtils.writeWrapName(
                        IntentUtils.writeIntentionEntity((IntentionEntity) action.collection.get()), "collection"));
            }
            return node;
        }
    }

    /**
     * Same rules as AdjustForwardAction: required object, optional source, the first listed entity
     * is the object and the second fills source.
     */
    public static class ActivateAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>>
            extends IntentionAction2Option<A, B> {

        @Required
        private A object;
        private Optional<B> source = Optional.empty();

        public ActivateAction(A object) {
            super(object);
            this.object = object;
        }

        public ActivateAction(A object, Optional<B> source) {
            super(object);
            this.object = object;
            this.source = source;
        }

        @Override
        public Pair<String, Optional<B>> __2() {
            return new Pair<>("source", source);
        }

        @Required
        public A getObject() {
            return object;
        }

        public Optional<B> getSource() {
            return source;
        }

        @Required
        public ActivateAction setObject(A object) {
            this.object = object;
            return this;
        }

        public ActivateAction setSource(B source) {
            this.source = Optional.ofNullable(source);
            return this;
        }

        public static ActivateAction read(
                JsonNode node, action.ActionName action) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            // An empty entity list throws here. Entities after the second are ignored.
            Iterator<Pair<String, action.EntityName>> entities = action.getEntities().iterator();
            Pair<String, action.EntityName> obj = entities.next();
            ActivateAction activateAction = new ActivateAction<>(
                    IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, obj.left), obj.right));
            if (entities.hasNext()) {
                Pair<String, action.EntityName> src = entities.next();
                activateAction.setSource(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, src.left), src.right));
            }
            return activateAction;
        }

        public static JsonNode write(
                ActivateAction action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            node.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(action.getObject()), "object"));
            if (action.source.isPresent()) {
                node.putAll((ObjectNode) IntentUtils.writeWrapName(
                        IntentUtils.writeIntentionEntity((IntentionEntity) action.source.get()), "source"));
            }
            return node;
        }
    }

}
