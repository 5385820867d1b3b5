/*
 * Keeps three fixed sets of intent strings, built once in the static initializer, and answers
 * membership queries on them with exact, case-sensitive matching. Every string in the multi-turn
 * and no-check sets also appears in the main set, and no string appears in both smaller sets.
 */
package com.xiaomi.ai.domain.phoneCall.common;

import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Set;

public class PhonecallIntent {
    /**
     * Each set is filled only in the static block and never changed afterwards, so every reader
     * sees the same contents.
     */
    private static Set<String> intentions;
    private static Set<String> multiTurnIntents;
    private static Set<String> phoneNoCheckIntents;

    static {
        // Strings use the form Action<role@Type[modifier],...>, and bracket modifiers make
        // distinct entries: SendAction<object@PhoneCall,to@PhoneContacts[number]> and the same
        // string without [number] are separate members.
        String[] intents = new String[]{"AnswerAction<object@PhoneCall>", "RunAction<object@PhoneCall>",
                "SendAction<object@PhoneCall,to@PhoneContacts>", "SearchAction<object@PhoneContacts>",
                "SendAction<object@PhoneCall,to@PhoneDevice>", "HangUpAction<object@PhoneCall>",
                "SendAction<object@PhoneCall,to@PhoneContacts[celebrity]>",
                "SendAction<object@PhoneCall[video],to@PhoneContacts>",
                "SendAction<object@PhoneCall,to@PhoneContacts[selected]>",
                "SendAction<object@PhoneCall,to@PhoneContacts[organization]>",
                "SendAction<object@PhoneCall,to@PhoneContacts[appellation]>",
                "SendAction<object@PhoneCall[voice],to@PhoneContacts>",
                "SendAction<object@PhoneCall,to@PhoneContacts[number]>",
                "ActivateAction<object@TodoFeature[phoneCall]>",
                "SendAction<object@ShortMessage,to@PhoneContacts>",
                "RunAction<object@ShortMessage>",
                "SendAction<object@ShortMessage,to@PhoneContacts[selected]>",
                "RefreshAction<object@PhoneCall>",
                "SendAction<object@PhoneCall,to@PhoneContacts[playback]>",
                "SearchAction<object@PhoneContacts[all]>",
                "SearchAction<object@PhoneRecord>",
                "SendAction<object@PhoneCall,to@PhoneContacts[redial]>",
                "SendAction<object@PhoneCall>",
                "ActivateAction<object@SaveIntent,source@PhoneCall[contacts]>",
                "SendAction<object@PhoneCall[redial]>",
                "SendAction<object@PhoneCall[back]>",
                "SearchAction<object@PhoneCall[contacts]>",
                "SearchAction<object@PhoneCall[record]>",
                "SendAction<object@PhoneCall[message]>",
                "ActivateAction<object@SaveIntent,source@PhoneCall[contacts]>"
        };
        // Collecting into a hash set means a repeated string counts once; the expected size only
        // presizes the set.
        intentions = Sets.newHashSetWithExpectedSize(intents.length);
        Collections.addAll(intentions, intents);

        // A lookup of SendAction<object@PhoneCall[redial]> returns false here, though the
        // to@PhoneContacts[redial] form returns true.
        String[] multiTurnInts = new String[]{
                "RunAction<object@PhoneCall>",
                "SendAction<object@PhoneCall,to@PhoneContacts>",
                "SendAction<object@PhoneCall,to@PhoneContacts[number]>",
                "SearchAction<object@PhoneContacts>",
                "SendAction<object@PhoneCall,to@PhoneContacts[playback]>",
                "SendAction<object@PhoneCall,to@PhoneContacts[redial]>",
                "SendAction<object@PhoneCall>",
                "SearchAction<object@PhoneCall[contacts]>"
        };
        multiTurnIntents = Sets.newHashSetWithExpectedSize(multiTurnInts.length);
        Collections.addAll(multiTurnIntents, multiTurnInts);

        // Holds answer, hang-up, redial, back and record-search intents, none of which appears in
        // multiTurnIntents.
        String[] noCheckInts = new String[]{
                "AnswerAction<object@PhoneCall>",
                "HangUpAction<object@PhoneCall>",
                "SendAction<object@PhoneCall[redial]>",
                "SendAction<object@PhoneCall[back]>",
                "SearchAction<object@PhoneCall[record]>"
        };
        phoneNoCheckIntents = Sets.newHashSetWithExpectedSize(noCheckInts.length);
        Collections.addAll(phoneNoCheckIntents, noCheckInts);
    }

    /**
     * A null intent returns false, since a HashSet accepts null lookups.
     */
    public static boolean isContains(String intent) {
        return intentions.contains(intent);
    }

    public static boolean isMultiTurnIntents(String intent) {
        return multiTurnIntents.contains(intent);
    }

    public static boolean isNoCheckIntents(String intent) {
        return phoneNoCheckIntents.contains(intent);
    }
}
