/*
 * Decides whether a request comes from a vehicle head unit, and turns a parsed app intention into
 * client instructions for that device. handleVehicleRequest reads the app-detail context once and
 * finds installed apps whose name equals the intention keyword through search. It then branches
 * first on the action type and then on the match count (none, one, many). All instruction building
 * is delegated to VehicleInstructionBuilder. Each branch yields either an app operation with
 * speech, or a toast-plus-speech reply. The only shared state is the constants.
 */
package com.xiaomi.ai.domain.defaultapp.provider.support.vehicle;

import com.xiaomi.ai.api.Application;
import com.xiaomi.ai.api.Sys;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.domain.defaultapp.provider.ContextUtils;
import com.xiaomi.ai.domain.defaultapp.provider.models.MobileAppIntention;
import com.xiaomi.ai.edge.common.model.EdgeRequestProps;
import com.xiaomi.common.Optional;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VehicleDefaultAppSupport {
    private static final Logger LOGGER = LoggerFactory.getLogger(VehicleDefaultAppSupport.class);
    /**
     * Compared, ignoring case, against the mode reported in the DeviceState context.
     */
    public static final String MI_CAR_DEV_MODE = "Automotive_Mi"; //小米车机
    /**
     * Compared, ignoring case, against the request app id; a match alone is enough to treat the
     * request as coming from a vehicle.
     */
    public static final String MI_CAR_APP_ID = "YOUR_MI_CAR_APP_ID";

    /**
     * Returns true on an app-id match. Otherwise it returns true only when a DeviceState payload
     * exists, its mode is present and that mode equals MI_CAR_DEV_MODE. For example, a different
     * app id with mode "automotive_mi" gives true, while a missing context or an absent mode gives
     * false.
     */
    public static boolean isAutomaticDriveDevice(EdgeRequestProps edgeRequestProps) {
        if (MI_CAR_APP_ID.equalsIgnoreCase(edgeRequestProps.getAppid())) {
            return true;
        }

        // The payload's mode uses the non-JDK Optional type, so it is unwrapped by hand inside the
        // map.
        return ContextUtils.getContextPayload(edgeRequestProps.getContexts(), Sys.DeviceState.class).map(deviceState -> {
            Optional<String> mode = deviceState.getMode();
            return mode.isPresent() ? MI_CAR_DEV_MODE.equalsIgnoreCase(mode.get()) : Boolean.FALSE;
        }).orElse(Boolean.FALSE);
    }

    /**
     * Builds the reply for one intention. The action type must be non-null, because switching on a
     * null enum throws NullPointerException. For every non-null action type, some branch below
     * assigns the list.
     */
    public List<Instruction<?>> handleVehicleRequest(String requestId, MobileAppIntention mobileAppIntention,
            EdgeRequestProps edgeRequestProps) {

        // Without an app-detail context, availableApps stays empty and matchedSize stays 0. OPEN
        // then reports not found, INSTALL reports that download is unsupported, and CLOSE reports
        // not installed.
        java.util.Optional<Application.AppDetailV1> appDetailV1 = ContextUtils.getAppDetailV1(edgeRequestProps.getContexts());
        List<Application.AppItem> availableApps = appDetailV1.map(Application.AppDetailV1::getAvailableApps)
                .orElse(new ArrayList<>());
        // Converts the foreground package into a java.util.Optional so the CLOSE filter lambda can
        // test it.
        java.util.Optional<String> foregroundPkgOpt = appDetailV1.flatMap(appDetailV -> {
            Optional<String> optionalFg = appDetailV.getForegroundApp();
            return optionalFg.isPresent() ? java.util.Optional.of(optionalFg.get()) : java.util.Optional.empty();
        });

        // The count of local matches chooses the inner branch: 0, 1, or 2 and more.
        int matchedSize = 0;
        List<Application.AppItem> localMatchedAppItems = new ArrayList<>();
        if (appDetailV1.isPresent()) {
            // Matching is exact and ignores case: keyword "Radio" matches an app named "radio" but
            // not "Radio Plus".
            final List<Application.AppItem> appItems = search(mobileAppIntention.getKeyword(), availableApps);
            if (appItems != null) {
                localMatchedAppItems.addAll(appItems);
                matchedSize = localMatchedAppItems.size();
            }
        }
        LOGGER.info("request_id:{}, localMatchedAppItems: {}, foregroundPkgOpt:{}", requestId, localMatchedAppItems,
                foregroundPkgOpt);
        List<Instruction<?>> instructions = null;
        switch (mobileAppIntention.getActionType()) {
            case OPEN: {
                switch (matchedSize) {
                    case 0: {
                        //本地未匹配->未找到
                        instructions = VehicleInstructionBuilder.buildSimpleTTSInstruction(
                                VehicleSpeakConstants.OPEN_NOT_FOUND, mobileAppIntention.getQuery());
                        break;
                    }
                    case 1: {
                        Application.AppItem matchedClientApp = localMatchedAppItems.get(0);
                        // Packages are compared ignoring case. If the single match is already in
                        // the foreground, no operation is sent, and OPEN_OPENED is formatted with
                        // the keyword instead.
                        if (!foregroundPkgOpt.isPresent()
                                || !foregroundPkgOpt.get().equalsIgnoreCase(matchedClientApp.getPkgName())) {
                            //没有前台应用，或者打开应用与当前前台应用不一致
                            instructions = VehicleInstructionBuilder.operateAppItem(matchedClientApp,
                                    Application.ApplicationOp.OPEN, mobileAppIntention, VehicleSpeakConstants.OPEN_OK);
                        } else {
                            //打开应用==当前前台应用
                            instructions = VehicleInstructionBuilder.buildSimpleTTSInstruction(
                                    String.format(VehicleSpeakConstants.OPEN_OPENED, mobileAppIntention.getKeyword()),
                                    mobileAppIntention.getQuery());
                        }
                        break;
                    }
                    // With two or more equal-name matches, no app is chosen; the reply is only a
                    // toast and speech.
                    default: {
                        //本地匹配到多个
                        instructions = VehicleInstructionBuilder.buildSimpleTTSInstruction(
                                VehicleSpeakConstants.OPEN_MATCHED_MANY_LOCAL, mobileAppIntention.getQuery());
                        break;
                    }
                }
                break;
            }
            case INSTALL: {
                switch (matchedSize) {
                    // No installed match: the device cannot download, so only the unsupported
                    // message is returned.
                    case 0: {
                        //本地未匹配->不支持下载
                        instructions = VehicleInstructionBuilder.buildSimpleTTSInstruction(
                                VehicleSpeakConstants.INSTALL_NOT_SUPPORT, mobileAppIntention.getQuery());
                        break;
                    }
                    // An app that is already installed is opened rather than installed, using the
                    // OPEN operation and OPEN_OK speech.
                    case 1: {
                        Application.AppItem matchedClientApp = localMatchedAppItems.get(0);
                        instructions = VehicleInstructionBuilder.operateAppItem(matchedClientApp, Application.ApplicationOp.OPEN,
                                mobileAppIntention, VehicleSpeakConstants.OPEN_OK);
                        break;
                    }
                    default: {
                        // 本地匹配到多个
                        instructions = VehicleInstructionBuilder.buildSimpleTTSInstruction(
                                VehicleSpeakConstants.OPEN_NOT_FOUND, mobileAppIntention.getQuery());
                        break;
                    }
                }
                break;
            }
            // Match results are ignored here; the system settings app-management page is launched
            // with an explanatory speech.
            case UNINSTALL: {
                //不支持卸载，打开系统应用管理页
                instructions = VehicleInstructionBuilder.iMobileLaunchApp(mobileAppIntention,
                        VehicleInstructionBuilder.SYS_APP_MGR, VehicleSpeakConstants.UNINSTALL_NOT_SUPPORT);
                break;
            }
            // Upgrades are never performed; every match count gets the same reply.
            case UPGRADE: {
                instructions = VehicleInstructionBuilder.buildSimpleTTSInstruction(
                        VehicleSpeakConstants.UPGRADE_NOT_SUPPORT, mobileAppIntention.getQuery());
                break;
            }
            case CLOSE: {
                switch (matchedSize) {
                    case 0: {
                        //本地未匹配->未安装
                        instructions = VehicleInstructionBuilder.buildSimpleTTSInstruction(
                                VehicleSpeakConstants.CLOSE_NOT_INSTALLED, mobileAppIntention.getQuery());
                        break;
                    }
                    default: {
                        // With one or more matches, only a match whose package equals the
                        // foreground package is closed, and the first such match in list order
                        // wins. With no foreground app the filter rejects everything, so the reply
                        // is CLOSE_NOT_OPENED.
                        java.util.Optional<Application.AppItem> currentForeApp = localMatchedAppItems.stream()
                                .filter(appItem -> foregroundPkgOpt.isPresent()
                                        && appItem.getPkgName().equalsIgnoreCase(foregroundPkgOpt.get()))
                                .findFirst();

                        //本地匹配到多个或者1个 ,关闭当前前台应用
                        if (currentForeApp.isPresent()) {
                            instructions = VehicleInstructionBuilder.operateAppItem(currentForeApp.get(),
                                    Application.ApplicationOp.CLOSE, mobileAppIntention, VehicleSpeakConstants.CLOSE_INSTALLED_OPENED);
                        } else {
                            instructions = VehicleInstructionBuilder.buildSimpleTTSInstruction(
                                    VehicleSpeakConstants.CLOSE_NOT_OPENED, mobileAppIntention.getQuery());
                        }
                        break;
                    }
                }

                break;
            }
            // Any action type not listed above gets the generic unsupported reply.
            default: {
                instructions = VehicleInstructionBuilder.buildSimpleTTSInstruction(
                        VehicleSpeakConstants.INTENTION_NOT_SUPPORT, mobileAppIntention.getQuery());
                break;
            }
        }
        return instructions;
    }

    /**
     * 目前只支持根据应用名字显示查找
     */
    public List<Application.AppItem> search(String keyword, List<Application.AppItem> appItems) {
        // A null or empty list returns a new empty list. Otherwise it keeps, in their original
        // order, the items whose app name is present and equals the keyword ignoring case. A null
        // keyword matches nothing, because equalsIgnoreCase(null) is false.
        boolean isEmpty = appItems == null || appItems.isEmpty();
        if (isEmpty) {
            return new ArrayList<>();
        }
        return appItems.stream().filter(appItem -> {
            Optional<String> appNameOpt = appItem.getAppName();
            return appNameOpt.isPresent() && appNameOpt.get().equalsIgnoreCase(keyword);
        }).collect(Collectors.toList());
    }
}
