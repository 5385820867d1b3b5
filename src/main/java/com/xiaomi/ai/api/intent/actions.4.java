package com.xiaomi.ai.api.intent;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.xiaomi.ai.api.common.Required;
import com.xiaomi.common.Optional;
import com.xiaomi.common.Pair;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

/**
 * <p>This class describes all the actions for Intention.
 */
public class actions {

	/**
	 * <p>This class denotes a "OpenAction" for Intention.
	 * @param <A> Type of the {@link #object} entity.
	 */
	public static class OpenAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {

		public OpenAction(A obj) {
			super(obj);
			// The subclass keeps its own copy of the entity. setObject later changes only this
			// field, and whatever super(obj) received stays as it was.
			object = obj;
		}

		/**
		 * <p>A WrapName that represents an object of {@link OpenAction}.
		 *
		 */
		@Required
		private A object;

		public static OpenAction read(JsonNode json, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
			// Only the first entity of the action name is used. The iterator's next() throws
			// NoSuchElementException when the action name lists no entities, so the action name
			// must declare at least one.
			Pair<String, action.EntityName> pair = actionName.getEntities().iterator().next();
			// The JSON key comes from the entity list, not from a fixed string. write always emits
			// "object", so a written node reads back only when that first entity name is "object".
			return new OpenAction(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json, pair.left), pair.right));
		}

		public static JsonNode write(OpenAction object) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
			ObjectNode node = IntentUtils.objectMapper.createObjectNode();
			// writeWrapName must return an ObjectNode, or this cast throws ClassCastException.
			// putAll copies its fields into the fresh node, so the result holds exactly one
			// top-level key here.
			node.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(object.object), "object"));
			return node;
		}

		public @Required A getObject() {
			return object;
		}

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
		 * Starts with from empty, so write emits only "content" until setFrom is called.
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

		public static OrderAction read(JsonNode json, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
			// Entity order matters. The first entity fills content, the optional second fills
			// from, and any further entities are ignored.
			Iterator<Pair<String, action.EntityName>> iter = actionName.getEntities().iterator();
			Pair<String, action.EntityName> pair1 = iter.next();
			OrderAction action = new OrderAction(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json, pair1.left), pair1.right));
			// A second entity is read only when the action name declares one. Otherwise from keeps
			// the empty value set by the constructor.
			if (iter.hasNext()) {
				Pair<String, action.EntityName> pair2 = iter.next();
				action.setFrom(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json, pair2.left), pair2.right));
			}
			return action;
		}

		public static JsonNode write(OrderAction object) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
			ObjectNode node = IntentUtils.objectMapper.createObjectNode();
			node.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(object.content), "content"));
			// from must not be null, because isPresent is called on it. The single-argument
			// constructor and setFrom never leave it null, but the two-argument constructor stores
			// whatever it is given.
			if (object.from.isPresent()) {
				// The raw cast is needed because write takes a raw OrderAction, so get() is typed
				// as Object. "from" is added after "content", so a same-named key from it would
				// replace the earlier one.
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

		@Override
		public Pair<String, A> __1() {
			// The name here matches the key write uses for this field, "content".
			return new Pair<>("content", content);
		}

		@Override
		public Pair<String, Optional<B>> __2() {
			return new Pair<>("from", from);
		}

		/**
		 * <p>A optional WrapName that represents an object of {@link OrderAction}.
		 */
		private Optional<B> from;

		/**
		 * opt is stored as given. Passing null here makes write fail with a NullPointerException
		 * at its isPresent check.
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
			// A null argument is wrapped with ofNullable rather than stored directly, so write's
			// isPresent check decides whether "from" is emitted.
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

		public static OptimizeAction read(JsonNode json, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
			// Same rule as OpenAction.read: a non-empty entity list is required, and the first
			// entity's name is the JSON key.
			Pair<String, action.EntityName> pair = actionName.getEntities().iterator().next();
			return new OptimizeAction(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json, pair.left), pair.right));
		}

		public static JsonNode write(OptimizeAction object) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
			ObjectNode node = IntentUtils.objectMapper.createObjectNode();
			// Always written under "object", whatever key read used.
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

		public static PauseAction read(JsonNode json, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
			Pair<String, action.EntityName> pair = actionName.getEntities().iterator().next();
			// Same first-entity rule as the other single-entity actions.
			return new PauseAction(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json, pair.left), pair.right));
		}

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
		 * Unlike most actions here, the required entity is held in a field named to, and write
		 * emits it under "to".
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

		public static PayAction read(JsonNode json, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
			Pair<String, action.EntityName> pair = actionName.getEntities().iterator().next();
			// The key comes from the first entity name, while write emits "to". A round trip needs
			// that entity to be named "to".
			return new PayAction(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json, pair.left), pair.right));
		}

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

		@Override
		public Pair<String, A> __1() {
			// Reports the name "to", matching the key used by write.
			return new Pair<>("to", to);
		}
	}

	/**
	 * <p>This class denotes a "PlayAction" for Intention.
	 *
	 * @param <A> Type of the {@link #object} entity.
	 */
	public static class PlayAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {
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

		public static PlayAction read(JsonNode json, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
			Pair<String, action.EntityName> pair = actionName.getEntities().iterator().next();
			// Only the first declared entity is read, and any others are ignored.
			return new PlayAction(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json, pair.left), pair.right));
		}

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

		public static PostAction read(JsonNode json, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
			Pair<String, action.EntityName> pair = actionName.getEntities().iterator().next();
			// Same first-entity rule as the other single-entity actions.
			return new PostAction(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json, pair.left), pair.right));
		}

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

		public static ReInputAction read(JsonNode json, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
			Pair<String, action.EntityName> pair = actionName.getEntities().iterator().next();
			// Same first-entity rule as the other single-entity actions.
			return new ReInputAction(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json, pair.left), pair.right));
		}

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

		public static ReadAction read(JsonNode json, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
			Pair<String, action.EntityName> pair = actionName.getEntities().iterator().next();
			// Same first-entity rule as the other single-entity actions.
			return new ReadAction(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json, pair.left), pair.right));
		}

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
		 * from starts empty, so a fresh instance writes only "object".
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

		public static ReceiveAction read(JsonNode json, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
			// The first entity fills object and an optional second fills from. Extra entities are
			// ignored, and an empty list throws from next().
			Iterator<Pair<String, action.EntityName>> iter = actionName.getEntities().iterator();
			Pair<String, action.EntityName> pair1 = iter.next();
			ReceiveAction action = new ReceiveAction(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json, pair1.left), pair1.right));
			if (iter.hasNext()) {
				Pair<String, action.EntityName> pair2 = iter.next();
				action.setFrom(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json, pair2.left), pair2.right));
			}
			return action;
		}

		public static JsonNode write(ReceiveAction object) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
			ObjectNode node = IntentUtils.objectMapper.createObjectNode();
			node.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(object.object), "object"));
			// from must be non-null here. The two-argument constructor is the only path that can
			// store null.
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
		 * opt is kept as passed, with no null check.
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
			this.from = Optional.ofNullable(obj1);
			return this;
		}

		@Override
		public Pair<String, Optional<B>> __2() {
			// Reports "from", matching the key write uses. This class does not override __1 here.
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
		 * when starts empty, so write emits only "object" until setWhen is called.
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

		public static RebootAction read(JsonNode json, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
			// The second declared entity, if any, goes into when rather than from. Entity order in
			// the action name decides which field each value fills.
			Iterator<Pair<String, action.EntityName>> iter = actionName.getEntities().iterator();
			Pair<String, action.EntityName> pair1 = iter.next();
			RebootAction action = new RebootAction(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json, pair1.left), pair1.right));
			if (iter.hasNext()) {
				Pair<String, action.EntityName> pair2 = iter.next();
				action.setWhen(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json, pair2.left), pair2.right));
			}
			return action;
		}

		public static JsonNode write(RebootAction object) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
			ObjectNode node = IntentUtils.objectMapper.createObjectNode();
			node.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(object.object), "object"));
			if (object.when.isPresent()) {
				// when is emitted after "object", and only when present.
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
		 * opt is stored unchecked. A null value makes write throw at when.isPresent().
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
			// A null argument is wrapped with ofNullable rather than stored directly, so write's
			// isPresent check decides whether "when" is emitted.
			this.when = Optional.ofNullable(obj1);
			return this;
		}

		@Override
		public Pair<String, Optional<B>> __2() {
			// Reports "when", matching the key write uses for this optional entity.
			return new Pair<>("when", when);
		}
	}

	/**
	 * <p>This class denotes a "RecommendAction" for Intention.
	 *
	 * @param <A> Type of the {@link #object} entity.
	 */
	public static class RecommendAction<A extends IntentionEntity<?, ?>> extends IntentionAction1<A> {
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

		public static RecommendAction read(JsonNode json, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
			Pair<String, action.EntityName> pair = actionName.getEntities().iterator().next();
			// Same first-entity rule as the other single-entity actions.
			return new RecommendAction(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json, pair.left), pair.right));
		}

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

		public static MeasureAction read(JsonNode json, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
			Pair<String, action.EntityName> pair = actionName.getEntities().iterator().next();
			// Same first-entity rule as the other single-entity actions.
			return new MeasureAction(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json, pair.left), pair.right));
		}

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
		 * source starts empty, so write emits only "object" until setSource is called.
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

		public static ModifyAction read(JsonNode json, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
			// The first entity fills object and the optional second fills source. Any others are
			// ignored.
			Iterator<Pair<String, action.EntityName>> iter = actionName.getEntities().iterator();
			Pair<String, action.EntityName> pair1 = iter.next();
			ModifyAction action = new ModifyAction(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json, pair1.left), pair1.right));
			if (iter.hasNext()) {
				Pair<String, action.EntityName> pair2 = iter.next();
				action.setSource(IntentUtils.readIntentionEntity(IntentUtils.readWrapName(json, pair2.left), pair2.right));
			}
			return action;
		}

		public static JsonNode write(ModifyAction object) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
			ObjectNode node = IntentUtils.objectMapper.createObjectNode();
			node.putAll((ObjectNode) IntentUtils.writeWrapName(IntentUtils.writeIntentionEntity(object.object), "object"));
			// source must be non-null. It can only become null through the two-argument
			// constructor.
			if (object.source.isPresent()) {
				// The raw cast is needed because the static write takes a raw ModifyAction.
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
		 * opt is stored as given. A null value makes write throw at its isPresent check.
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
			// A null argument is wrapped with ofNullable rather than stored directly, so write's
			// isPresent check decides whether "source" is emitted.
			this.source = Optional.ofNullable(obj1);
			return this;
		}

		@Override
		public Pair<String, Optional<B>> __2() {
			// Reports "source", matching the key write uses.
			return new Pair<>("source", source);
		}
	}

}
