/*
 * Holds engine settings in one string-keyed map with typed getters and setters, seeded with
 * defaults by the constructor, plus nested classes that only name the keys. Each getter casts the
 * stored object to the requested type and returns the fallback when the key is absent or holds
 * another boxed type, so a value must be read with the same type it was stored with. A static
 * Feature instance carries process-wide switches shared by every SpeechConfig.
 */
package com.xiaomi.ai.offline.core;

import com.xiaomi.ai.api.Common;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechConfig {

    private final Map<String, Object> mMap = new HashMap<>();
    /**
     * The only Feature instance, since its constructor is private; it is shared by all
     * SpeechConfig objects rather than stored in the map.
     */
    public static final Feature FEATURE = new Feature();

    /**
     * Literals without a suffix are boxed as Integer and those ending in L as Long, which fixes
     * the getter each key needs. Example: LOG_FILE_SIZE is 20 * 1024 * 1024 = 20971520 as an
     * Integer, while SAVE_LOG_DAYS is 4 * 24 * 3600 * 1000L = 345600000 as a Long.
     */
    public SpeechConfig() {
        mMap.put(Dialog.TIMEOUT, 8000);
        mMap.put(Track.ENABLE, true);

        mMap.put(Asr.TIMEOUT, 1000);
        mMap.put(Asr.FIRST_PCM, 4000);
        mMap.put(Asr.PCM_INTERVAL, 3000);
        mMap.put(Asr.WEAK_NET_ASR_PARTIAL_TIMEOUT, 2000);
        mMap.put(Asr.MAX_SILENCE_IN_SINGLE_MODE, 4000);
        mMap.put(Asr.MAX_SILENCE_IN_DUPLEX_MODE, 6000);
        mMap.put(Asr.MIN_INTERVAL_OF_SAME_PARTIAL, 1000);

        mMap.put(Nlp.EDGE_TIMEOUT, 5000);
        mMap.put(Nlp.ONLINE_TIMEOUT, 5000);
        mMap.put(Nlp.NLP_WAIT_ASR_PARTIAL, 200);

        mMap.put(Tts.ONLINE_TIMEOUT, 500);
        mMap.put(Tts.OFFLINE_MAX_WAITING_TIME, 60 * 1000);

        mMap.put(LocalLog.SAVE_TO_DISK, true);
        mMap.put(LocalLog.LOG_FILE_SIZE, 20 * 1024 * 1024);
        mMap.put(LocalLog.SAVE_LOG_DAYS, 4 * 24 * 3600 * 1000L);
        mMap.put(LocalLog.SAVE_LEVEL, 4);

        mMap.put(DynamicLoader.RELEASE_DELAY, 160 * 1000L);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public double getDouble(String key) {
        return getDouble(key, 0.0);
    }

    float getFloat (String key){
        return getFloat(key, 0f);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    /**
     * A missing key and a non-String value both yield null, since casting null succeeds.
     */
    public String getString(String key) {
        Object obj = mMap.get(key);
        String result;
        try {
           result = (String) obj;
        } catch (ClassCastException e) {
            return null;
        }
        return result;
    }

    /**
     * The cast is unchecked, so it fails only when the value is not a List at all; element types
     * are not checked. The fallback is the shared immutable empty list.
     */
    public List<String> getStringList(String key){
        Object obj = mMap.get(key);
        if (obj == null){
            return Collections.emptyList();
        }

        try {
            return (List<String>) obj;
        }catch (ClassCastException ex){
            return Collections.emptyList();
        }
    }

    public boolean getBoolean(String key, boolean orElse) {
        Object obj = mMap.get(key);
        if (obj == null) {
            return orElse;
        }

        boolean result;
        try {
            result = (boolean) obj;
        } catch (ClassCastException e) {
            return orElse;
        }
        return result;
    }

    public double getDouble(String key, double orElse) {
        Object obj = mMap.get(key);
        if (obj == null) {
            return orElse;
        }

        double result;
        try {
            // Only a boxed Double passes; a value stored with putFloat or putInt fails the cast
            // and gives orElse.
            result = (double) obj;
        } catch (ClassCastException e) {
            return orElse;
        }
        return result;
    }

    public float getFloat(String key, float orElse) {
        Object obj = mMap.get(key);
        if (obj == null) {
            return orElse;
        }

        float result;
        try {
            result = (float) obj;
        } catch (ClassCastException e) {
            return orElse;
        }
        return result;
    }

    public int getInt(String key, int orElse) {
        Object obj = mMap.get(key);
        if (obj == null) {
            return orElse;
        }

        int result;
        try {
            // The cast unboxes only an Integer. Example: getInt(LocalLog.SAVE_LOG_DAYS, 0) finds a
            // Long and returns 0, not a narrowed value.
            result = (int) obj;
        } catch (ClassCastException e) {
            return orElse;
        }
        return result;
    }

    public long getLong(String key, long orElse) {
        Object obj = mMap.get(key);
        if (obj == null) {
            return orElse;
        }

        long result;
        try {
            // Likewise only a Long passes: getLong(LocalLog.LOG_FILE_SIZE, 0) returns 0 because
            // that default is stored as an Integer.
            result = (long) obj;
        } catch (ClassCastException e) {
            return orElse;
        }
        return result;
    }

    /**
     * Falls back on orElse for a missing key, a non-String value, or a key explicitly stored as
     * null.
     */
    public String getString(String key, String orElse) {
        String result = getString(key);
        return result != null ? result : orElse;
    }

    /**
     * True even when the stored value is null or of a type the getters would reject.
     */
    public boolean containsKey(String key){
        return mMap.containsKey(key);
    }

    public void putBoolean(String key, boolean value) {
        mMap.put(key, value);
    }

    public void putDouble(String key, double value) {
        mMap.put(key, value);
    }

    /**
     * A LocaleRegion is stored as the enum object itself, so getString on that key returns null.
     */
    public void putEnum(String key, Common.LocaleRegion value) {
        mMap.put(key, value);
    }

    public void putFloat(String key, float value) {
        mMap.put(key, value);
    }

    public void putInt(String key, int value) {
        mMap.put(key, value);
    }

    public void putLong(String key, long value) {
        mMap.put(key, value);
    }

    public void putString(String key, String value) {
        mMap.put(key, value);
    }

    public void putStringList(String key, List<String> values){
        mMap.put(key, values);
    }

    /**
     * Key holders like this one have private constructors and only declare string constants used
     * as map keys.
     */
    public static final class Dialog {
        private Dialog() {
        }

        public static final String TIMEOUT = "dialog.timeout";
    }

    public static final class Track {
        private Track() {
        }

        public static final String ENABLE = "track.enable";
    }

    public static final class Asr {
        private Asr() {
        }

        public static final String TIMEOUT = "asr.timeout";
        public static final String FIRST_PCM = "asr.first.pcm";
        public static final String PCM_INTERVAL = "asr.pcm.interval";
        public static final String WEAK_NET_ASR_PARTIAL_TIMEOUT = "weak.net.asr.partial.timeout";
        public static final String MAX_SILENCE_IN_SINGLE_MODE = "asr.max_silence_in_single_mode";
        public static final String MAX_SILENCE_IN_DUPLEX_MODE = "asr.max_silence_in_duplex_mode";
        public static final String MIN_INTERVAL_OF_SAME_PARTIAL = "asr.min_interval_of_same_partial";
    }

    public static final class Nlp {
        private Nlp() {
        }

        public static final String EDGE_TIMEOUT = "nlp.edge.timeout";
        public static final String ONLINE_TIMEOUT = "nlp.online.timeout";
        public static final String NLP_WAIT_ASR_PARTIAL = "nlp.wait.asr.partial";
    }


    public static final class Tts {
        private Tts() {
        }

        public static final String ONLINE_TIMEOUT = "tts.online.timeout";
        public static final String OFFLINE_MAX_WAITING_TIME = "tts.offline.max_waiting_time";
    }

    public static final class LocalLog{

        public static final String SAVE_TO_DISK = "local.log.save_to_disk";
        public static final String LOG_FILE_SIZE = "local.log.file_size";
        public static final String SAVE_LOG_DAYS = "local.log.save_days";
        public static final String SAVE_LEVEL = "local.log.save.level";


        private LocalLog(){}
    }

    /**
     * Plain mutable flags read and written directly, kept apart from the map; rejection, EOS and
     * dynamic loading start enabled and car device starts disabled.
     */
    public static final class Feature{
        public boolean enableRejection(){
            return enableRejection;
        }

        public boolean enableEos(){return enableEos;}

        public void setEnableRejection(boolean enable){
            enableRejection = enable;
        }

        public void setEnableEos(boolean enable){enableEos = enable;}

        public int getNlpCacheVersion(){
            return nlpCacheVersion;
        }

        public boolean isCarDevice() {
            return carDevice;
        }

        public void setCarDevice(boolean carDevice) {
            this.carDevice = carDevice;
        }

        public boolean isEnableDynamicLoader() {
            return enableDynamicLoader;
        }

        public void setEnableDynamicLoader(boolean enableDynamicLoader) {
            this.enableDynamicLoader = enableDynamicLoader;
        }

        private boolean enableRejection = true;
        private boolean enableEos = true;
        private boolean carDevice = false;
        private boolean enableDynamicLoader = true;
        /**
         * Fixed at construction with no setter, so getNlpCacheVersion always returns this value.
         */
        private final int nlpCacheVersion = 2023062600;

        private Feature(){

        }
    }

    public static final class DynamicLoader{
        /**
         * Its default is a Long (160 * 1000L = 160000), so read it with getLong.
         */
        public static final String RELEASE_DELAY = "engine.dynamic.release.time";

        private DynamicLoader(){};
    }
}
