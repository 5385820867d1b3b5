// Stand-in for the maker's spec SDK com.xiaomi.ai.api.intent.ActionFormatRegistry: the registered intents by name
// ("SendAction<object@PhoneCall>" to "Communication.PhoneCall.SendAction<object@PhoneCall>"). The table holds the
// intents the app's code names or builds; the categories are this stand-in's own.
package com.xiaomi.ai.api.intent;

import com.xiaomi.common.Optional;

import java.util.LinkedHashMap;
import java.util.Map;

public class ActionFormatRegistry {
    private static final String[] FORMATS = {
            "Control.AppControl.OpenAction<object@App>",
            "Control.AppControl.CloseAction<object@App>",
            "Control.AppControl.InstallAction<object@App>",
            "Control.AppControl.DownloadAction<object@App>",
            "Control.AppControl.UninstallAction<object@App>",
            "Control.AppControl.UpgradeAction<object@App>",
            "Control.UIControl.ActivateAction<object@LookAndTalk>",
            "Control.DeviceControl.InformAction<object@ControlModule>",
            "Control.DeviceControl.UnlockAction<object@ControlModule>",
            "Control.DeviceControl.UnlockAction<object@Device>",
            "Communication.PhoneCall.AnswerAction<object@PhoneCall>",
            "Communication.PhoneCall.HangUpAction<object@PhoneCall>",
            "Communication.PhoneCall.RefreshAction<object@PhoneCall>",
            "Communication.PhoneCall.RunAction<object@PhoneCall>",
            "Communication.PhoneCall.RunAction<object@ShortMessage>",
            "Communication.PhoneCall.SearchAction<object@PhoneCall[contacts]>",
            "Communication.PhoneCall.SearchAction<object@PhoneCall[record]>",
            "Communication.PhoneCall.SearchAction<object@PhoneContacts>",
            "Communication.PhoneCall.SearchAction<object@PhoneContacts[all]>",
            "Communication.PhoneCall.SearchAction<object@PhoneRecord>",
            "Communication.PhoneCall.SendAction<object@PhoneCall>",
            "Communication.PhoneCall.SendAction<object@PhoneCall[back]>",
            "Communication.PhoneCall.SendAction<object@PhoneCall[message]>",
            "Communication.PhoneCall.SendAction<object@PhoneCall[redial]>",
            "Communication.PhoneCall.SendAction<object@PhoneCall,to@PhoneContacts>",
            "Communication.PhoneCall.SendAction<object@PhoneCall,to@PhoneContacts[appellation]>",
            "Communication.PhoneCall.SendAction<object@PhoneCall,to@PhoneContacts[celebrity]>",
            "Communication.PhoneCall.SendAction<object@PhoneCall,to@PhoneContacts[number]>",
            "Communication.PhoneCall.SendAction<object@PhoneCall,to@PhoneContacts[organization]>",
            "Communication.PhoneCall.SendAction<object@PhoneCall,to@PhoneContacts[playback]>",
            "Communication.PhoneCall.SendAction<object@PhoneCall,to@PhoneContacts[redial]>",
            "Communication.PhoneCall.SendAction<object@PhoneCall,to@PhoneContacts[selected]>",
            "Communication.PhoneCall.SendAction<object@PhoneCall,to@PhoneDevice>",
            "Communication.PhoneCall.SendAction<object@PhoneCall[video],to@PhoneContacts>",
            "Communication.PhoneCall.SendAction<object@PhoneCall[voice],to@PhoneContacts>",
            "Communication.PhoneCall.SendAction<object@ShortMessage,to@PhoneContacts>",
            "Communication.PhoneCall.SendAction<object@ShortMessage,to@PhoneContacts[selected]>",
            "Communication.PhoneCall.ActivateAction<object@SaveIntent,source@PhoneCall[contacts]>",
            "Information.Calendar.ActivateAction<object@Calendar[solarLunarConversion]>",
            "Information.Calendar.ConfirmAction<object@Calendar[abroadWeekDay]>",
            "Information.Calendar.ConfirmAction<object@Calendar[festivalDate]>",
            "Information.Calendar.ConfirmAction<object@Calendar[leapYear]>",
            "Information.Calendar.ConfirmAction<object@Calendar[localDate]>",
            "Information.Calendar.ConfirmAction<object@Calendar[localTime]>",
            "Information.Calendar.ConfirmAction<object@Calendar[localWeekDay]>",
            "Information.Calendar.ConfirmAction<object@Calendar[worldDate]>",
            "Information.Calendar.ConfirmAction<object@Calendar[worldTime]>",
            "Information.Calendar.SearchAction<object@Calendar[abroadWeekDay]>",
            "Information.Calendar.SearchAction<object@Calendar[age]>",
            "Information.Calendar.SearchAction<object@Calendar[birthday]>",
            "Information.Calendar.SearchAction<object@Calendar[festivalDate]>",
            "Information.Calendar.SearchAction<object@Calendar[interval]>",
            "Information.Calendar.SearchAction<object@Calendar[intervalToFutureDate]>",
            "Information.Calendar.SearchAction<object@Calendar[intervalToFutureFestival]>",
            "Information.Calendar.SearchAction<object@Calendar[intervalToFutureTime]>",
            "Information.Calendar.SearchAction<object@Calendar[intervalToPastDate]>",
            "Information.Calendar.SearchAction<object@Calendar[intervalToPastFestival]>",
            "Information.Calendar.SearchAction<object@Calendar[intervalToPastTime]>",
            "Information.Calendar.SearchAction<object@Calendar[localDate]>",
            "Information.Calendar.SearchAction<object@Calendar[localTime]>",
            "Information.Calendar.SearchAction<object@Calendar[localWeekDay]>",
            "Information.Calendar.SearchAction<object@Calendar[worldDate]>",
            "Information.Calendar.SearchAction<object@Calendar[worldTime]>",
            "General.PlaySource.CheckAction<object@PlaySource>",
            "General.Feedback.ActivateAction<object@Feedback[defect]>",
            "General.Feedback.ActivateAction<object@Feedback[swear]>",
            "General.Feedback.ActivateAction<object@CorrectIntent>",
            "General.Feedback.ActivateAction<object@NonSense[nonHuman]>",
            "General.Default.ActivateAction<object@FuzzySearch>",
            "General.Default.ActivateAction<object@TodoFeature[game]>",
            "General.Default.ActivateAction<object@TodoFeature[phoneCall]>",
            "General.Default.SearchAction<object@MusicSound[combination]>",
    };

    private static final String[] UNKNOWN_INTENTS = {
            "alarm", "ancientPoem", "appControl", "arith", "attraction", "camera", "composition", "constellation",
            "dictionary", "findphone", "joke", "leisurefood", "lottery", "map", "medical", "michat", "news", "person",
            "phoneCall", "picture", "recipe", "restriction", "shopping", "songlist", "sport", "stock",
            "systemControl", "time", "translation", "transportTicket", "voice", "weather",
    };

    /** Registered intents by their name without categories. */
    public static final Map<String, action.ActionName> intentFormatCache = new LinkedHashMap<>();

    static {
        for (String format : FORMATS) {
            register(format);
        }
        for (String type : UNKNOWN_INTENTS) {
            register("General.Default.ActivateAction<object@UnknownIntent[" + type + "]>");
        }
    }

    private static void register(String format) {
        action.ActionName actionName = action.ActionName.newInstance(format);
        intentFormatCache.put(actionName.intentName(), actionName);
    }

    public static Optional<action.ActionName> findActionName(String intentName) {
        return Optional.ofNullable(intentFormatCache.get(intentName));
    }
}
