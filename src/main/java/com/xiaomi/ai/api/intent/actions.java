/*
 * Models intent actions as typed holders of entities and converts each one between Jackson JSON
 * and objects. Every nested class pairs a required entity (two in CancelSendingAction and
 * ApplyAction) with zero or more optional ones, and offers a static read and a static write. read
 * walks the ActionName's entity list in order. For each pair it passes the pair's string to
 * IntentUtils.readWrapName, then builds the entity with IntentUtils.readIntentionEntity and the
 * pair's EntityName, filling the required slot first and the optional slots by position. write
 * starts from an empty ObjectNode made by IntentUtils.objectMapper and merges in each entity
 * wrapped under a fixed key, skipping optionals whose isPresent() is false. Instances are mutable:
 * setters return this for chaining, and the __N methods report a slot's key with its current
 * value.
 */
package com.xiaomi.ai.api.intent;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.xiaomi.ai.api.common.Required;
import com.xiaomi.common.Optional;
import com.xiaomi.common.Pair;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

/**
 * Works only as a namespace. It has no fields or methods of its own, and every nested class is
 * public static, so callers write actions.XxxAction without an outer instance.
 */
public class actions {
    /**
     * Single-entity action. The constructor hands the entity to IntentionAction1 and also keeps it
     * in object, which read fills from the first listed entity and write emits under the key
     * "object".
     */
    public static class ZoomOutMinAction<A extends IntentionEntity<?, ?>>
            extends IntentionAction1<A> {
        /**
         * The one entity this action carries. write serializes the current value, so a later
         * setObject changes what write emits; it does not touch the reference given to the
         * superclass constructor.
         */
        @Required
        private A object;

        public ZoomOutMinAction(A object) {
            super(object);
            this.object = object;
        }

        /**
         * Reads only the first pair of the ActionName's entity list. Its left string picks the
         * JSON part through readWrapName, and its right EntityName tells readIntentionEntity what
         * to build. An empty list makes next() throw NoSuchElementException, and any further pairs
         * are left unread.
         */
        public static ZoomOutMinAction read(JsonNode node, action.ActionName action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            Pair<String, action.EntityName> objectPair = action.getEntities().iterator().next();
            return new ZoomOutMinAction<>(
                    IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, objectPair.left), objectPair.right)
            );
        }

        /**
         * Builds a new ObjectNode on every call instead of changing an existing one. The parameter
         * is a raw type, so instance.object has the erasure of A, which is its bound
         * IntentionEntity, and it needs no cast before writeIntentionEntity.
         */
        public static JsonNode write(ZoomOutMinAction instance) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            JsonNode subNode;
            subNode = IntentUtils.writeIntentionEntity(instance.object);
            // The cast requires writeWrapName to return an ObjectNode, or a ClassCastException is
            // thrown. putAll then copies every field of that node into node, replacing any field
            // already stored under the same name.
            node.putAll((ObjectNode) IntentUtils.writeWrapName(subNode, "object"));
            return node;
        }

        @Required
        public A getObject() {
            return this.object;
        }

        /**
         * Returns this as a raw ZoomOutMinAction so calls can chain. For example, new
         * ZoomOutMinAction<>(a).setObject(b) leaves object equal to b, and write then serializes
         * b.
         */
        @Required
        public ZoomOutMinAction setObject(A object) {
            this.object = object;
            return this;
        }
    }

    /**
     * Has the same shape as ZoomOutMinAction: one required entity, kept both by the
     * IntentionAction1 superclass and in the object field that read and write use.
     */
    public static class ZoomOutAction<A extends IntentionEntity<?, ?>>
            extends IntentionAction1<A> {
        @Required
        private A object;

        public ZoomOutAction(A object) {
            super(object);
            this.object = object;
        }

        /**
         * The key is not fixed here. Whatever string the ActionName lists first goes to
         * readWrapName, while write always uses the literal "object", so keep that first listed
         * name in step with the literal when either one changes.
         */
        public static ZoomOutAction read(JsonNode node, action.ActionName action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            Pair<String, action.EntityName> objectPair = action.getEntities().iterator().next();
            return new ZoomOutAction<>(
                    IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, objectPair.left), objectPair.right)
            );
        }

        /**
         * Serializes object alone, under the fixed key "object", into a node created fresh for
         * this call.
         */
        public static JsonNode write(ZoomOutAction instance) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            JsonNode subNode;
            // writeIntentionEntity runs before anything is merged. If it throws, the exception
            // leaves the method and the half-built node is dropped, so no partial result is
            // returned.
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
     * One-entity action. The generic A only bounds the entity to IntentionEntity; read returns a
     * raw ZoomInMaxAction, so the caller picks the type argument.
     */
    public static class ZoomInMaxAction<A extends IntentionEntity<?, ?>>
            extends IntentionAction1<A> {
        @Required
        private A object;

        public ZoomInMaxAction(A object) {
            super(object);
            this.object = object;
        }

        /**
         * Only the first pair matters. For an ActionName listing [object, extra], extra is ignored
         * and the action holds just the object entity.
         */
        public static ZoomInMaxAction read(JsonNode node, action.ActionName action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            Pair<String, action.EntityName> objectPair = action.getEntities().iterator().next();
            return new ZoomInMaxAction<>(
                    IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, objectPair.left), objectPair.right)
            );
        }

        /**
         * The output holds only the fields merged from the wrapped object entity. Nothing here
         * checks object for null before handing it to writeIntentionEntity.
         */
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
     * Carries one required entity in object. The constructor stores the same reference in the
     * superclass and in the field, so the two start out equal.
     */
    public static class ZoomInAction<A extends IntentionEntity<?, ?>>
            extends IntentionAction1<A> {
        @Required
        private A object;

        public ZoomInAction(A object) {
            super(object);
            this.object = object;
        }

        /**
         * The declared reflective exceptions pass straight through from the IntentUtils calls and
         * nothing is caught, so a failed entity build returns no ZoomInAction at all.
         */
        public static ZoomInAction read(JsonNode node, action.ActionName action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            Pair<String, action.EntityName> objectPair = action.getEntities().iterator().next();
            return new ZoomInAction<>(
                    IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, objectPair.left), objectPair.right)
            );
        }

        /**
         * One entity in, one key out. The key is the literal "object", whatever name the
         * ActionName used when the action was read.
         */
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
     * One-entity action; it holds an object entity and serializes it under "object".
     */
    public static class WatchAction<A extends IntentionEntity<?, ?>>
            extends IntentionAction1<A> {
        @Required
        private A object;

        public WatchAction(A object) {
            super(object);
            this.object = object;
        }

        /**
         * Calls getEntities().iterator().next() once, so the action is built from the first pair
         * alone. A list with more pairs behaves the same as a list holding only that first one.
         */
        public static WatchAction read(JsonNode node, action.ActionName action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            Pair<String, action.EntityName> objectPair = action.getEntities().iterator().next();
            return new WatchAction<>(
                    IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, objectPair.left), objectPair.right)
            );
        }

        /**
         * Takes the raw action and reads its private field directly, which a static method of the
         * same class is allowed to do.
         */
        public static JsonNode write(WatchAction instance) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            JsonNode subNode;
            subNode = IntentUtils.writeIntentionEntity(instance.object);
            // Merging with putAll rather than set keeps node flat: the fields of the wrapper node
            // become fields of node itself.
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
     * One-entity action whose object is read from the first listed entity and written back under
     * "object".
     */
    public static class UpgradeAction<A extends IntentionEntity<?, ?>>
            extends IntentionAction1<A> {
        @Required
        private A object;

        public UpgradeAction(A object) {
            super(object);
            this.object = object;
        }

        /**
         * readWrapName receives the whole input node together with the first pair's name, and its
         * result goes to readIntentionEntity with the pair's EntityName.
         */
        public static UpgradeAction read(JsonNode node, action.ActionName action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            Pair<String, action.EntityName> objectPair = action.getEntities().iterator().next();
            return new UpgradeAction<>(
                    IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, objectPair.left), objectPair.right)
            );
        }

        /**
         * Returns a node holding only the wrapped object. Calling it twice on the same action
         * gives two separate nodes, since each call creates its own.
         */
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
     * One-entity action with the standard object field, read and write.
     */
    public static class UnlockAction<A extends IntentionEntity<?, ?>>
            extends IntentionAction1<A> {
        @Required
        private A object;

        public UnlockAction(A object) {
            super(object);
            this.object = object;
        }

        /**
         * Takes the entity from the first pair the ActionName lists. With an empty list, next()
         * throws NoSuchElementException before any JSON is looked at.
         */
        public static UnlockAction read(JsonNode node, action.ActionName action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            Pair<String, action.EntityName> objectPair = action.getEntities().iterator().next();
            return new UnlockAction<>(
                    IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, objectPair.left), objectPair.right)
            );
        }

        /**
         * Serialization: the object entity is written, wrapped under "object", and merged into a
         * fresh ObjectNode.
         */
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
     * One-entity action; object is the only state read or written here.
     */
    public static class UninstallAction<A extends IntentionEntity<?, ?>>
            extends IntentionAction1<A> {
        @Required
        private A object;

        public UninstallAction(A object) {
            super(object);
            this.object = object;
        }

        /**
         * Builds the entity, then the action. If readIntentionEntity throws, no UninstallAction is
         * created.
         */
        public static UninstallAction read(JsonNode node, action.ActionName action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            Pair<String, action.EntityName> objectPair = action.getEntities().iterator().next();
            return new UninstallAction<>(
                    IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, objectPair.left), objectPair.right)
            );
        }

        /**
         * Writes object under the fixed key "object". Reading that JSON back through read depends
         * on the ActionName listing a matching first name.
         */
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
     * Action with a required object and an optional target. As an IntentionAction2Option it
     * reports the optional slot through __2, while read and write handle both slots themselves.
     */
    public static class TurnUpAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>>
            extends IntentionAction2Option<A, B> {
        @Required
        private A object;
        /**
         * Starts empty through its initializer, which runs after super(object) and before the
         * constructor body, so the one-argument constructor never leaves target null.
         */
        private Optional<B> target = Optional.empty();

        public TurnUpAction(A object) {
            super(object);
            this.object = object;
        }

        /**
         * Reads pairs in list order: the first becomes object and a second, whatever its name,
         * becomes target. For an ActionName listing [object, target, extra], extra is never read.
         */
        public static TurnUpAction read(JsonNode node, action.ActionName action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            Iterator<Pair<String, action.EntityName>> iter = action.getEntities().iterator();
            Pair<String, action.EntityName> objectPair = iter.next();
            TurnUpAction instance = new TurnUpAction<>(
                    IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, objectPair.left), objectPair.right)
            );
            // The hasNext check makes the second slot optional. A list with a single pair yields
            // an action whose target stays empty instead of throwing.
            if (iter.hasNext()) {
                Pair<String, action.EntityName> targetPair = iter.next();
                instance.setTarget(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, targetPair.left), targetPair.right));
            }
            return instance;
        }

        /**
         * Emits object first, then target only when isPresent() is true. ObjectNode keeps
         * insertion order, so with a target set, the fields merged from the "object" wrapper come
         * before those from "target".
         */
        public static JsonNode write(TurnUpAction instance) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            JsonNode subNode;
            subNode = IntentUtils.writeIntentionEntity(instance.object);
            node.putAll((ObjectNode) IntentUtils.writeWrapName(subNode, "object"));
            if (instance.target.isPresent()) {
                // The cast is needed because the raw parameter type makes target.get() return
                // Object, whereas the object field's type erases to IntentionEntity.
                subNode = IntentUtils.writeIntentionEntity((IntentionEntity<?, ?>) instance.target.get());
                node.putAll((ObjectNode) IntentUtils.writeWrapName(subNode, "target"));
            }
            return node;
        }

        /**
         * Reports the optional slot as the literal "target" paired with the live field, the same
         * key write emits.
         */
        @Override
        public Pair<String, Optional<B>> __2() {
            return new Pair<String, Optional<B>>("target", this.target);
        }

        /**
         * Stores the given Optional as is, replacing the empty value set by the initializer. write
         * calls isPresent on it, so it must not be null.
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

        @Required
        public TurnUpAction setObject(A object) {
            this.object = object;
            return this;
        }

        public Optional<B> getTarget() {
            return this.target;
        }

        /**
         * Wraps the entity with Optional.ofNullable and replaces any earlier target; read fills
         * the slot through this setter.
         */
        public TurnUpAction setTarget(B target) {
            this.target = Optional.ofNullable(target);
            return this;
        }
    }

    /**
     * Required object plus an optional source. The flow matches TurnUpAction; only the second slot
     * and its JSON key are named "source".
     */
    public static class TurnOnAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>>
            extends IntentionAction2Option<A, B> {
        @Required
        private A object;
        /**
         * Defaults to empty through its initializer. write tests it with isPresent before emitting
         * "source".
         */
        private Optional<B> source = Optional.empty();

        public TurnOnAction(A object) {
            super(object);
            this.object = object;
        }

        /**
         * The second listed pair becomes source by position alone. An ActionName listing [object,
         * target] would still fill source, from the JSON found under the target pair's name.
         */
        public static TurnOnAction read(JsonNode node, action.ActionName action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            Iterator<Pair<String, action.EntityName>> iter = action.getEntities().iterator();
            Pair<String, action.EntityName> objectPair = iter.next();
            TurnOnAction instance = new TurnOnAction<>(
                    IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, objectPair.left), objectPair.right)
            );
            // Consumes at most one extra pair. A third pair, if any, stays in the iterator and is
            // discarded with it.
            if (iter.hasNext()) {
                Pair<String, action.EntityName> sourcePair = iter.next();
                instance.setSource(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, sourcePair.left), sourcePair.right));
            }
            return instance;
        }

        /**
         * With no source set, the result is the same as a one-entity action writes: only the
         * fields merged from the "object" wrapper.
         */
        public static JsonNode write(TurnOnAction instance) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            JsonNode subNode;
            subNode = IntentUtils.writeIntentionEntity(instance.object);
            node.putAll((ObjectNode) IntentUtils.writeWrapName(subNode, "object"));
            if (instance.source.isPresent()) {
                subNode = IntentUtils.writeIntentionEntity((IntentionEntity<?, ?>) instance.source.get());
                node.putAll((ObjectNode) IntentUtils.writeWrapName(subNode, "source"));
            }
            return node;
        }

        /**
         * Pairs the literal "source" with the live field, so a later setSource shows up in the
         * next call to __2.
         */
        @Override
        public Pair<String, Optional<B>> __2() {
            return new Pair<String, Optional<B>>("source", this.source);
        }

        /**
         * Lets a caller fill the optional slot directly. Passing Optional.empty() gives the same
         * state as the one-argument constructor.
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

        /**
         * Replaces any earlier source; calling it twice keeps only the second entity.
         */
        public TurnOnAction setSource(B source) {
            this.source = Optional.ofNullable(source);
            return this;
        }
    }

    /**
     * Required object with an optional source, read and written exactly like TurnOnAction.
     */
    public static class TurnOffAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>>
            extends IntentionAction2Option<A, B> {
        @Required
        private A object;
        /**
         * Initialized to empty so write can call isPresent even when read finds only one pair.
         */
        private Optional<B> source = Optional.empty();

        public TurnOffAction(A object) {
            super(object);
            this.object = object;
        }

        /**
         * First pair → object, second pair (if any) → source. Each readIntentionEntity call uses
         * the EntityName from its own pair, so the two entities may be of different kinds.
         */
        public static TurnOffAction read(JsonNode node, action.ActionName action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            Iterator<Pair<String, action.EntityName>> iter = action.getEntities().iterator();
            Pair<String, action.EntityName> objectPair = iter.next();
            TurnOffAction instance = new TurnOffAction<>(
                    IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, objectPair.left), objectPair.right)
            );
            // Optional branch. Without it, a one-pair list would make next() throw
            // NoSuchElementException.
            if (iter.hasNext()) {
                Pair<String, action.EntityName> sourcePair = iter.next();
                instance.setSource(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, sourcePair.left), sourcePair.right));
            }
            return instance;
        }

        /**
         * Emits "object", then "source" only when a source is held. Keys come from these literals,
         * not from the ActionName.
         */
        public static JsonNode write(TurnOffAction instance) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            JsonNode subNode;
            subNode = IntentUtils.writeIntentionEntity(instance.object);
            node.putAll((ObjectNode) IntentUtils.writeWrapName(subNode, "object"));
            if (instance.source.isPresent()) {
                subNode = IntentUtils.writeIntentionEntity((IntentionEntity<?, ?>) instance.source.get());
                node.putAll((ObjectNode) IntentUtils.writeWrapName(subNode, "source"));
            }
            return node;
        }

        /**
         * Gives the optional slot's key and its current Optional, read from the field at call
         * time.
         */
        @Override
        public Pair<String, Optional<B>> __2() {
            return new Pair<String, Optional<B>>("source", this.source);
        }

        /**
         * Two-argument form. The supplied Optional overwrites the initializer's empty one, so it
         * must not be null for write to work.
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

        /**
         * Stores Optional.ofNullable(source) and returns this, so read can chain it after
         * construction.
         */
        public TurnOffAction setSource(B source) {
            this.source = Optional.ofNullable(source);
            return this;
        }
    }

    /**
     * Required object plus an optional target, mirroring TurnUpAction.
     */
    public static class TurnDownAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>>
            extends IntentionAction2Option<A, B> {
        @Required
        private A object;
        /**
         * Its initializer keeps the field non-null for every constructor path.
         */
        private Optional<B> target = Optional.empty();

        public TurnDownAction(A object) {
            super(object);
            this.object = object;
        }

        /**
         * Reads the required entity before checking for more pairs, so an empty list throws at the
         * first next() without creating an action.
         */
        public static TurnDownAction read(JsonNode node, action.ActionName action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            Iterator<Pair<String, action.EntityName>> iter = action.getEntities().iterator();
            Pair<String, action.EntityName> objectPair = iter.next();
            TurnDownAction instance = new TurnDownAction<>(
                    IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, objectPair.left), objectPair.right)
            );
            // Only the second pair is considered; pairs after it do not affect the result.
            if (iter.hasNext()) {
                Pair<String, action.EntityName> targetPair = iter.next();
                instance.setTarget(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, targetPair.left), targetPair.right));
            }
            return instance;
        }

        /**
         * Writes object, then target if present. Leaving target empty produces JSON with only the
         * object part.
         */
        public static JsonNode write(TurnDownAction instance) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            JsonNode subNode;
            subNode = IntentUtils.writeIntentionEntity(instance.object);
            node.putAll((ObjectNode) IntentUtils.writeWrapName(subNode, "object"));
            if (instance.target.isPresent()) {
                subNode = IntentUtils.writeIntentionEntity((IntentionEntity<?, ?>) instance.target.get());
                node.putAll((ObjectNode) IntentUtils.writeWrapName(subNode, "target"));
            }
            return node;
        }

        /**
         * Returns "target" with the field's Optional, matching the key write uses.
         */
        @Override
        public Pair<String, Optional<B>> __2() {
            return new Pair<String, Optional<B>>("target", this.target);
        }

        /**
         * Accepts the optional slot ready-made; a null Optional here would make write throw at
         * isPresent.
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

        /**
         * Replaces target with Optional.ofNullable(target) and returns this for chaining.
         */
        public TurnDownAction setTarget(B target) {
            this.target = Optional.ofNullable(target);
            return this;
        }
    }

    /**
     * Action with a required object and two optional slots, to and from, under
     * IntentionAction3Option. read fills them in that fixed order and write emits whichever are
     * present.
     */
    public static class TransferAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>, C extends IntentionEntity<?, ?>> extends IntentionAction3Option<A, B, C> {
        @Required
        private A object;

        /**
         * Second slot; read fills it from the second listed pair, whatever that pair is named.
         */
        private Optional<B> to = Optional.empty();

        /**
         * Third slot; read fills it only when the list has at least three pairs, after to has been
         * filled from the second.
         */
        private Optional<C> from = Optional.empty();

        public TransferAction(A object) {
            super(object);
            this.object = object;
        }

        /**
         * Takes both optionals ready-made. Each must be non-null, since write calls isPresent on
         * both.
         */
        public TransferAction(A object, Optional<B> to, Optional<C> from) {
            super(object);
            this.object = object;
            this.to = to;
            this.from = from;
        }

        /**
         * Fills slots strictly by position. For an ActionName listing [object, from], the from
         * pair is read into to, because the second pair always goes to setTo. The raw-type and
         * unchecked warnings from these calls are suppressed.
         */
        @SuppressWarnings({"rawtypes", "unchecked"})
        public static TransferAction read(JsonNode o, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            // The iterator is shared by the three steps below, so each next() advances to the
            // following pair.
            Iterator<Pair<String, action.EntityName>> i = actionName.getEntities().iterator();

            Pair<String, action.EntityName> p1 = i.next();
            TransferAction actionIntention = new TransferAction(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(o, p1.left),
                    p1.right));

            // Consumes the second pair, if any, for to.
            if (i.hasNext()) {
                Pair<String, action.EntityName> p = i.next();
                actionIntention.setTo(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(o, p.left), p.right));
            }

            // Reached with the iterator past the to pair, so only a third pair fills from.
            if (i.hasNext()) {
                Pair<String, action.EntityName> p = i.next();
                actionIntention.setFrom(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(o, p.left), p.right));
            }

            return actionIntention;
        }

        /**
         * Writes object, then to, then from, each optional only if present. The JSON keys are
         * these literals, independent of the names the ActionName used.
         */
        @SuppressWarnings({"rawtypes", "unchecked"})
        public static JsonNode write(TransferAction self) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            ObjectNode o = IntentUtils.objectMapper.createObjectNode();
            o.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(self.object), "object"));
            // The raw cast to IntentionEntity is needed because, on the raw TransferAction,
            // to.get() returns Object.
            if (self.to.isPresent()) {
                o.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity((IntentionEntity) self.to.get()), "to"));
            }
            if (self.from.isPresent()) {
                o.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity((IntentionEntity) self.from.get()), "from"));
            }
            return o;
        }

        /**
         * Slot numbering follows read's order: __2 reports to under the key "to".
         */
        @Override
        public Pair<String, Optional<B>> __2() {
            return new Pair<>("to", this.to);
        }

        /**
         * __3 reports from under the key "from", the third slot in read's order.
         */
        @Override
        public Pair<String, Optional<C>> __3() {
            return new Pair<>("from", this.from);
        }

        @Required
        public A getObject() {
            return this.object;
        }

        public Optional<B> getTo() {
            return this.to;
        }

        public Optional<C> getFrom() {
            return this.from;
        }

        @Required
        public TransferAction setObject(A object) {
            this.object = object;
            return this;
        }

        /**
         * Wraps with Optional.ofNullable and returns this, so read can chain setTo and setFrom
         * calls.
         */
        public TransferAction setTo(B to) {
            this.to = Optional.ofNullable(to);
            return this;
        }

        public TransferAction setFrom(C from) {
            this.from = Optional.ofNullable(from);
            return this;
        }
    }

    /**
     * Action with one required object and three optional slots, filled in the order from, to,
     * with. It extends IntentionAction4Option and reports them through __2, __3 and __4.
     */
    public static class TakeAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>, C extends IntentionEntity<?, ?>, D extends IntentionEntity<?, ?>> extends IntentionAction4Option<A, B, C, D> {
        @Required
        private A object;

        /**
         * Second slot, filled from the second listed pair.
         */
        private Optional<B> from = Optional.empty();

        /**
         * Third slot, filled from the third listed pair.
         */
        private Optional<C> to = Optional.empty();

        /**
         * Fourth slot, filled only when the list holds four or more pairs.
         */
        private Optional<D> with = Optional.empty();

        public TakeAction(A object) {
            super(object);
            this.object = object;
        }

        /**
         * Full constructor taking all three optionals. None may be null, since write calls
         * isPresent on each.
         */
        public TakeAction(A object, Optional<B> from, Optional<C> to, Optional<D> with) {
            super(object);
            this.object = object;
            this.from = from;
            this.to = to;
            this.with = with;
        }

        /**
         * Slots are filled purely by position. With entities [object, with] listed in that order,
         * the with pair's JSON is read into from, and to and with stay empty. Warnings from the
         * raw calls are suppressed.
         */
        @SuppressWarnings({"rawtypes", "unchecked"})
        public static TakeAction read(JsonNode o, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            Iterator<Pair<String, action.EntityName>> i = actionName.getEntities().iterator();

            Pair<String, action.EntityName> p1 = i.next();
            TakeAction actionIntention = new TakeAction(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(o, p1.left),
                    p1.right));

            // Second pair, if any, goes to from.
            if (i.hasNext()) {
                Pair<String, action.EntityName> p = i.next();
                actionIntention.setFrom(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(o, p.left), p.right));
            }

            // Third pair, if any, goes to to; it runs only after the from step has consumed the
            // second pair.
            if (i.hasNext()) {
                Pair<String, action.EntityName> p = i.next();
                actionIntention.setTo(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(o, p.left), p.right));
            }

            // Fourth pair, if any, goes to with. Any fifth pair stays unread.
            if (i.hasNext()) {
                Pair<String, action.EntityName> p = i.next();
                actionIntention.setWith(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(o, p.left), p.right));
            }

            return actionIntention;
        }

        /**
         * Checks each optional separately, so any mix can be written. For example, an action built
         * and then given only setWith emits "object" and "with" and nothing else.
         */
        @SuppressWarnings({"rawtypes", "unchecked"})
        public static JsonNode write(TakeAction self) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            ObjectNode o = IntentUtils.objectMapper.createObjectNode();
            o.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(self.object), "object"));
            if (self.from.isPresent()) {
                o.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity((IntentionEntity) self.from.get()), "from"));
            }
            if (self.to.isPresent()) {
                o.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity((IntentionEntity) self.to.get()), "to"));
            }
            if (self.with.isPresent()) {
                o.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity((IntentionEntity) self.with.get()), "with"));
            }
            return o;
        }

        /**
         * __2 is the from slot.
         */
        @Override
        public Pair<String, Optional<B>> __2() {
            return new Pair<>("from", this.from);
        }

        /**
         * __3 is the to slot.
         */
        @Override
        public Pair<String, Optional<C>> __3() {
            return new Pair<>("to", this.to);
        }

        /**
         * __4 is the with slot.
         */
        @Override
        public Pair<String, Optional<D>> __4() {
            return new Pair<>("with", this.with);
        }

        @Required
        public A getObject() {
            return this.object;
        }

        public Optional<B> getFrom() {
            return this.from;
        }

        public Optional<C> getTo() {
            return this.to;
        }

        public Optional<D> getWith() {
            return this.with;
        }

        @Required
        public TakeAction setObject(A object) {
            this.object = object;
            return this;
        }

        /**
         * Each optional setter wraps with Optional.ofNullable and returns this; they can be called
         * in any order.
         */
        public TakeAction setFrom(B from) {
            this.from = Optional.ofNullable(from);
            return this;
        }

        public TakeAction setTo(C to) {
            this.to = Optional.ofNullable(to);
            return this;
        }

        public TakeAction setWith(D with) {
            this.with = Optional.ofNullable(with);
            return this;
        }
    }

    public static class SwitchAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {
        @Required
        private A object;

        public SwitchAction(A object) {
            super(object);
            this.object = object;
        }

        /**
         * Uses the raw constructor new SwitchAction(...), which is why unchecked warnings are
         * suppressed. The entity comes from the first pair only.
         */
        @SuppressWarnings("unchecked")
        public static SwitchAction read(JsonNode o, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            Pair<String, action.EntityName> p1 = actionName.getEntities().iterator().next();
            return new SwitchAction(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(o, p1.left), p1.right));
        }

        /**
         * Wraps the object entity under "object" and merges it into a fresh node.
         */
        @SuppressWarnings({"rawtypes", "unchecked"})
        public static JsonNode write(SwitchAction self) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            ObjectNode o = IntentUtils.objectMapper.createObjectNode();
            o.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(self.object), "object"));
            return o;
        }

        @Required
        public A getObject() {
            return this.object;
        }

        @Required
        public SwitchAction setObject(A object) {
            this.object = object;
            return this;
        }
    }

    /**
     * One-entity action with the usual object field.
     */
    public static class StartAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {
        @Required
        private A object;

        public StartAction(A object) {
            super(object);
            this.object = object;
        }

        /**
         * Takes the first pair; an ActionName with no entities makes next() throw
         * NoSuchElementException.
         */
        @SuppressWarnings("unchecked")
        public static StartAction read(JsonNode o, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            Pair<String, action.EntityName> p1 = actionName.getEntities().iterator().next();
            return new StartAction(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(o, p1.left), p1.right));
        }

        /**
         * Produces JSON holding only the object entity under the literal "object".
         */
        @SuppressWarnings({"rawtypes", "unchecked"})
        public static JsonNode write(StartAction self) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            ObjectNode o = IntentUtils.objectMapper.createObjectNode();
            o.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(self.object), "object"));
            return o;
        }

        @Required
        public A getObject() {
            return this.object;
        }

        @Required
        public StartAction setObject(A object) {
            this.object = object;
            return this;
        }
    }

    /**
     * Action with a required object and an optional when. Its type parameters are named A and C,
     * with C typing when, and C is passed as the second argument of IntentionAction2Option.
     */
    public static class SleepAction<A extends IntentionEntity<?, ?>, C extends IntentionEntity<?, ?>> extends IntentionAction2Option<A, C> {
        @Required
        private A object;

        /**
         * Empty by default through its initializer, so write's isPresent check works on every
         * constructor path.
         */
        private Optional<C> when = Optional.empty();

        public SleepAction(A object) {
            super(object);
            this.object = object;
        }

        /**
         * Two-argument constructor; the given Optional replaces the default and must not be null.
         */
        public SleepAction(A object, Optional<C> when) {
            super(object);
            this.object = object;
            this.when = when;
        }

        /**
         * The first pair becomes object, and a second pair, if any, becomes when regardless of its
         * name.
         */
        @SuppressWarnings({"rawtypes", "unchecked"})
        public static SleepAction read(JsonNode o, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            Iterator<Pair<String, action.EntityName>> i = actionName.getEntities().iterator();

            Pair<String, action.EntityName> p1 = i.next();
            SleepAction actionIntention = new SleepAction(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(o, p1.left),
                    p1.right));

            // With only one pair, when stays at the empty value from the field initializer.
            if (i.hasNext()) {
                Pair<String, action.EntityName> p = i.next();
                actionIntention.setWhen(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(o, p.left), p.right));
            }

            return actionIntention;
        }

        /**
         * Emits "when" only when the optional holds a value; the raw cast is needed because
         * when.get() is Object on the raw type.
         */
        @SuppressWarnings({"rawtypes", "unchecked"})
        public static JsonNode write(SleepAction self) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            ObjectNode o = IntentUtils.objectMapper.createObjectNode();
            o.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(self.object), "object"));
            if (self.when.isPresent()) {
                o.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity((IntentionEntity) self.when.get()), "when"));
            }
            return o;
        }

        /**
         * Reports the optional slot as "when" with its current value.
         */
        @Override
        public Pair<String, Optional<C>> __2() {
            return new Pair<>("when", this.when);
        }

        @Required
        public A getObject() {
            return this.object;
        }

        public Optional<C> getWhen() {
            return this.when;
        }

        @Required
        public SleepAction setObject(A object) {
            this.object = object;
            return this;
        }

        /**
         * Replaces when with Optional.ofNullable(when) and returns this.
         */
        public SleepAction setWhen(C when) {
            this.when = Optional.ofNullable(when);
            return this;
        }
    }

    /**
     * One-entity action: object is read from the first listed entity and written under "object".
     */
    public static class SingAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {
        @Required
        private A object;

        public SingAction(A object) {
            super(object);
            this.object = object;
        }

        /**
         * The constructor call is raw, hence the suppressed unchecked warning; the resulting
         * action's type argument is up to the caller.
         */
        @SuppressWarnings("unchecked")
        public static SingAction read(JsonNode o, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            Pair<String, action.EntityName> p1 = actionName.getEntities().iterator().next();
            return new SingAction(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(o, p1.left), p1.right));
        }

        /**
         * A fresh ObjectNode gets only the merged fields of the wrapped object entity.
         */
        @SuppressWarnings({"rawtypes", "unchecked"})
        public static JsonNode write(SingAction self) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            ObjectNode o = IntentUtils.objectMapper.createObjectNode();
            o.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(self.object), "object"));
            return o;
        }

        @Required
        public A getObject() {
            return this.object;
        }

        @Required
        public SingAction setObject(A object) {
            this.object = object;
            return this;
        }
    }

    /**
     * One-entity action with object as its only state.
     */
    public static class SubscribeAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {
        @Required
        private A object;

        public SubscribeAction(A object) {
            super(object);
            this.object = object;
        }

        /**
         * Builds from the first listed pair; further pairs are ignored.
         */
        @SuppressWarnings("unchecked")
        public static SubscribeAction read(JsonNode o, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            Pair<String, action.EntityName> p1 = actionName.getEntities().iterator().next();
            return new SubscribeAction(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(o, p1.left), p1.right));
        }

        /**
         * Writes object under "object". The cast to ObjectNode throws ClassCastException if
         * writeWrapName returns any other node type.
         */
        @SuppressWarnings({"rawtypes", "unchecked"})
        public static JsonNode write(SubscribeAction self) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            ObjectNode o = IntentUtils.objectMapper.createObjectNode();
            o.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(self.object), "object"));
            return o;
        }

        @Required
        public A getObject() {
            return this.object;
        }

        @Required
        public SubscribeAction setObject(A object) {
            this.object = object;
            return this;
        }
    }

    /**
     * One-entity action with the usual read and write.
     */
    public static class StopAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {
        @Required
        private A object;

        public StopAction(A object) {
            super(object);
            this.object = object;
        }

        /**
         * Only the first pair is read. An empty entity list throws NoSuchElementException from
         * next().
         */
        @SuppressWarnings("unchecked")
        public static StopAction read(JsonNode o, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            Pair<String, action.EntityName> p1 = actionName.getEntities().iterator().next();
            return new StopAction(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(o, p1.left), p1.right));
        }

        /**
         * Writes the single object entity wrapped under the fixed key "object".
         */
        @SuppressWarnings({"rawtypes", "unchecked"})
        public static JsonNode write(StopAction self) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            ObjectNode o = IntentUtils.objectMapper.createObjectNode();
            o.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(self.object), "object"));
            return o;
        }

        @Required
        public A getObject() {
            return this.object;
        }

        @Required
        public StopAction setObject(A object) {
            this.object = object;
            return this;
        }
    }

    /**
     * One-entity action; object is what read fills and what write serializes.
     */
    public static class StopReadAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {
        @Required
        private A object;

        public StopReadAction(A object) {
            super(object);
            this.object = object;
        }

        /**
         * The first pair's name chooses the JSON part and its EntityName chooses what to build.
         */
        @SuppressWarnings("unchecked")
        public static StopReadAction read(JsonNode o, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            Pair<String, action.EntityName> p1 = actionName.getEntities().iterator().next();
            return new StopReadAction(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(o, p1.left), p1.right));
        }

        /**
         * Output holds the object entity's wrapped fields only.
         */
        @SuppressWarnings({"rawtypes", "unchecked"})
        public static JsonNode write(StopReadAction self) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            ObjectNode o = IntentUtils.objectMapper.createObjectNode();
            o.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(self.object), "object"));
            return o;
        }

        @Required
        public A getObject() {
            return this.object;
        }

        @Required
        public StopReadAction setObject(A object) {
            this.object = object;
            return this;
        }
    }

    /**
     * Action with a required object and an optional when, typed by C; it follows the same flow as
     * SleepAction.
     */
    public static class ShutdownAction<A extends IntentionEntity<?, ?>, C extends IntentionEntity<?, ?>> extends IntentionAction2Option<A, C> {
        @Required
        private A object;

        /**
         * Its initializer makes when empty, so a one-pair read leaves it empty rather than null.
         */
        private Optional<C> when = Optional.empty();

        public ShutdownAction(A object) {
            super(object);
            this.object = object;
        }

        /**
         * Lets callers pass when directly; it must be a non-null Optional for write.
         */
        public ShutdownAction(A object, Optional<C> when) {
            super(object);
            this.object = object;
            this.when = when;
        }

        /**
         * Reads the object from the first pair, then when from the second pair if there is one.
         */
        @SuppressWarnings({"rawtypes", "unchecked"})
        public static ShutdownAction read(JsonNode o, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            Iterator<Pair<String, action.EntityName>> i = actionName.getEntities().iterator();

            Pair<String, action.EntityName> p1 = i.next();
            ShutdownAction actionIntention = new ShutdownAction(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(o, p1.left),
                    p1.right));

            if (i.hasNext()) {
                Pair<String, action.EntityName> p = i.next();
                actionIntention.setWhen(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(o, p.left), p.right));
            }

            return actionIntention;
        }

        /**
         * Emits "object" and, only if present, "when", in that order.
         */
        @SuppressWarnings({"rawtypes", "unchecked"})
        public static JsonNode write(ShutdownAction self) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            ObjectNode o = IntentUtils.objectMapper.createObjectNode();
            o.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(self.object), "object"));
            if (self.when.isPresent()) {
                o.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity((IntentionEntity) self.when.get()), "when"));
            }
            return o;
        }

        /**
         * Returns "when" with the live field.
         */
        @Override
        public Pair<String, Optional<C>> __2() {
            return new Pair<>("when", this.when);
        }

        @Required
        public A getObject() {
            return this.object;
        }

        public Optional<C> getWhen() {
            return this.when;
        }

        @Required
        public ShutdownAction setObject(A object) {
            this.object = object;
            return this;
        }

        /**
         * Replaces when with Optional.ofNullable(when); read uses it for the second pair.
         */
        public ShutdownAction setWhen(C when) {
            this.when = Optional.ofNullable(when);
            return this;
        }
    }


    /**
     * Required object with an optional target. Unlike TurnUpAction, the Optional field has no
     * initializer, so each constructor assigns it explicitly.
     */
    public static class SetUpAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>>
            extends IntentionAction2Option<A, B> {
        /**
         * The declaration leaves this null. The one-argument constructor sets it to
         * Optional.empty(), which write depends on when it calls isPresent.
         */
        private Optional<B> target;
        @Required
        private A object;

        /**
         * One-argument form; it starts with an empty target.
         */
        public SetUpAction(A object) {
            super(object);
            // Without this assignment target would stay null, and write would throw
            // NullPointerException at isPresent.
            target = Optional.empty();
            this.object = object;
        }

        /**
         * Uses raw Pair locals, so left and right come back as Object and are cast to String and
         * action.EntityName before use. A pair holding other types would fail here with
         * ClassCastException.
         */
        public static SetUpAction read(JsonNode json, action.ActionName actionName) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            Iterator<Pair<String, action.EntityName>> it = actionName.getEntities().iterator();
            // The first pair fills object. An empty list throws NoSuchElementException here,
            // before any cast.
            Pair objectPair = it.next();
            SetUpAction result = new SetUpAction<>(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json,
                    (String) objectPair.left), (action.EntityName) objectPair.right));
            if (it.hasNext()) {
                Pair wrapEntityPair = it.next();
                result.setTarget(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json, (String) wrapEntityPair.left),
                        (action.EntityName) wrapEntityPair.right));
            }
            return result;
        }

        /**
         * Writes object under "object", then target under "target" if present.
         */
        public static JsonNode write(SetUpAction instance) throws InvocationTargetException, NoSuchMethodException,
                IllegalAccessException {
            ObjectNode objectNode = IntentUtils.objectMapper.createObjectNode();
            objectNode.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(instance.object),
                    "object"));
            // Skipping an absent target keeps the key out of the JSON entirely; no placeholder is
            // written.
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
         * Two-argument form. The given Optional is stored as is, so pass Optional.empty() rather
         * than null for no target.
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

        @Required
        public SetUpAction setObject(A object) {
            this.object = object;
            return this;
        }

        /**
         * Replaces target with Optional.ofNullable(entity) and returns this.
         */
        public SetUpAction setTarget(B entity) {
            target = Optional.ofNullable(entity);
            return this;
        }
    }

    /**
     * Required object with an optional source. The field has no initializer and is set by the
     * constructors.
     */
    public static class SetAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>>
            extends IntentionAction2Option<A, B> {
        /**
         * Null until a constructor runs; both constructors assign it, the one-argument form to
         * Optional.empty().
         */
        private Optional<B> source;
        @Required
        private A object;

        /**
         * Starts with an empty source.
         */
        public SetAction(A object) {
            super(object);
            // Needed because the declaration has no initializer; write calls isPresent on this
            // field.
            source = Optional.empty();
            this.object = object;
        }

        /**
         * Reads object from the first pair and source from the second, casting the raw Pair fields
         * to String and action.EntityName.
         */
        public static SetAction read(JsonNode json, action.ActionName actionName) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            Iterator<Pair<String, action.EntityName>> it = actionName.getEntities().iterator();
            // The raw Pair type loses the iterator's generic types, which is why every use below
            // casts left and right.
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

        /**
         * Writes object, then source only when it is present.
         */
        public static JsonNode write(SetAction instance) throws InvocationTargetException, NoSuchMethodException,
                IllegalAccessException {
            ObjectNode objectNode = IntentUtils.objectMapper.createObjectNode();
            objectNode.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(instance.object),
                    "object"));
            if (instance.source.isPresent()) {
                objectNode.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity((IntentionEntity) instance.source.get()),
                        "source"));
            }
            return objectNode;
        }

        /**
         * Reports "source" with the current field value.
         */
        @Override
        public Pair<String, Optional<B>> __2() {
            return new Pair<>("source", source);
        }

        /**
         * Stores the given Optional directly; it must not be null.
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

        @Required
        public SetAction setObject(A object) {
            this.object = object;
            return this;
        }

        /**
         * Wraps the entity in Optional.ofNullable and returns this.
         */
        public SetAction setSource(B entity) {
            source = Optional.ofNullable(entity);
            return this;
        }
    }

    /**
     * Required object with an optional to slot. The field gets its empty value in the one-argument
     * constructor, not at declaration.
     */
    public static class SendAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>>
            extends IntentionAction2Option<A, B> {
        /**
         * Null at declaration, set by each constructor before write can see it.
         */
        private Optional<B> to;
        @Required
        private A object;

        /**
         * Sets to empty first, then object; the two assignments are independent, so their order
         * has no effect.
         */
        public SendAction(A object) {
            super(object);
            to = Optional.empty();
            this.object = object;
        }

        /**
         * The second pair, if present, becomes to by position. For [object, cc], cc's JSON fills
         * to.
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

        /**
         * Emits "object", and "to" only when to holds an entity.
         */
        public static JsonNode write(SendAction instance) throws InvocationTargetException, NoSuchMethodException,
                IllegalAccessException {
            ObjectNode objectNode = IntentUtils.objectMapper.createObjectNode();
            objectNode.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(instance.object),
                    "object"));
            if (instance.to.isPresent()) {
                objectNode.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity((IntentionEntity) instance.to.get()),
                        "to"));
            }
            return objectNode;
        }

        /**
         * Returns "to" with the field's Optional.
         */
        @Override
        public Pair<String, Optional<B>> __2() {
            return new Pair<>("to", to);
        }

        /**
         * Takes the Optional ready-made; null would make write throw at isPresent.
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

        @Required
        public SendAction setObject(A object) {
            this.object = object;
            return this;
        }

        /**
         * Replaces to and returns this; read calls it for the second pair.
         */
        public SendAction setTo(B entity) {
            to = Optional.ofNullable(entity);
            return this;
        }
    }

    /**
     * One-entity action. read here uses a raw Pair, so it casts left and right.
     */
    public static class SearchAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {
        @Required
        private A object;

        public SearchAction(A object) {
            super(object);
            this.object = object;
        }

        /**
         * Reads the first pair only, as an untyped Pair.
         */
        public static SearchAction read(JsonNode json, action.ActionName actionName) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            // Raw Pair: the cast to String and to action.EntityName below fails with
            // ClassCastException if the list holds other types.
            Pair pair = actionName.getEntities().iterator().next();
            return new SearchAction<>(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json, (String) pair.left),
                    (action.EntityName) pair.right));
        }

        /**
         * Writes object under "object" into a fresh node.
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

        @Required
        public SearchAction setObject(A object) {
            this.object = object;
            return this;
        }
    }

    /**
     * Required object with an optional with slot, assigned in the constructors.
     */
    public static class ScanAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>>
            extends IntentionAction2Option<A, B> {
        /**
         * No initializer; the constructors set it, the one-argument form to Optional.empty().
         */
        private Optional<B> with;
        @Required
        private A object;

        /**
         * Starts with an empty with.
         */
        public ScanAction(A object) {
            super(object);
            with = Optional.empty();
            this.object = object;
        }

        /**
         * Reads object, then, if a second pair exists, with, using the casts needed for raw Pairs.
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

        /**
         * Writes "object", then "with" only when present.
         */
        public static JsonNode write(ScanAction instance) throws InvocationTargetException, NoSuchMethodException,
                IllegalAccessException {
            ObjectNode objectNode = IntentUtils.objectMapper.createObjectNode();
            objectNode.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(instance.object),
                    "object"));
            if (instance.with.isPresent()) {
                objectNode.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity((IntentionEntity) instance.with.get()),
                        "with"));
            }
            return objectNode;
        }

        /**
         * Reports "with" with the current field.
         */
        @Override
        public Pair<String, Optional<B>> __2() {
            return new Pair<>("with", with);
        }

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

        /**
         * Replaces with by Optional.ofNullable(entity) and returns this.
         */
        public ScanAction setWith(B entity) {
            with = Optional.ofNullable(entity);
            return this;
        }
    }

    /**
     * One-entity action with the object field.
     */
    public static class RunAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {
        @Required
        private A object;

        public RunAction(A object) {
            super(object);
            this.object = object;
        }

        /**
         * Builds from the first pair, cast from a raw Pair.
         */
        public static RunAction read(JsonNode json, action.ActionName actionName) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            Pair pair = actionName.getEntities().iterator().next();
            return new RunAction<>(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json, (String) pair.left),
                    (action.EntityName) pair.right));
        }

        /**
         * Output: just the object entity merged from its "object" wrapper.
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
     * One-entity action.
     */
    public static class RotateAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {
        @Required
        private A object;

        public RotateAction(A object) {
            super(object);
            this.object = object;
        }

        /**
         * The first pair's left string selects the JSON part through readWrapName; any other pairs
         * are not read.
         */
        public static RotateAction read(JsonNode json, action.ActionName actionName) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            Pair pair = actionName.getEntities().iterator().next();
            return new RotateAction<>(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json, (String) pair.left),
                    (action.EntityName) pair.right));
        }

        /**
         * Writes only object, under "object".
         */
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

        @Required
        public RotateAction setObject(A object) {
            this.object = object;
            return this;
        }
    }

    /**
     * One-entity action with the object field.
     */
    public static class RequireAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {
        @Required
        private A object;

        public RequireAction(A object) {
            super(object);
            this.object = object;
        }

        /**
         * Reads only the first pair; an empty list throws NoSuchElementException.
         */
        public static RequireAction read(JsonNode json, action.ActionName actionName) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            Pair pair = actionName.getEntities().iterator().next();
            return new RequireAction<>(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json,
                    (String) pair.left), (action.EntityName) pair.right));
        }

        /**
         * Serializes object into a node made by IntentUtils.objectMapper.
         */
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
     * One-entity action.
     */
    public static class RepostAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {
        @Required
        private A object;

        public RepostAction(A object) {
            super(object);
            this.object = object;
        }

        /**
         * Constructs from the first pair; the EntityName decides what readIntentionEntity builds.
         */
        public static RepostAction read(JsonNode json, action.ActionName actionName) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            Pair pair = actionName.getEntities().iterator().next();
            return new RepostAction<>(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json, (String) pair.left),
                    (action.EntityName) pair.right));
        }

        /**
         * Writes object under the fixed "object" key.
         */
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
     * Required object with an optional to slot, assigned in the constructors.
     */
    public static class ReplyAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>>
            extends IntentionAction2Option<A, B> {
        /**
         * No initializer; the one-argument constructor supplies Optional.empty().
         */
        private Optional<B> to;
        @Required
        private A object;

        /**
         * Starts with an empty to.
         */
        public ReplyAction(A object) {
            super(object);
            to = Optional.empty();
            this.object = object;
        }

        /**
         * First pair → object, second pair if present → to; any third pair is not read.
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

        /**
         * Emits "object", and "to" only when present.
         */
        public static JsonNode write(ReplyAction instance) throws InvocationTargetException, NoSuchMethodException,
                IllegalAccessException {
            ObjectNode objectNode = IntentUtils.objectMapper.createObjectNode();
            objectNode.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(instance.object),
                    "object"));
            if (instance.to.isPresent()) {
                objectNode.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity((IntentionEntity) instance.to.get()),
                        "to"));
            }
            return objectNode;
        }

        /**
         * Returns "to" with the current field.
         */
        @Override
        public Pair<String, Optional<B>> __2() {
            return new Pair<>("to", to);
        }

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

        /**
         * Replaces to by Optional.ofNullable(entity) and returns this.
         */
        public ReplyAction setTo(B entity) {
            to = Optional.ofNullable(entity);
            return this;
        }
    }

    /**
     * One-entity action.
     */
    public static class RegisterAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {
        @Required
        private A object;

        public RegisterAction(A object) {
            super(object);
            this.object = object;
        }

        /**
         * Builds from the first pair, casting raw Pair fields.
         */
        public static RegisterAction read(JsonNode json, action.ActionName actionName) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            Pair pair = actionName.getEntities().iterator().next();
            return new RegisterAction<>(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json,
                    (String) pair.left), (action.EntityName) pair.right));
        }

        /**
         * Writes object under "object".
         */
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
     * One-entity action.
     */
    public static class RefreshAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {
        @Required
        private A object;

        public RefreshAction(A object) {
            super(object);
            this.object = object;
        }

        /**
         * Reads the first pair only.
         */
        public static RefreshAction read(JsonNode json, action.ActionName actionName) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            Pair pair = actionName.getEntities().iterator().next();
            return new RefreshAction<>(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json,
                    (String) pair.left), (action.EntityName) pair.right));
        }

        /**
         * Serializes object into a fresh ObjectNode.
         */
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
     * One-entity action.
     */
    public static class RecoverAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {
        @Required
        private A object;

        public RecoverAction(A object) {
            super(object);
            this.object = object;
        }

        /**
         * Reads the first pair only; later pairs are ignored.
         */
        public static RecoverAction read(JsonNode json, action.ActionName actionName) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            Pair pair = actionName.getEntities().iterator().next();
            return new RecoverAction<>(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json,
                    (String) pair.left), (action.EntityName) pair.right));
        }

        /**
         * Writes object under "object".
         */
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

        @Required
        public RecoverAction setObject(A object) {
            this.object = object;
            return this;
        }
    }


	/**
	 * <p>This class denotes a "OpenAction" for Intention.
	 * @param <A> Type of the {@link #object} entity.
	 */
	public static class OpenAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {

		/**
		 * Hands the entity to the superclass and keeps it in object; the field declared below it
		 * has no initializer, so this is its first value.
		 */
		public OpenAction(A obj) {
			super(obj);
			object = obj;
		}

		/**
		 * <p>A WrapName that represents an object of {@link OpenAction}.
		 *
		 */
		@Required
		private A object;

		/**
		 * Builds from the first listed pair, using the raw OpenAction constructor.
		 */
		public static OpenAction read(JsonNode json, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
			Pair<String, action.EntityName> pair = actionName.getEntities().iterator().next();
			return new OpenAction(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json, pair.left), pair.right));
		}

		/**
		 * The parameter is named object, so object.object reads that action's private field. A
		 * static method has no instance field in scope that the name could clash with.
		 */
		public static JsonNode write(OpenAction object) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
			ObjectNode node = IntentUtils.objectMapper.createObjectNode();
			node.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(object.object), "object"));
			return node;
		}

		public @Required A getObject() {
			return object;
		}

		/**
		 * Replaces object and returns this as a raw OpenAction.
		 */
		public @Required OpenAction setObject(A obj1) {
			this.object = obj1;
			return this;
		}
	}
	
	/**
	 * <p>This class denotes a "Order" for Intention.
	 * @param <A> Type of the {@link #content} entity.
	 * @param <B> Type of the {@link #from} entity.
	 */
	public static class OrderAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>> extends IntentionAction2Option<A, B> {

		/**
		 * from has no initializer, so it is set to Optional.empty() here. Without it, write would
		 * hit null at isPresent.
		 */
		public OrderAction(A obj) {
			super(obj);
			from = Optional.empty();
			content = obj;
		}

		/**
		 * <p>A WrapName that represents an object of {@link OrderAction}.
		 */
		@Required
		private A content;

		/**
		 * The first pair becomes content and a second pair, if any, becomes from.
		 */
		public static OrderAction read(JsonNode json, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
			Iterator<Pair<String, action.EntityName>> iter = actionName.getEntities().iterator();
			Pair<String, action.EntityName> pair1 = iter.next();
			// The local is named action, like the outer type. In action.EntityName below, the name
			// sits in a type position, so it still resolves to the type, not the local.
			OrderAction action = new OrderAction(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json, pair1.left), pair1.right));
			if (iter.hasNext()) {
				Pair<String, action.EntityName> pair2 = iter.next();
				action.setFrom(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json, pair2.left), pair2.right));
			}
			return action;
		}

		/**
		 * Writes the required entity under "content", not "object", then from if present.
		 */
		public static JsonNode write(OrderAction object) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
			ObjectNode node = IntentUtils.objectMapper.createObjectNode();
			node.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(object.content), "content"));
			if (object.from.isPresent()) {
				node.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity((IntentionEntity) object.from.get()), "from"));
			}
			return node;
		}

		public @Required A getContent() {
			return content;
		}

		public @Required OrderAction setContent(A obj1) {
			this.content = obj1;
			return this;
		}

		/**
		 * Overrides __1 so the required slot reports the key "content", the same literal write
		 * uses.
		 */
		@Override
		public Pair<String, A> __1() {
			return new Pair<>("content", content);
		}

		/**
		 * Reports "from" with the current Optional.
		 */
		@Override
		public Pair<String, Optional<B>> __2() {
			return new Pair<>("from", from);
		}

		/**
		 * <p>A optional WrapName that represents an object of {@link OrderAction}.
		 */
		private Optional<B> from;

		/**
		 * Two-argument form; opt must not be null, since write calls isPresent on it.
		 */
		public OrderAction(A obj1, Optional<B> opt) {
			super(obj1);
			content = obj1;
			from = opt;
		}

		public Optional<B> getFrom() {
			return from;
		}

		/**
		 * <p>Set the optional parameter {@link #from}.
		 * @param obj1 (Optional) A WrapName that represents an object of {@link OrderAction}.
		 * @return this instance
		 */
		public OrderAction setFrom(B obj1) {
			// Replaces from; read calls this for the second pair.
			this.from = Optional.ofNullable(obj1);
			return this;
		}
	}

	/**
	 * <p>This class denotes a "OptimizeAction" for Intention.
	 *
	 * @param <A> Type of the {@link #object} entity.
	 */
	public static class OptimizeAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {

		/**
		 * Passes the entity to the superclass and stores it in object.
		 */
		public OptimizeAction(A obj) {
			super(obj);
			object = obj;
		}

		/**
		 * <p>A WrapName that represents an object of {@link OptimizeAction}.
		 *
		 */
		@Required
		private A object;

		/**
		 * Reads the first pair only.
		 */
		public static OptimizeAction read(JsonNode json, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
			Pair<String, action.EntityName> pair = actionName.getEntities().iterator().next();
			return new OptimizeAction(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json, pair.left), pair.right));
		}

		/**
		 * Writes object under "object".
		 */
		public static JsonNode write(OptimizeAction object) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
			ObjectNode node = IntentUtils.objectMapper.createObjectNode();
			node.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(object.object), "object"));
			return node;
		}

		public @Required A getObject() {
			return object;
		}

		public @Required OptimizeAction setObject(A obj1) {
			this.object = obj1;
			return this;
		}
	}

	/**
	 * <p>This class denotes a "PauseAction" for Intention.
	 *
	 * @param <A> Type of the {@link #object} entity.
	 */
	public static class PauseAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {

		/**
		 * Passes the entity to the superclass and stores it in object.
		 */
		public PauseAction(A obj) {
			super(obj);
			object = obj;
		}

		/**
		 * <p>A WrapName that represents an object of {@link PauseAction}.
		 *
		 */
		@Required
		private A object;

		/**
		 * Builds from the first pair; an empty list throws NoSuchElementException.
		 */
		public static PauseAction read(JsonNode json, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
			Pair<String, action.EntityName> pair = actionName.getEntities().iterator().next();
			return new PauseAction(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json, pair.left), pair.right));
		}

		/**
		 * Serializes object alone.
		 */
		public static JsonNode write(PauseAction object) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
			ObjectNode node = IntentUtils.objectMapper.createObjectNode();
			node.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(object.object), "object"));
			return node;
		}

		public @Required A getObject() {
			return object;
		}

		public @Required PauseAction setObject(A obj1) {
			this.object = obj1;
			return this;
		}
	}

	/**
	 * <p>This class denotes a "PayAction" for Intention.
	 *
	 * @param <A> Type of the {@link #to} entity.
	 */
	public static class PayAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {
		/**
		 * The required slot here is named to, not object. The superclass gets the same reference.
		 */
		public PayAction(A obj) {
			super(obj);
			to = obj;
		}

		/**
		 * <p>A WrapName that represents an object of {@link PayAction}.
		 *
		 */
		@Required
		private A to;

		/**
		 * Reads the first pair into to; its JSON is located by the pair's own name.
		 */
		public static PayAction read(JsonNode json, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
			Pair<String, action.EntityName> pair = actionName.getEntities().iterator().next();
			return new PayAction(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json, pair.left), pair.right));
		}

		/**
		 * Emits the required entity under "to", the same key __1 reports.
		 */
		public static JsonNode write(PayAction object) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
			ObjectNode node = IntentUtils.objectMapper.createObjectNode();
			node.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(object.to), "to"));
			return node;
		}

		public @Required A getTo() {
			return to;
		}

		public @Required PayAction setTo(A obj1) {
			this.to = obj1;
			return this;
		}

		/**
		 * Overrides __1 so the required slot is reported as "to", matching write.
		 */
		@Override
		public Pair<String, A> __1() {
			return new Pair<>("to", to);
		}
	}

	/**
	 * <p>This class denotes a "PlayAction" for Intention.
	 *
	 * @param <A> Type of the {@link #object} entity.
	 */
	public static class PlayAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {
		/**
		 * Passes the entity to the superclass and stores it in object.
		 */
		public PlayAction(A obj) {
			super(obj);
			object = obj;
		}

		/**
		 * <p>A WrapName that represents an object of {@link PlayAction}.
		 *
		 */
		@Required
		private A object;

		/**
		 * Reads the first pair only.
		 */
		public static PlayAction read(JsonNode json, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
			Pair<String, action.EntityName> pair = actionName.getEntities().iterator().next();
			return new PlayAction(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json, pair.left), pair.right));
		}

		/**
		 * Writes object under "object".
		 */
		public static JsonNode write(PlayAction object) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
			ObjectNode node = IntentUtils.objectMapper.createObjectNode();
			node.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(object.object), "object"));
			return node;
		}

		public @Required A getObject() {
			return object;
		}

		public @Required PlayAction setObject(A obj1) {
			this.object = obj1;
			return this;
		}
	}

	/**
	 * <p>This class denotes a "PostAction" for Intention.
	 *
	 * @param <A> Type of the {@link #object} entity.
	 */
	public static class PostAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {
		/**
		 * Passes the entity to the superclass and stores it in object.
		 */
		public PostAction(A obj) {
			super(obj);
			object = obj;
		}

		/**
		 * <p>A WrapName that represents an object of {@link PostAction}.
		 *
		 */
		@Required
		private A object;

		/**
		 * Builds from the first listed pair.
		 */
		public static PostAction read(JsonNode json, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
			Pair<String, action.EntityName> pair = actionName.getEntities().iterator().next();
			return new PostAction(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json, pair.left), pair.right));
		}

		/**
		 * Serializes object into a fresh node.
		 */
		public static JsonNode write(PostAction object) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
			ObjectNode node = IntentUtils.objectMapper.createObjectNode();
			node.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(object.object), "object"));
			return node;
		}

		public @Required A getObject() {
			return object;
		}

		public @Required PostAction setObject(A obj1) {
			this.object = obj1;
			return this;
		}
	}

	/**
	 * <p>This class denotes a "ReInputAction" for Intention.
	 *
	 * @param <A> Type of the {@link #object} entity.
	 */
	public static class ReInputAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {
		/**
		 * Passes the entity to the superclass and stores it in object.
		 */
		public ReInputAction(A obj) {
			super(obj);
			object = obj;
		}

		/**
		 * <p>A WrapName that represents an object of {@link ReInputAction}.
		 *
		 */
		@Required
		private A object;

		/**
		 * Reads the first pair only.
		 */
		public static ReInputAction read(JsonNode json, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
			Pair<String, action.EntityName> pair = actionName.getEntities().iterator().next();
			return new ReInputAction(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json, pair.left), pair.right));
		}

		/**
		 * Writes object under "object".
		 */
		public static JsonNode write(ReInputAction object) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
			ObjectNode node = IntentUtils.objectMapper.createObjectNode();
			node.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(object.object), "object"));
			return node;
		}

		public @Required A getObject() {
			return object;
		}

		public @Required ReInputAction setObject(A obj1) {
			this.object = obj1;
			return this;
		}
	}

	/**
	 * <p>This class denotes a "ReadAction" for Intention.
	 *
	 * @param <A> Type of the {@link #object} entity.
	 */
	public static class ReadAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {
		/**
		 * Passes the entity to the superclass and stores it in object.
		 */
		public ReadAction(A obj) {
			super(obj);
			object = obj;
		}

		/**
		 * <p>A WrapName that represents an object of {@link ReadAction}.
		 *
		 */
		@Required
		private A object;

		/**
		 * This static read belongs to ReadAction and is unrelated to any instance method; it takes
		 * the first pair only.
		 */
		public static ReadAction read(JsonNode json, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
			Pair<String, action.EntityName> pair = actionName.getEntities().iterator().next();
			return new ReadAction(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json, pair.left), pair.right));
		}

		/**
		 * Writes object under "object".
		 */
		public static JsonNode write(ReadAction object) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
			ObjectNode node = IntentUtils.objectMapper.createObjectNode();
			node.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(object.object), "object"));
			return node;
		}

		public @Required A getObject() {
			return object;
		}

		public @Required ReadAction setObject(A obj1) {
			this.object = obj1;
			return this;
		}
	}

	/**
	 * <p>This class denotes a "ReceiveAction" for Intention.
	 *
	 * @param <A> Type of the {@link #object} entity.
	 * @param <B> Type of the {@link #from} entity.
	 */
	public static class ReceiveAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>> extends IntentionAction2Option<A, B> {


		/**
		 * from has no initializer, so it is set to Optional.empty() here for write's isPresent
		 * check.
		 */
		public ReceiveAction(A obj) {
			super(obj);
			from = Optional.empty();
			object = obj;
		}

		/**
		 * <p>A WrapName that represents an object of {@link ReceiveAction}.
		 *
		 */
		@Required
		private A object;

		/**
		 * First pair → object, second pair if present → from.
		 */
		public static ReceiveAction read(JsonNode json, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
			Iterator<Pair<String, action.EntityName>> iter = actionName.getEntities().iterator();
			Pair<String, action.EntityName> pair1 = iter.next();
			ReceiveAction action = new ReceiveAction(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json, pair1.left), pair1.right));
			if (iter.hasNext()) {
				Pair<String, action.EntityName> pair2 = iter.next();
				action.setFrom(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json, pair2.left), pair2.right));
			}
			return action;
		}

		/**
		 * Writes "object", then "from" when present.
		 */
		public static JsonNode write(ReceiveAction object) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
			ObjectNode node = IntentUtils.objectMapper.createObjectNode();
			node.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(object.object), "object"));
			if (object.from.isPresent()) {
				node.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity((IntentionEntity) object.from.get()), "from"));
			}
			return node;
		}

		public @Required A getObject() {
			return object;
		}

		public @Required ReceiveAction setObject(A obj1) {
			this.object = obj1;
			return this;
		}

		/**
		 * <p>A WrapName that represents an object of {@link ReceiveAction}.
		 */
		private Optional<B> from;

		/**
		 * Two-argument form; the Optional must not be null.
		 */
		public ReceiveAction(A obj1, Optional<B> opt) {
			super(obj1);
			object = obj1;
			from = opt;
		}

		public Optional<B> getFrom() {
			return from;
		}

		/**
		 * <p>Set the optional parameter {@link #from}.
		 * @param obj1 (Optional) A WrapName that represents an object of {@link ReceiveAction}.
		 * @return this instance
		 */
		public ReceiveAction setFrom(B obj1) {
			// Replaces from and returns this.
			this.from = Optional.ofNullable(obj1);
			return this;
		}

		/**
		 * Reports "from" with the current field.
		 */
		@Override
		public Pair<String, Optional<B>> __2() {
			return new Pair<>("from", from);
		}
	}

	/**
	 * <p>This class denotes a "RebootAction" for Intention.
	 *
	 * @param <A> Type of the {@link #object} entity.
	 */
	public static class RebootAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>> extends IntentionAction2Option<A, B> {
		/**
		 * when is declared without an initializer further down, so it is set to empty here. B is
		 * the type of when.
		 */
		public RebootAction(A obj) {
			super(obj);
			when = Optional.empty();
			object = obj;
		}

		/**
		 * <p>A WrapName that represents an object of {@link RebootAction}.
		 *
		 */
		@Required
		private A object;

		/**
		 * First pair → object, second pair if present → when, regardless of the pair's name.
		 */
		public static RebootAction read(JsonNode json, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
			Iterator<Pair<String, action.EntityName>> iter = actionName.getEntities().iterator();
			Pair<String, action.EntityName> pair1 = iter.next();
			RebootAction action = new RebootAction(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json, pair1.left), pair1.right));
			if (iter.hasNext()) {
				Pair<String, action.EntityName> pair2 = iter.next();
				action.setWhen(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json, pair2.left), pair2.right));
			}
			return action;
		}

		/**
		 * Writes "object", then "when" only when present.
		 */
		public static JsonNode write(RebootAction object) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
			ObjectNode node = IntentUtils.objectMapper.createObjectNode();
			node.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(object.object), "object"));
			if (object.when.isPresent()) {
				node.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity((IntentionEntity) object.when.get()), "when"));
			}
			return node;
		}

		public @Required A getObject() {
			return object;
		}

		public @Required RebootAction setObject(A obj1) {
			this.object = obj1;
			return this;
		}

		/**
		 * <p>A WrapName that represents an object of {@link RebootAction}.
		 */
		private Optional<B> when;

		/**
		 * Two-argument form; opt is stored as is and must not be null.
		 */
		public RebootAction(A obj1, Optional<B> opt) {
			super(obj1);
			object = obj1;
			when = opt;
		}

		public Optional<B> getWhen() {
			return when;
		}

		/**
		 * <p>Set the optional parameter {@link #when}.
		 * @param obj1 (Optional) A WrapName that represents an object of {@link RebootAction}.
		 * @return this instance
		 */
		public RebootAction setWhen(B obj1) {
			// Replaces when and returns this.
			this.when = Optional.ofNullable(obj1);
			return this;
		}

		/**
		 * Reports "when" with the current field.
		 */
		@Override
		public Pair<String, Optional<B>> __2() {
			return new Pair<>("when", when);
		}
	}

	/**
	 * <p>This class denotes a "RecommendAction" for Intention.
	 *
	 * @param <A> Type of the {@link #object} entity.
	 */
	public static class RecommendAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {
		/**
		 * Passes the entity to the superclass and stores it in object.
		 */
		public RecommendAction(A obj) {
			super(obj);
			object = obj;
		}

		/**
		 * <p>A WrapName that represents an object of {@link RecommendAction}.
		 *
		 */
		@Required
		private A object;

		/**
		 * Reads the first pair only.
		 */
		public static RecommendAction read(JsonNode json, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
			Pair<String, action.EntityName> pair = actionName.getEntities().iterator().next();
			return new RecommendAction(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json, pair.left), pair.right));
		}

		/**
		 * Writes object under "object".
		 */
		public static JsonNode write(RecommendAction object) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
			ObjectNode node = IntentUtils.objectMapper.createObjectNode();
			node.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(object.object), "object"));
			return node;
		}

		public @Required A getObject() {
			return object;
		}

		public @Required RecommendAction setObject(A obj1) {
			this.object = obj1;
			return this;
		}
	}

	/**
	 * <p>This class denotes a "MeasureAction" for Intention.
	 *
	 * @param <A> Type of the {@link #object} entity.
	 */
	public static class MeasureAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {
		/**
		 * Passes the entity to the superclass and stores it in object.
		 */
		public MeasureAction(A obj) {
			super(obj);
			object = obj;
		}

		/**
		 * <p>A WrapName that represents an object of {@link MeasureAction}.
		 *
		 */
		@Required
		private A object;

		/**
		 * Reads the first pair only.
		 */
		public static MeasureAction read(JsonNode json, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
			Pair<String, action.EntityName> pair = actionName.getEntities().iterator().next();
			return new MeasureAction(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json, pair.left), pair.right));
		}

		/**
		 * Writes object under "object".
		 */
		public static JsonNode write(MeasureAction object) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
			ObjectNode node = IntentUtils.objectMapper.createObjectNode();
			node.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(object.object), "object"));
			return node;
		}

		public @Required A getObject() {
			return object;
		}

		public @Required MeasureAction setObject(A obj1) {
			this.object = obj1;
			return this;
		}
	}

	/**
	 * <p>This class denotes a "ModifyAction" for Intention.
	 *
	 * @param <A> Type of the {@link #object} entity.
	 * @param <B> Type of the {@link #source} entity.
	 */
	public static class ModifyAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>> extends IntentionAction2Option<A, B> {
		/**
		 * source has no initializer, so it is set to Optional.empty() here.
		 */
		public ModifyAction(A obj) {
			super(obj);
			source = Optional.empty();
			object = obj;
		}

		/**
		 * <p>A WrapName that represents an object of {@link ModifyAction}.
		 *
		 */
		@Required
		private A object;

		/**
		 * First pair → object, second pair if present → source.
		 */
		public static ModifyAction read(JsonNode json, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
			Iterator<Pair<String, action.EntityName>> iter = actionName.getEntities().iterator();
			Pair<String, action.EntityName> pair1 = iter.next();
			ModifyAction action = new ModifyAction(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json, pair1.left), pair1.right));
			if (iter.hasNext()) {
				Pair<String, action.EntityName> pair2 = iter.next();
				action.setSource(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json, pair2.left), pair2.right));
			}
			return action;
		}

		/**
		 * Writes "object", then "source" only when present.
		 */
		public static JsonNode write(ModifyAction object) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
			ObjectNode node = IntentUtils.objectMapper.createObjectNode();
			node.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(object.object), "object"));
			if (object.source.isPresent()) {
				node.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity((IntentionEntity) object.source.get()), "source"));
			}
			return node;
		}

		public @Required A getObject() {
			return object;
		}

		public @Required ModifyAction setObject(A obj1) {
			this.object = obj1;
			return this;
		}

		/**
		 * <p>A WrapName that represents an object of {@link ModifyAction}.
		 *
		 */
		private Optional<B> source;

		/**
		 * Two-argument form; the Optional must not be null.
		 */
		public ModifyAction(A obj1, Optional<B> opt) {
			super(obj1);
			object = obj1;
			source = opt;
		}

		public Optional<B> getSource() {
			return source;
		}

		/**
		 * <p>Set the optional parameter {@link #source}.
		 * @param obj1 (Optional) A WrapName that represents an object of {@link ModifyAction}.
		 * @return this instance
		 */
		public ModifyAction setSource(B obj1) {
			// Replaces source with Optional.ofNullable(obj1) and returns this.
			this.source = Optional.ofNullable(obj1);
			return this;
		}

		/**
		 * Reports "source" with the current field.
		 */
		@Override
		public Pair<String, Optional<B>> __2() {
			return new Pair<>("source", source);
		}
	}

    
/**
 * One-entity action. read and write pass through $-prefixed locals that hold the entity's JSON
 * before and after wrapping.
 */
public static class LockAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {
    /**
     * <pre>
     * Lock
     * 锁定 object，比如界面中的某个区域
     * 语义
     * lock-{object}
     * </pre>
     */
    @Required
    private A object;
    
    public LockAction(A object) {
        super(object);
        this.object = object;
    }
    
    /**
     * Looks up the JSON for the first pair by its name, then builds the entity from it.
     */
    public static LockAction read(JsonNode root, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        Pair<String, action.EntityName> object = actionName.getEntities().iterator().next();
        // $object holds the JSON part for the entity; it is only an intermediate, and the action
        // keeps the built entity, not this node.
        JsonNode $object = IntentUtils.readWrapName(root, object.left);
        return new LockAction(IntentUtils.readIntentionEntity($object, object.right));
    }
    
    /**
     * Serializes the entity to $object, wraps it under "object", and merges it into root.
     */
    public static JsonNode write(LockAction act) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        ObjectNode root = IntentUtils.objectMapper.createObjectNode();
        JsonNode $object = IntentUtils.writeIntentionEntity(act.object);
        root.putAll((ObjectNode) IntentUtils.writeWrapName($object, "object"));
        return root;
    }
    
    @Required
    public A getObject() {
        return object;
    }
    
    @Required
    public LockAction setObject(A newValue) {
        this.object = newValue;
        return this;
    }
}

/**
 * One-entity action with the $-named read and write pattern.
 */
public static class ListenAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {
    /**
     * <pre>
     * Listen
     * 收听 object。比如 youtube 这类视频源；或者实时 fm 这类音频源。
     * 语义
     * listen-{object}
     * </pre>
     */
    @Required
    private A object;
    
    public ListenAction(A object) {
        super(object);
        this.object = object;
    }
    
    /**
     * Reads the first pair only; an empty list throws NoSuchElementException.
     */
    public static ListenAction read(JsonNode root, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        Pair<String, action.EntityName> object = actionName.getEntities().iterator().next();
        JsonNode $object = IntentUtils.readWrapName(root, object.left);
        return new ListenAction(IntentUtils.readIntentionEntity($object, object.right));
    }
    
    /**
     * Writes object under "object" into a fresh root node.
     */
    public static JsonNode write(ListenAction act) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        ObjectNode root = IntentUtils.objectMapper.createObjectNode();
        JsonNode $object = IntentUtils.writeIntentionEntity(act.object);
        root.putAll((ObjectNode) IntentUtils.writeWrapName($object, "object"));
        return root;
    }
    
    @Required
    public A getObject() {
        return object;
    }
    
    @Required
    public ListenAction setObject(A newValue) {
        this.object = newValue;
        return this;
    }
}

/**
 * Required object with an optional about slot.
 */
public static class LikeAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>> extends IntentionAction2Option<A, B> {
    /**
     * <pre>
     * Like
     *N/A，表达喜欢的内容在 liked 里
     * 语义
     * like-{object}
     * </pre>
     */
    @Required
    private A object;
    
    /**
     * Empty by default through its initializer, so write can always call isPresent.
     */
    private Optional<B> about = Optional.empty();
    
    /**
     * Built with the raw Pair constructor, so the element types are not checked by the compiler
     * here, and the result is returned through an unchecked conversion.
     */
    @Override
    public Pair<String, Optional<B>> __2() {
        return new Pair("about", about);
    }
    
    public LikeAction(A object) {
        super(object);
        this.object = object;
    }
    
    /**
     * Two-argument form; about must be a non-null Optional.
     */
    public LikeAction(A object, Optional<B> about) {
        super(object);
        this.object = object;
        this.about = about;
    }
    
    
    /**
     * Reads the first pair into object, then a second pair, if any, into about.
     */
    public static LikeAction read(JsonNode root, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        // getEntities() is assigned to a java.util.List, so its order decides which entity becomes
        // object and which becomes about.
        java.util.List<Pair<String, action.EntityName>> entities = actionName.getEntities();
        Iterator<Pair<String, action.EntityName>> iter = entities.iterator();
        Pair<String, action.EntityName> object = iter.next();
        JsonNode $object = IntentUtils.readWrapName(root, object.left);
        LikeAction act = new LikeAction(IntentUtils.readIntentionEntity($object, object.right));
        // About is optional; a one-pair list leaves it at its empty default.
        if (iter.hasNext()) {
            Pair<String, action.EntityName> about = iter.next();
            JsonNode $about = IntentUtils.readWrapName(root, about.left);
            act.setAbout(IntentUtils.readIntentionEntity($about, about.right));
        }
        return act;
    }
    
    /**
     * Writes "object", then "about" only when present.
     */
    public static JsonNode write(LikeAction act) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        ObjectNode root = IntentUtils.objectMapper.createObjectNode();
        JsonNode $object = IntentUtils.writeIntentionEntity(act.object);
        root.putAll((ObjectNode) IntentUtils.writeWrapName($object, "object"));
        // The raw cast to IntentionEntity is needed because about.get() returns Object on the raw
        // LikeAction.
        if (act.about.isPresent()) {
            JsonNode $about = IntentUtils.writeIntentionEntity((IntentionEntity)act.about.get());
            root.putAll((ObjectNode) IntentUtils.writeWrapName($about, "about"));
        }
        return root;
    }
    
    @Required
    public A getObject() {
        return object;
    }
    
    public Optional<B> getAbout() {
        return about;
    }
    
    @Required
    public LikeAction setObject(A newValue) {
        this.object = newValue;
        return this;
    }
    
    /**
     * Replaces about with Optional.ofNullable(newValue) and returns this.
     */
    public LikeAction setAbout(B newValue) {
        this.about = Optional.ofNullable(newValue);
        return this;
    }
}

/**
 * One-entity action: object read from the first pair, written under "object".
 */
public static class LiftUpAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {
    /**
     * <pre>
     * 向前移动一格目标。如向前播放下一首，可用于向上翻动内容
     * 语义
     * lift-up-{object}
     * </pre>
     */
    @Required
    private A object;
    
    public LiftUpAction(A object) {
        super(object);
        this.object = object;
    }
    
    /**
     * Reads the first pair only.
     */
    public static LiftUpAction read(JsonNode root, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        Pair<String, action.EntityName> object = actionName.getEntities().iterator().next();
        JsonNode $object = IntentUtils.readWrapName(root, object.left);
        return new LiftUpAction(IntentUtils.readIntentionEntity($object, object.right));
    }
    
    /**
     * Serializes object into a fresh root node.
     */
    public static JsonNode write(LiftUpAction act) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        ObjectNode root = IntentUtils.objectMapper.createObjectNode();
        JsonNode $object = IntentUtils.writeIntentionEntity(act.object);
        root.putAll((ObjectNode) IntentUtils.writeWrapName($object, "object"));
        return root;
    }
    
    @Required
    public A getObject() {
        return object;
    }
    
    @Required
    public LiftUpAction setObject(A newValue) {
        this.object = newValue;
        return this;
    }
}

/**
 * One-entity action whose required slot is named to; write and __1 both use the key "to".
 */
public static class JumpAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {
    /**
     * <pre>
     * Jump
     * 向一个多层结构表单中跳转，比如歌单-&gt;歌曲，比如书籍——&gt;章节
     * 语义
     * jump-{to}
     * </pre>
     */
    @Required
    private A to;
    
    /**
     * Overrides __1 to report "to" instead of the inherited result; the raw Pair constructor means
     * the types are not checked here.
     */
    @Override
    public Pair<String, A> __1() {
        return new Pair("to", to);
    }
    
    /**
     * Stores the entity as to and passes it to the superclass.
     */
    public JumpAction(A to) {
        super(to);
        this.to = to;
    }
    
    /**
     * Reads the first pair into to, looking up its JSON by the pair's own name.
     */
    public static JumpAction read(JsonNode root, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        Pair<String, action.EntityName> to = actionName.getEntities().iterator().next();
        JsonNode $to = IntentUtils.readWrapName(root, to.left);
        return new JumpAction(IntentUtils.readIntentionEntity($to, to.right));
    }
    
    /**
     * Writes the entity under the literal "to".
     */
    public static JsonNode write(JumpAction act) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        ObjectNode root = IntentUtils.objectMapper.createObjectNode();
        JsonNode $to = IntentUtils.writeIntentionEntity(act.to);
        root.putAll((ObjectNode) IntentUtils.writeWrapName($to, "to"));
        return root;
    }
    
    @Required
    public A getTo() {
        return to;
    }
    
    @Required
    public JumpAction setTo(A newValue) {
        this.to = newValue;
        return this;
    }
}

/**
 * One-entity action.
 */
public static class InstallAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {
    /**
     * <pre>
     * Install
     * 将后台程序安装至 object
     * 语义
     * install-{object}
     * </pre>
     */
    @Required
    private A object;
    
    public InstallAction(A object) {
        super(object);
        this.object = object;
    }
    
    /**
     * Reads the first pair only.
     */
    public static InstallAction read(JsonNode root, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        Pair<String, action.EntityName> object = actionName.getEntities().iterator().next();
        JsonNode $object = IntentUtils.readWrapName(root, object.left);
        return new InstallAction(IntentUtils.readIntentionEntity($object, object.right));
    }
    
    /**
     * Writes object under "object".
     */
    public static JsonNode write(InstallAction act) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        ObjectNode root = IntentUtils.objectMapper.createObjectNode();
        JsonNode $object = IntentUtils.writeIntentionEntity(act.object);
        root.putAll((ObjectNode) IntentUtils.writeWrapName($object, "object"));
        return root;
    }
    
    @Required
    public A getObject() {
        return object;
    }
    
    @Required
    public InstallAction setObject(A newValue) {
        this.object = newValue;
        return this;
    }
}

/**
 * One-entity action.
 */
public static class InformAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {
    /**
     * <pre>
     * Inform
     * 操作$_{CLIENT}$以通知 include 失败，或包含额外操作指引。如在启动播放器时，发现没有可播放的音乐文件，则需生成提示用户的语句
     * 语义
     * inform-{object}
     * </pre>
     */
    @Required
    private A object;
    
    public InformAction(A object) {
        super(object);
        this.object = object;
    }
    
    /**
     * Builds from the first pair; further pairs are ignored.
     */
    public static InformAction read(JsonNode root, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        Pair<String, action.EntityName> object = actionName.getEntities().iterator().next();
        JsonNode $object = IntentUtils.readWrapName(root, object.left);
        return new InformAction(IntentUtils.readIntentionEntity($object, object.right));
    }
    
    /**
     * Writes object under "object".
     */
    public static JsonNode write(InformAction act) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        ObjectNode root = IntentUtils.objectMapper.createObjectNode();
        JsonNode $object = IntentUtils.writeIntentionEntity(act.object);
        root.putAll((ObjectNode) IntentUtils.writeWrapName($object, "object"));
        return root;
    }
    
    @Required
    public A getObject() {
        return object;
    }
    
    @Required
    public InformAction setObject(A newValue) {
        this.object = newValue;
        return this;
    }
}

/**
 * One-entity action.
 */
public static class HangUpAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {
    /**
     * <pre>
     * Hang up
     * 主动退出后台表单，所有后台操作都随着表单退出而终止，若有中间态，中间态信息都需要保存
     * 语义
     * hang-up-{object}
     * </pre>
     */
    @Required
    private A object;
    
    public HangUpAction(A object) {
        super(object);
        this.object = object;
    }
    
    /**
     * Reads the first pair only; an empty list throws NoSuchElementException.
     */
    public static HangUpAction read(JsonNode root, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        Pair<String, action.EntityName> object = actionName.getEntities().iterator().next();
        JsonNode $object = IntentUtils.readWrapName(root, object.left);
        return new HangUpAction(IntentUtils.readIntentionEntity($object, object.right));
    }
    
    /**
     * Writes object under "object".
     */
    public static JsonNode write(HangUpAction act) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        ObjectNode root = IntentUtils.objectMapper.createObjectNode();
        JsonNode $object = IntentUtils.writeIntentionEntity(act.object);
        root.putAll((ObjectNode) IntentUtils.writeWrapName($object, "object"));
        return root;
    }
    
    @Required
    public A getObject() {
        return object;
    }
    
    @Required
    public HangUpAction setObject(A newValue) {
        this.object = newValue;
        return this;
    }
}

/**
 * One-entity action.
 */
public static class ExitAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {
    /**
     * <pre>
     * Exit
     * 从前台表单跳转回后台执行
     * 语义
     * exit-{object}
     * </pre>
     */
    @Required
    private A object;
    
    public ExitAction(A object) {
        super(object);
        this.object = object;
    }
    
    /**
     * Reads the first pair only.
     */
    public static ExitAction read(JsonNode root, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        Pair<String, action.EntityName> object = actionName.getEntities().iterator().next();
        JsonNode $object = IntentUtils.readWrapName(root, object.left);
        return new ExitAction(IntentUtils.readIntentionEntity($object, object.right));
    }
    
    /**
     * Writes object under "object".
     */
    public static JsonNode write(ExitAction act) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        ObjectNode root = IntentUtils.objectMapper.createObjectNode();
        JsonNode $object = IntentUtils.writeIntentionEntity(act.object);
        root.putAll((ObjectNode) IntentUtils.writeWrapName($object, "object"));
        return root;
    }
    
    @Required
    public A getObject() {
        return object;
    }
    
    @Required
    public ExitAction setObject(A newValue) {
        this.object = newValue;
        return this;
    }
}

/**
 * Required object with an optional targetCollection, whose JSON key is the camel-case literal
 * "targetCollection".
 */
public static class EditAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>> extends IntentionAction2Option<A, B> {
    /**
     * <pre>
     * Edit
     * 在 target-collection 中编辑，如列表与相册等。通常用于在客户端表单满足编辑要求的情况下。
     * 语义
     * edit-{object}(-{target-collection})
     * </pre>
     */
    @Required
    private A object;
    
    /**
     * Empty by default through its initializer.
     */
    private Optional<B> targetCollection = Optional.empty();
    
    /**
     * Reports "targetCollection"; the raw Pair makes the return an unchecked conversion.
     */
    @Override
    public Pair<String, Optional<B>> __2() {
        return new Pair("targetCollection", targetCollection);
    }
    
    public EditAction(A object) {
        super(object);
        this.object = object;
    }
    
    /**
     * Two-argument form; the Optional must not be null.
     */
    public EditAction(A object, Optional<B> targetCollection) {
        super(object);
        this.object = object;
        this.targetCollection = targetCollection;
    }
    
    
    /**
     * First pair → object, second pair if present → targetCollection. The second pair's own name
     * locates its JSON, while write uses the literal key.
     */
    public static EditAction read(JsonNode root, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        java.util.List<Pair<String, action.EntityName>> entities = actionName.getEntities();
        Iterator<Pair<String, action.EntityName>> iter = entities.iterator();
        Pair<String, action.EntityName> object = iter.next();
        JsonNode $object = IntentUtils.readWrapName(root, object.left);
        EditAction act = new EditAction(IntentUtils.readIntentionEntity($object, object.right));
        // A one-pair list leaves targetCollection empty.
        if (iter.hasNext()) {
            Pair<String, action.EntityName> targetCollection = iter.next();
            JsonNode $targetCollection = IntentUtils.readWrapName(root, targetCollection.left);
            act.setTargetCollection(IntentUtils.readIntentionEntity($targetCollection, targetCollection.right));
        }
        return act;
    }
    
    /**
     * Writes "object", then "targetCollection" only when present.
     */
    public static JsonNode write(EditAction act) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        ObjectNode root = IntentUtils.objectMapper.createObjectNode();
        JsonNode $object = IntentUtils.writeIntentionEntity(act.object);
        root.putAll((ObjectNode) IntentUtils.writeWrapName($object, "object"));
        if (act.targetCollection.isPresent()) {
            JsonNode $targetCollection = IntentUtils.writeIntentionEntity((IntentionEntity)act.targetCollection.get());
            root.putAll((ObjectNode) IntentUtils.writeWrapName($targetCollection, "targetCollection"));
        }
        return root;
    }
    
    @Required
    public A getObject() {
        return object;
    }
    
    public Optional<B> getTargetCollection() {
        return targetCollection;
    }
    
    @Required
    public EditAction setObject(A newValue) {
        this.object = newValue;
        return this;
    }
    
    /**
     * Replaces targetCollection and returns this.
     */
    public EditAction setTargetCollection(B newValue) {
        this.targetCollection = Optional.ofNullable(newValue);
        return this;
    }
}

/**
 * One-entity action.
 */
public static class DownloadAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {
    /**
     * <pre>
     * Download
     * 下载（均为可以获取到 URL 的下载）。object 为可跨平台的资源，比如图片，视频，照片。
     * 语义
     * download-{object}
     * </pre>
     */
    @Required
    private A object;
    
    public DownloadAction(A object) {
        super(object);
        this.object = object;
    }
    
    /**
     * Reads the first pair only.
     */
    public static DownloadAction read(JsonNode root, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        Pair<String, action.EntityName> object = actionName.getEntities().iterator().next();
        JsonNode $object = IntentUtils.readWrapName(root, object.left);
        return new DownloadAction(IntentUtils.readIntentionEntity($object, object.right));
    }
    
    /**
     * Writes object under "object".
     */
    public static JsonNode write(DownloadAction act) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        ObjectNode root = IntentUtils.objectMapper.createObjectNode();
        JsonNode $object = IntentUtils.writeIntentionEntity(act.object);
        root.putAll((ObjectNode) IntentUtils.writeWrapName($object, "object"));
        return root;
    }
    
    @Required
    public A getObject() {
        return object;
    }
    
    @Required
    public DownloadAction setObject(A newValue) {
        this.object = newValue;
        return this;
    }
}

/**
 * One-entity action.
 */
public static class DowndipAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {
    /**
     * <pre>
     * 向后移动一格目标。如向后播放下一首，可用于向下翻动内容
     * 语义
     * downdip-{object}
     * </pre>
     */
    @Required
    private A object;
    
    public DowndipAction(A object) {
        super(object);
        this.object = object;
    }
    
    /**
     * Reads the first pair only.
     */
    public static DowndipAction read(JsonNode root, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        Pair<String, action.EntityName> object = actionName.getEntities().iterator().next();
        JsonNode $object = IntentUtils.readWrapName(root, object.left);
        return new DowndipAction(IntentUtils.readIntentionEntity($object, object.right));
    }
    
    /**
     * Writes object under "object".
     */
    public static JsonNode write(DowndipAction act) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        ObjectNode root = IntentUtils.objectMapper.createObjectNode();
        JsonNode $object = IntentUtils.writeIntentionEntity(act.object);
        root.putAll((ObjectNode) IntentUtils.writeWrapName($object, "object"));
        return root;
    }
    
    @Required
    public A getObject() {
        return object;
    }
    
    @Required
    public DowndipAction setObject(A newValue) {
        this.object = newValue;
        return this;
    }
}

/**
 * Required object with an optional about slot, the same flow as LikeAction.
 */
public static class DislikeAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>> extends IntentionAction2Option<A, B> {
    /**
     * <pre>
     * Dislike
     * N/A，表达不喜欢的内容在 liked 里
     * 语义
     * dislike-{object}
     * </pre>
     */
    @Required
    private A object;
    
    /**
     * Empty by default so write's isPresent check is safe on every path.
     */
    private Optional<B> about = Optional.empty();
    
    /**
     * Reports "about" through a raw Pair, so the return is an unchecked conversion.
     */
    @Override
    public Pair<String, Optional<B>> __2() {
        return new Pair("about", about);
    }
    
    public DislikeAction(A object) {
        super(object);
        this.object = object;
    }
    
    public DislikeAction(A object, Optional<B> about) {
        super(object);
        this.object = object;
        this.about = about;
    }
    
    
    /**
     * The first pair becomes object and the second, if any, becomes about; further pairs are not
     * read.
     */
    public static DislikeAction read(JsonNode root, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        java.util.List<Pair<String, action.EntityName>> entities = actionName.getEntities();
        Iterator<Pair<String, action.EntityName>> iter = entities.iterator();
        Pair<String, action.EntityName> object = iter.next();
        JsonNode $object = IntentUtils.readWrapName(root, object.left);
        DislikeAction act = new DislikeAction(IntentUtils.readIntentionEntity($object, object.right));
        if (iter.hasNext()) {
            Pair<String, action.EntityName> about = iter.next();
            JsonNode $about = IntentUtils.readWrapName(root, about.left);
            act.setAbout(IntentUtils.readIntentionEntity($about, about.right));
        }
        return act;
    }
    
    /**
     * Writes "object", then "about" only when present.
     */
    public static JsonNode write(DislikeAction act) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        ObjectNode root = IntentUtils.objectMapper.createObjectNode();
        JsonNode $object = IntentUtils.writeIntentionEntity(act.object);
        root.putAll((ObjectNode) IntentUtils.writeWrapName($object, "object"));
        if (act.about.isPresent()) {
            JsonNode $about = IntentUtils.writeIntentionEntity((IntentionEntity)act.about.get());
            root.putAll((ObjectNode) IntentUtils.writeWrapName($about, "about"));
        }
        return root;
    }
    
    @Required
    public A getObject() {
        return object;
    }
    
    public Optional<B> getAbout() {
        return about;
    }
    
    @Required
    public DislikeAction setObject(A newValue) {
        this.object = newValue;
        return this;
    }
    
    /**
     * Replaces about with Optional.ofNullable(newValue) and returns this.
     */
    public DislikeAction setAbout(B newValue) {
        this.about = Optional.ofNullable(newValue);
        return this;
    }
}

/**
 * One-entity action.
 */
public static class DisconnectAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {
    /**
     * <pre>
     * Disconnect
     * 解除所有与之连接的设备、服务等的连接
     * 语义
     * disconnect-{object}
     * </pre>
     */
    @Required
    private A object;
    
    public DisconnectAction(A object) {
        super(object);
        this.object = object;
    }
    
    /**
     * Reads the first pair only.
     */
    public static DisconnectAction read(JsonNode root, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        Pair<String, action.EntityName> object = actionName.getEntities().iterator().next();
        JsonNode $object = IntentUtils.readWrapName(root, object.left);
        return new DisconnectAction(IntentUtils.readIntentionEntity($object, object.right));
    }
    
    /**
     * Writes object under "object".
     */
    public static JsonNode write(DisconnectAction act) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        ObjectNode root = IntentUtils.objectMapper.createObjectNode();
        JsonNode $object = IntentUtils.writeIntentionEntity(act.object);
        root.putAll((ObjectNode) IntentUtils.writeWrapName($object, "object"));
        return root;
    }
    
    @Required
    public A getObject() {
        return object;
    }
    
    @Required
    public DisconnectAction setObject(A newValue) {
        this.object = newValue;
        return this;
    }
}


    /**
     * Required object with an optional source. The field has no initializer, so the constructors
     * set it.
     */
    public static class DeleteAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>>
            extends IntentionAction2Option<A, B> {

        /**
         * Null at declaration. Both constructors assign it before write can read it.
         */
        private Optional<B> source;
        @Required
        private A object;

        /**
         * One-argument form, starting with an empty source.
         */
        public DeleteAction(A object) {
            super(object);
            // Needed because source has no initializer; write calls isPresent on it.
            this.source = Optional.empty();
            this.object = object;
        }

        /**
         * Two-argument form; the given Optional must not be null.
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

        @Required
        public DeleteAction setObject(A object) {
            this.object = object;
            return this;
        }

        public Optional<B> getSource() {
            return source;
        }

        public DeleteAction setSource(B source) {
            this.source = Optional.ofNullable(source);
            return this;
        }

        /**
         * First pair → object, second pair if present → source.
         */
        public static DeleteAction read(JsonNode node, action.ActionName actionName) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            Iterator<Pair<String, action.EntityName>> iterator = actionName.getEntities().iterator();
            Pair<String, action.EntityName> first = iterator.next();
            // The cast to IntentionEntity<?, ?> matches the constructor's bound when the result of
            // readIntentionEntity is passed in.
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
         * Writes "object", then "source" when present, reading the optional through getSource().
         */
        public static JsonNode write(DeleteAction action) throws InvocationTargetException, NoSuchMethodException,
                IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            node.putAll(
                    (ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(action.object), "object"));
            // On the raw DeleteAction, getSource().get() returns Object, hence the cast before
            // writeIntentionEntity.
            if (action.source.isPresent()) {
                node.putAll((ObjectNode) IntentUtils
                        .writeWrapName(IntentUtils.writeIntentionEntity((IntentionEntity<?, ?>) action.getSource().get()), "source"));
            }
            return node;
        }

        /**
         * Reports "source" through a raw Pair.
         */
        @Override
        public Pair<String, Optional<B>> __2() {
            return new Pair("source", this.source);
        }
    }

    /**
     * Required object with an optional source, the same pattern as DeleteAction.
     */
    public static class DeactivateAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>>
            extends IntentionAction2Option<A, B> {

        /**
         * Null at declaration and set by the constructors.
         */
        private Optional<B> source;
        @Required
        private A object;

        /**
         * Sets source to empty, since write calls isPresent on it.
         */
        public DeactivateAction(A object) {
            super(object);
            this.source = Optional.empty();
            this.object = object;
        }

        public DeactivateAction(A object, Optional<B> source) {
            super(object);
            this.object = object;
            this.source = source;
        }

        @Required
        public A getObject() {
            return object;
        }

        @Required
        public DeactivateAction setObject(A object) {
            this.object = object;
            return this;
        }

        public Optional<B> getSource() {
            return source;
        }

        public DeactivateAction setSource(B source) {
            this.source = Optional.ofNullable(source);
            return this;
        }

        /**
         * First pair → object, second pair if present → source.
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

        /**
         * Writes "object", then "source" when present.
         */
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
         * Reports "source" with the current field.
         */
        @Override
        public Pair<String, Optional<B>> __2() {
            return new Pair("source", this.source);
        }
    }

    /**
     * One-entity action.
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

        @Required
        public CreateAction setObject(A object) {
            this.object = object;
            return this;
        }

        /**
         * Reads the first pair; the local name viewPair has no further meaning, it is just the
         * first pair.
         */
        public static CreateAction read(JsonNode node, action.ActionName actionName) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            Pair<String, action.EntityName> viewPair = actionName.getEntities().iterator().next();
            // The cast to IntentionEntity<?, ?> lets the diamond constructor infer its type
            // argument.
            return new CreateAction<>(
                    (IntentionEntity<?, ?>) IntentUtils.readIntentionEntity(
                            IntentUtils.readWrapName(node, viewPair.left),
                            viewPair.right));
        }

        /**
         * Writes object under "object".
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
     * One-entity action.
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

        /**
         * Reads the first pair only.
         */
        public static ContinuePlayAction read(JsonNode node, action.ActionName actionName) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            Pair<String, action.EntityName> viewPair = actionName.getEntities().iterator().next();
            return new ContinuePlayAction<>(
                    (IntentionEntity<?, ?>) IntentUtils.readIntentionEntity(
                            IntentUtils.readWrapName(node, viewPair.left),
                            viewPair.right));
        }

        /**
         * Writes object under "object".
         */
        public static JsonNode write(ContinuePlayAction action) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            node.putAll(
                    (ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(action.object), "object"));
            return node;
        }
    }

    /**
     * One-entity action.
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

        /**
         * Reads the first pair only.
         */
        public static ContinueAction read(JsonNode node, action.ActionName actionName) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            Pair<String, action.EntityName> viewPair = actionName.getEntities().iterator().next();
            return new ContinueAction<>(
                    (IntentionEntity<?, ?>) IntentUtils.readIntentionEntity(
                            IntentUtils.readWrapName(node, viewPair.left),
                            viewPair.right));
        }

        /**
         * Writes object under "object".
         */
        public static JsonNode write(ContinueAction action) throws InvocationTargetException, NoSuchMethodException,
                IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            node.putAll(
                    (ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(action.object), "object"));
            return node;
        }
    }

    /**
     * One-entity action.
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

        /**
         * Reads the first pair only; an empty list throws NoSuchElementException.
         */
        public static ConnectAction read(JsonNode node, action.ActionName actionName) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            Pair<String, action.EntityName> viewPair = actionName.getEntities().iterator().next();
            return new ConnectAction<>(
                    (IntentionEntity<?, ?>) IntentUtils.readIntentionEntity(
                            IntentUtils.readWrapName(node, viewPair.left),
                            viewPair.right));
        }

        /**
         * Writes object under "object".
         */
        public static JsonNode write(ConnectAction action) throws InvocationTargetException, NoSuchMethodException,
                IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            node.putAll(
                    (ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(action.object), "object"));
            return node;
        }
    }

    /**
     * One-entity action.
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

        /**
         * Reads the first pair only.
         */
        public static ConfirmAction read(JsonNode node, action.ActionName actionName) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            Pair<String, action.EntityName> viewPair = actionName.getEntities().iterator().next();
            return new ConfirmAction<>(
                    (IntentionEntity<?, ?>) IntentUtils.readIntentionEntity(
                            IntentUtils.readWrapName(node, viewPair.left),
                            viewPair.right));
        }

        /**
         * Writes object under "object".
         */
        public static JsonNode write(ConfirmAction action) throws InvocationTargetException, NoSuchMethodException,
                IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            node.putAll(
                    (ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(action.object), "object"));
            return node;
        }
    }

    /**
     * One-entity action.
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

        /**
         * Reads the first pair only.
         */
        public static CompareAction read(JsonNode node, action.ActionName actionName) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            Pair<String, action.EntityName> viewPair = actionName.getEntities().iterator().next();
            return new CompareAction<>(
                    (IntentionEntity<?, ?>) IntentUtils.readIntentionEntity(
                            IntentUtils.readWrapName(node, viewPair.left),
                            viewPair.right));
        }

        /**
         * Writes object under "object".
         */
        public static JsonNode write(CompareAction action) throws InvocationTargetException, NoSuchMethodException,
                IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            node.putAll(
                    (ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(action.object), "object"));
            return node;
        }
    }

    /**
     * One-entity action.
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

        /**
         * Reads the first pair only.
         */
        public static CollectAction read(JsonNode node, action.ActionName actionName) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            Pair<String, action.EntityName> viewPair = actionName.getEntities().iterator().next();
            return new CollectAction<>(
                    (IntentionEntity<?, ?>) IntentUtils.readIntentionEntity(
                            IntentUtils.readWrapName(node, viewPair.left),
                            viewPair.right));
        }

        /**
         * Writes object under "object".
         */
        public static JsonNode write(CollectAction action) throws InvocationTargetException, NoSuchMethodException,
                IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            node.putAll(
                    (ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(action.object), "object"));
            return node;
        }
    }

    /**
     * One-entity action.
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

        /**
         * Reads the first pair only.
         */
        public static CloseAction read(JsonNode node, action.ActionName actionName) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            Pair<String, action.EntityName> viewPair = actionName.getEntities().iterator().next();
            return new CloseAction<>(
                    (IntentionEntity<?, ?>) IntentUtils.readIntentionEntity(
                            IntentUtils.readWrapName(node, viewPair.left),
                            viewPair.right));
        }

        /**
         * Writes object under "object".
         */
        public static JsonNode write(CloseAction action) throws InvocationTargetException, NoSuchMethodException,
                IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            node.putAll(
                    (ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(action.object), "object"));
            return node;
        }
    }

    /**
     * One-entity action.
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

        /**
         * Reads the first pair only.
         */
        public static CleanAction read(JsonNode node, action.ActionName actionName) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            Pair<String, action.EntityName> viewPair = actionName.getEntities().iterator().next();
            return new CleanAction<>(
                    (IntentionEntity<?, ?>) IntentUtils.readIntentionEntity(
                            IntentUtils.readWrapName(node, viewPair.left),
                            viewPair.right));
        }

        /**
         * Writes object under "object".
         */
        public static JsonNode write(CleanAction action) throws InvocationTargetException, NoSuchMethodException,
                IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            node.putAll(
                    (ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(action.object), "object"));
            return node;
        }
    }

    /**
     * Required object with an optional sourceCollection, written under the literal key
     * "sourceCollection".
     */
    public static class CheckAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>>
            extends IntentionAction2Option<A, B> {

        /**
         * No initializer; the one-argument constructor sets it to empty.
         */
        private Optional<B> sourceCollection;
        @Required
        private A object;

        /**
         * Starts with an empty sourceCollection, so write's isPresent check is safe.
         */
        public CheckAction(A object) {
            super(object);
            this.sourceCollection = Optional.empty();
            this.object = object;
        }

        public CheckAction(A object, Optional<B> sourceCollection) {
            super(object);
            this.object = object;
            this.sourceCollection = sourceCollection;
        }

        @Required
        public A getObject() {
            return object;
        }

        @Required
        public CheckAction setObject(A object) {
            this.object = object;
            return this;
        }

        public Optional<B> getSourceCollection() {
            return sourceCollection;
        }

        /**
         * Replaces sourceCollection with Optional.ofNullable(sourceCollection) and returns this.
         */
        public CheckAction setSourceCollection(B sourceCollection) {
            this.sourceCollection = Optional.ofNullable(sourceCollection);
            return this;
        }

        /**
         * First pair → object, second pair if present → sourceCollection.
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

        /**
         * Writes "object", then "sourceCollection" only when present.
         */
        public static JsonNode write(CheckAction action) throws InvocationTargetException, NoSuchMethodException,
                IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            node.putAll(
                    (ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(action.object), "object"));
            if (action.sourceCollection.isPresent()) {
                node.putAll((ObjectNode) IntentUtils
                        .writeWrapName(IntentUtils.writeIntentionEntity((IntentionEntity<?, ?>) action.getSourceCollection().get()), "sourceCollection"));
            }
            return node;
        }

        /**
         * Reports "sourceCollection" through a raw Pair.
         */
        @Override
        public Pair<String, Optional<B>> __2() {
            return new Pair("sourceCollection", this.sourceCollection);
        }
    }

    /**
     * Action with two required entities, object and to, under IntentionAction2; read needs at
     * least two pairs.
     */
    public static class CancelSendingAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>>
            extends IntentionAction2<A, B> {

        @Required
        private A object;
        /**
         * Second required slot; unlike the optional slots elsewhere it is a plain B, not wrapped
         * in Optional.
         */
        @Required
        private B to;

        /**
         * Passes only object to the superclass; to is kept here and reported through __2.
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
         * Replaces to directly, with no Optional wrapping.
         */
        @Required
        public CancelSendingAction setTo(B to) {
            this.to = to;
            return this;
        }

        /**
         * Pulls both pairs before building either entity, so a list with fewer than two pairs
         * throws NoSuchElementException before any JSON is read.
         */
        public static CancelSendingAction read(JsonNode node, action.ActionName actionName) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            Iterator<Pair<String, action.EntityName>> iterator = actionName.getEntities().iterator();
            Pair<String, action.EntityName> first = iterator.next();
            // The second next() is unconditional, unlike the optional readers: a one-pair list
            // fails here.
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
         * Writes "object", then "to", both unconditionally.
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
         * Reports "to" with the plain value, not an Optional.
         */
        @Override
        public Pair<String, B> __2() {
            return new Pair("to", this.to);
        }
    }

    /**
     * One-entity action.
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

        /**
         * Reads the first pair only.
         */
        public static CancelOpenAction read(JsonNode node, action.ActionName actionName) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            Pair<String, action.EntityName> viewPair = actionName.getEntities().iterator().next();
            return new CancelOpenAction<>(
                    (IntentionEntity<?, ?>) IntentUtils.readIntentionEntity(
                            IntentUtils.readWrapName(node, viewPair.left),
                            viewPair.right));
        }

        /**
         * Writes object under "object".
         */
        public static JsonNode write(CancelOpenAction action) throws InvocationTargetException, NoSuchMethodException,
                IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            node.putAll(
                    (ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(action.object), "object"));
            return node;
        }
    }

  /**
   * Required object with an optional source, initialized to empty at declaration.
   */
  public static class CancelDeleteAction<A extends IntentionEntity<?, ?>,
      B extends IntentionEntity<?, ?>> extends IntentionAction2Option<A, B> {

    @Required
    private A object;

    /**
     * The initializer keeps source non-null for the one-argument constructor.
     */
    private Optional<B> source = Optional.empty();

    public CancelDeleteAction(A object) {
      super(object);
      this.object = object;
    }

    @Required
    public A getObject() {
      return object;
    }

    public Optional<B> getSource() {
      return source;
    }

    @Override
    public Pair<String, Optional<B>> __2() {
      return new Pair<>("source", source);
    }

    @Required
    public CancelDeleteAction setObject(A object) {
      this.object = object;
      return this;
    }

    public CancelDeleteAction setSource(B source) {
      this.source = Optional.ofNullable(source);
      return this;
    }

    /**
     * Two-argument form; the given Optional replaces the default and must not be null.
     */
    public CancelDeleteAction(A object, Optional<B> source) {
      super(object);
      this.object = object;
      this.source = source;
    }

    /**
     * Writes "object", then "source" only when present.
     */
    public static JsonNode write(CancelDeleteAction action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
      ObjectNode node = IntentUtils.objectMapper.createObjectNode();

      JsonNode object = IntentUtils.writeIntentionEntity(action.object);
      node.putAll((ObjectNode) IntentUtils.writeWrapName(object, "object"));
      if(action.source.isPresent()) {
        JsonNode source = IntentUtils.writeIntentionEntity((IntentionEntity) action.source.get());
        node.putAll((ObjectNode) IntentUtils.writeWrapName(source, "source"));
      }

      return node;
    }

    /**
     * The parameter is named entityName but holds the ActionName; its entity list supplies both
     * pairs.
     */
    public static CancelDeleteAction read(JsonNode node, action.ActionName entityName)
        throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
      Iterator<Pair<String, action.EntityName>> iterator = entityName.getEntities().iterator();

      Pair<String, action.EntityName> pair = iterator.next();
      // Raw IntentionEntity local: the raw constructor call below takes it without a type
      // argument.
      IntentionEntity first = IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, pair.left), pair.right);

      CancelDeleteAction action = new CancelDeleteAction(first);
      if(iterator.hasNext()) {
        // Reuses pair for the second entry; the first pair is no longer needed once object is
        // built.
        pair = iterator.next();
        IntentionEntity second = IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, pair.left), pair.right);
        action.setSource(second);
      }

      return action;
    }
  }

  /**
   * One-entity action.
   */
  public static class CancelCreateAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {

    @Required
    private A object;

    public CancelCreateAction(A object) {
      super(object);
      this.object = object;
    }

    @Required
    public A getObject() {
      return object;
    }

    @Required
    public CancelCreateAction setObject(A object) {
      this.object = object;
      return this;
    }

    /**
     * Writes object under "object".
     */
    public static JsonNode write(CancelCreateAction action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
      ObjectNode node = IntentUtils.objectMapper.createObjectNode();

      JsonNode object = IntentUtils.writeIntentionEntity(action.object);
      node.putAll((ObjectNode) IntentUtils.writeWrapName(object, "object"));

      return node;
    }

    /**
     * Reads the first pair only; an empty list throws NoSuchElementException.
     */
    public static CancelCreateAction read(JsonNode node, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
      // The cast targets the type next() already returns, so it has no effect at run time.
      Pair<String, action.EntityName> pair = (Pair<String, action.EntityName>) actionName.getEntities().iterator().next();

      IntentionEntity first = IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, pair.left), pair.right);
      CancelCreateAction action = new CancelCreateAction(first);

      return action;
    }
  }

  /**
   * One-entity action.
   */
  public static class CancelCollectAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {

    @Required
    private A object;

    public CancelCollectAction(A object) {
      super(object);
      this.object = object;
    }

    @Required
    public A getObject() {
      return object;
    }

    @Required
    public CancelCollectAction setObject(A object) {
      this.object = object;
      return this;
    }

    /**
     * Writes object under "object".
     */
    public static JsonNode write(CancelCollectAction action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
      ObjectNode node = IntentUtils.objectMapper.createObjectNode();

      JsonNode object = IntentUtils.writeIntentionEntity(action.object);
      node.putAll((ObjectNode) IntentUtils.writeWrapName(object, "object"));

      return node;
    }

    /**
     * Reads the first pair only.
     */
    public static CancelCollectAction read(JsonNode node, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
      Pair<String, action.EntityName> pair = (Pair<String, action.EntityName>) actionName.getEntities().iterator().next();

      IntentionEntity first = IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, pair.left), pair.right);
      CancelCollectAction action = new CancelCollectAction(first);

      return action;
    }
  }

  /**
   * One-entity action.
   */
  public static class CancelCloseAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {

    @Required
    private A object;

    public CancelCloseAction(A object) {
      super(object);
      this.object = object;
    }

    @Required
    public A getObject() {
      return object;
    }

    @Required
    public CancelCloseAction setObject(A object) {
      this.object = object;
      return this;
    }

    /**
     * Writes object under "object".
     */
    public static JsonNode write(CancelCloseAction action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
      ObjectNode node = IntentUtils.objectMapper.createObjectNode();

      JsonNode object = IntentUtils.writeIntentionEntity(action.object);
      node.putAll((ObjectNode) IntentUtils.writeWrapName(object, "object"));

      return node;
    }

    /**
     * Reads the first pair only.
     */
    public static CancelCloseAction read(JsonNode node, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
      Pair<String, action.EntityName> pair = (Pair<String, action.EntityName>) actionName.getEntities().iterator().next();

      IntentionEntity first = IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, pair.left), pair.right);
      CancelCloseAction action = new CancelCloseAction(first);

      return action;
    }
  }

  /**
   * One-entity action.
   */
  public static class CancelAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {

    @Required
    private A object;

    public CancelAction(A object) {
      super(object);
      this.object = object;
    }

    @Required
    public A getObject() {
      return object;
    }

    @Required
    public CancelAction setObject(A object) {
      this.object = object;
      return this;
    }

    /**
     * Writes object under "object".
     */
    public static JsonNode write(CancelAction action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
      ObjectNode node = IntentUtils.objectMapper.createObjectNode();

      JsonNode object = IntentUtils.writeIntentionEntity(action.object);
      node.putAll((ObjectNode) IntentUtils.writeWrapName(object, "object"));

      return node;
    }

    /**
     * Reads the first pair only.
     */
    public static CancelAction read(JsonNode node, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
      Pair<String, action.EntityName> pair = (Pair<String, action.EntityName>) actionName.getEntities().iterator().next();

      IntentionEntity first = IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, pair.left), pair.right);
      CancelAction action = new CancelAction(first);

      return action;
    }
  }

  /**
   * Required object with an optional when.
   */
  public static class BootAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>> extends IntentionAction2Option<A, B> {
    @Required
    private A object;

    /**
     * Empty by default through its initializer.
     */
    private Optional<B> when = Optional.empty();

    public BootAction(A object) {
      super(object);
      this.object = object;
    }

    @Required
    public A getObject() {
      return object;
    }

    public Optional<B> getWhen() {
      return when;
    }

    @Override
    public Pair<String, Optional<B>> __2() {
      return new Pair<>("when", when);
    }

    @Required
    public BootAction setObject(A object) {
      this.object = object;
      return this;
    }

    public BootAction setWhen(B when) {
      this.when = Optional.ofNullable(when);
      return this;
    }

    /**
     * Two-argument form; when must be a non-null Optional.
     */
    public BootAction(A object, Optional<B> when) {
      super(object);
      this.object = object;
      this.when = when;
    }

    /**
     * Writes "object", then "when" only when present.
     */
    public static JsonNode write(BootAction action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
      ObjectNode node = IntentUtils.objectMapper.createObjectNode();

      JsonNode object = IntentUtils.writeIntentionEntity(action.object);
      node.putAll((ObjectNode) IntentUtils.writeWrapName(object, "object"));
      if(action.when.isPresent()) {
        JsonNode when = IntentUtils.writeIntentionEntity((IntentionEntity) action.when.get());
        node.putAll((ObjectNode) IntentUtils.writeWrapName(when, "when"));
      }

      return node;
    }

    /**
     * First pair → object, second pair if present → when.
     */
    public static BootAction read(JsonNode node, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
      Iterator<Pair<String, action.EntityName>> iterator = actionName.getEntities().iterator();

      Pair<String, action.EntityName> pair = iterator.next();
      IntentionEntity first = IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, pair.left), pair.right);
      BootAction action = new BootAction<>(first);

      if(iterator.hasNext()) {
        // Advances to the second pair only after hasNext confirmed it exists.
        pair = iterator.next();
        IntentionEntity second = IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, pair.left), pair.right);
        action.setWhen(second);
      }
      return action;
    }
  }

  /**
   * One-entity action.
   */
  public static class BlockAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {
    @Required
    private A object;

    public BlockAction(A object) {
      super(object);
      this.object = object;
    }

    @Required
    public A getObject() {
      return object;
    }

    @Required
    public BlockAction setObject(A object) {
      this.object = object;
      return this;
    }

    /**
     * Writes object under "object".
     */
    public static JsonNode write(BlockAction action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
      ObjectNode node = IntentUtils.objectMapper.createObjectNode();

      JsonNode object = IntentUtils.writeIntentionEntity(action.object);
      node.putAll((ObjectNode) IntentUtils.writeWrapName(object, "object"));

      return node;
    }

    /**
     * Reads the first pair only.
     */
    public static BlockAction read(JsonNode node, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
      Pair<String, action.EntityName> pair = (Pair<String, action.EntityName>) actionName.getEntities().iterator().next();

      IntentionEntity first = IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, pair.left), pair.right);
      BlockAction action = new BlockAction(first);

      return action;
    }
  }

  /**
   * Action whose required slot is named about, with an optional source. write and __1 both use the
   * key "about".
   */
  public static class AskAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>> extends IntentionAction2Option<A, B> {
    /**
     * The required entity; it plays the role other actions give to object.
     */
    @Required
    private A about;

    private Optional<B> source = Optional.empty();

    public AskAction(A about) {
      super(about);
      this.about = about;
    }

    @Required
    public A getAbout() {
      return about;
    }

    public Optional<B> getSource() {
      return source;
    }

    /**
     * Overrides __1 to report "about", the same key write uses.
     */
    @Override
    public Pair<String, A> __1() {
      return new Pair<>("about", about);
    }

    /**
     * Reports "source" with the current field.
     */
    @Override
    public Pair<String, Optional<B>> __2() {
      return new Pair<>("source", source);
    }

    @Required
    public AskAction setAbout(A about) {
      this.about = about;
      return this;
    }

    public AskAction setSource(B source) {
      this.source = Optional.ofNullable(source);
      return this;
    }

    public AskAction(A about, Optional<B> source) {
      super(about);
      this.about = about;
      this.source = source;
    }

    /**
     * Writes "about", then "source" only when present.
     */
    public static JsonNode write(AskAction action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
      ObjectNode node = IntentUtils.objectMapper.createObjectNode();

      JsonNode about = IntentUtils.writeIntentionEntity(action.about);
      node.putAll((ObjectNode) IntentUtils.writeWrapName(about, "about"));
      if(action.source.isPresent()) {
        JsonNode source = IntentUtils.writeIntentionEntity((IntentionEntity) action.source.get());
        node.putAll((ObjectNode) IntentUtils.writeWrapName(source, "source"));
      }

      return node;
    }

    /**
     * First pair → about, second pair if present → source.
     */
    public static AskAction read(JsonNode node, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
      Iterator<Pair<String, action.EntityName>> iterator = actionName.getEntities().iterator();

      Pair<String, action.EntityName> pair = iterator.next();
      IntentionEntity first = IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, pair.left), pair.right);
      AskAction action = new AskAction(first);

      if(iterator.hasNext()) {
        pair = iterator.next();
        IntentionEntity second = IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, pair.left), pair.right);
        action.setSource(second);
      }

      return action;
    }
  }

  /**
   * Action with two required entities, object and to. read fails unless the list has at least two
   * pairs.
   */
  public static class ApplyAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>> extends IntentionAction2<A, B> {
    @Required
    private A object;

    @Required
    private B to;

    /**
     * Passes only object to the superclass; to is stored here.
     */
    public ApplyAction(A object, B to) {
      super(object);
      this.object = object;
      this.to = to;
    }

    @Required
    public A getObject() {
      return object;
    }

    @Required
    public B getTo() {
      return to;
    }

    /**
     * Reports "to" with the plain value.
     */
    @Override
    public Pair<String, B> __2() {
      return new Pair<>("to", to);
    }

    @Required
    public ApplyAction setObject(A object) {
      this.object = object;
      return this;
    }

    @Required
    public ApplyAction setTo(B to) {
      this.to = to;
      return this;
    }

    /**
     * Writes "object" and "to" unconditionally, in that order.
     */
    public static JsonNode write(ApplyAction action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
      ObjectNode node = IntentUtils.objectMapper.createObjectNode();

      JsonNode object = IntentUtils.writeIntentionEntity(action.object);
      node.putAll((ObjectNode) IntentUtils.writeWrapName(object, "object"));
      JsonNode to = IntentUtils.writeIntentionEntity(action.to);
      node.putAll((ObjectNode) IntentUtils.writeWrapName(to, "to"));

      return node;
    }

    /**
     * Both pairs are taken before any entity is built.
     */
    public static ApplyAction read(JsonNode node, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
      Iterator<Pair<String, action.EntityName>> iterator = actionName.getEntities().iterator();

      Pair<String, action.EntityName> pair = iterator.next();
      // The unconditional second next() throws NoSuchElementException on a one-pair list, before
      // readIntentionEntity runs.
      Pair<String, action.EntityName> pair1 = iterator.next();
      IntentionEntity first = IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, pair.left), pair.right);
      IntentionEntity second = IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, pair1.left), pair1.right);
      ApplyAction action = new ApplyAction(first, second);

      return action;
    }
  }

  /**
   * One-entity action.
   */
  public static class AnswerAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {
    @Required
    private A object;

    public AnswerAction(A object) {
      super(object);
      this.object = object;
    }

    @Required
    public A getObject() {
      return object;
    }

    @Required
    public AnswerAction setObject(A object) {
      this.object = object;
      return this;
    }

    /**
     * Writes object under "object".
     */
    public static JsonNode write(AnswerAction action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
      ObjectNode node = IntentUtils.objectMapper.createObjectNode();

      JsonNode object = IntentUtils.writeIntentionEntity(action.object);
      node.putAll((ObjectNode) IntentUtils.writeWrapName(object, "object"));

      return node;
    }

    /**
     * Reads the first pair only.
     */
    public static AnswerAction read(JsonNode node, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
      Pair<String, action.EntityName> pair = (Pair<String, action.EntityName>) actionName.getEntities().iterator().next();

      IntentionEntity first = IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, pair.left), pair.right);
      AnswerAction action = new AnswerAction(first);

      return action;
    }
  }

  /**
   * Required object with an optional source.
   */
  public static class AdjustUpAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>> extends IntentionAction2Option<A, B> {
    @Required
    private A object;

    /**
     * Empty by default through its initializer.
     */
    private Optional<B> source = Optional.empty();

    public AdjustUpAction(A object) {
      super(object);
      this.object = object;
    }

    @Required
    public A getObject() {
      return object;
    }

    public Optional<B> getSource() {
      return source;
    }

    @Override
    public Pair<String, Optional<B>> __2() {
      return new Pair<>("source", source);
    }

    @Required
    public AdjustUpAction setObject(A object) {
      this.object = object;
      return this;
    }

    public AdjustUpAction setSource(B source) {
      this.source = Optional.ofNullable(source);
      return this;
    }

    /**
     * Two-argument form; the Optional must not be null.
     */
    public AdjustUpAction(A object, Optional<B> source) {
      super(object);
      this.object = object;
      this.source = source;
    }

    /**
     * Writes "object", then "source" when present.
     */
    public static JsonNode write(AdjustUpAction action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
      ObjectNode node = IntentUtils.objectMapper.createObjectNode();

      JsonNode object = IntentUtils.writeIntentionEntity(action.object);
      node.putAll((ObjectNode) IntentUtils.writeWrapName(object, "object"));
      if(action.source.isPresent()) {
        JsonNode source = IntentUtils.writeIntentionEntity((IntentionEntity) action.source.get());
        node.putAll((ObjectNode) IntentUtils.writeWrapName(source, "source"));
      }

      return node;
    }

    /**
     * First pair → object, second pair if present → source.
     */
    public static AdjustUpAction read(JsonNode node, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
      Iterator<Pair<String, action.EntityName>> iterator = actionName.getEntities().iterator();

      Pair<String, action.EntityName> pair = iterator.next();
      IntentionEntity first = IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, pair.left), pair.right);
      AdjustUpAction action = new AdjustUpAction(first);

      if(iterator.hasNext()) {
        pair = iterator.next();
        IntentionEntity second = IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, pair.left), pair.right);
        action.setSource(second);
      }

      return action;
    }
  }

  /**
   * Required object with an optional source.
   */
  public static class AdjustRightAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>> extends IntentionAction2Option<A, B> {
    @Required
    private A object;

    /**
     * Empty by default through its initializer.
     */
    private Optional<B> source = Optional.empty();

    public AdjustRightAction(A object) {
      super(object);
      this.object = object;
    }

    @Required
    public A getObject() {
      return object;
    }

    public Optional<B> getSource() {
      return source;
    }

    @Override
    public Pair<String, Optional<B>> __2() {
      return new Pair<>("source", source);
    }

    @Required
    public AdjustRightAction setObject(A object) {
      this.object = object;
      return this;
    }

    public AdjustRightAction setSource(B source) {
      this.source = Optional.ofNullable(source);
      return this;
    }

    public AdjustRightAction(A object, Optional<B> source) {
      super(object);
      this.object = object;
      this.source = source;
    }

    /**
     * Writes "object", then "source" when present.
     */
    public static JsonNode write(AdjustRightAction action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
      ObjectNode node = IntentUtils.objectMapper.createObjectNode();

      JsonNode object = IntentUtils.writeIntentionEntity(action.object);
      node.putAll((ObjectNode) IntentUtils.writeWrapName(object, "object"));
      if(action.source.isPresent()) {
        JsonNode source = IntentUtils.writeIntentionEntity((IntentionEntity) action.source.get());
        node.putAll((ObjectNode) IntentUtils.writeWrapName(source, "source"));
      }

      return node;
    }

    /**
     * First pair → object, second pair if present → source.
     */
    public static AdjustRightAction read(JsonNode node, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
      Iterator<Pair<String, action.EntityName>> iterator = actionName.getEntities().iterator();

      Pair<String, action.EntityName> pair = iterator.next();
      IntentionEntity first = IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, pair.left), pair.right);
      AdjustRightAction action = new AdjustRightAction(first);

      if(iterator.hasNext()) {
        pair = iterator.next();
        IntentionEntity second = IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, pair.left), pair.right);
        action.setSource(second);
      }

      return action;
    }
  }


    /**
     * Required object with an optional source; write reads object through getObject().
     */
    public static class AdjustForwardAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>>
            extends IntentionAction2Option<A, B> {

        @Required
        private A object;
        /**
         * Empty by default through its initializer.
         */
        private Optional<B> source = Optional.empty();

        public AdjustForwardAction(A object) {
            super(object);
            this.object = object;
        }

        /**
         * Two-argument form; the Optional must not be null.
         */
        public AdjustForwardAction(A object, Optional<B> source) {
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
        public AdjustForwardAction setObject(A object) {
            this.object = object;
            return this;
        }

        public AdjustForwardAction setSource(B source) {
            this.source = Optional.ofNullable(source);
            return this;
        }

        /**
         * The parameter is named action, yet action.EntityName below still names the type, because
         * it appears in a type position.
         */
        public static AdjustForwardAction read(
                JsonNode node, action.ActionName action) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            // The iterator's order decides the slots: first pair → object, second → source.
            Iterator<Pair<String, action.EntityName>> entities = action.getEntities().iterator();
            Pair<String, action.EntityName> obj = entities.next();
            AdjustForwardAction adjustForwardAction = new AdjustForwardAction<>(
                    IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, obj.left), obj.right));
            if (entities.hasNext()) {
                Pair<String, action.EntityName> src = entities.next();
                adjustForwardAction.setSource(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, src.left), src.right));
            }
            return adjustForwardAction;
        }

        /**
         * Writes "object", then "source" when present.
         */
        public static JsonNode write(
                AdjustForwardAction action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            // getObject() on the raw type returns the erasure of A, which is IntentionEntity, so
            // no cast is needed.
            node.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(action.getObject()), "object"));
            if (action.source.isPresent()) {
                node.putAll((ObjectNode) IntentUtils.writeWrapName(
                        IntentUtils.writeIntentionEntity((IntentionEntity) action.source.get()), "source"));
            }
            return node;
        }
    }

    /**
     * Required object with an optional source, the same pattern as AdjustForwardAction.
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

        /**
         * First pair → object, second pair if present → source.
         */
        public static AdjustBackwardAction read(
                JsonNode node, action.ActionName action) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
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

        /**
         * Writes "object", then "source" when present.
         */
        public static JsonNode write(
                AdjustBackwardAction action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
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
     * Required object with an optional source.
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

        /**
         * First pair → object, second pair if present → source.
         */
        public static AdjustDownAction read(
                JsonNode node, action.ActionName action) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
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

        /**
         * Writes "object", then "source" when present.
         */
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
     * Required object with an optional source.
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

        /**
         * First pair → object, second pair if present → source.
         */
        public static AdjustInwardAction read(
                JsonNode node, action.ActionName action) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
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

        /**
         * Writes "object", then "source" when present.
         */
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
     * Required object with an optional source.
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

        /**
         * First pair → object, second pair if present → source.
         */
        public static AdjustLeftAction read(
                JsonNode node, action.ActionName action) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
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

        /**
         * Writes "object", then "source" when present.
         */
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
     * Required object with an optional source.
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

        /**
         * First pair → object, second pair if present → source.
         */
        public static AdjustOutwardAction read(
                JsonNode node, action.ActionName action) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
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

        /**
         * Writes "object", then "source" when present.
         */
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
     * One-entity action.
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

        /**
         * Reads the first pair only.
         */
        public static AdjustMaxAction read(
                JsonNode node, action.ActionName action) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            Pair<String, action.EntityName> obj = action.getEntities().iterator().next();
            AdjustMaxAction adjustMaxAction = new AdjustMaxAction<>(
                    IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, obj.left), obj.right));
            return adjustMaxAction;
        }

        /**
         * Writes object under "object" through getObject().
         */
        public static JsonNode write(
                AdjustMaxAction action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            node.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(action.getObject()), "object"));
            return node;
        }
    }

    /**
     * One-entity action.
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

        /**
         * Reads the first pair only.
         */
        public static AdjustMinAction read(
                JsonNode node, action.ActionName action) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            Pair<String, action.EntityName> obj = action.getEntities().iterator().next();
            AdjustMinAction adjustMinAction = new AdjustMinAction<>(
                    IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, obj.left), obj.right));
            return adjustMinAction;
        }

        /**
         * Writes object under "object".
         */
        public static JsonNode write(
                AdjustMinAction action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            node.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(action.getObject()), "object"));
            return node;
        }
    }

    /**
     * Required object with an optional collection.
     */
    public static class AddAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>>
            extends IntentionAction2Option<A, B> {

        @Required
        private A object;
        /**
         * Empty by default through its initializer.
         */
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

        /**
         * Reports "collection" with the current field.
         */
        @Override
        public Pair<String, Optional<B>> __2() {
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

        public AddAction setCollection(B collection) {
            this.collection = Optional.ofNullable(collection);
            return this;
        }

        /**
         * First pair → object, second pair if present → collection.
         */
        public static AddAction read(
                JsonNode node, action.ActionName action) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
            Iterator<Pair<String, action.EntityName>> entities = action.getEntities().iterator();
            Pair<String, action.EntityName> obj = entities.next();
            AddAction addAction = new AddAction<>(
                    IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, obj.left), obj.right));
            if (entities.hasNext()) {
                Pair<String, action.EntityName> collection = entities.next();
                // The second pair's own name locates its JSON, while write always uses the literal
                // "collection".
                addAction.setCollection(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, collection.left), collection.right));
            }
            return addAction;
        }

        /**
         * Writes "object", then "collection" only when present.
         */
        public static JsonNode write(
                AddAction action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            ObjectNode node = IntentUtils.objectMapper.createObjectNode();
            node.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(action.getObject()), "object"));
            if (action.collection.isPresent()) {
                node.putAll((ObjectNode) IntentUtils.writeWrapName(
                        IntentUtils.writeIntentionEntity((IntentionEntity) action.collection.get()), "collection"));
            }
            return node;
        }
    }

    /**
     * Required object with an optional source.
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

        /**
         * First pair → object, second pair if present → source.
         */
        public static ActivateAction read(
                JsonNode node, action.ActionName action) throws InvocationTargetException,
                NoSuchMethodException, IllegalAccessException {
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

        /**
         * Writes "object", then "source" only when present.
         */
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
