/*
 * Turns a parsed mobile-app intention into an ordered list of client instructions for opening,
 * installing, closing or uninstalling apps. The result is the instruction list plus either a
 * response priority or the spoken text. Each public method builds per-app display data from the
 * intention's app list and hint text from the prompt. It then branches on the parsed operation and
 * on how many apps matched, and appends instructions through InstructionUtil. An instruction
 * returned by one append call is passed to later calls, so that later steps depend on an earlier
 * screen-unlock check or speech. Finally every instruction is stamped with the dialog id. The
 * three methods share the same static tables: control labels, the camera package and the
 * system-app package set loaded at class initialisation.
 */
package com.xiaomi.ai.domain.defaultapp.provider;

import com.google.gson.Gson;
import com.xiaomi.ai.api.Application;
import com.xiaomi.ai.api.Application.HintTag;
import com.xiaomi.ai.api.Application.Operate;
import com.xiaomi.ai.api.Network;
import com.xiaomi.ai.api.Settings;
import com.xiaomi.ai.api.SpeechRecognizer.ExpectSpeech;
import com.xiaomi.ai.api.Sys.CheckScreenUnlocked;
import com.xiaomi.ai.api.Template;
import com.xiaomi.ai.api.Template.AndroidApp;
import com.xiaomi.ai.api.Template.AppControl;
import com.xiaomi.ai.api.Template.AppEntity;
import com.xiaomi.ai.api.Template.Image;
import com.xiaomi.ai.api.Template.ImageSource;
import com.xiaomi.ai.api.Template.SetDisplayProperty;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.domain.defaultapp.provider.models.MobileAppIntention;
import com.xiaomi.ai.domain.defaultapp.provider.models.Prompt;
import com.xiaomi.ai.domain.defaultapp.provider.utils.InstructionUtil;
import com.xiaomi.ai.domain.defaultapp.provider.utils.LoadSystemApp;
import com.xiaomi.ai.domain.defaultapp.provider.utils.Tool;
import com.xiaomi.ai.edge.common.model.EdgeRequestProps;
import com.xiaomi.ai.edge.common.model.EdgeResponse.Priority;
import com.xiaomi.ai.nlp.lattice.util.GsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

public class GenerateInstructions {

  private static final Gson gson = GsonUtils.getUnderScoreGson();
  public static final String EMPTY_STR = "";
  /**
   * Maps a control type code to the label shown to the user; only the "OPEN" entry is read here,
   * as the text of each app's AppControl. The map is a public mutable HashMap, so any change made
   * elsewhere changes the label for every later call.
   */
  public static final Map<String, String> controlTypeAndNameMap = new HashMap<String, String>() {
    {
      put("OPEN", "打开");
      put("DOWNLOAD", "下载");
    }
  };

  /**
   * When the only matched app has exactly this package name, the open flows skip the screen-unlock
   * check.
   */
  public static final String cameraPackage = "com.android.camera";
  public static final Map<String, Integer> unlockAppAndVersion = new HashMap<String, Integer>() {{
    put(cameraPackage, 0);
  }};

  /**
   * Loaded once when the class initialises and shared by all calls. The uninstall branches use it
   * to drop system apps, because only non-system apps get an uninstall panel.
   */
  private static final Set<String> systemAppPackage = LoadSystemApp.getSystemAppPackage();


  /**
   * Wraps one URL in a single-element source list. Callers pass empty strings when they have no
   * icon or description, so the Image is always built and never null.
   */
  private static Image getImage(String url, String description) {
    ImageSource imageSource = new ImageSource(url);
    ArrayList<ImageSource> imageSources = new ArrayList<>();
    imageSources.add(imageSource);
    return new Image(description, imageSources);
  }


  /**
   * The returned priority is null unless a failure or unsupported branch sets it to Low.
   * requestProps is dereferenced only when the intention asks to install and no app matched. The
   * hint texts come from PromptGenerator.genHints, and a missing hint becomes an empty string
   * unless a default is given.
   */
  public static Pair<List<Instruction>, Priority> getInstructionCommon(String dialogId, String sourceTag, MobileAppIntention intention,
                                                                       Prompt prompt, Pair<String, Integer> lastApp,
                                                                       List<AppEntity> appEntities,
                                                                       EdgeRequestProps requestProps) {
    //generate common instructions for android_app and application

    // android_app list, check list, application list
    List<AndroidApp> appList = new ArrayList<>();
    List<Application.CheckAppItem> checkAppItemList = new ArrayList<>();
    List<Application.CheckAppItem> launchedAppItemList = new ArrayList<>();
    List<String> pkgNameList = new ArrayList<>();
    List<AppEntity> entityList = new ArrayList<>();
    List<Application.AppExtra> extraList = new ArrayList<>();
    // Read once outside the loop, so every app entity in this call shares the same "OPEN" label.
    String text = controlTypeAndNameMap.get("OPEN");
    // One pass over the intention's apps builds parallel lists in the same order: display apps,
    // panel entities with an OPEN control, per-app extras and package names. For input apps [A,
    // B], appList is [A, B] and pkgNameList is [A's package, B's package].
    for (int i = 0; i < intention.getApps().size(); ++i) {
      MobileAppIntention.ShowApp item = intention.getApps().get(i);
      Image image = getImage(item.getIconUrl(), EMPTY_STR);
      AndroidApp app = new AndroidApp(item.getDisplayName(), item.getPackageName(), image);
      appList.add(app);
      checkAppItemList.add((new Application.CheckAppItem(item.getPackageName(), 0)));
      launchedAppItemList.add((new Application.CheckAppItem(item.getPackageName(), 0)).setLaunched(true));
      Template.AppControl appControl = new AppControl("OPEN", text);
      entityList.add(new AppEntity(app, appControl));
      extraList.add((new Application.AppExtra(item.getPackageName()).setControl(appControl)));
      pkgNameList.add(item.getPackageName());
    }
    // get action
    Application.ApplicationOp operation = PromptGenerator.parseIntentionAction(intention.getAction());
    // 关闭当前窗口
    boolean assignLastApp = "CLOSE_CURRENT".equals(intention.getAction());
    // operate
    CheckScreenUnlocked checkScreenUnlocked = new CheckScreenUnlocked();
    SetDisplayProperty setDisplayProperty = (new SetDisplayProperty()).setDurationInMs(0);
    ExpectSpeech expectSpeech = new ExpectSpeech();
    // The left side is the hint list sent inside Operate. The right side is keyed by
    // HintTag.toString(), and each branch below looks it up with Tool.getOrDefault.
    Pair<List<Application.Hint>, Map<String, String>> hintListAndMap = PromptGenerator.genHints(prompt);
    List<Application.Hint> hintList = hintListAndMap.getLeft();
    Map<String, String> hintMap = hintListAndMap.getRight();

    // Carries the parsed operation and every matched app. Only the CLOSE branches send it; the
    // open and uninstall branches build their own Operate.
    Operate operate = new Operate(operation, appList, intention.getKeyword(), intention.isUseLocalApp(), hintList);
    // skill 图标信息
    Image icon = getImage(EMPTY_STR, EMPTY_STR);

    // 完整的展现列表
    List<MobileAppIntention.ShowApp> showAppList = intention.getApps();
    List<Instruction> instructions = new ArrayList<>();
    // Stays null on the success paths, so callers must handle a null priority.
    Priority priority = null;

    // INSTALL shares this branch, and localOp is always built with OPEN. A single matched app is
    // therefore opened even when the action was to install.
    if (operation == Application.ApplicationOp.OPEN || operation == Application.ApplicationOp.INSTALL) {
      Operate localOp = new Operate(Application.ApplicationOp.OPEN, appList, intention.getKeyword(), intention.isUseLocalApp(), hintList);
      Template.Application application = (new Template.Application()).setSkillIcon(icon);
      // With no caller-supplied entities, the extras and panel come from the intention's apps with
      // an OPEN control. Otherwise both come from appEntities, whose package names and controls
      // replace the intention-based ones. Each of those entities must then have a non-null app.
      if (appEntities == null) {
        localOp.setAppExtras(extraList);
        application.setApps(entityList);
      } else {
        List<Application.AppExtra> localAppExtraList = new ArrayList<>();
        for (int i = 0; i < appEntities.size(); ++i) {
          AppEntity appEntity = appEntities.get(i);
          localAppExtraList.add((new Application.AppExtra(appEntity.getApp().getPkgName())).setControl(appEntity.getControl()));
        }
        localOp.setAppExtras(localAppExtraList);
        application.setApps(appEntities);
      }
      // 只有一个，直接打开app
      if (showAppList.size() == 1) {
        // For one match the EXECUTE hint is spoken and the app is opened directly, without a
        // selection panel.
        String execute = Tool.getOrDefault(hintMap, HintTag.EXECUTE.toString(), EMPTY_STR);
        // Stays null for the camera package, so the display, speech and open steps are appended
        // with a null dependency instead of waiting for an unlock check.
        Instruction instructionWithDepend = null;
        // 打开相机时不加屏幕解锁检查
        if (!StringUtils.equals(showAppList.get(0).getPackageName(), cameraPackage)) {
          instructionWithDepend = InstructionUtil.appendInstructionWithDepend(instructions, checkScreenUnlocked);
        }
        // The display property, the speech-and-query and the open step all depend on the unlock
        // check, not on each other.
        InstructionUtil.appendInstructionWithDepend(instructions, setDisplayProperty, instructionWithDepend);
        Instruction speakInstruction = InstructionUtil.appendSpeakAndQueryWithDepend(instructions, execute, execute, sourceTag, instructionWithDepend).getLeft();
        InstructionUtil.appendInstructionWithDepend(instructions, localOp, instructionWithDepend);
      } else if (showAppList.size() > 1) { // 两个及以上，给出展现列表
        // For two or more matches the TOO_MANY hint is spoken and the app panel is shown instead
        // of opening anything.
        String hint = Tool.getOrDefault(hintMap, HintTag.TOO_MANY.toString(), EMPTY_STR);
        Instruction checkScreenInstruction = InstructionUtil.appendInstructionWithDepend(instructions, checkScreenUnlocked);
        Instruction speakInstruction = InstructionUtil.appendSpeakAndToastWithDepend(instructions, hint, hint, sourceTag, checkScreenInstruction).getLeft();
        InstructionUtil.appendInstructionWithDepend(instructions, application, checkScreenInstruction);
        // Listening waits on the speech rather than on the unlock check, so the microphone opens
        // after the prompt is spoken. Three matches, for example, give the instructions check,
        // speak/toast, panel, expect-speech.
        InstructionUtil.appendInstructionWithDepend(instructions, expectSpeech, speakInstruction);
      } else { // 为0 则判断action 是否是open
        if (operation == Application.ApplicationOp.OPEN) { // 打开失败 提示文案: 你还没有安装该应用哦
          // With zero matches an OPEN is a failure: Low priority and a fixed "not installed"
          // message, with no unlock check.
          priority = Priority.Low;
          InstructionUtil.appendInstructionWithDepend(instructions, setDisplayProperty, (Instruction) null);
          InstructionUtil.appendSpeakAndToastWithDepend(instructions, "你还没有安装该应用哦", "你还没有安装该应用哦", sourceTag);
        } else { // 下载失败 提示 网络不太好，无法下载该应用
          // Only an INSTALL with zero matches reaches here; requestProps must be non-null, or this
          // throws.
          Settings.ClientInfo clientInfo = requestProps.getClientInfo();
          String toast = "网络不太好，无法下载该应用";
          // 无网络提示为：网络未连接，无法下载该应用
          if (Objects.nonNull(clientInfo) && clientInfo.getNetwork().isPresent()) {
            // The message changes to "not connected" only when the client reports a network type
            // and that type is UNKNOWN. A missing ClientInfo or an absent network value keeps the
            // "poor network" text.
            if (clientInfo.getNetwork().get() == Network.NetworkType.UNKNOWN) {
              toast = "网络未连接，无法下载该应用";
            }
          }
          priority = Priority.Low;
          InstructionUtil.appendInstructionWithDepend(instructions, setDisplayProperty, (Instruction) null);
          InstructionUtil.appendSpeakAndToastWithDepend(instructions, toast, toast, sourceTag);
        }
      }
    } else if (operation == Application.ApplicationOp.CLOSE) {
      // 当前在前台
      if (assignLastApp && lastApp != null) {
        // Taken when the raw action is "CLOSE_CURRENT" and a last app is known. It closes that one
        // app, even if the intention lists other apps.
        Instruction checkScreenInstruction = InstructionUtil.appendInstructionWithDepend(instructions, checkScreenUnlocked);
        String userSpeech = Tool.getOrDefault(hintMap, HintTag.EXECUTE.toString(), EMPTY_STR);
        InstructionUtil.appendSpeakAndToastWithDepend(instructions, userSpeech, userSpeech, sourceTag, checkScreenInstruction);
        // The left of lastApp is used as the package name; the display name is empty and the icon
        // is the blank skill icon.
        AndroidApp localApp = new AndroidApp(EMPTY_STR, lastApp.getLeft(), icon);
        List<AndroidApp> singleApp = new ArrayList<>();
        singleApp.add(localApp);
        Operate localOperate = new Operate(Application.ApplicationOp.CLOSE, singleApp, intention.getKeyword(), intention.isUseLocalApp(), hintList);
        InstructionUtil.appendInstructionWithDepend(instructions, localOperate, checkScreenInstruction);
      }
      // 当前再后台(前台已经有其他app)
      else if (lastApp != null && pkgNameList.contains(lastApp.getLeft())) {
        // Checked only after the CLOSE_CURRENT case fails. When the last app is among the matched
        // packages, the speech and the close operation for all matched apps are appended without
        // any unlock dependency.
        String userSpeech = Tool.getOrDefault(hintMap, HintTag.EXECUTE.toString(), EMPTY_STR);
        InstructionUtil.appendSpeakAndToastWithDepend(instructions, userSpeech, userSpeech, sourceTag);
        // Built and added directly, so this Operate has no dependency on the preceding speech.
        instructions.add(InstructionUtil.buildInstruction(operate));
      }
      else if (showAppList.size() >= 1) {
        Instruction checkScreenInstruction = InstructionUtil.appendInstructionWithDepend(instructions, checkScreenUnlocked);
        // Unlike the other close cases, a missing EXECUTE hint falls back to a fixed "closed" text
        // here.
        String userSpeech = Tool.getOrDefault(hintMap, HintTag.EXECUTE.toString(), "已关闭");
        InstructionUtil.appendSpeakAndToastWithDepend(instructions, userSpeech, userSpeech, sourceTag, checkScreenInstruction);
        InstructionUtil.appendInstructionWithDepend(instructions, operate, checkScreenInstruction);
      } else { // 当前未安装
        // No app matched and no last app applies, so only the NOT_INSTALLED hint is spoken; no
        // close operation is sent.
        String hint = Tool.getOrDefault(hintMap, HintTag.NOT_INSTALLED.toString(), EMPTY_STR);
        InstructionUtil.appendSpeakAndToastWithDepend(instructions, hint, hint, sourceTag);
      }
    } else if (operation == Application.ApplicationOp.UNINSTALL) {
      // 剔除系统应用(只有有非系统应用存在时 才给卸载话术和下发面板)
      List<MobileAppIntention.ShowApp> noSystemShowAppList = showAppList.stream()
              .filter(item -> !systemAppPackage.contains(item.getPackageName()))
              .collect(Collectors.toList());

      // An empty app list is checked before the system-app filter. For apps [system X, user Y]
      // neither check fires and only Y reaches the uninstall panel.
      if (showAppList.size() == 0) { // 不存在本地
        InstructionUtil.appendInstructionWithDepend(instructions, setDisplayProperty, (Instruction) null);
        InstructionUtil.appendSpeakAndToastWithDepend(instructions, "你还没有安装该应用哦", "你还没有安装该应用哦", sourceTag);
      } else if (noSystemShowAppList.size() == 0) { // 只有系统应用
        InstructionUtil.appendInstructionWithDepend(instructions, setDisplayProperty, (Instruction) null);
        InstructionUtil.appendSpeakAndToastWithDepend(instructions, "暂不支持卸载系统应用", "暂不支持卸载系统应用", sourceTag);
      } else {
        // Exactly one non-system app gives a short "do it manually" line. Two or more give a line
        // that inserts the intention keyword, e.g. keyword "地图" gives "你已安装多个地图应用, 手动卸载一下吧".
        String userSpeech = noSystemShowAppList.size() == 1 ? "手动操作下吧" :
                String.format("你已安装多个%s应用, 手动卸载一下吧", intention.getKeyword());
        // The explicit null dependency makes the unlock check the first step. The display,
        // speech-and-query and uninstall steps below all depend on it.
        Instruction checkScreenInstruction = InstructionUtil.appendInstructionWithDepend(instructions, checkScreenUnlocked, (Instruction) null);
        InstructionUtil.appendInstructionWithDepend(instructions, setDisplayProperty, checkScreenInstruction);
        InstructionUtil.appendSpeakAndQueryWithDepend(instructions, userSpeech, userSpeech, sourceTag, checkScreenInstruction);
        // Each uninstall entry gets an image with an empty URL and the description "卸载"; system
        // apps were already removed above.
        List<AndroidApp> uninstallApps = noSystemShowAppList.stream()
                .map(item -> new AndroidApp(item.getDisplayName(), item.getPackageName(), getImage(EMPTY_STR, "卸载")))
                .collect(Collectors.toList());
        // The hint list is a fresh empty list, so the prompt's hints are not attached to the
        // uninstall operation.
        Operate uninstallOperate = new Operate(Application.ApplicationOp.UNINSTALL, uninstallApps, intention.getKeyword(),
                intention.isUseLocalApp(), new ArrayList<>());
        InstructionUtil.appendInstructionWithDepend(instructions, uninstallOperate, checkScreenInstruction);
      }
    } else {
      // Reached for any parsed operation other than OPEN, INSTALL, CLOSE or UNINSTALL; it always
      // answers with Low priority.
      priority = Priority.Low;
      String hint = Tool.getOrDefault(hintMap, HintTag.EXECUTE.toString(), EMPTY_STR);
      // StringUtils.isEmpty treats both null and "" as missing, so the weak-network text is used
      // whenever the EXECUTE hint is absent or blank.
      if (StringUtils.isEmpty(hint)) {
        hint = "弱网或无网条件下不支持该操作";
      }
      InstructionUtil.appendInstructionWithDepend(instructions, setDisplayProperty, (Instruction) null);
      InstructionUtil.appendSpeakAndToastWithDepend(instructions, hint, hint, sourceTag);
    }
    // Runs after every branch, so each appended instruction, including the dependency targets,
    // carries the same dialog id.
    InstructionUtil.setDialogForInstructions(instructions, dialogId);
    // The list may hold only speech when nothing can be done, but it is never null.
    return ImmutablePair.of(instructions, priority);
  }


  /**
   * 用于触发事件，与 getInstructionCommon 逻辑相近，额外返回播报文本
   */
  public static Pair<List<Instruction>, String> getInstructionCommonForEvent(String dialogId, String sourceTag, MobileAppIntention intention,
                                                       Prompt prompt, Pair<String, Integer> lastApp, List<Template.AppEntity> appEntityList,
                                                       EdgeRequestProps requestProps) {
    //generate common instructions for android_app and application

    // android_app list
    List<Template.AndroidApp> appList = new ArrayList<>();
    // Follows the same branches as getInstructionCommon but returns the spoken text instead of a
    // priority. The two differ in one case: operations outside the four handled ones always speak
    // the fixed weak-network text and ignore the EXECUTE hint.
    List<String> pkgNameList = new ArrayList<>();
    List<AppEntity> entityList = new ArrayList<>();
    List<Application.AppExtra> extraList = new ArrayList<>();
    String text = controlTypeAndNameMap.get("OPEN");
    for (int i = 0; i < intention.getApps().size(); ++i) {
      MobileAppIntention.ShowApp item = intention.getApps().get(i);
      Image image = getImage(item.getIconUrl(), EMPTY_STR);
      AndroidApp app = new AndroidApp(item.getDisplayName(), item.getPackageName(), image);
      appList.add(app);
      Template.AppControl appControl = new Template.AppControl("OPEN", text);
      entityList.add(new AppEntity(app, appControl));
      extraList.add((new Application.AppExtra(item.getPackageName()).setControl(appControl)));
      pkgNameList.add(item.getPackageName());
    }
    // get action
    Application.ApplicationOp operation = PromptGenerator.parseIntentionAction(intention.getAction());
    // 关闭当前窗口
    boolean assignLastApp = "CLOSE_CURRENT".equals(intention.getAction());
    // operate
    CheckScreenUnlocked checkScreenUnlocked = new CheckScreenUnlocked();
    SetDisplayProperty setDisplayProperty = (new SetDisplayProperty()).setDurationInMs(0);
    ExpectSpeech expectSpeech = new ExpectSpeech();
    Pair<List<Application.Hint>, Map<String, String>> hintListAndMap = PromptGenerator.genHints(prompt);
    List<Application.Hint> hintList = hintListAndMap.getLeft();
    Map<String, String> hintMap = hintListAndMap.getRight();

    Application.Operate operate = new Application.Operate(operation, appList, intention.getKeyword(), intention.isUseLocalApp(), hintList);
    // skill 图标信息
    Image icon = getImage(EMPTY_STR, EMPTY_STR);

    // 完整的展现列表
    List<MobileAppIntention.ShowApp> showAppList = intention.getApps();
    List<Instruction> instructions = new ArrayList<>();
    // Preset to the "not installed" text, but every branch below overwrites it, so the returned
    // text always matches what that branch speaks.
    String speakText = "你还没有安装该应用哦";
    // As in getInstructionCommon, INSTALL with one match still sends an OPEN operation, and
    // appEntityList, when given, replaces the intention-based extras and panel.
    if (operation == Application.ApplicationOp.OPEN || operation == Application.ApplicationOp.INSTALL) {
      Application.Operate localOp = new Application.Operate(Application.ApplicationOp.OPEN, appList, intention.getKeyword(), intention.isUseLocalApp(), hintList);
      Template.Application application = (new Template.Application()).setSkillIcon(icon);
      if (appEntityList == null) {
        localOp.setAppExtras(extraList);
        application.setApps(entityList);
      } else {
        List<Application.AppExtra> localAppExtraList = new ArrayList<>();
        for (int i = 0; i < appEntityList.size(); ++i) {
          AppEntity appEntity = appEntityList.get(i);
          localAppExtraList.add((new Application.AppExtra(appEntity.getApp().getPkgName())).setControl(appEntity.getControl()));
        }
        localOp.setAppExtras(localAppExtraList);
        application.setApps(appEntityList);
      }
      // 只有一个，直接打开app
      if (showAppList.size() == 1) {
        String userSpeech = Tool.getOrDefault(hintMap, HintTag.EXECUTE.toString(), EMPTY_STR);
        // The spoken text is the EXECUTE hint, or an empty string when the prompt has none.
        speakText = userSpeech;
        // 打开相机时不加屏幕解锁检查
        Instruction checkScreenInstruction = null;
        // The camera package again skips the unlock check, leaving checkScreenInstruction null for
        // the three dependent steps.
        if (!StringUtils.equals(showAppList.get(0).getPackageName(), cameraPackage)) {
          checkScreenInstruction = InstructionUtil.appendInstructionWithDepend(instructions, checkScreenUnlocked);
        }
        InstructionUtil.appendInstructionWithDepend(instructions, setDisplayProperty, checkScreenInstruction);
        Instruction speakInstruction = InstructionUtil.appendSpeakAndQueryWithDepend(instructions, userSpeech, userSpeech, sourceTag, checkScreenInstruction).getLeft();
        InstructionUtil.appendInstructionWithDepend(instructions, localOp, checkScreenInstruction);
      } else if (showAppList.size() > 1) { // 两个及以上，给出展现列表
        // The unlock check is appended before the hint is looked up. The panel and the toast
        // depend on it, and listening depends on the toast's speech instruction.
        Instruction checkScreenInstructionWithDepend = InstructionUtil.appendInstructionWithDepend(instructions, checkScreenUnlocked);
        String hint = Tool.getOrDefault(hintMap, HintTag.TOO_MANY.toString(), EMPTY_STR);
        speakText = hint;
        Instruction speakInstruction = InstructionUtil.appendSpeakAndToastWithDepend(instructions, hint, hint, sourceTag, checkScreenInstructionWithDepend).getLeft();
        InstructionUtil.appendInstructionWithDepend(instructions, application, checkScreenInstructionWithDepend);
        InstructionUtil.appendInstructionWithDepend(instructions, expectSpeech, speakInstruction);
      } else { // 为0 则判断action 是否是open
        if (operation == Application.ApplicationOp.OPEN) { // 打开失败 提示文案: 你还没有安装该应用哦
          InstructionUtil.appendInstructionWithDepend(instructions, setDisplayProperty, (Instruction) null);
          InstructionUtil.appendSpeakAndToastWithDepend(instructions, "你还没有安装该应用哦", "你还没有安装该应用哦", sourceTag);
          speakText = "你还没有安装该应用哦";
        } else { // 下载失败 提示 网络不太好，无法下载该应用 or 网络未连接，无法下载该应用
          // Same requirement as the non-event method: requestProps must be non-null when an
          // INSTALL matched no app.
          Settings.ClientInfo clientInfo = requestProps.getClientInfo();
          String toast = "网络不太好，无法下载该应用";
          // 无网络提示为：网络未连接，无法下载该应用
          if (Objects.nonNull(clientInfo) && clientInfo.getNetwork().isPresent()) {
            if (clientInfo.getNetwork().get() == Network.NetworkType.UNKNOWN) {
              toast = "网络未连接，无法下载该应用";
            }
          }
          speakText = toast;
          InstructionUtil.appendInstructionWithDepend(instructions, setDisplayProperty, (Instruction) null);
          InstructionUtil.appendSpeakAndToastWithDepend(instructions, toast, toast, sourceTag);
        }
      }
    } else if (operation == Application.ApplicationOp.CLOSE) {
      // 当前在前台
      if (assignLastApp && lastApp != null) {
        Instruction checkScreenInstruction = InstructionUtil.appendInstructionWithDepend(instructions, checkScreenUnlocked);
        // Closing the current app speaks the EXECUTE hint after the unlock check and sends a CLOSE
        // for lastApp's package only.
        String text1 = Tool.getOrDefault(hintMap, HintTag.EXECUTE.toString(), EMPTY_STR);
        InstructionUtil.appendSpeakAndToastWithDepend(instructions, text1, text1, sourceTag, checkScreenInstruction);
        AndroidApp localApp = new AndroidApp(EMPTY_STR, lastApp.getLeft(), icon);
        List<AndroidApp> singleApp = new ArrayList<>();
        singleApp.add(localApp);
        speakText = text1;
        Application.Operate localOperate = new Application.Operate(Application.ApplicationOp.CLOSE, singleApp, intention.getKeyword(), intention.isUseLocalApp(), hintList);
        InstructionUtil.appendInstructionWithDepend(instructions, localOperate, checkScreenInstruction);
      }
      // 当前再后台(前台已经有其他app)
      else if (lastApp != null && pkgNameList.contains(lastApp.getLeft())) {
        String text1 = Tool.getOrDefault(hintMap, HintTag.EXECUTE.toString(), EMPTY_STR);
        InstructionUtil.appendSpeakAndToastWithDepend(instructions, text1, text1, sourceTag);
        speakText = text1;
        // No dependency is set for this operation, matching the background-close case of
        // getInstructionCommon.
        instructions.add(InstructionUtil.buildInstruction(operate));
      }
      else if (showAppList.size() >= 1) {
        Instruction checkScreenInstruction = InstructionUtil.appendInstructionWithDepend(instructions, checkScreenUnlocked);
        // The fixed "closed" text is used when the prompt has no EXECUTE hint.
        String text2 = Tool.getOrDefault(hintMap, HintTag.EXECUTE.toString(), "已关闭");
        speakText = text2;
        InstructionUtil.appendSpeakAndToastWithDepend(instructions, text2, text2, sourceTag, checkScreenInstruction);
        InstructionUtil.appendInstructionWithDepend(instructions, operate, checkScreenInstruction);
      } else { // 当前未安装
        String text2 = Tool.getOrDefault(hintMap, HintTag.NOT_INSTALLED.toString(), EMPTY_STR);
        speakText = text2;
        InstructionUtil.appendSpeakAndToastWithDepend(instructions, text2, text2, sourceTag);
      }
    } else if (operation == Application.ApplicationOp.UNINSTALL) {
      // 剔除系统应用(只有有非系统应用存在时 才给卸载话术和下发面板)
      List<MobileAppIntention.ShowApp> noSystemShowAppList = showAppList.stream()
              .filter(item -> !systemAppPackage.contains(item.getPackageName()))
              .collect(Collectors.toList());

      // With no match the text is fixed, not taken from a hint; the next two branches do the same.
      if (showAppList.size() == 0) { // 不存在本地
        String text3 = "你还没有安装该应用哦";
        speakText = text3;
        InstructionUtil.appendInstructionWithDepend(instructions, setDisplayProperty, (Instruction) null);
        InstructionUtil.appendSpeakAndToastWithDepend(instructions, "你还没有安装该应用哦", "你还没有安装该应用哦", sourceTag);
      } else if (noSystemShowAppList.size() == 0) { // 只有系统应用
        String text3 = "暂不支持卸载系统应用";
        speakText = text3;
        InstructionUtil.appendInstructionWithDepend(instructions, setDisplayProperty, (Instruction) null);
        InstructionUtil.appendSpeakAndToastWithDepend(instructions, text3, text3, sourceTag);
      } else {
        // The single and multiple cases are chosen as in getInstructionCommon, and speakText is
        // set to the same text the query speaks.
        String text3 = noSystemShowAppList.size() == 1? "手动操作下吧" :
                String.format("你已安装多个%s应用, 手动卸载一下吧", intention.getKeyword());
        speakText = text3;
        // The unlock check is the root dependency for the display, speech and uninstall steps.
        Instruction checkScreenInstruction = InstructionUtil.appendInstructionWithDepend(instructions, checkScreenUnlocked, (Instruction) null);
        InstructionUtil.appendInstructionWithDepend(instructions, setDisplayProperty, checkScreenInstruction);
        InstructionUtil.appendSpeakAndQueryWithDepend(instructions, text3, text3, sourceTag, checkScreenInstruction);
        List<AndroidApp> uninstallApps = noSystemShowAppList.stream()
                .map(item -> new AndroidApp(item.getDisplayName(), item.getPackageName(), getImage(EMPTY_STR, "卸载")))
                .collect(Collectors.toList());
        Operate uninstallOperate = new Operate(Application.ApplicationOp.UNINSTALL, uninstallApps, intention.getKeyword(),
                intention.isUseLocalApp(), new ArrayList<>());
        InstructionUtil.appendInstructionWithDepend(instructions, uninstallOperate, checkScreenInstruction);
      }
    } else {
      // Any other operation speaks the fixed weak-network text and ignores the EXECUTE hint.
      String text2 = "弱网或无网条件下不支持该操作";
      speakText = text2;
      InstructionUtil.appendInstructionWithDepend(instructions, setDisplayProperty, (Instruction) null);
      InstructionUtil.appendSpeakAndToastWithDepend(instructions, text2, text2, sourceTag);
    }
    // Instructions are stamped with dialogId before returning, as in the other methods.
    InstructionUtil.setDialogForInstructions(instructions, dialogId);
    return ImmutablePair.of(instructions, speakText);
  }

  /**
   * Takes no request properties, so an OPEN or INSTALL with no matched app cannot check the
   * network; it speaks the NOT_SUPPORTED hint instead. Compared with the other event method, it
   * skips the unlock check when showing the panel and when closing the current app. It sends the
   * current-app close, background close and uninstall operations without dependencies, uses a
   * toast instead of a query for single-app speech, and takes the EXECUTE hint for unknown
   * operations with no fallback text.
   */
  public static Pair<List<Instruction>, String> getInstructionCommonForEvent(String dialogId, String sourceTag, MobileAppIntention intention,
                                                                     Prompt prompt, Pair<String, Integer> lastApp, List<Template.AppEntity> appEntityList) {
    //generate common instructions for android_app and application

    // android_app list
    List<Template.AndroidApp> appList = new ArrayList<>();
    List<String> pkgNameList = new ArrayList<>();
    List<AppEntity> entityList = new ArrayList<>();
    List<Application.AppExtra> extraList = new ArrayList<>();
    String text = controlTypeAndNameMap.get("OPEN");
    for (int i = 0; i < intention.getApps().size(); ++i) {
      MobileAppIntention.ShowApp item = intention.getApps().get(i);
      Image image = getImage(item.getIconUrl(), EMPTY_STR);
      AndroidApp app = new AndroidApp(item.getDisplayName(), item.getPackageName(), image);
      appList.add(app);
      Template.AppControl appControl = new Template.AppControl("OPEN", text);
      entityList.add(new AppEntity(app, appControl));
      extraList.add((new Application.AppExtra(item.getPackageName()).setControl(appControl)));
      pkgNameList.add(item.getPackageName());
    }
    // get action
    Application.ApplicationOp operation = PromptGenerator.parseIntentionAction(intention.getAction());
    // 关闭当前窗口
    boolean assignLastApp = "CLOSE_CURRENT".equals(intention.getAction());
    // operate
    CheckScreenUnlocked checkScreenUnlocked = new CheckScreenUnlocked();
    SetDisplayProperty setDisplayProperty = (new SetDisplayProperty()).setDurationInMs(0);
    ExpectSpeech expectSpeech = new ExpectSpeech();
    Pair<List<Application.Hint>, Map<String, String>> hintListAndMap = PromptGenerator.genHints(prompt);
    List<Application.Hint> hintList = hintListAndMap.getLeft();
    Map<String, String> hintMap = hintListAndMap.getRight();

    Application.Operate operate = new Application.Operate(operation, appList, intention.getKeyword(), intention.isUseLocalApp(), hintList);
    // skill 图标信息
    Image icon = getImage(EMPTY_STR, EMPTY_STR);

    // 完整的展现列表
    List<MobileAppIntention.ShowApp> showAppList = intention.getApps();
    List<Instruction> instructions = new ArrayList<>();
    // Declared without a value; each branch assigns it, and the compiler's definite-assignment
    // check enforces that.
    String speakText;
    if (operation == Application.ApplicationOp.OPEN || operation == Application.ApplicationOp.INSTALL) {
      Application.Operate localOp = new Application.Operate(Application.ApplicationOp.OPEN, appList, intention.getKeyword(), intention.isUseLocalApp(), hintList);
      Template.Application application = (new Template.Application()).setSkillIcon(icon);
      if (appEntityList == null) {
        localOp.setAppExtras(extraList);
        application.setApps(entityList);
      } else {
        List<Application.AppExtra> localAppExtraList = new ArrayList<>();
        for (int i = 0; i < appEntityList.size(); ++i) {
          AppEntity appEntity = appEntityList.get(i);
          localAppExtraList.add((new Application.AppExtra(appEntity.getApp().getPkgName())).setControl(appEntity.getControl()));
        }
        localOp.setAppExtras(localAppExtraList);
        application.setApps(appEntityList);
      }
      // 只有一个，直接打开app
      if (showAppList.size() == 1) {
        String userSpeech = Tool.getOrDefault(hintMap, HintTag.EXECUTE.toString(), EMPTY_STR);
        speakText = userSpeech;
        // 打开相机时不加屏幕解锁检查
        Instruction checkScreenInstruction = null;
        // The camera package again leaves checkScreenInstruction null, so the display, toast and
        // open steps have no unlock dependency.
        if (!StringUtils.equals(showAppList.get(0).getPackageName(), cameraPackage)) {
          checkScreenInstruction = InstructionUtil.appendInstructionWithDepend(instructions, checkScreenUnlocked);
        }
        InstructionUtil.appendInstructionWithDepend(instructions, setDisplayProperty, checkScreenInstruction);
        // Speech here goes through the speak-and-toast helper, while the other two methods use
        // speak-and-query for a single match.
        Instruction speakInstruction = InstructionUtil.appendSpeakAndToastWithDepend(instructions, userSpeech, userSpeech, sourceTag, checkScreenInstruction).getLeft();
        InstructionUtil.appendInstructionWithDepend(instructions, localOp, checkScreenInstruction);
      } else if (showAppList.size() > 1) { // 两个及以上，给出展现列表
        String hint = Tool.getOrDefault(hintMap, HintTag.TOO_MANY.toString(), EMPTY_STR);
        speakText = hint;
        // With several matches no unlock check is added. The panel is appended without a
        // dependency, and only listening waits on the speech.
        Instruction speakInstruction = InstructionUtil.appendSpeakAndToastWithDepend(instructions, hint, hint, sourceTag).getLeft();
        InstructionUtil.appendInstructionWithDepend(instructions, application);
        InstructionUtil.appendInstructionWithDepend(instructions, expectSpeech, speakInstruction);
      } else { // 为0 则提示不支持
        // Zero matches give the NOT_SUPPORTED hint for both OPEN and INSTALL, with no display
        // property and no fallback text.
        String hint = Tool.getOrDefault(hintMap, HintTag.NOT_SUPPORTED.toString(), EMPTY_STR);
        speakText = hint;
        InstructionUtil.appendSpeakAndToastWithDepend(instructions, hint, hint, sourceTag);
      }
    } else if (operation == Application.ApplicationOp.CLOSE) {
      // 当前在前台
      if (assignLastApp && lastApp != null) {
        String text1 = Tool.getOrDefault(hintMap, HintTag.EXECUTE.toString(), EMPTY_STR);
        // Closing the current app has no unlock check here; the speech is appended alone and the
        // CLOSE for lastApp's package is added directly.
        InstructionUtil.appendSpeakAndToastWithDepend(instructions, text1, text1, sourceTag);
        AndroidApp localApp = new AndroidApp(EMPTY_STR, lastApp.getLeft(), icon);
        List<AndroidApp> singleApp = new ArrayList<>();
        singleApp.add(localApp);
        speakText = text1;
        Application.Operate localOperate = new Application.Operate(Application.ApplicationOp.CLOSE, singleApp, intention.getKeyword(), intention.isUseLocalApp(), hintList);
        instructions.add(InstructionUtil.buildInstruction(localOperate));
      }
      // 当前再后台(前台已经有其他app)
      else if (lastApp != null && pkgNameList.contains(lastApp.getLeft())) {
        String text1 = Tool.getOrDefault(hintMap, HintTag.EXECUTE.toString(), EMPTY_STR);
        InstructionUtil.appendSpeakAndToastWithDepend(instructions, text1, text1, sourceTag);
        speakText = text1;
        instructions.add(InstructionUtil.buildInstruction(operate));
      }
      else if (showAppList.size() >= 1) {
        // A missing EXECUTE hint gives an empty string, not the "closed" text used by the other
        // two methods.
        String text2 = Tool.getOrDefault(hintMap, HintTag.EXECUTE.toString(), EMPTY_STR);
        speakText = text2;
        // The check is built and added directly rather than through the append helper. The speech
        // and the close operation still depend on the returned instruction.
        Instruction checkScreenInstruction = InstructionUtil.buildInstruction(checkScreenUnlocked);
        instructions.add(checkScreenInstruction);
        InstructionUtil.appendSpeakAndToastWithDepend(instructions, text2, text2, sourceTag, checkScreenInstruction);
        InstructionUtil.appendInstructionWithDepend(instructions, operate, checkScreenInstruction);
      } else { // 当前未安装
        String text2 = Tool.getOrDefault(hintMap, HintTag.NOT_INSTALLED.toString(), EMPTY_STR);
        speakText = text2;
        InstructionUtil.appendSpeakAndToastWithDepend(instructions, text2, text2, sourceTag);
      }
    } else if (operation == Application.ApplicationOp.UNINSTALL) {
      // 剔除系统应用(只有有非系统应用存在时 才给卸载话术和下发面板)
      List<MobileAppIntention.ShowApp> noSystemShowAppList = showAppList.stream()
              .filter(item -> !systemAppPackage.contains(item.getPackageName()))
              .collect(Collectors.toList());

      if (showAppList.size() == 0) { // 不存在本地
        String text2 = "你还没有安装该应用哦";
        speakText = text2;
        InstructionUtil.appendInstructionWithDepend(instructions, setDisplayProperty, (Instruction) null);
        InstructionUtil.appendSpeakAndToastWithDepend(instructions, text2, text2, sourceTag);
      } else if (noSystemShowAppList.size() == 0) { // 没有非系统应用
        String text2 = "暂不支持卸载系统应用";
        speakText = text2;
        InstructionUtil.appendInstructionWithDepend(instructions, setDisplayProperty, (Instruction) null);
        InstructionUtil.appendSpeakAndToastWithDepend(instructions, text2, text2, sourceTag);
      } else {
        String userSpeech = noSystemShowAppList.size() == 1? "手动操作下吧" :
                String.format("你已安装多个%s应用, 手动卸载一下吧", intention.getKeyword());
        Instruction checkScreenInstruction = InstructionUtil.appendInstructionWithDepend(instructions, checkScreenUnlocked, (Instruction) null);
        speakText = userSpeech;
        InstructionUtil.appendInstructionWithDepend(instructions, setDisplayProperty, checkScreenInstruction);
        InstructionUtil.appendSpeakAndToastWithDepend(instructions, userSpeech, userSpeech, sourceTag, checkScreenInstruction);
        List<AndroidApp> uninstallApps = noSystemShowAppList.stream()
                .map(item -> new AndroidApp(item.getDisplayName(), item.getPackageName(), getImage(EMPTY_STR, "卸载")))
                .collect(Collectors.toList());
        Operate uninstallOperate = new Operate(Application.ApplicationOp.UNINSTALL, uninstallApps, intention.getKeyword(),
                intention.isUseLocalApp(), new ArrayList<>());
        // The uninstall operation is added without the dependency given to the display property
        // and speech above, so it does not wait for the unlock check.
        instructions.add(InstructionUtil.buildInstruction(uninstallOperate));
      }
    } else {
      // Unknown operations speak the EXECUTE hint as is, so the spoken and returned text can be
      // empty.
      String text2 = Tool.getOrDefault(hintMap, HintTag.EXECUTE.toString(), EMPTY_STR);
      speakText = text2;
      InstructionUtil.appendInstructionWithDepend(instructions, setDisplayProperty, (Instruction) null);
      InstructionUtil.appendSpeakAndToastWithDepend(instructions, text2, text2, sourceTag);
    }
    InstructionUtil.setDialogForInstructions(instructions, dialogId);
    return ImmutablePair.of(instructions, speakText);
  }
}
