/*
 * Loads the iMobile configuration once, at class initialization, from a classpath JSON resource.
 * It then finds entries by page and package in that shared static config. The config is never null
 * afterwards, because a failed load falls back to an empty item list.
 */
package com.xiaomi.ai.domain.defaultapp.provider.utils.imobile;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IMobileConfigUtil {


    private static final Logger LOGGER = LoggerFactory.getLogger(IMobileConfigUtil.class);
    public static final String CFG_FILE_PATH = "iMobile/IMobileCfg.json";
    private static IMobileCfg iMobileCfg = null;

    public static IMobileCfg getIMobileCfg() {
        return iMobileCfg;
    }


    static {
        // A missing resource yields a null stream, so parsing is skipped and the fallback below
        // applies.
        try (InputStream is = IMobileConfigUtil.class.getClassLoader().
                getResourceAsStream(CFG_FILE_PATH)) {
            if (is != null) {
                iMobileCfg = new Gson().fromJson(new InputStreamReader(is), IMobileCfg.class);
            }
        } catch (IOException e) {
            LOGGER.error("IOException occurred while loading {}", CFG_FILE_PATH, e);
        } catch (NullPointerException e) {
            LOGGER.error("NullPointerException occurred while loading {}", CFG_FILE_PATH, e);
        } catch (Exception e) {
            LOGGER.error("Exception occurred while loading {}", CFG_FILE_PATH, e);
        } finally {
            // Runs after every outcome. This includes a JSON body of "null", for which Gson
            // returns null.
            if (iMobileCfg == null) {
                iMobileCfg = new IMobileCfg();
                iMobileCfg.iMobileCfgItems = new ArrayList<>();
            }
        }
    }

    public static Optional<IMobileCfgItem> findIMobileCfgItem(IMobileAppPageInfo iMobileAppPageInfo) {
        if(iMobileAppPageInfo == null) {
            return Optional.empty();
        }
        // Returns the first entry in file order whose pageName and pkgName both match, ignoring
        // case.
        return iMobileCfg.iMobileCfgItems.stream().filter(iMobileCfgItem ->
                iMobileCfgItem.pageName.equalsIgnoreCase(iMobileAppPageInfo.getPageName()) &&
                        iMobileCfgItem.pkgName.equalsIgnoreCase(iMobileAppPageInfo.getPkgName())
        ).findFirst();
    }

    private IMobileConfigUtil() {
    }
}
