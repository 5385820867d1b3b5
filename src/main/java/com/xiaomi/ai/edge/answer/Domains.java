/*
 * Registry of domain names. It maps each name to an implementation class name, a grammar zip path
 * and an offline strategy. sDomains is the default set of enabled domains, and excludeDomain can
 * shrink it. getDomainInstance loads the mapped class by reflection and calls its static
 * getInstance; a domain of the older type is wrapped in DomainV4Adapter. main walks the list as a
 * self-check.
 */
package com.xiaomi.ai.edge.answer;

import com.xiaomi.ai.edge.common.model.EdgeDomainAbstract;
import com.xiaomi.ai.edge.common.model.EdgeDomainAbstractV4;
import com.xiaomi.ai.edge.strategy.OfflineDomainStrategy;
import com.xiaomi.ai.edge.strategy.OfflineDomainStrategyDefault;
import com.xiaomi.ai.edge.strategy.OfflineDomainStrategyForHotQuery;
import com.xiaomi.ai.edge.strategy.OfflineDomainStrategyForMobileApp;
import com.xiaomi.ai.edge.strategy.OfflineDomainStrategyForPhonecall;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class Domains {

    public static final String DEFAULT_APP = "smartApp";
    public static final String PHONE_CALL = "phonecall";
    public static final String SOUNDBOX_CONTROL = "soundboxControl";
    public static final String LOOK_AND_TALK = "lookAndTalk";
    public static final String MUSIC = "music";
    public static final String TIME = "time";
    public static final String ALARM = "alarm";

    public static final String MAP_APP = "mapApp";
    public static final String MIOT = "smartMiot";
    public static final String ARITH = "arith";
    public static final String TRANSLATION = "translation";
    public static final String SMART_AUTO = "smartAuto";

    public static final String Rejection = "Rejection";
    public static final String DefaultAnswer = "default";
    public static final String PreRule = "PreRule";
    public static final String Rewrite = "Rewrite";
    public static final String PreTrain = "PreTrain";
    public static final String DomainArbitrate = "Arbitrate";
    public static final String GeneralParse = "GeneralParse";
    public static final String HOT_QUERY = "LOCAL_HOT_QUERY";

    /**
     * The list is shared by the whole process. domains() returns the list itself, not a copy, so
     * excludeDomain and any change a caller makes affect every later reader.
     */
    private static final List<String> sDomains;

    static {
        // Eight names are enabled by default. getClassName and getStrategy also handle the names
        // smartMiot, smartAuto and LOCAL_HOT_QUERY, which are not in this list.
        sDomains = new ArrayList<>();
        // default app
        sDomains.add(Domains.DEFAULT_APP);

        // phonecall
        sDomains.add(Domains.PHONE_CALL);

        // soundbox control
        sDomains.add(Domains.SOUNDBOX_CONTROL);

        // look and talk
        sDomains.add(Domains.LOOK_AND_TALK);

        // music
        sDomains.add(Domains.MUSIC);

        // time
        sDomains.add(Domains.TIME);

        // alarm
        sDomains.add(Domains.ALARM);

        // map app
        sDomains.add(Domains.MAP_APP);
    }

    /**
     * A string switch throws NullPointerException on a null domain; any name without a case
     * returns null.
     */
    public static String getClassName(String domain) {
        switch (domain) {
            case DEFAULT_APP:
                return "com.xiaomi.ai.domain.defaultapp.DefaultAppFacadeV3";
            case PHONE_CALL:
                return "com.xiaomi.ai.domain.phoneCall.PhoneCallAppFacadeV4";
            case SOUNDBOX_CONTROL:
                return "com.xiaomi.ai.domain.soundboxcontrol.SoundboxControlFacadeV3";
            case LOOK_AND_TALK:
                return "com.xiaomi.ai.uicontroller.LookAndTalkFacadeV3";
            case MUSIC:
                return "com.xiaomi.ai.domain.music.MusicFacadeV3";
            case TIME:
                return "com.xiaomi.ai.domain.time.TimeFacadeV3";
            case ALARM:
                return "com.xiaomi.ai.domain.alarm.AlarmFacadeV4";
            case MAP_APP:
                return "com.xiaomi.ai.domain.mapapp.MapAppFacadeV3";
            case MIOT:
                return "com.xiaomi.ai.domain.smartmiot.SmartMiotFacadeV3";
            case SMART_AUTO:
                return "com.xiaomi.ai.domain.smartauto.SmartAutoFacadeV3";
            case HOT_QUERY:
                return "com.xiaomi.ai.edge.hot.HotQueryFacade";
            default:
                return null;
        }
    }

    // return all domains we support
    public static List<String> domains() {
        return sDomains;
    }

    /**
     * Removes the first matching entry; a name that is not present leaves the list unchanged.
     */
    public static void excludeDomain(String domain) {
        sDomains.remove(domain);
    }

    /**
     * Only the eight default domains have grammar paths; every other name returns null.
     */
    public static String getJsgfZipPath(String domain) {

        switch (domain) {
            case DEFAULT_APP:
                return "defaultApp/JSGF/JSGF.zip";
            case PHONE_CALL:
                return "phone-call/JSGF.zip";
            case SOUNDBOX_CONTROL:
                return "soundboxControl/JSGF.zip";
            case LOOK_AND_TALK:
                return "lookAndTalk/JSGF.zip";
            case MUSIC:
                return "music_parser/JSGF.zip";
            case TIME:
                return "time/JSGF_TIME.zip";
            case ALARM:
                return "alarm/JSGF_ALARM.zip";
            case MAP_APP:
                return "mapapp_parser/JSGF.zip";
            default:
                return null;
        }
    }

    /**
     * For each enabled domain: create it, initialise it, and check that its reported domain equals
     * the registry key. Any mismatch throws a RuntimeException.
     */
    public static void main(String[] args) {
        List<String> domains = domains();
        for (String domain : domains) {
            System.out.println(domain);
            EdgeDomainAbstractV4 instance = getDomainInstance(domain);
            instance.initEdge();
            System.out.println(instance.getClass().getName());
            if (!domain.equals(instance.getDomain())) {
                throw new RuntimeException("test fail");
            }
        }
    }

    /**
     * The mapped class needs a public static no-argument getInstance, because invoke is called
     * with a null target. V4 instances are returned as they are and older ones are wrapped. Any
     * other type throws an uncaught RuntimeException, while reflection failures print a trace and
     * return null.
     */
    public static EdgeDomainAbstractV4 getDomainInstance(String domain) {
        try {
            Class<?> aClass = Class.forName(getClassName(domain));
            Method getInstanceMethod = aClass.getMethod("getInstance");
            Object o = getInstanceMethod.invoke(null);
            if (o instanceof EdgeDomainAbstractV4) {
                return (EdgeDomainAbstractV4) o;
            }
            if (o instanceof EdgeDomainAbstract) {
                return new DomainV4Adapter((EdgeDomainAbstract) o);
            } else {
                throw new RuntimeException("unsupport type");
            }
        } catch (ClassNotFoundException | InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A new strategy object is created on each call. Phonecall, smartApp and hot query each get
     * their own type; the other listed domains share the default type. Unknown names return null.
     */
    public static OfflineDomainStrategy getStrategy(String domain) {
        switch (domain) {
            case PHONE_CALL:
                return new OfflineDomainStrategyForPhonecall();
            case DEFAULT_APP:
                return new OfflineDomainStrategyForMobileApp();
            case TIME:
            case ALARM:
            case MUSIC:
            case MIOT:
            case SOUNDBOX_CONTROL:
            case SMART_AUTO:
            case LOOK_AND_TALK:
            case MAP_APP:
                return new OfflineDomainStrategyDefault();
            case HOT_QUERY:
                return new OfflineDomainStrategyForHotQuery();
            default:
                return null;
        }
    }
}
