/*
 * Lazily builds one shared instance that reads a device config resource into a map from each
 * action to its list of app ids. It also offers static checks for multi-turn actions and for phone
 * and car device ids, and each check rebuilds its fixed set on every call. The instance is created
 * on the first getInstance call, using double-checked locking on a volatile field. The config is
 * loaded once, in the constructor, so the map's contents never change after construction.
 */
package com.xiaomi.ai.domain.phoneCall.parser.utils;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigParseOptions;
import com.typesafe.config.impl.Parseable;
import com.xiaomi.ai.edge.common.resource.EdgeUpdatedResourceLoader;
import com.xiaomi.ai.nlp.lm.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SupportActions {

    private static final Logger LOGGER = LoggerFactory.getLogger(SupportActions.class);

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads. It stays null until a construction succeeds.
     */
    private static volatile SupportActions config = null;

    private static final String DEVICE_FILE = "appid_action.conf";

    private static final String DEVICE_CONFIG = "com.xiaomi.ai.domain.phoneCall.devices";

    private static final String ACTION = "action";

    private static final String APP_ID = "app_id";

    /**
     * Keyed by action, with the app id list from the config as the value. It is filled only by
     * loadAppIdAction during construction, so it is empty when the resource has no usable entries.
     */
    private Map<String, List<String>> appIdAction;

    private SupportActions() {
        appIdAction = new HashMap<>();
        loadAppIdAction();
    }

    public static SupportActions getInstance() {
        // A runtime failure while loading is logged here and null is returned, leaving config null
        // so the next call tries again. A malformed config raises an unchecked exception that
        // loadAppIdAction does not catch.
        try {
            if (null == config) {
                synchronized (SupportActions.class) {
                    if (null == config) {
                        config = new SupportActions();
                    }
                }
            }
            return config;
        } catch (Exception e) {
            LOGGER.error("error:{}", e.getMessage());
            return null;
        }
    }

    private void loadAppIdAction() {
        try (InputStream inputStream = EdgeUpdatedResourceLoader.getResourceStream(DEVICE_FILE);
            BufferedReader bs = new BufferedReader(new InputStreamReader(inputStream))) {

            Config appIdConfig =
                Parseable.newReader(bs, ConfigParseOptions.defaults()).parse().toConfig();
            // Each element under the devices path is kept only if it has a non-blank action and an
            // app_id list. When an action appears twice, the later list wins because put
            // overwrites the earlier one.
            for (Config deviceConfig : appIdConfig.getConfigList(DEVICE_CONFIG)) {
                String action = "";
                List<String> appId = null;

                if (deviceConfig.hasPath(ACTION)) {
                    action = deviceConfig.getString(ACTION);
                }
                if (deviceConfig.hasPath(APP_ID)) {
                    appId = deviceConfig.getStringList(APP_ID);
                }

                if (!StringUtils.isBlank(action) && null != appId) {
                    appIdAction.put(action, appId);
                }
            }
        } catch (IOException e) {
            LOGGER.error("InputStream ERROR: {}", e.getMessage());
        }
    }

    /**
     * Returns the internal map itself, not a copy, so a caller's changes are seen by every user of
     * the shared instance.
     */
    public Map<String, List<String>> getAppIdAction() {
        return appIdAction;
    }

    /**
     * Matches case-insensitively by upper-casing the input, so "confirm" matches CONFIRM. A null
     * action throws NullPointerException.
     */
    public static boolean isMultiTurnAction(String action) {
        Set<String> multiTurnAction = new HashSet<>();
        multiTurnAction.add("CANCEL");
        multiTurnAction.add("CLOSE");
        multiTurnAction.add("CONFIRM");
        multiTurnAction.add("DENY");
        multiTurnAction.add("INFORM");
        multiTurnAction.add("NEGATE");
        multiTurnAction.add("OUTOFDOMAIN");
        multiTurnAction.add("OUT_OF_DOMAIN");
        multiTurnAction.add("QUIT");
        multiTurnAction.add("SELECT");
        multiTurnAction.add("SELECTREVERSE");
        multiTurnAction.add("SELECT_REVERSE");
        return multiTurnAction.contains(action.toUpperCase());
    }

    /**
     * Exact, case-sensitive match against the fixed ids and names. A null id gives false, since a
     * HashSet lookup accepts null.
     */
    public static boolean isDevicePhone(String deviceId) {
        Set<String> supportPhoneDeviceId = new HashSet<>();
        supportPhoneDeviceId.add("329624005466128384");
        supportPhoneDeviceId.add("326813440150602752");
        supportPhoneDeviceId.add("Device/Phone");
        supportPhoneDeviceId.add("App/Assistant");
        return supportPhoneDeviceId.contains(deviceId);
    }

    /**
     * Exact, case-sensitive match against the two fixed ids. A null id gives false.
     */
    public static boolean isDeviceCar(String deviceId) {
        Set<String> supportCarDeviceId = new HashSet<>();
        supportCarDeviceId.add("828989499043217408");
        supportCarDeviceId.add("862406794461318144");
        return supportCarDeviceId.contains(deviceId);
    }
}
