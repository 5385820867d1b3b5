/*
 * Root object that Gson fills from the iMobile JSON.
 */
package com.xiaomi.ai.domain.defaultapp.provider.utils.imobile;

import java.util.List;

public class IMobileCfg {

    public List<IMobileCfgItem> iMobileCfgItems;

}
