/*
 * Central factory for vehicle reply instructions. buildSimpleTTSInstruction returns a toast plus
 * speech. operateAppItem turns a matched installed app into an Application.Operate instruction.
 * Opening a package listed in openWithLaunchApps is instead routed through iMobileLaunchApp, which
 * looks up a page config and builds through VehicleIMobile. Closing a listed package also closes
 * the music browser entry. The static list and musicBrowser item are filled once in the static
 * initializer and are only read afterwards.
 */
package com.xiaomi.ai.domain.defaultapp.provider.support.vehicle;

import com.xiaomi.ai.api.Application;
import com.xiaomi.ai.api.SpeechSynthesizer;
import com.xiaomi.ai.api.Template;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.domain.defaultapp.provider.models.MobileAppIntention;
import com.xiaomi.ai.domain.defaultapp.provider.utils.InstructionUtil;
import com.xiaomi.ai.domain.defaultapp.provider.utils.imobile.IMobileAppPageInfo;
import com.xiaomi.ai.domain.defaultapp.provider.utils.imobile.IMobileCfgItem;
import com.xiaomi.ai.domain.defaultapp.provider.utils.imobile.IMobileConfigUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class VehicleInstructionBuilder {

    /**
     * Fixed page descriptors, each pairing a display app name, a page name and a package, that can
     * be passed to iMobileLaunchApp as the page to open.
     */
    public static final IMobileAppPageInfo STORE_HOME_PAGE = new IMobileAppPageInfo("应用商店", "推荐",
            "com.mi.car.market");
    public static final IMobileAppPageInfo STORE_APP_MGR = new IMobileAppPageInfo("应用商店", "应用管理",
            "com.mi.car.market");
    public static final IMobileAppPageInfo STORE_APP_SEARCH = new IMobileAppPageInfo("应用商店", "搜索app",
            "com.mi.car.market");
    public static final IMobileAppPageInfo STORE_APP_UPDATE_ONE = new IMobileAppPageInfo("应用商店", "升级app",
            "com.mi.car.market");
    public static final IMobileAppPageInfo STORE_APP_DETAIL_ONE = new IMobileAppPageInfo("应用商店", "app详情",
            "com.mi.car.market");
    public static final IMobileAppPageInfo SYS_APP_MGR = new IMobileAppPageInfo("系统设置", "应用管理",
            "com.android.car.settings");

    /**
     * Preinstalled packages that are opened through page launch instead of a plain operation.
     * Lookup uses findFirst, so order matters. For example, the two radio entries share one
     * package, and the earlier entry is always the one used for opening.
     */
    protected static final List<IMobileAppPageInfo> openWithLaunchApps = new ArrayList<>();
    /**
     * A synthetic system AppItem that is appended to the app list whenever a listed preinstalled
     * package is closed.
     */
    protected static final Application.AppItem musicBrowser;

    static {
        // 定制化
        openWithLaunchApps.add(new IMobileAppPageInfo("qq音乐", "qq音乐", "com.mi.car.music.qq"));
        openWithLaunchApps.add(new IMobileAppPageInfo("酷狗音乐", "酷狗音乐", "com.mi.car.music.kugou"));
        openWithLaunchApps.add(new IMobileAppPageInfo("网易云音乐", "网易云音乐", "com.mi.car.music.ntes"));
        openWithLaunchApps.add(new IMobileAppPageInfo("在线广播", "在线广播", "com.mi.car.music.radio"));
        openWithLaunchApps.add(new IMobileAppPageInfo("电台", "电台", "com.mi.car.music.radio"));
        openWithLaunchApps.add(new IMobileAppPageInfo("蓝牙音乐", "蓝牙音乐", "com.android.bluetooth"));
        openWithLaunchApps.add(new IMobileAppPageInfo("usb音乐", "usb音乐", "com.mi.car.music.usb"));
        openWithLaunchApps.add(new IMobileAppPageInfo("喜马拉雅", "喜马拉雅", "com.mi.car.music.xmly"));
        openWithLaunchApps.add(new IMobileAppPageInfo("系统设置", "设置", "com.android.car.settings"));

        musicBrowser = new Application.AppItem();
        musicBrowser.setVersionCode(0);
        musicBrowser.setPkgName("com.mi.car.music.browser");
        musicBrowser.setAppName("音乐浏览器");
        musicBrowser.setIsSystemApp(true);
    }

    /**
     * The toast and the speech carry the same text, and the query is attached only to the toast.
     * Returns a mutable list with the toast first.
     */
    public static List<Instruction<?>> buildSimpleTTSInstruction(final String speak, final String query) {
        List<Instruction<?>> instructions = new ArrayList<>();

        final Template.Toast toast = new Template.Toast()
                .setText(speak)
                .setQuery(query);
        final SpeechSynthesizer.Speak tts = new SpeechSynthesizer.Speak(speak);
        instructions.add(InstructionUtil.buildInstruction(toast));
        instructions.add(InstructionUtil.buildInstruction(tts));
        return instructions;
    }

    /**
     * 打开小爱定制页面
     */
    public static List<Instruction<?>> iMobileLaunchApp(
            MobileAppIntention mobileAppIntention,
            IMobileAppPageInfo iMobileAppPageInfo, String speak) {
        // Looks up the page's config. When a launch can be built from it, that launch is returned
        // with the caller's speech. Otherwise the result is a default open with OPEN_MIAI_SPEAK
        // formatted with the page's app name, and the caller's speech text is dropped.
        Optional<IMobileCfgItem> mobileCfgItem = IMobileConfigUtil.findIMobileCfgItem(iMobileAppPageInfo);
        if (mobileCfgItem.isPresent()) {
            final Optional<List<Instruction<?>>> launchInstruction = VehicleIMobile.buildLaunchInstruction(mobileAppIntention,
                    mobileCfgItem.get(), iMobileAppPageInfo, speak);
            return launchInstruction.isPresent() ? launchInstruction.get()
                    : VehicleIMobile.buildDefaultInstruction(String.format(VehicleSpeakConstants.OPEN_MIAI_SPEAK,
                            iMobileAppPageInfo.getAppName()), mobileAppIntention, iMobileAppPageInfo);
        }
        return VehicleIMobile.buildDefaultInstruction(
                String.format(VehicleSpeakConstants.OPEN_MIAI_SPEAK, iMobileAppPageInfo.getAppName()),
                mobileAppIntention, iMobileAppPageInfo);
    }

    /**
     * Builds an operation for one matched app. Only OPEN on a listed package is redirected to page
     * launch; CLOSE on a listed package continues below and gets the music-browser extra.
     */
    public static List<Instruction<?>> operateAppItem(final Application.AppItem matchedClientApp, Application.ApplicationOp operator,
            MobileAppIntention mobileAppIntention, String speakText) {

        Optional<IMobileAppPageInfo> launchAppItemOpt = openWithLaunchApps.stream()
                .filter(info -> matchesPkgName(matchedClientApp, info)).findFirst();

        //如果是系统预装应用的打开流程
        if (launchAppItemOpt.isPresent() && operator == Application.ApplicationOp.OPEN) {
            return iMobileLaunchApp(mobileAppIntention, launchAppItemOpt.get(), speakText);
        }

        // The keyword stands in when the installed item carries no app name.
        String appName =
                matchedClientApp.getAppName().isPresent() ? matchedClientApp.getAppName().get()
                        : mobileAppIntention.getKeyword();
        List<Template.AndroidApp> clientAppList = new ArrayList<>();
        clientAppList.add(new Template.AndroidApp(appName, matchedClientApp.getPkgName(),
                new Template.Image("", Collections.singletonList(new Template.ImageSource("")))));
        //关闭预置应用时，同时带上音乐浏览器
        if (operator == Application.ApplicationOp.CLOSE
                && openWithLaunchApps.stream().anyMatch(app -> app.getPkgName().equalsIgnoreCase(matchedClientApp.getPkgName()))) {
            clientAppList.add(new Template.AndroidApp(musicBrowser.getAppName().get(), musicBrowser.getPkgName(),
                    new Template.Image("", Collections.singletonList(new Template.ImageSource("")))));
        }

        final Application.Operate operate = new Application.Operate(operator, clientAppList,
                mobileAppIntention.getKeyword(), mobileAppIntention.isUseLocalApp(), new ArrayList<>());

        final List<Instruction<?>> instructions = new ArrayList<>();
        instructions.add(InstructionUtil.buildInstruction(operate));

        // Speech is added only for non-empty text, so a null or empty speakText yields just the
        // operate instruction.
        if (StringUtils.isNotEmpty(speakText)) {
            instructions.add(InstructionUtil.buildInstruction(new SpeechSynthesizer.Speak(speakText)));
        }
        return instructions;
    }

    /**
     * Compares packages ignoring case; the descriptor side must have a non-null package, because
     * equalsIgnoreCase is called on it.
     */
    private static boolean matchesPkgName(Application.AppItem appItem, IMobileAppPageInfo info) {
        return info.getPkgName().equalsIgnoreCase(appItem.getPkgName());
    }
}
