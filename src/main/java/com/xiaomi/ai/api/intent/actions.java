package com.xiaomi.ai.api.intent;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.xiaomi.ai.api.common.Required;
import com.xiaomi.common.Optional;
import com.xiaomi.common.Pair;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

/**
 * Each nested action pairs a static read, which builds it from a JSON node and the action's entity
 * list, with a static write that produces the matching JSON object.
 */
public class actions {
    /**
     * Action with exactly one required entity. read takes it from the first listed entity, and
     * write stores it under "object".
     */
    public static class ZoomOutMinAction<A extends IntentionEntity<?, ?>>
            extends IntentionAction1<A> {
        @Required
        private A object;

        public ZoomOutMinAction(A object) {
            super(object);
            this.object = object;
        }

        public static ZoomOutMinAction read(JsonNode node, action.ActionName action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            // Only the first listed entity is used and any further entries are ignored. An empty
            // list makes next() throw NoSuchElementException.
            Pair<String, action.EntityName> objectPair = action.getEntities().iterator().next();
            // The JSON key is looked up by the entity name the action lists, but write always
            // emits "object". A written node reads back only when those names agree.
            return new ZoomOutMinAction<>(
                    IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, objectPair.left), objectPair.right)
            );
        }

        public static JsonNode write(ZoomOutMinAction instance) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            JsonNode subNode;
            subNode = IntentUtils.writeIntentionEntity(instance.object);
            node.putAll((ObjectNode) IntentUtils.writeWrapName(subNode, "object"));
            return node;
        }

        @Required
        public A getObject() {
            return this.object;
        }

        /**
         * Replaces only this class's field, which write and getObject read. The value given to the
         * superclass constructor is not updated here.
         */
        @Required
        public ZoomOutMinAction setObject(A object) {
            this.object = object;
            return this;
        }
    }

    /**
     * Same one-entity layout as ZoomOutMinAction: the first listed entity is read, and it is
     * written under "object".
     */
    public static class ZoomOutAction<A extends IntentionEntity<?, ?>>
            extends IntentionAction1<A> {
        @Required
        private A object;

        public ZoomOutAction(A object) {
            super(object);
            this.object = object;
        }

        public static ZoomOutAction read(JsonNode node, action.ActionName action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            Pair<String, action.EntityName> objectPair = action.getEntities().iterator().next();
            return new ZoomOutAction<>(
                    IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, objectPair.left), objectPair.right)
            );
        }

        public static JsonNode write(ZoomOutAction instance) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            JsonNode subNode;
            subNode = IntentUtils.writeIntentionEntity(instance.object);
            node.putAll((ObjectNode) IntentUtils.writeWrapName(subNode, "object"));
            return node;
        }

        @Required
        public A getObject() {
            return this.object;
        }

        @Required
        public ZoomOutAction setObject(A object) {
            this.object = object;
            return this;
        }
    }

    /**
     * Same one-entity layout as ZoomOutMinAction: the first listed entity is read, and it is
     * written under "object".
     */
    public static class ZoomInMaxAction<A extends IntentionEntity<?, ?>>
            extends IntentionAction1<A> {
        @Required
        private A object;

        public ZoomInMaxAction(A object) {
            super(object);
            this.object = object;
        }

        public static ZoomInMaxAction read(JsonNode node, action.ActionName action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            Pair<String, action.EntityName> objectPair = action.getEntities().iterator().next();
            return new ZoomInMaxAction<>(
                    IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, objectPair.left), objectPair.right)
            );
        }

        public static JsonNode write(ZoomInMaxAction instance) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            JsonNode subNode;
            subNode = IntentUtils.writeIntentionEntity(instance.object);
            node.putAll((ObjectNode) IntentUtils.writeWrapName(subNode, "object"));
            return node;
        }

        @Required
        public A getObject() {
            return this.object;
        }

        @Required
        public ZoomInMaxAction setObject(A object) {
            this.object = object;
            return this;
        }
    }

    /**
     * Same one-entity layout as ZoomOutMinAction: the first listed entity is read, and it is
     * written under "object".
     */
    public static class ZoomInAction<A extends IntentionEntity<?, ?>>
            extends IntentionAction1<A> {
        @Required
        private A object;

        public ZoomInAction(A object) {
            super(object);
            this.object = object;
        }

        public static ZoomInAction read(JsonNode node, action.ActionName action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            Pair<String, action.EntityName> objectPair = action.getEntities().iterator().next();
            return new ZoomInAction<>(
                    IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, objectPair.left), objectPair.right)
            );
        }

        public static JsonNode write(ZoomInAction instance) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            JsonNode subNode;
            subNode = IntentUtils.writeIntentionEntity(instance.object);
            node.putAll((ObjectNode) IntentUtils.writeWrapName(subNode, "object"));
            return node;
        }

        @Required
        public A getObject() {
            return this.object;
        }

        @Required
        public ZoomInAction setObject(A object) {
            this.object = object;
            return this;
        }
    }

    /**
     * Same one-entity layout as ZoomOutMinAction: the first listed entity is read, and it is
     * written under "object".
     */
    public static class WatchAction<A extends IntentionEntity<?, ?>>
            extends IntentionAction1<A> {
        @Required
        private A object;

        public WatchAction(A object) {
            super(object);
            this.object = object;
        }

        public static WatchAction read(JsonNode node, action.ActionName action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            Pair<String, action.EntityName> objectPair = action.getEntities().iterator().next();
            return new WatchAction<>(
                    IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, objectPair.left), objectPair.right)
            );
        }

        public static JsonNode write(WatchAction instance) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            JsonNode subNode;
            subNode = IntentUtils.writeIntentionEntity(instance.object);
            node.putAll((ObjectNode) IntentUtils.writeWrapName(subNode, "object"));
            return node;
        }

        @Required
        public A getObject() {
            return this.object;
        }

        @Required
        public WatchAction setObject(A object) {
            this.object = object;
            return this;
        }
    }

    /**
     * Same one-entity layout as ZoomOutMinAction: the first listed entity is read, and it is
     * written under "object".
     */
    public static class UpgradeAction<A extends IntentionEntity<?, ?>>
            extends IntentionAction1<A> {
        @Required
        private A object;

        public UpgradeAction(A object) {
            super(object);
            this.object = object;
        }

        public static UpgradeAction read(JsonNode node, action.ActionName action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            Pair<String, action.EntityName> objectPair = action.getEntities().iterator().next();
            return new UpgradeAction<>(
                    IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, objectPair.left), objectPair.right)
            );
        }

        public static JsonNode write(UpgradeAction instance) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            JsonNode subNode;
            subNode = IntentUtils.writeIntentionEntity(instance.object);
            node.putAll((ObjectNode) IntentUtils.writeWrapName(subNode, "object"));
            return node;
        }

        @Required
        public A getObject() {
            return this.object;
        }

        @Required
        public UpgradeAction setObject(A object) {
            this.object = object;
            return this;
        }
    }

    /**
     * Same one-entity layout as ZoomOutMinAction: the first listed entity is read, and it is
     * written under "object".
     */
    public static class UnlockAction<A extends IntentionEntity<?, ?>>
            extends IntentionAction1<A> {
        @Required
        private A object;

        public UnlockAction(A object) {
            super(object);
            this.object = object;
        }

        public static UnlockAction read(JsonNode node, action.ActionName action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            Pair<String, action.EntityName> objectPair = action.getEntities().iterator().next();
            return new UnlockAction<>(
                    IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, objectPair.left), objectPair.right)
            );
        }

        public static JsonNode write(UnlockAction instance) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            JsonNode subNode;
            subNode = IntentUtils.writeIntentionEntity(instance.object);
            node.putAll((ObjectNode) IntentUtils.writeWrapName(subNode, "object"));
            return node;
        }

        @Required
        public A getObject() {
            return this.object;
        }

        @Required
        public UnlockAction setObject(A object) {
            this.object = object;
            return this;
        }
    }

    /**
     * Same one-entity layout as ZoomOutMinAction: the first listed entity is read, and it is
     * written under "object".
     */
    public static class UninstallAction<A extends IntentionEntity<?, ?>>
            extends IntentionAction1<A> {
        @Required
        private A object;

        public UninstallAction(A object) {
            super(object);
            this.object = object;
        }

        public static UninstallAction read(JsonNode node, action.ActionName action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            Pair<String, action.EntityName> objectPair = action.getEntities().iterator().next();
            return new UninstallAction<>(
                    IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, objectPair.left), objectPair.right)
            );
        }

        public static JsonNode write(UninstallAction instance) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            JsonNode subNode;
            subNode = IntentUtils.writeIntentionEntity(instance.object);
            node.putAll((ObjectNode) IntentUtils.writeWrapName(subNode, "object"));
            return node;
        }

        @Required
        public A getObject() {
            return this.object;
        }

        @Required
        public UninstallAction setObject(A object) {
            this.object = object;
            return this;
        }
    }

    /**
     * Action with a required object and an optional second entity kept as target. target starts
     * empty and is filled by read only when the action lists a second entity.
     */
    public static class TurnUpAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>>
            extends IntentionAction2Option<A, B> {
        @Required
        private A object;
        private Optional<B> target = Optional.empty();

        public TurnUpAction(A object) {
            super(object);
            this.object = object;
        }

        public static TurnUpAction read(JsonNode node, action.ActionName action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            // The entity list is consumed in order: the first entry always fills object, and a
            // second one, whatever its name, fills target. Any entries past the second are
            // ignored.
            Iterator<Pair<String, action.EntityName>> iter = action.getEntities().iterator();
            // An action that lists no entities makes next() throw NoSuchElementException before
            // any JSON is read.
            Pair<String, action.EntityName> objectPair = iter.next();
            TurnUpAction instance = new TurnUpAction<>(
                    IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, objectPair.left), objectPair.right)
            );
            if (iter.hasNext()) {
                Pair<String, action.EntityName> targetPair = iter.next();
                instance.setTarget(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, targetPair.left), targetPair.right));
            }
            return instance;
        }

        public static JsonNode write(TurnUpAction instance) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            JsonNode subNode;
            subNode = IntentUtils.writeIntentionEntity(instance.object);
            // ObjectNode keeps insertion order, so "object" always precedes the optional entry.
            // putAll overwrites any key already present with the same name.
            node.putAll((ObjectNode) IntentUtils.writeWrapName(subNode, "object"));
            // An empty target adds no key at all. A reader detects its absence by the missing
            // "target" field, never by a null value.
            if (instance.target.isPresent()) {
                // The parameter is a raw TurnUpAction, so target's content comes back erased to
                // Object and must be cast before it can be written.
                subNode = IntentUtils.writeIntentionEntity((IntentionEntity<?, ?>) instance.target.get());
                node.putAll((ObjectNode) IntentUtils.writeWrapName(subNode, "target"));
            }
            return node;
        }

        /**
         * The name returned here must stay equal to the key write uses for this entity, "target".
         */
        @Override
        public Pair<String, Optional<B>> __2() {
            return new Pair<String, Optional<B>>("target", this.target);
        }

        /**
         * Stores the optional exactly as passed, unlike setTarget, which wraps a bare entity.
         */
        public TurnUpAction(A object, Optional<B> target) {
            super(object);
            this.object = object;
            this.target = target;
        }

        @Required
        public A getObject() {
            return this.object;
        }

        /**
         * Replaces only the field read by write and getObject. The superclass value set in the
         * constructor stays as it was.
         */
        @Required
        public TurnUpAction setObject(A object) {
            this.object = object;
            return this;
        }

        public Optional<B> getTarget() {
            return this.target;
        }

        public TurnUpAction setTarget(B target) {
            this.target = Optional.ofNullable(target);
            return this;
        }
    }

    /**
     * Same layout as TurnUpAction, but the optional second entity is kept as source and written
     * under "source".
     */
    public static class TurnOnAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>>
            extends IntentionAction2Option<A, B> {
        @Required
        private A object;
        private Optional<B> source = Optional.empty();

        public TurnOnAction(A object) {
            super(object);
            this.object = object;
        }

        public static TurnOnAction read(JsonNode node, action.ActionName action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            // The first entry fills object, and a second one, whatever its name, fills source. An
            // empty list makes next() throw NoSuchElementException.
            Iterator<Pair<String, action.EntityName>> iter = action.getEntities().iterator();
            Pair<String, action.EntityName> objectPair = iter.next();
            TurnOnAction instance = new TurnOnAction<>(
                    IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, objectPair.left), objectPair.right)
            );
            if (iter.hasNext()) {
                Pair<String, action.EntityName> sourcePair = iter.next();
                instance.setSource(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, sourcePair.left), sourcePair.right));
            }
            return instance;
        }

        public static JsonNode write(TurnOnAction instance) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            JsonNode subNode;
            subNode = IntentUtils.writeIntentionEntity(instance.object);
            node.putAll((ObjectNode) IntentUtils.writeWrapName(subNode, "object"));
            if (instance.source.isPresent()) {
                // The raw parameter type erases source's content to Object, hence the cast.
                subNode = IntentUtils.writeIntentionEntity((IntentionEntity<?, ?>) instance.source.get());
                node.putAll((ObjectNode) IntentUtils.writeWrapName(subNode, "source"));
            }
            return node;
        }

        /**
         * Must return the same name, "source", that write uses as the key.
         */
        @Override
        public Pair<String, Optional<B>> __2() {
            return new Pair<String, Optional<B>>("source", this.source);
        }

        /**
         * Stores the optional exactly as passed, unlike setSource, which wraps a bare entity.
         */
        public TurnOnAction(A object, Optional<B> source) {
            super(object);
            this.object = object;
            this.source = source;
        }

        @Required
        public A getObject() {
            return this.object;
        }

        @Required
        public TurnOnAction setObject(A object) {
            this.object = object;
            return this;
        }

        public Optional<B> getSource() {
            return this.source;
        }

        public TurnOnAction setSource(B source) {
            this.source = Optional.ofNullable(source);
            return this;
        }
    }

    /**
     * Same layout as TurnOnAction, with the optional second entity kept as source.
     */
    public static class TurnOffAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>>
            extends IntentionAction2Option<A, B> {
        @Required
        private A object;
        private Optional<B> source = Optional.empty();

        public TurnOffAction(A object) {
            super(object);
            this.object = object;
        }

        public static TurnOffAction read(JsonNode node, action.ActionName action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            // The first entry fills object and a second, if present, fills source. An empty list
            // makes next() throw NoSuchElementException.
            Iterator<Pair<String, action.EntityName>> iter = action.getEntities().iterator();
            Pair<String, action.EntityName> objectPair = iter.next();
            TurnOffAction instance = new TurnOffAction<>(
                    IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, objectPair.left), objectPair.right)
            );
            if (iter.hasNext()) {
                Pair<String, action.EntityName> sourcePair = iter.next();
                instance.setSource(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, sourcePair.left), sourcePair.right));
            }
            return instance;
        }

        public static JsonNode write(TurnOffAction instance) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            JsonNode subNode;
            subNode = IntentUtils.writeIntentionEntity(instance.object);
            node.putAll((ObjectNode) IntentUtils.writeWrapName(subNode, "object"));
            if (instance.source.isPresent()) {
                // The raw parameter type erases source's content to Object, hence the cast.
                subNode = IntentUtils.writeIntentionEntity((IntentionEntity<?, ?>) instance.source.get());
                node.putAll((ObjectNode) IntentUtils.writeWrapName(subNode, "source"));
            }
            return node;
        }

        /**
         * Must return the same name, "source", that write uses as the key.
         */
        @Override
        public Pair<String, Optional<B>> __2() {
            return new Pair<String, Optional<B>>("source", this.source);
        }

        /**
         * Stores the optional exactly as passed, unlike setSource, which wraps a bare entity.
         */
        public TurnOffAction(A object, Optional<B> source) {
            super(object);
            this.object = object;
            this.source = source;
        }

        @Required
        public A getObject() {
            return this.object;
        }

        @Required
        public TurnOffAction setObject(A object) {
            this.object = object;
            return this;
        }

        public Optional<B> getSource() {
            return this.source;
        }

        public TurnOffAction setSource(B source) {
            this.source = Optional.ofNullable(source);
            return this;
        }
    }

    /**
     * Same layout as TurnUpAction, with the optional second entity kept as target.
     */
    public static class TurnDownAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>>
            extends IntentionAction2Option<A, B> {
        @Required
        private A object;
        private Optional<B> target = Optional.empty();

        public TurnDownAction(A object) {
            super(object);
            this.object = object;
        }

        public static TurnDownAction read(JsonNode node, action.ActionName action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            // The first entry fills object and a second, if present, fills target. An empty list
            // makes next() throw NoSuchElementException.
            Iterator<Pair<String, action.EntityName>> iter = action.getEntities().iterator();
            Pair<String, action.EntityName> objectPair = iter.next();
            TurnDownAction instance = new TurnDownAction<>(
                    IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, objectPair.left), objectPair.right)
            );
            if (iter.hasNext()) {
                Pair<String, action.EntityName> targetPair = iter.next();
                instance.setTarget(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, targetPair.left), targetPair.right));
            }
            return instance;
        }

        public static JsonNode write(TurnDownAction instance) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            JsonNode subNode;
            subNode = IntentUtils.writeIntentionEntity(instance.object);
            node.putAll((ObjectNode) IntentUtils.writeWrapName(subNode, "object"));
            if (instance.target.isPresent()) {
                // The raw parameter type erases target's content to Object, hence the cast.
                subNode = IntentUtils.writeIntentionEntity((IntentionEntity<?, ?>) instance.target.get());
                node.putAll((ObjectNode) IntentUtils.writeWrapName(subNode, "target"));
            }
            return node;
        }

        /**
         * Must return the same name, "target", that write uses as the key.
         */
        @Override
        public Pair<String, Optional<B>> __2() {
            return new Pair<String, Optional<B>>("target", this.target);
        }

        /**
         * Stores the optional exactly as passed, unlike setTarget, which wraps a bare entity.
         */
        public TurnDownAction(A object, Optional<B> target) {
            super(object);
            this.object = object;
            this.target = target;
        }

        @Required
        public A getObject() {
            return this.object;
        }

        @Required
        public TurnDownAction setObject(A object) {
            this.object = object;
            return this;
        }

        public Optional<B> getTarget() {
            return this.target;
        }

        public TurnDownAction setTarget(B target) {
            this.target = Optional.ofNullable(target);
            return this;
        }
    }

}
