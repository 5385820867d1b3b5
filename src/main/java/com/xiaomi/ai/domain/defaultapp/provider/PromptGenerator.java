/*
 * Builds the spoken hint lists a client uses for each outcome of an app operation: open, close,
 * install, uninstall or anything else. makePromptHints picks a branch by action type and client
 * version and returns a JSONArray of objects, each holding a text and an action. genHints reads
 * entries with the same text and action fields from a Prompt and turns them into Application.Hint
 * objects, using parseActionToHintTag for the tag. parseIntentionAction maps the same action
 * strings to ApplicationOp values.
 */
package com.xiaomi.ai.domain.defaultapp.provider;

import com.google.gson.JsonObject;
import com.xiaomi.ai.api.Application;
import com.xiaomi.ai.domain.defaultapp.common.ActionType;
import com.xiaomi.ai.domain.defaultapp.provider.models.MobileAppIntention;
import com.xiaomi.ai.domain.defaultapp.provider.models.Prompt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromptGenerator {

    public static final int MIAI_SUPPORT_INSTRUCTION_BUILD_NO = 304002000;

    /**
     * makePromptHints compares clientVersion against these two thresholds with >=. For example,
     * 300000107 is at least 300000106, so close hints are enabled, but it is below 300000108, so
     * the install branch gives only its single fallback hint.
     */
    public static final int SUPPORT_CLOSE_CLIENT_VERSION = 300000106;
    public static final int SUPPORT_INSTALL_AND_UNINSTALL_CLIENT_VERSION = 300000108;

    /**
     * Returns the hint list and a map from tag name to hint text. A null prompt gives two empty
     * collections. Because several actions share one tag (OPEN and CLOSE both become EXECUTE), the
     * list keeps every hint but the map keeps only the last text per tag. For example, entries
     * OPEN "好" then CLOSE "已关闭" give two hints but the map {EXECUTE: "已关闭"}.
     */
    public static Pair<List<Application.Hint>, Map<String, String>> genHints(Prompt prompt) {
        List<Application.Hint> hints = new ArrayList<>();
        Map<String, String> words = new HashMap<>();
        if(prompt == null) {
            return new ImmutablePair<>(hints, words);
        }

        // Each entry must be a JSON object, or getAsJsonObject throws. Entries lacking either text
        // or action are skipped, including the empty objects the open and install builders can
        // emit.
        for (int i = 0; i < prompt.hints.size(); i++) {
            JsonObject hint = prompt.hints.get(i).getAsJsonObject();
            if (hint.has("text") && hint.has("action")) {
                String word = hint.get("text").getAsString();
                String action = hint.get("action").getAsString();

                Application.Hint h = new Application.Hint(parseActionToHintTag(action), word);
                hints.add(h);
                words.put(h.getTag().toString(), h.getDescription());
            }
        }

        return new ImmutablePair<>(hints, words);
    }

    /**
     * 生成关闭应用的JSONArray提示集合
     *
     * @param description 当前的动作类型
     * @param closeAppName 与动作类型比较的名称
     * @param successCloseText 两者相同时使用的关闭提示语
     * @param supportCloseCurrentApp 是否支持关闭当前应用
     * @return JSONArray
     * @throws JSONException
     */
    private static JSONArray makeHintsClose(String description, String closeAppName, String successCloseText,
                                            boolean supportCloseCurrentApp) throws JSONException {
        // The CLOSE hint uses successCloseText only when description equals closeAppName.
        // Otherwise it uses the fixed "已关闭" text. From makePromptHints, description is the close
        // action type and closeAppName is openName.
        JSONArray array = new JSONArray();

        JSONObject d1 = new JSONObject();
        JSONObject d2 = new JSONObject();
        JSONObject d3 = new JSONObject();

        // support close sub app
        if (supportCloseCurrentApp) {
            // Order matters to readers of the array: CLOSE, then NOT_FOUND_CLOSE, then
            // TOO_MANY_CLOSE. Clients below the close threshold instead get one NOT_FOUND hint
            // asking them to upgrade.
            d1.put("text", description.equals(closeAppName) ? successCloseText : "已关闭");
            d1.put("action", "CLOSE");
            d2.put("text", "没有可以关闭的app");
            d2.put("action", "NOT_FOUND_CLOSE");
            d3.put("text", "应用太多啦，请告诉我具体想关闭的应用哦");
            d3.put("action", "TOO_MANY_CLOSE");

            array.put(d1);
            array.put(d2);
            array.put(d3);
        } else {
            JSONObject d4 = new JSONObject();
            d4.put("text", "现在的小爱还不会关闭应用，等待升级到最新版吧");
            d4.put("action", "NOT_FOUND");

            array.put(d4);
        }
        return array;
    }

    /**
     * 生成通用提示
     *
     * @return JSONArray
     * @throws JSONException
     */
    private static JSONArray makeHintsDefault() throws JSONException {
        // Used for any action type that matches none of the known actions. Its single hint says
        // the operation is unsupported. Its action is QUERY, so genHints tags it TOO_MANY.
        JSONArray array = new JSONArray();
        JSONObject d1 = new JSONObject();
        d1.put("text", "小爱还不支持该操作，请等待更新吧");
        d1.put("action", "QUERY");
        array.put(d1);
        return array;
    }

    /**
     * 生成安装提示
     *
     * @param size 应用数量
     * @param name 应用名称
     * @param isDownloadNow 是否去下载
     * @param supportInstall 是否支持安装
     * @return JSONArray
     * @throws JSONException
     */
    private static JSONArray makeHintsInstall(int size, String name, boolean isDownloadNow, boolean supportInstall) throws JSONException {
        // Below the install threshold, one INSTALL hint says the app is not installed. Otherwise
        // four hints follow in the order INSTALL, QUERY, NOT_FOUND, NOT_SUPPORT.
        JSONArray array = new JSONArray();
        if (!supportInstall) {
            JSONObject d1 = new JSONObject();
            d1.put("text", "你还没有安装该应用哦");
            d1.put("action", "INSTALL");
            array.put(d1);
        } else {
            JSONObject d1 = new JSONObject();
            JSONObject d2 = new JSONObject();
            JSONObject d3 = new JSONObject();
            JSONObject d4 = new JSONObject();
            // A size of exactly 1 gives a single download prompt in the NOT_FOUND text. A size of
            // 2 or more instead asks which of several apps to download. For a size of 0 or less,
            // d1 to d3 stay empty objects but are still added, so the array holds three empty
            // objects and the NOT_SUPPORT hint.
            if (size == 1) {
                d1.put("text", String.format("你已安装%s，正在打开", name));
                d1.put("action", "INSTALL");

                d2.put("text", String.format("你已安装多个%s应用，请问你要打开第几个？", name));
                d2.put("action", "QUERY");

                d3.put("text", String.format("找到%s啦，快点击安装吧", name));
                d3.put("action", "NOT_FOUND");

            } else if (size >= 2) {
                d1.put("text", String.format("你已安装%s, 正在打开", name));
                d1.put("action", "INSTALL");

                d2.put("text", String.format("你已安装多个%s应用，请问你要打开第几个？", name));
                d2.put("action", "QUERY");

                d3.put("text", String.format("为你找到多个%s应用，请问你想下载第几个？", name));
                d3.put("action", "NOT_FOUND");
            }

            d4.put("text", "网络不太好，无法下载该应用");
            d4.put("action", "NOT_SUPPORT");

            array.put(d1);
            array.put(d2);
            array.put(d3);
            array.put(d4);
        }
        return array;
    }

    /**
     * 生成打开应用提示
     *
     * @param openType 当前的动作类型
     * @param provideSize 应用数量
     * @param provideName 使用的应用名称
     * @param isDownloadNow 是否去下载
     * @param openConfirmName 打开应用话术名称
     * @param openSuccessName 打开应用成功话术名称
     * @return JSONArray
     * @throws JSONException
     */
    private static JSONArray makeHintsOpen(String openType, int provideSize, String provideName, boolean isDownloadNow,
                                           String openConfirmName, String openSuccessName) throws JSONException {
        JSONArray array = new JSONArray();

        JSONObject d1 = new JSONObject();
        JSONObject d2 = new JSONObject();
        JSONObject d3 = new JSONObject();
        JSONObject d4 = new JSONObject();

        // The OPEN hint text is openSuccessName only when openType equals openConfirmName, and "好"
        // otherwise. From makePromptHints these receive openConfirm and openName. For example,
        // openName "OPEN" with openConfirm "正在打开" gives "正在打开" when the action type is "OPEN".
        String confirmOpen = "好";
        if (openType.equals(openConfirmName)) {
            confirmOpen = openSuccessName;
        }

        // As with install, a size of 1 only changes the NOT_FOUND wording from the size of 2 or
        // more case. A size of 0 or less leaves the first three objects empty while they are still
        // added.
        if (provideSize == 1) {
            d1.put("text", confirmOpen);
            d1.put("action", "OPEN");

            d2.put("text", "找到以下应用，请问你需要打开第几个？");
            d2.put("action", "QUERY");

            d3.put("text", String.format("你还没有%s，快点安装吧", provideName));
            d3.put("action", "NOT_FOUND");

        } else if(provideSize >= 2) {
            d1.put("text", confirmOpen);
            d1.put("action", "OPEN");

            d2.put("text", "找到以下应用，请问你需要打开第几个？");
            d2.put("action", "QUERY");

            d3.put("text", String.format("为你找到多个%s应用，请问你想下载第几个？", provideName));
            d3.put("action", "NOT_FOUND");

        }


        // The NOT_SUPPORT hint is added last for every size.
        d4.put("text", "小爱还不支持打开该应用哦");
        d4.put("action", "NOT_SUPPORT");

        array.put(d1);
        array.put(d2);
        array.put(d3);
        array.put(d4);
        return array;
    }


    /**
     * 生成卸载提醒
     *
     * @return JSONArray
     * @throws JSONException
     */
    private static JSONArray makeHintsUnInstall() throws JSONException {
        // Returns one UNINSTALL hint saying uninstall is unsupported. Client version is not
        // consulted, although the install branch does check it.
        JSONArray array = new JSONArray();
        JSONObject d1 = new JSONObject();
        d1.put("text", "当前版本还不支持卸载应用，先手动卸载吧");
        d1.put("action", "UNINSTALL");
        array.put(d1);
        return array;
    }

    /**
     * Several actions fold onto one tag: INSTALL, UNINSTALL, OPEN, CLOSE_CURRENT and CLOSE become
     * EXECUTE, and QUERY and TOO_MANY_CLOSE become TOO_MANY. Any other string becomes UNKNOWN.
     */
    private static Application.HintTag parseActionToHintTag(String action) {
        Application.HintTag tag;
        switch (action) {
            case "INSTALL": // 安装应用
                tag = Application.HintTag.EXECUTE;
                break;
            case "UNINSTALL": // 卸载应用
                tag = Application.HintTag.EXECUTE;
                break;
            case "OPEN": // 打开应用
                tag = Application.HintTag.EXECUTE;
                break;
            case "CLOSE_CURRENT": // 关闭当前应用
                tag = Application.HintTag.EXECUTE;
                break;
            case "CLOSE": // 关闭应用
                tag = Application.HintTag.EXECUTE;
                break;
            case "NOT_FOUND": // 应用未安装
                tag = Application.HintTag.NOT_INSTALLED;
                break;
            case "NOT_FOUND_CLOSE": // 没有可关闭的应用
                tag = Application.HintTag.NOT_INSTALLED;
                break;
            case "NOT_SUPPORT": // 应用都不支持
                tag = Application.HintTag.NOT_SUPPORTED;
                break;
            case "QUERY": // 应用太多，需要用户确认
                tag = Application.HintTag.TOO_MANY;
                break;
            case "TOO_MANY_CLOSE": // 关闭应用太多，需要用户确认
                tag = Application.HintTag.TOO_MANY;
                break;
            default:
                tag = Application.HintTag.UNKNOWN;
                break;
        }

        return tag;
    }

    /**
     * Both close variants map to CLOSE, and unlisted actions map to UNKNOWN. A null action makes
     * the String switch throw NullPointerException.
     */
    public static Application.ApplicationOp parseIntentionAction(String action) {
        Application.ApplicationOp op;
        switch (action) {
            case "INSTALL": // 安装应用
                op = Application.ApplicationOp.INSTALL;
                break;
            case "UNINSTALL": // 卸载应用
                op = Application.ApplicationOp.UNINSTALL;
                break;
            case "OPEN": // 打开应用
                op = Application.ApplicationOp.OPEN;
                break;
            case "CLOSE_CURRENT": // 关闭当前应用
                op = Application.ApplicationOp.CLOSE;
                break;
            case "CLOSE": // 关闭应用
                op = Application.ApplicationOp.CLOSE;
                break;
            default:
                op = Application.ApplicationOp.UNKNOWN;
                break;
        }

        return op;
    }

    public static JSONArray makePromptHints(MobileAppIntention intention, int clientVersion) throws JSONException {
        // The defaults are openName "OPEN" and openConfirm "好". With them the OPEN hint reads "好"
        // whichever branch of the confirm check is taken.
        return makePromptHints(intention, clientVersion, "OPEN", "好");
    }

    public static JSONArray makePromptHints(MobileAppIntention intention, int clientVersion, String openName, String openConfirm) throws JSONException {
        // intention must be non-null. The candidate count is the number of ShowApp entries, or 0
        // when that list is null, which drives the empty-object case in the open and install
        // hints.
        String openType = intention.getAction();
        List<MobileAppIntention.ShowApp> showApps = intention.getApps();
        int openSelectSize = 0;
        if (showApps != null) {
            openSelectSize = showApps.size();
        }

        return makePromptHints(openType, intention.getName(), openSelectSize, clientVersion, intention.isDownloadNow(), openName, openConfirm);
    }

    public static JSONArray makePromptHints(String openType, String name, int openSelectSize, int clientVersion, boolean isDownloadNow) throws JSONException {
        return makePromptHints(openType, name, openSelectSize, clientVersion, isDownloadNow, "OPEN", "好");
    }

    /**
     * @param openType action type
     * @param name app name
     * @param openSelectSize number of candidate apps
     * @param clientVersion client version number
     * @param isDownloadNow if down load
     * @param openName name compared with the action type
     * @param openConfirm text used when the action type equals openName
     * @return JSONArray of hints
     * @throws JSONException
     */
    public static JSONArray makePromptHints(String openType, String name, int openSelectSize, int clientVersion,
                                             boolean isDownloadNow, String openName, String openConfirm) throws JSONException {
        // Both flags are worked out up front, but only the close branch and the install branch
        // read them.
        boolean isSupportCloseApp = clientVersion >= SUPPORT_CLOSE_CLIENT_VERSION;
        boolean isSupportInstall = clientVersion >= SUPPORT_INSTALL_AND_UNINSTALL_CLIENT_VERSION;

        String closeAction = ActionType.CLOSE.getAction();
        String closeCurrentAction = ActionType.CLOSE_CURRENT.getAction();

        String openAction = ActionType.OPEN.getAction();
        String installAction = ActionType.INSTALL.getAction();
        String uninstallAction = ActionType.UNINSTALL.getAction();

        // Branches are tried in a fixed order: open, then either close variant, then install, then
        // uninstall, and finally the default hint. The first match returns.
        if (openAction.equals(openType)) {
            return makeHintsOpen(openType, openSelectSize, name, isDownloadNow, openName, openConfirm);
        }

        if (closeAction.equals(openType) || closeCurrentAction.equals(openType)) {
            // Both close variants share one builder. The action type itself is passed in, so the
            // custom close text appears only when openName equals that action string.
            return makeHintsClose(openType, openName, openConfirm, isSupportCloseApp);
        }

        if (installAction.equals(openType)) {
            return makeHintsInstall(openSelectSize, name, isDownloadNow, isSupportInstall);
        }

        if (uninstallAction.equals(openType)) {
            return makeHintsUnInstall();
        }

        return makeHintsDefault();
    }
}
