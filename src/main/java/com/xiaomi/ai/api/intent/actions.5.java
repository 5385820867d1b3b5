package com.xiaomi.ai.api.intent;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.xiaomi.ai.api.common.Required;
import com.xiaomi.common.Optional;
import com.xiaomi.common.Pair;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

/**
 * <pre>
 * Intention action.
 * Intention 是由多个 intention entity 和 intention action 组成的二元组。比如播放音乐这一操作，在语义上可以表述为播放（某个 intention action）- 音乐（某个 intention entity）。 需要注意的是，这里的 intention entity 在程序上并不能等同于业务中的 entity 。 业务中的 entity 数量可能极其庞大，每添加一个 entity 就要添加一个对应的 intention entity 也是不现实的。因此 intention entity 需要抽象化。。 比如上面语义中的“播放（某个 intention action）- 音乐（某个 intention entity），如果具体化的话，对应的就是播放（Play）- 音频文件（AudioFile）。
 * </pre>
 */
public class actions {
    
/**
 * One-entity action: read takes the action name's first entity, and write always emits the key
 * "object". The other one-entity actions below follow the same pattern.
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
     * The entity's JSON key and type come from actionName, not from this class. The literal
     * "object" is used only when writing.
     */
    public static LockAction read(JsonNode root, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        // Only the first entity is used. An empty entity list makes next() throw
        // NoSuchElementException. The left part is the key to look up, and the right part selects
        // the entity type.
        Pair<String, action.EntityName> object = actionName.getEntities().iterator().next();
        JsonNode $object = IntentUtils.readWrapName(root, object.left);
        // The raw constructor is used because the concrete entity type is only known at runtime
        // from object.right.
        return new LockAction(IntentUtils.readIntentionEntity($object, object.right));
    }
    
    /**
     * Always writes under "object", whatever key read used. A round trip keeps the same JSON shape
     * only when the action name's first entity is named "object".
     */
    public static JsonNode write(LockAction act) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        ObjectNode root = IntentUtils.objectMapper.createObjectNode();
        ObjectNode $object = IntentUtils.writeIntentionEntity(act.object);
        // putAll copies the wrapper's fields into root, so root ends up holding just the "object"
        // key.
        root.putAll((ObjectNode) IntentUtils.writeWrapName($object, "object"));
        return root;
    }
    
    @Required
    public A getObject() {
        return object;
    }
    
    /**
     * Changes only this field, which write reads. The value passed to super in the constructor is
     * not touched here. The same holds for every setObject and setTo below.
     */
    @Required
    public LockAction setObject(A newValue) {
        this.object = newValue;
        return this;
    }
}

/**
 * One-entity action with the same read/write pattern as LockAction.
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
    
    public static ListenAction read(JsonNode root, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        Pair<String, action.EntityName> object = actionName.getEntities().iterator().next();
        JsonNode $object = IntentUtils.readWrapName(root, object.left);
        return new ListenAction(IntentUtils.readIntentionEntity($object, object.right));
    }
    
    public static JsonNode write(ListenAction act) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        ObjectNode root = IntentUtils.objectMapper.createObjectNode();
        ObjectNode $object = IntentUtils.writeIntentionEntity(act.object);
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
 * Object plus an optional second entity, "about". IntentionAction2Option allows the second slot to
 * be absent.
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
     * Stays empty unless the two-argument constructor or setAbout fills it. write emits "about"
     * only when it is present.
     */
    private Optional<B> about = Optional.empty();
    
    /**
     * Names the optional second slot "about", the same key write emits.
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
     * The Optional is stored as given, and write calls isPresent() on it. Pass Optional.empty()
     * for no about, not null.
     */
    public LikeAction(A object, Optional<B> about) {
        super(object);
        this.object = object;
        this.about = about;
    }
    
    
    /**
     * Entities are taken in list order. The first fills object and the second, if any, fills
     * about. Any further entries are ignored, and a single entity leaves about empty.
     */
    public static LikeAction read(JsonNode root, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        java.util.LinkedList<Pair<String, action.EntityName>> entities = actionName.getEntities();
        Iterator<Pair<String, action.EntityName>> iter = entities.iterator();
        Pair<String, action.EntityName> object = iter.next();
        JsonNode $object = IntentUtils.readWrapName(root, object.left);
        LikeAction act = new LikeAction(IntentUtils.readIntentionEntity($object, object.right));
        // Without this check, next() would throw for an action name that carries only one entity.
        if (iter.hasNext()) {
            Pair<String, action.EntityName> about = iter.next();
            JsonNode $about = IntentUtils.readWrapName(root, about.left);
            act.setAbout(IntentUtils.readIntentionEntity($about, about.right));
        }
        return act;
    }
    
    /**
     * The key order in the output is object, then about. Both keys come from fixed literals, not
     * from the action name.
     */
    public static JsonNode write(LikeAction act) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        ObjectNode root = IntentUtils.objectMapper.createObjectNode();
        ObjectNode $object = IntentUtils.writeIntentionEntity(act.object);
        root.putAll((ObjectNode) IntentUtils.writeWrapName($object, "object"));
        if (act.about.isPresent()) {
            // act is a raw LikeAction, so about.get() returns Object and needs this cast.
            // act.object needs none because A erases to IntentionEntity.
            ObjectNode $about = IntentUtils.writeIntentionEntity((IntentionEntity)act.about.get());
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
     * ofNullable makes a null argument clear about instead of storing a null Optional.
     */
    public LikeAction setAbout(B newValue) {
        this.about = Optional.ofNullable(newValue);
        return this;
    }
}

/**
 * One-entity action with the same read/write pattern as LockAction.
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
    
    public static LiftUpAction read(JsonNode root, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        Pair<String, action.EntityName> object = actionName.getEntities().iterator().next();
        JsonNode $object = IntentUtils.readWrapName(root, object.left);
        return new LiftUpAction(IntentUtils.readIntentionEntity($object, object.right));
    }
    
    public static JsonNode write(LiftUpAction act) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        ObjectNode root = IntentUtils.objectMapper.createObjectNode();
        ObjectNode $object = IntentUtils.writeIntentionEntity(act.object);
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
 * One-entity action whose slot is named "to" rather than "object"; write emits the key "to".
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
     * Reports the first slot under "to", matching the key write emits for this action.
     */
    @Override
    public Pair<String, A> __1() {
        return new Pair("to", to);
    }
    
    public JumpAction(A to) {
        super(to);
        this.to = to;
    }
    
    /**
     * As in LockAction.read, only the first entity is used, and an empty list throws.
     */
    public static JumpAction read(JsonNode root, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        Pair<String, action.EntityName> to = actionName.getEntities().iterator().next();
        JsonNode $to = IntentUtils.readWrapName(root, to.left);
        return new JumpAction(IntentUtils.readIntentionEntity($to, to.right));
    }
    
    public static JsonNode write(JumpAction act) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        ObjectNode root = IntentUtils.objectMapper.createObjectNode();
        ObjectNode $to = IntentUtils.writeIntentionEntity(act.to);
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
 * One-entity action with the same read/write pattern as LockAction.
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
    
    public static InstallAction read(JsonNode root, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        Pair<String, action.EntityName> object = actionName.getEntities().iterator().next();
        JsonNode $object = IntentUtils.readWrapName(root, object.left);
        return new InstallAction(IntentUtils.readIntentionEntity($object, object.right));
    }
    
    public static JsonNode write(InstallAction act) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        ObjectNode root = IntentUtils.objectMapper.createObjectNode();
        ObjectNode $object = IntentUtils.writeIntentionEntity(act.object);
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
 * One-entity action with the same read/write pattern as LockAction.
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
    
    public static InformAction read(JsonNode root, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        Pair<String, action.EntityName> object = actionName.getEntities().iterator().next();
        JsonNode $object = IntentUtils.readWrapName(root, object.left);
        return new InformAction(IntentUtils.readIntentionEntity($object, object.right));
    }
    
    public static JsonNode write(InformAction act) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        ObjectNode root = IntentUtils.objectMapper.createObjectNode();
        ObjectNode $object = IntentUtils.writeIntentionEntity(act.object);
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
 * One-entity action with the same read/write pattern as LockAction.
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
    
    public static HangUpAction read(JsonNode root, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        Pair<String, action.EntityName> object = actionName.getEntities().iterator().next();
        JsonNode $object = IntentUtils.readWrapName(root, object.left);
        return new HangUpAction(IntentUtils.readIntentionEntity($object, object.right));
    }
    
    public static JsonNode write(HangUpAction act) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        ObjectNode root = IntentUtils.objectMapper.createObjectNode();
        ObjectNode $object = IntentUtils.writeIntentionEntity(act.object);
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
 * One-entity action with the same read/write pattern as LockAction.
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
    
    public static ExitAction read(JsonNode root, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        Pair<String, action.EntityName> object = actionName.getEntities().iterator().next();
        JsonNode $object = IntentUtils.readWrapName(root, object.left);
        return new ExitAction(IntentUtils.readIntentionEntity($object, object.right));
    }
    
    public static JsonNode write(ExitAction act) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        ObjectNode root = IntentUtils.objectMapper.createObjectNode();
        ObjectNode $object = IntentUtils.writeIntentionEntity(act.object);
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
 * Object plus an optional second entity, "targetCollection", handled the same way as LikeAction's
 * about.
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
     * Stays empty unless the two-argument constructor or setTargetCollection fills it. write emits
     * "targetCollection" only when it is present.
     */
    private Optional<B> targetCollection = Optional.empty();
    
    @Override
    public Pair<String, Optional<B>> __2() {
        return new Pair("targetCollection", targetCollection);
    }
    
    public EditAction(A object) {
        super(object);
        this.object = object;
    }
    
    /**
     * Stored as given, and write calls isPresent() on it. Pass Optional.empty() rather than null.
     */
    public EditAction(A object, Optional<B> targetCollection) {
        super(object);
        this.object = object;
        this.targetCollection = targetCollection;
    }
    
    
    /**
     * The first entity fills object and the second, if present, fills targetCollection. Later
     * entries are ignored.
     */
    public static EditAction read(JsonNode root, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        java.util.LinkedList<Pair<String, action.EntityName>> entities = actionName.getEntities();
        Iterator<Pair<String, action.EntityName>> iter = entities.iterator();
        Pair<String, action.EntityName> object = iter.next();
        JsonNode $object = IntentUtils.readWrapName(root, object.left);
        EditAction act = new EditAction(IntentUtils.readIntentionEntity($object, object.right));
        if (iter.hasNext()) {
            Pair<String, action.EntityName> targetCollection = iter.next();
            JsonNode $targetCollection = IntentUtils.readWrapName(root, targetCollection.left);
            act.setTargetCollection(IntentUtils.readIntentionEntity($targetCollection, targetCollection.right));
        }
        return act;
    }
    
    public static JsonNode write(EditAction act) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        ObjectNode root = IntentUtils.objectMapper.createObjectNode();
        ObjectNode $object = IntentUtils.writeIntentionEntity(act.object);
        root.putAll((ObjectNode) IntentUtils.writeWrapName($object, "object"));
        if (act.targetCollection.isPresent()) {
            // The cast is needed because act is raw, so targetCollection.get() returns Object.
            ObjectNode $targetCollection = IntentUtils.writeIntentionEntity((IntentionEntity)act.targetCollection.get());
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
     * A null argument clears targetCollection through ofNullable.
     */
    public EditAction setTargetCollection(B newValue) {
        this.targetCollection = Optional.ofNullable(newValue);
        return this;
    }
}

/**
 * One-entity action with the same read/write pattern as LockAction.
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
    
    public static DownloadAction read(JsonNode root, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        Pair<String, action.EntityName> object = actionName.getEntities().iterator().next();
        JsonNode $object = IntentUtils.readWrapName(root, object.left);
        return new DownloadAction(IntentUtils.readIntentionEntity($object, object.right));
    }
    
    public static JsonNode write(DownloadAction act) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        ObjectNode root = IntentUtils.objectMapper.createObjectNode();
        ObjectNode $object = IntentUtils.writeIntentionEntity(act.object);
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
 * One-entity action with the same read/write pattern as LockAction.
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
    
    public static DowndipAction read(JsonNode root, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        Pair<String, action.EntityName> object = actionName.getEntities().iterator().next();
        JsonNode $object = IntentUtils.readWrapName(root, object.left);
        return new DowndipAction(IntentUtils.readIntentionEntity($object, object.right));
    }
    
    public static JsonNode write(DowndipAction act) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        ObjectNode root = IntentUtils.objectMapper.createObjectNode();
        ObjectNode $object = IntentUtils.writeIntentionEntity(act.object);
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
 * Object plus an optional "about" entity, with the same read/write rules as LikeAction.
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
    
    private Optional<B> about = Optional.empty();
    
    @Override
    public Pair<String, Optional<B>> __2() {
        return new Pair("about", about);
    }
    
    public DislikeAction(A object) {
        super(object);
        this.object = object;
    }
    
    /**
     * Stored as given, and write calls isPresent() on it. Pass Optional.empty() rather than null.
     */
    public DislikeAction(A object, Optional<B> about) {
        super(object);
        this.object = object;
        this.about = about;
    }
    
    
    /**
     * The first entity fills object and the second, if any, fills about. Later entries are
     * ignored, and an empty list throws on the first next().
     */
    public static DislikeAction read(JsonNode root, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        java.util.LinkedList<Pair<String, action.EntityName>> entities = actionName.getEntities();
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
    
    public static JsonNode write(DislikeAction act) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        ObjectNode root = IntentUtils.objectMapper.createObjectNode();
        ObjectNode $object = IntentUtils.writeIntentionEntity(act.object);
        root.putAll((ObjectNode) IntentUtils.writeWrapName($object, "object"));
        if (act.about.isPresent()) {
            // The cast is needed because act is raw, so about.get() returns Object.
            ObjectNode $about = IntentUtils.writeIntentionEntity((IntentionEntity)act.about.get());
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
     * A null argument clears about through ofNullable.
     */
    public DislikeAction setAbout(B newValue) {
        this.about = Optional.ofNullable(newValue);
        return this;
    }
}

/**
 * One-entity action with the same read/write pattern as LockAction.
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
    
    public static DisconnectAction read(JsonNode root, action.ActionName actionName) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        Pair<String, action.EntityName> object = actionName.getEntities().iterator().next();
        JsonNode $object = IntentUtils.readWrapName(root, object.left);
        return new DisconnectAction(IntentUtils.readIntentionEntity($object, object.right));
    }
    
    public static JsonNode write(DisconnectAction act) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        ObjectNode root = IntentUtils.objectMapper.createObjectNode();
        ObjectNode $object = IntentUtils.writeIntentionEntity(act.object);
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

}
