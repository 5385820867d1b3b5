package com.xiaomi.ai.api.intent;

import androidx.core.graphics.PathParser$$ExternalSyntheticOutline0;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.xiaomi.ai.api.common.Required;
import com.xiaomi.common.Optional;
import com.xiaomi.common.Pair;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

/**
 * Holds intent action types. Each one pairs a static write, which builds a JSON object with one
 * member per entity, with a static read that rebuilds the action from a node using the entity list
 * of an action.ActionName.
 */
public class actions {
  /**
   * Cancel-delete action with a required object and an optional source entity.
   */
  public static class CancelDeleteAction<A extends IntentionEntity<?, ?>,
      B extends IntentionEntity<?, ?>> extends IntentionAction2Option<A, B> {

    @Required
    private A object;

    /**
     * Starts empty, so an action built from one entity writes only "object".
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

    /**
     * Reports the optional entity under "source", the same key write uses for it.
     */
    @Override
    public Pair<String, Optional<B>> __2() {
      return new Pair<>("source", source);
    }

    /**
     * This changes only this class's field, not the value handed to super. write serializes this
     * field, so the new object is what appears in the JSON.
     */
    @Required
    public CancelDeleteAction setObject(A object) {
      this.object = object;
      return this;
    }

    /**
     * A null argument becomes an empty Optional, so write then leaves "source" out.
     */
    public CancelDeleteAction setSource(B source) {
      this.source = Optional.ofNullable(source);
      return this;
    }

    /**
     * The Optional is stored exactly as given. It must not be null, because write calls isPresent
     * on it. Pass Optional.empty() when there is no source.
     */
    public CancelDeleteAction(A object, Optional<B> source) {
      super(object);
      this.object = object;
      this.source = source;
    }

    /**
     * The result always has "object" and has "source" only when a source is present. The cast is
     * needed because the raw action type makes get() return Object.
     */
    public static JsonNode write(CancelDeleteAction action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
      ObjectNode node = IntentUtils.objectMapper.createObjectNode();

      JsonNode object = IntentUtils.writeIntentionEntity(action.object);
      // The wrapped node is cast to ObjectNode and its members are copied into node. If a later
      // wrapper produced the same key, it would replace the earlier value.
      node.putAll((ObjectNode) IntentUtils.writeWrapName(object, "object"));
      if(action.source.isPresent()) {
        JsonNode source = IntentUtils.writeIntentionEntity((IntentionEntity) action.source.get());
        node.putAll((ObjectNode) IntentUtils.writeWrapName(source, "source"));
      }

      return node;
    }

    /**
     * The order of the entity list matters. The first entry is the required object and the second,
     * if any, is the source. Any further entries are ignored. An empty list makes the first next()
     * throw NoSuchElementException before anything is read.
     */
    public static CancelDeleteAction read(JsonNode node, action.ActionName entityName)
        throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
      Iterator<Pair<String, action.EntityName>> iterator = entityName.getEntities().iterator();

      Pair<String, action.EntityName> pair = iterator.next();
      // The key read here comes from the list, while write always uses "object" and "source". A
      // node written by write can only be read back if the listed keys match those names.
      IntentionEntity first = IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, pair.left), pair.right);

      CancelDeleteAction action = new CancelDeleteAction(first);
      if(iterator.hasNext()) {
        pair = iterator.next();
        IntentionEntity second = IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, pair.left), pair.right);
        action.setSource(second);
      }

      return action;
    }
  }

  /**
   * Cancel-create action with one required object entity.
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

    public static JsonNode write(CancelCreateAction action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
      ObjectNode node = IntentUtils.objectMapper.createObjectNode();

      JsonNode object = IntentUtils.writeIntentionEntity(action.object);
      node.putAll((ObjectNode) IntentUtils.writeWrapName(object, "object"));

      return node;
    }

    public static CancelCreateAction read(JsonNode node, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
      // The result is cast to the single entity pair for this action name. Its left gives the JSON
      // key and its right gives the EntityName passed to readIntentionEntity.
      Pair<String, action.EntityName> pair = (Pair<String, action.EntityName>) PathParser$$ExternalSyntheticOutline0.m(actionName);

      IntentionEntity first = IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, pair.left), pair.right);
      CancelCreateAction action = new CancelCreateAction(first);

      return action;
    }
  }

  /**
   * Cancel-collect action with one required object entity.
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

    public static JsonNode write(CancelCollectAction action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
      ObjectNode node = IntentUtils.objectMapper.createObjectNode();

      JsonNode object = IntentUtils.writeIntentionEntity(action.object);
      node.putAll((ObjectNode) IntentUtils.writeWrapName(object, "object"));

      return node;
    }

    public static CancelCollectAction read(JsonNode node, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
      Pair<String, action.EntityName> pair = (Pair<String, action.EntityName>) PathParser$$ExternalSyntheticOutline0.m(actionName);

      IntentionEntity first = IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, pair.left), pair.right);
      CancelCollectAction action = new CancelCollectAction(first);

      return action;
    }
  }

  /**
   * Cancel-close action with one required object entity.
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

    public static JsonNode write(CancelCloseAction action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
      ObjectNode node = IntentUtils.objectMapper.createObjectNode();

      JsonNode object = IntentUtils.writeIntentionEntity(action.object);
      node.putAll((ObjectNode) IntentUtils.writeWrapName(object, "object"));

      return node;
    }

    public static CancelCloseAction read(JsonNode node, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
      Pair<String, action.EntityName> pair = (Pair<String, action.EntityName>) PathParser$$ExternalSyntheticOutline0.m(actionName);

      IntentionEntity first = IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, pair.left), pair.right);
      CancelCloseAction action = new CancelCloseAction(first);

      return action;
    }
  }

  /**
   * Cancel action with one required object entity.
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

    public static JsonNode write(CancelAction action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
      ObjectNode node = IntentUtils.objectMapper.createObjectNode();

      JsonNode object = IntentUtils.writeIntentionEntity(action.object);
      node.putAll((ObjectNode) IntentUtils.writeWrapName(object, "object"));

      return node;
    }

    public static CancelAction read(JsonNode node, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
      Pair<String, action.EntityName> pair = (Pair<String, action.EntityName>) PathParser$$ExternalSyntheticOutline0.m(actionName);

      IntentionEntity first = IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, pair.left), pair.right);
      CancelAction action = new CancelAction(first);

      return action;
    }
  }

  /**
   * Boot action with a required object and an optional "when" entity. It follows the same read and
   * write rules as CancelDeleteAction, using the key "when" in place of "source".
   */
  public static class BootAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>> extends IntentionAction2Option<A, B> {
    @Required
    private A object;

    /**
     * Starts empty, so write omits "when" unless it was set or passed in.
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
     * The Optional is stored as given and must not be null, because write calls isPresent on it.
     */
    public BootAction(A object, Optional<B> when) {
      super(object);
      this.object = object;
      this.when = when;
    }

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
     * The first list entry becomes the object and the second, if present, becomes "when". An empty
     * list throws NoSuchElementException.
     */
    public static BootAction read(JsonNode node, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
      Iterator<Pair<String, action.EntityName>> iterator = actionName.getEntities().iterator();

      Pair<String, action.EntityName> pair = iterator.next();
      IntentionEntity first = IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, pair.left), pair.right);
      BootAction action = new BootAction<>(first);

      if(iterator.hasNext()) {
        pair = iterator.next();
        IntentionEntity second = IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, pair.left), pair.right);
        action.setWhen(second);
      }
      return action;
    }
  }

  /**
   * Block action with one required object entity.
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

    public static JsonNode write(BlockAction action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
      ObjectNode node = IntentUtils.objectMapper.createObjectNode();

      JsonNode object = IntentUtils.writeIntentionEntity(action.object);
      node.putAll((ObjectNode) IntentUtils.writeWrapName(object, "object"));

      return node;
    }

    public static BlockAction read(JsonNode node, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
      Pair<String, action.EntityName> pair = (Pair<String, action.EntityName>) PathParser$$ExternalSyntheticOutline0.m(actionName);

      IntentionEntity first = IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, pair.left), pair.right);
      BlockAction action = new BlockAction(first);

      return action;
    }
  }

  /**
   * Ask action whose required entity is stored and written under "about" instead of "object". Its
   * optional second entity is "source".
   */
  public static class AskAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>> extends IntentionAction2Option<A, B> {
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
     * Overridden so the required entity is reported under "about", matching the key write uses.
     */
    @Override
    public Pair<String, A> __1() {
      return new Pair<>("about", about);
    }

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

    /**
     * The Optional is stored as given and must not be null, because write calls isPresent on it.
     */
    public AskAction(A about, Optional<B> source) {
      super(about);
      this.about = about;
      this.source = source;
    }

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
     * The first entry becomes "about" and the second, if present, becomes "source". An empty list
     * throws NoSuchElementException.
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
   * Apply action with two required entities, object and to. Unlike the optional variants, "to" is
   * always written.
   */
  public static class ApplyAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>> extends IntentionAction2<A, B> {
    @Required
    private A object;

    @Required
    private B to;

    /**
     * Only object is passed to super. "to" is kept solely in this class and reported through __2.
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
     * Reports the target under "to", the key write uses. The value is not wrapped in an Optional
     * because the target is required.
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
     * Writes "object" first and then "to". If both wrappers yielded the same key, the second would
     * replace the first.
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
     * Both entries are taken before either entity is parsed. A list with fewer than two entries
     * throws NoSuchElementException, and any third entry is ignored.
     */
    public static ApplyAction read(JsonNode node, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
      Iterator<Pair<String, action.EntityName>> iterator = actionName.getEntities().iterator();

      Pair<String, action.EntityName> pair = iterator.next();
      Pair<String, action.EntityName> pair1 = iterator.next();
      IntentionEntity first = IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, pair.left), pair.right);
      IntentionEntity second = IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, pair1.left), pair1.right);
      ApplyAction action = new ApplyAction(first, second);

      return action;
    }
  }

  /**
   * Answer action with one required object entity.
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

    public static JsonNode write(AnswerAction action) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
      ObjectNode node = IntentUtils.objectMapper.createObjectNode();

      JsonNode object = IntentUtils.writeIntentionEntity(action.object);
      node.putAll((ObjectNode) IntentUtils.writeWrapName(object, "object"));

      return node;
    }

    public static AnswerAction read(JsonNode node, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
      Pair<String, action.EntityName> pair = (Pair<String, action.EntityName>) PathParser$$ExternalSyntheticOutline0.m(actionName);

      IntentionEntity first = IntentUtils.readIntentionEntity(IntentUtils.readWrapName(node, pair.left), pair.right);
      AnswerAction action = new AnswerAction(first);

      return action;
    }
  }

  /**
   * Adjust-up action with a required object and an optional source, handled like
   * CancelDeleteAction.
   */
  public static class AdjustUpAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>> extends IntentionAction2Option<A, B> {
    @Required
    private A object;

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
     * The Optional is stored as given and must not be null, because write calls isPresent on it.
     */
    public AdjustUpAction(A object, Optional<B> source) {
      super(object);
      this.object = object;
      this.source = source;
    }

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
     * The first entry becomes the object and the second, if present, becomes the source. An empty
     * list throws NoSuchElementException.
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
   * Adjust-right action with a required object and an optional source, handled like
   * CancelDeleteAction.
   */
  public static class AdjustRightAction<A extends IntentionEntity<?, ?>, B extends IntentionEntity<?, ?>> extends IntentionAction2Option<A, B> {
    @Required
    private A object;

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

    /**
     * The Optional is stored as given and must not be null, because write calls isPresent on it.
     */
    public AdjustRightAction(A object, Optional<B> source) {
      super(object);
      this.object = object;
      this.source = source;
    }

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
     * The first entry becomes the object and the second, if present, becomes the source. An empty
     * list throws NoSuchElementException.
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
}
