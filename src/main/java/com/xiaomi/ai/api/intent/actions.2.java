package com.xiaomi.ai.api.intent;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.xiaomi.ai.api.common.Required;
import com.xiaomi.common.Optional;
import com.xiaomi.common.Pair;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

public class actions {
    /**
     * Action with a required object and optional to and from slots. read, write and __2/__3 all
     * keep that order.
     */
    public static class TransferAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>, C extends IntentionEntity<?, ?>> extends IntentionAction3Option<A, B, C> {
        @Required
        private A object;

        /**
         * Defaults to empty, so an action built with only an object writes no to key.
         */
        private Optional<B> to = Optional.empty();

        private Optional<C> from = Optional.empty();

        public TransferAction(A object) {
            super(object);
            this.object = object;
        }

        /**
         * The Optionals are stored as given and must not be null, because write and the __
         * accessors call them directly.
         */
        public TransferAction(A object, Optional<B> to, Optional<C> from) {
            super(object);
            this.object = object;
            this.to = to;
            this.from = from;
        }

        /**
         * Returns a raw TransferAction because the entity types are picked at runtime from
         * actionName. The reflection exceptions come from IntentUtils and are passed on unchanged.
         */
        @SuppressWarnings({"rawtypes", "unchecked"})
        public static TransferAction read(JsonNode o, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            Iterator<Pair<String, action.EntityName>> i = actionName.getEntities().iterator();

            // The first entity always becomes object. getEntities() must yield at least one pair,
            // or next() throws NoSuchElementException.
            Pair<String, action.EntityName> p1 = i.next();
            TransferAction actionIntention = new TransferAction(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(o, p1.left),
                    p1.right));

            // Later entities are matched by position, not by name. The second pair fills to and
            // the third fills from, whatever keys they carry. Reordering the action name's entity
            // list swaps the two slots, and pairs beyond the third are ignored.
            if (i.hasNext()) {
                Pair<String, action.EntityName> p = i.next();
                actionIntention.setTo(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(o, p.left), p.right));
            }

            if (i.hasNext()) {
                Pair<String, action.EntityName> p = i.next();
                actionIntention.setFrom(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(o, p.left), p.right));
            }

            return actionIntention;
        }

        @SuppressWarnings({"rawtypes", "unchecked"})
        public static JsonNode write(TransferAction self) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            ObjectNode o = IntentUtils.objectMapper.createObjectNode();
            // write always uses the fixed keys object, to and from, whatever names the ActionName
            // supplied at read time. Each wrapped result is cast to ObjectNode and its fields are
            // merged into o by putAll, so a field written later replaces an earlier one with the
            // same name.
            o.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(self.object), "object"));
            // An absent optional leaves its key out entirely instead of writing null.
            if (self.to.isPresent()) {
                o.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity((IntentionEntity) self.to.get()), "to"));
            }
            if (self.from.isPresent()) {
                o.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity((IntentionEntity) self.from.get()), "from"));
            }
            return o;
        }

        /**
         * __2 and __3 pair each optional slot with its JSON key. Their positions follow the type
         * parameters B and C, and the names match the keys write emits.
         */
        @Override
        public Pair<String, Optional<B>> __2() {
            return new Pair<>("to", this.to);
        }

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

        /**
         * Only this field is replaced. The superclass constructor received the original object and
         * is not called again here.
         */
        @Required
        public TransferAction setObject(A object) {
            this.object = object;
            return this;
        }

        /**
         * A null argument resets to to Optional.empty(), so a later write omits the to key.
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
     * Action with a required object and optional from, to and with slots. read, write and __2 to
     * __4 all keep that order.
     */
    public static class TakeAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>, C extends IntentionEntity<?, ?>, D extends IntentionEntity<?, ?>> extends IntentionAction4Option<A, B, C, D> {
        @Required
        private A object;

        private Optional<B> from = Optional.empty();

        private Optional<C> to = Optional.empty();

        private Optional<D> with = Optional.empty();

        public TakeAction(A object) {
            super(object);
            this.object = object;
        }

        public TakeAction(A object, Optional<B> from, Optional<C> to, Optional<D> with) {
            super(object);
            this.object = object;
            this.from = from;
            this.to = to;
            this.with = with;
        }

        @SuppressWarnings({"rawtypes", "unchecked"})
        public static TakeAction read(JsonNode o, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            Iterator<Pair<String, action.EntityName>> i = actionName.getEntities().iterator();

            Pair<String, action.EntityName> p1 = i.next();
            TakeAction actionIntention = new TakeAction(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(o, p1.left),
                    p1.right));

            // By position, the second pair becomes from, the third becomes to and the fourth
            // becomes with. This is the reverse of TransferAction, where to comes before from.
            if (i.hasNext()) {
                Pair<String, action.EntityName> p = i.next();
                actionIntention.setFrom(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(o, p.left), p.right));
            }

            if (i.hasNext()) {
                Pair<String, action.EntityName> p = i.next();
                actionIntention.setTo(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(o, p.left), p.right));
            }

            if (i.hasNext()) {
                Pair<String, action.EntityName> p = i.next();
                actionIntention.setWith(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(o, p.left), p.right));
            }

            return actionIntention;
        }

        @SuppressWarnings({"rawtypes", "unchecked"})
        public static JsonNode write(TakeAction self) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            ObjectNode o = IntentUtils.objectMapper.createObjectNode();
            o.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(self.object), "object"));
            // Optional keys are written in the same from, to, with order that read fills them.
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

        @Override
        public Pair<String, Optional<B>> __2() {
            return new Pair<>("from", this.from);
        }

        @Override
        public Pair<String, Optional<C>> __3() {
            return new Pair<>("to", this.to);
        }

        /**
         * The fourth slot, with, matches the D type parameter and the with key in write.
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

    /**
     * Single-slot action. object is its only entity, so it overrides no optional accessors.
     */
    public static class SwitchAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {
        @Required
        private A object;

        public SwitchAction(A object) {
            super(object);
            this.object = object;
        }

        @SuppressWarnings("unchecked")
        public static SwitchAction read(JsonNode o, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            // Only the first entity is read. Further pairs are ignored, and an empty entity list
            // throws NoSuchElementException.
            Pair<String, action.EntityName> p1 = actionName.getEntities().iterator().next();
            return new SwitchAction(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(o, p1.left), p1.right));
        }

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
     * Single-slot action. Only the first entity is read, and write emits only the object key.
     */
    public static class StartAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {
        @Required
        private A object;

        public StartAction(A object) {
            super(object);
            this.object = object;
        }

        @SuppressWarnings("unchecked")
        public static StartAction read(JsonNode o, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            Pair<String, action.EntityName> p1 = actionName.getEntities().iterator().next();
            return new StartAction(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(o, p1.left), p1.right));
        }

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
     * Action with a required object and an optional when slot, which is reported by __2 under the
     * key when.
     */
    public static class SleepAction<A extends IntentionEntity<?, ?>, C extends IntentionEntity<?, ?>> extends IntentionAction2Option<A, C> {
        @Required
        private A object;

        private Optional<C> when = Optional.empty();

        public SleepAction(A object) {
            super(object);
            this.object = object;
        }

        public SleepAction(A object, Optional<C> when) {
            super(object);
            this.object = object;
            this.when = when;
        }

        @SuppressWarnings({"rawtypes", "unchecked"})
        public static SleepAction read(JsonNode o, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            Iterator<Pair<String, action.EntityName>> i = actionName.getEntities().iterator();

            Pair<String, action.EntityName> p1 = i.next();
            SleepAction actionIntention = new SleepAction(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(o, p1.left),
                    p1.right));

            // By position, a second entity becomes when. Any later pairs are ignored.
            if (i.hasNext()) {
                Pair<String, action.EntityName> p = i.next();
                actionIntention.setWhen(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(o, p.left), p.right));
            }

            return actionIntention;
        }

        @SuppressWarnings({"rawtypes", "unchecked"})
        public static JsonNode write(SleepAction self) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            ObjectNode o = IntentUtils.objectMapper.createObjectNode();
            o.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(self.object), "object"));
            // when is written only if present, so the JSON matches what read would restore from a
            // two-entity action name.
            if (self.when.isPresent()) {
                o.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity((IntentionEntity) self.when.get()), "when"));
            }
            return o;
        }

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
         * A null argument leaves when empty, and write then omits the key.
         */
        public SleepAction setWhen(C when) {
            this.when = Optional.ofNullable(when);
            return this;
        }
    }

    /**
     * Single-slot action. read takes just the first entity, and an empty entity list throws
     * NoSuchElementException.
     */
    public static class SingAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {
        @Required
        private A object;

        public SingAction(A object) {
            super(object);
            this.object = object;
        }

        @SuppressWarnings("unchecked")
        public static SingAction read(JsonNode o, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            Pair<String, action.EntityName> p1 = actionName.getEntities().iterator().next();
            return new SingAction(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(o, p1.left), p1.right));
        }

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
     * Single-slot action. read takes just the first entity and ignores the rest.
     */
    public static class SubscribeAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {
        @Required
        private A object;

        public SubscribeAction(A object) {
            super(object);
            this.object = object;
        }

        @SuppressWarnings("unchecked")
        public static SubscribeAction read(JsonNode o, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            Pair<String, action.EntityName> p1 = actionName.getEntities().iterator().next();
            return new SubscribeAction(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(o, p1.left), p1.right));
        }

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
     * Single-slot action. write emits only the object key.
     */
    public static class StopAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {
        @Required
        private A object;

        public StopAction(A object) {
            super(object);
            this.object = object;
        }

        @SuppressWarnings("unchecked")
        public static StopAction read(JsonNode o, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            Pair<String, action.EntityName> p1 = actionName.getEntities().iterator().next();
            return new StopAction(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(o, p1.left), p1.right));
        }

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
     * Single-slot action. It is read and written exactly like StopAction, with the single key
     * object.
     */
    public static class StopReadAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {
        @Required
        private A object;

        public StopReadAction(A object) {
            super(object);
            this.object = object;
        }

        @SuppressWarnings("unchecked")
        public static StopReadAction read(JsonNode o, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            Pair<String, action.EntityName> p1 = actionName.getEntities().iterator().next();
            return new StopReadAction(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(o, p1.left), p1.right));
        }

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
     * Action with a required object and an optional when slot. It is read and written the same way
     * as SleepAction.
     */
    public static class ShutdownAction<A extends IntentionEntity<?, ?>, C extends IntentionEntity<?, ?>> extends IntentionAction2Option<A, C> {
        @Required
        private A object;

        private Optional<C> when = Optional.empty();

        public ShutdownAction(A object) {
            super(object);
            this.object = object;
        }

        public ShutdownAction(A object, Optional<C> when) {
            super(object);
            this.object = object;
            this.when = when;
        }

        @SuppressWarnings({"rawtypes", "unchecked"})
        public static ShutdownAction read(JsonNode o, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            Iterator<Pair<String, action.EntityName>> i = actionName.getEntities().iterator();

            Pair<String, action.EntityName> p1 = i.next();
            ShutdownAction actionIntention = new ShutdownAction(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(o, p1.left),
                    p1.right));

            // By position, a second entity becomes when. Any later pairs are ignored.
            if (i.hasNext()) {
                Pair<String, action.EntityName> p = i.next();
                actionIntention.setWhen(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(o, p.left), p.right));
            }

            return actionIntention;
        }

        @SuppressWarnings({"rawtypes", "unchecked"})
        public static JsonNode write(ShutdownAction self) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
            ObjectNode o = IntentUtils.objectMapper.createObjectNode();
            o.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(self.object), "object"));
            if (self.when.isPresent()) {
                o.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity((IntentionEntity) self.when.get()), "when"));
            }
            return o;
        }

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
         * A null argument clears when back to Optional.empty().
         */
        public ShutdownAction setWhen(C when) {
            this.when = Optional.ofNullable(when);
            return this;
        }
    }
}
