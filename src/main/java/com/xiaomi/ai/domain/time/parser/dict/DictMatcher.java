/*
 * Loads four place-name dictionaries (city, country, province, foreign province) when constructed
 * and runs all of them over a text on request. getDictSlots must only be used between construction
 * and release: release nulls every dictionary, so any later call fails with a
 * NullPointerException.
 */
package com.xiaomi.ai.domain.time.parser.dict;

import com.xiaomi.ai.edge.common.resource.Cache;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DictMatcher {

    private static final String cityPath = "/time/data/city.tmp";  // 城市
    private static final String countryPath = "/time/data/country.tmp";  // 国家
    private static final String provincePath = "/time/data/province.tmp";  // 省份
    private static final String provinceForeignPath = "/time/data/province-foreign.tmp"; //国外省份
    private static final Logger LOGGER = LoggerFactory.getLogger(DictMatcher.class);
    private Cache cache;
    private Dict cityDict;
    private Dict countryDict;
    private Dict provinceDict;
    private Dict provinceForeignDict;

    public DictMatcher() {
        try {
            cache = Cache.getJavaCache();
            Long m = System.currentTimeMillis();
            // The three dictionaries read from the cache are replaced a few lines below by ones
            // built from the bundled resources, so the resource files decide what is matched.
            countryDict = cache.read("time/countryDictCache", Dict.class, true);
            provinceDict = cache.read("time/provinceDictCache", Dict.class, true);
            provinceForeignDict = cache.read("time/provinceForeignDictCache", Dict.class, true);

            // A missing resource gives a null stream. That failure lands in the generic catch,
            // which fails the construction.
            cityDict = new Dict("city", getClass().getResourceAsStream(cityPath));

            countryDict = new Dict("country", getClass().getResourceAsStream(countryPath));

            provinceDict = new Dict("province", getClass().getResourceAsStream(provincePath));

            provinceForeignDict = new Dict("province-foreign", getClass().getResourceAsStream(provinceForeignPath));

            // The timer starts before the cache reads, so the logged time covers them and all four
            // builds.
            LOGGER.info("build {} dict from local success, cost time {}ms", "city", System.currentTimeMillis() - m);
        } catch (IOException e) {
            LOGGER.error("dict file not exist", e);
            throw new IllegalStateException("dict file not exist", e);
        } catch (Exception e) {
            LOGGER.error("dict file format error", e);
            throw new IllegalStateException("dict file format error", e);
        }
    }

    /**
     * 在地域词词典中找出文本中包含的地域词，可能包含在多个词典
     */
    public Map<String, List<Dict.Slot>> getDictSlots(String text) {
        // Each dictionary scans the whole text on its own, so a name present in both the city and
        // province files appears under both keys.
        Map<String, List<Dict.Slot>> dictSlots = new HashMap<>();
        dictSlots.put("city", cityDict.extract(text));
        dictSlots.put("country", countryDict.extract(text));
        dictSlots.put("province", provinceDict.extract(text));
        dictSlots.put("province-foreign", provinceForeignDict.extract(text));
        return dictSlots;
    }

    public void release() {
        cityDict.releaseTree();
        countryDict.releaseTree();
        provinceDict.releaseTree();
        provinceForeignDict.releaseTree();

        cityDict = null;
        countryDict = null;
        provinceDict = null;
        provinceForeignDict = null;
    }
}
