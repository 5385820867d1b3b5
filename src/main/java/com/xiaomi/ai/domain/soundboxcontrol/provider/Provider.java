/*
 * Turns a recognized voice intention into an EdgeResponse, a list of client instructions.
 * provider() reads the first intention and answers three unsupported requests with a fixed spoken
 * refusal. It sends intentions whose subcategory is "VehicleControl" to a VehicleProvider, and
 * builds all others through AiInsService from a JSON request built by VehicleProvider.transReq.
 * The private builders chain instructions by giving each follow-up an InstructionDependence on an
 * earlier instruction's id with the value "true". init() loads the skill config and starts the
 * vehicle provider, and release() frees both, so provider() belongs between those two calls.
 */
package com.xiaomi.ai.domain.soundboxcontrol.provider;

import com.google.gson.JsonObject;
import com.xiaomi.ai.api.Application;
import com.xiaomi.ai.api.Bluetooth;
import com.xiaomi.ai.api.BrightnessController;
import com.xiaomi.ai.api.Dialog;
import com.xiaomi.ai.api.General;
import com.xiaomi.ai.api.Launcher;
import com.xiaomi.ai.api.Network;
import com.xiaomi.ai.api.PlaybackController;
import com.xiaomi.ai.api.Selector;
import com.xiaomi.ai.api.Speaker;
import com.xiaomi.ai.api.SpeechRecognizer;
import com.xiaomi.ai.api.SpeechSynthesizer;
import com.xiaomi.ai.api.Sys;
import com.xiaomi.ai.api.Template;
import com.xiaomi.ai.api.UIController;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.api.common.InstructionDependence;
import com.xiaomi.ai.api.intent.Intention;
import com.xiaomi.ai.domain.vehiclecontrol.VehicleProvider;
import com.xiaomi.ai.edge.common.model.EdgeIntention;
import com.xiaomi.ai.edge.common.model.EdgeRequestProps;
import com.xiaomi.ai.edge.common.model.EdgeResponse;
import com.xiaomi.ai.script.service.AiInsService;
import com.xiaomi.common.Optional;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance owns its own VehicleProvider. The public entry points are init, provider,
 * exceptionResponse and release; every other method is a private response builder.
 */
public class Provider {

    /**
     * Key used for AiInsService.loadNew, buildForOffline and release. All three must use the same
     * value so that provider() builds from the config that init() loaded.
     */
    public final static String SKILL_NAME = "systemControlSkill";
    private final static Logger LOGGER = LoggerFactory.getLogger(Provider.class);

    /**
     * Created with the Provider and never replaced. init() and release() forward to it, and
     * provider() delegates vehicle intentions to it.
     */
    VehicleProvider vehicleProvider = new VehicleProvider();

    //询问回复话术
    private EdgeResponse askBack(String q, String speak) {
        // Builds three instructions: speech, a toast that echoes the user query q, and a listen
        // request. Speech and toast carry no dependence, so they are independent of each other.
        Instruction speakInst = APIUtils.buildInstruction(new SpeechSynthesizer.Speak(speak));
        Template.Toast toast = new Template.Toast(speak);
        toast.setQuery(q);
        Instruction toastInst = APIUtils.buildInstruction(toast);
        SpeechRecognizer.ExpectSpeech expectSpeech = new SpeechRecognizer.ExpectSpeech();
        // 3000 ms, so the client listens for about three seconds for the user's follow-up answer.
        expectSpeech.setTimeoutInMs(3000);

        Instruction expectSpeechInst = APIUtils.buildInstruction(expectSpeech);
        // The listen instruction is tied to the speech id with "true", so re-listening is linked
        // to the prompt being spoken rather than issued on its own.
        expectSpeechInst.setDependence(
                new InstructionDependence(speakInst.getId(), Optional.of("true")));
        return EdgeResponseBuilder.build(speakInst, toastInst, expectSpeechInst);
    }

    //back
    private EdgeResponse buildBackResponse() {
        // A single UI navigation instruction with no speech or toast. The same pattern is used by
        // the exit, page, home, save and zoom builders below.
        UIController.Navigate navigate = new UIController.Navigate(UIController.NavigateOp.BACK);
        Instruction inst = APIUtils.buildInstruction(navigate);
        return EdgeResponseBuilder.build(inst);
    }

    //检查状态
    private EdgeResponse buildCheckResponse(String q, Intention intention,
                                            EdgeRequestProps props) {
        String attrName;
        try {
            // The slot path "object.attribute" selects the sub-action. Any failure to read it
            // yields an empty EdgeResponse instead of an exception.
            attrName = SlotUtil.getString(intention, "object.attribute");
        } catch (Exception e) {
            e.printStackTrace();
            return new EdgeResponse();
        }
        // attrName must be non-null at this point, because a switch on a null String throws
        // NullPointerException. Unknown attributes fall through to the empty response at the end.
        switch (attrName) {
            case "volume":
                try {
                    // The current state comes from the request contexts under
                    // "System"/"DeviceState", not from a new device query. Each Optional level is
                    // checked before get().
                    Sys.DeviceState deviceState = (Sys.DeviceState) ContextUtils.getItem(props.getContexts(), "System", "DeviceState");
                    if (deviceState != null && deviceState.getVolume().isPresent()
                            && deviceState.getVolume().get().getMedia().isPresent()) {
                        // The spoken and toast text is the fixed prefix followed by the media
                        // volume number; for example, a media volume of 40 gives the prefix plus
                        // "40".
                        return tts(q, "现在音量是百分之" +
                                deviceState.getVolume().get().getMedia().get());
                    }
                    return tts(q, "未查询到当前音量");
                } catch (NullPointerException e) {
                    return tts(q, "未查询到当前音量");
                }
            case "battery":
                // No speech is built here. The response only asks the client for remaining
                // battery, so any answer to the user is left to the client.
                return EdgeResponseBuilder.build(APIUtils.buildInstruction(
                        new General.QueryClientStatus(General.QueryItem.REMAINING_BATTERY)
                ));
            case "brightness":
                try {
                    Sys.DeviceState deviceState = (Sys.DeviceState) ContextUtils.getItem(props.getContexts(), "System", "DeviceState");
                    if (deviceState != null && deviceState.getScreen().isPresent()
                            && deviceState.getScreen().get().getBrightness().isPresent()) {
                        // Same pattern as volume: the screen brightness value is appended to the
                        // fixed prefix.
                        return tts(q, "现在屏幕亮度是百分之" + deviceState.getScreen().get()
                                .getBrightness().get());
                    }
                    return tts(q, "未查询到当前屏幕亮度");
                } catch (NullPointerException e) {
                    return tts(q, "未查询到当前屏幕亮度");
                }

            default:
                break;
        }
        return new EdgeResponse();
    }


    //关闭简单动作完成
    private EdgeResponse buildCloseResponse(String q, Intention intention) {
        String attrName;
        try {
            // Unlike buildCheckResponse, the exception is swallowed without a stack trace, and the
            // result is still an empty response.
            attrName = SlotUtil.getString(intention, "object.attribute");
        } catch (Exception e) {
            return new EdgeResponse();
        }

        switch (attrName) {
            case "wifi":
                return mainInstructionWithTTS(
                        APIUtils.buildInstruction(new Network.TurnOff(Network.NetworkType.WIFI)), q,
                        "无线网络已关闭");
            case "bluetooth":
                return mainInstructionWithTTS(
                        APIUtils.buildInstruction(new Bluetooth.TurnOff()), q,
                        "蓝牙已关闭");
            case "background_program":
                // Clearing background programs is done by launching an intent through the
                // app-check, unlock-check and launch chain, not by a direct device command.
                return checkUnlockLaunchTTSSetDisplay(q, "好的", "com.miui.home",
                        "intent:#Intent;action=com.android.systemui.taskmanager.Clear;B.show_toast=true;end");
            case "flashlight":
                // A null localIntent means the switch panel gets no launcher; "OFF" is the status
                // the panel shows.
                return mainInstructionWithTTSAndPanel(
                        APIUtils.buildInstruction(new Sys.SetProperty("FLASHLIGHT", "OFF")), q,
                        "手电筒已关闭", "手电筒", null, "OFF");
            case "full_duplex":
                return mainInstructionWithTTS(
                        APIUtils.buildInstruction(new Dialog.TurnOffContinuousDialog()), q,
                        "好的，已退出连续对话模式，期待你下次使用哦");

            default:
                break;
        }

        return new EdgeResponse();
    }


    //降低亮度
    private EdgeResponse buildDownBrightResponse(String q, Intention intention) {
        // Default step is 25 when no number was spoken. SlotUtil.slotValue returns -1 for "no
        // value", so any other value is negated; for example, a slot of 30 gives -30. If the read
        // throws, the default -25 stays.
        int degree = -25;
        try {
            int v = SlotUtil.slotValue(intention);
            if (v != -1) degree = -1 * v;
        } catch (Exception e) {
        }
        // AdjustBrightness takes a signed delta, so a negative degree lowers brightness.
        Instruction inst = APIUtils.buildInstruction(new BrightnessController.AdjustBrightness(degree));
        // After the adjustment, a speech, a toast and a progress card follow. The card's launcher
        // opens the brightness settings page through the given intent string.
        return mainInstructionWithTTSAndProgress(
                inst, q, "好的", "屏幕亮度",
                "http://files.example/ai-open-file-service/icons/ic_audio_media_n.png?GalaxyAccessKeyId=ACCESS_KEY_ID&Expires=9223372036854775807&Signature=SIGNATURE",
                "intent:#Intent;action=android.intent.action.MAIN;launchFlags=0x10008000;component=com.android.settings/.SubSettings;B.%3Aandroid%3Ano_headers=true;S.%3Aandroid%3Ashow_fragment=com.android.settings.display.BrightnessFragment;end"
        );
    }

    //降低
    private EdgeResponse buildDownResponse(String q, Intention intention) {
        String attrName;
        try {
            attrName = SlotUtil.getString(intention, "object.attribute");
        } catch (Exception e) {
            e.printStackTrace();
            return new EdgeResponse();
        }
        // Only "volume" and "brightness" are handled; each handler reads the same intention again
        // for its number.
        switch (attrName) {
            case "volume":
                return buildDownVolumeResponse(q, intention);
            case "brightness":
                return buildDownBrightResponse(q, intention);
            default:
                break;
        }
        return new EdgeResponse();
    }

    //降低音量
    private EdgeResponse buildDownVolumeResponse(String q, Intention intention) {
        Speaker.AdjustVolume adjustVolume = new Speaker.AdjustVolume();
        // The volume channel (media, ring, alarm or microphone) comes from the adjustment target
        // slot and defaults to MEDIA.
        adjustVolume.setType(getVolumeType(intention));

        // Default step is 10 percent down. A spoken value v other than -1 becomes -v; for example,
        // 20 gives a delta of -20 with PERCENT as the unit.
        int degree = -10;
        try {
            int v = SlotUtil.slotValue(intention);
            if (v != -1) degree = -1 * v;
        } catch (Exception e) {
        }

        adjustVolume.setVolumeDelta(degree);
        adjustVolume.setUnit(Speaker.UnitDef.PERCENT);
        Instruction inst = APIUtils.buildInstruction(adjustVolume);
        return mainInstructionWithTTSAndProgress(
                inst, q, "好的", "音量",
                "http://files.example/ai-open-file-service/icons/ic_audio_media_n.png?GalaxyAccessKeyId=ACCESS_KEY_ID&Expires=9223372036854775807&Signature=SIGNATURE",
                "intent:#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;launchFlags=0x10008000;package=com.android.settings;component=com.android.settings/.SubSettings;S.%3Aandroid%3Ashow_fragment=com.android.settings.MiuiSoundSettings;end"
        );
    }

    //退出XiaoAi
    private EdgeResponse buildExitXiaoAiResponse() {
        UIController.Navigate navigate = new UIController.Navigate(UIController.NavigateOp.EXIT_XIAOAI);
        Instruction inst = APIUtils.buildInstruction(navigate);
        return EdgeResponseBuilder.build(inst);
    }

    //退出
    private EdgeResponse buildExitResponse() {
        UIController.Navigate navigate = new UIController.Navigate(UIController.NavigateOp.EXIT);
        Instruction inst = APIUtils.buildInstruction(navigate);
        return EdgeResponseBuilder.build(inst);
    }

    //下一页response
    private EdgeResponse buildNextPageResponse() {
        UIController.Navigate navigate = new UIController.Navigate(UIController.NavigateOp.NEXT_PAGE);
        Instruction inst = APIUtils.buildInstruction(navigate);
        return EdgeResponseBuilder.build(inst);
    }

    //下一个response
    private EdgeResponse buildNextResponse(String q) {
        // The playback command goes first, and the speech and toast each depend on it.
        PlaybackController.Next next = new PlaybackController.Next();
        Instruction inst = APIUtils.buildInstruction(next);
        return mainInstructionWithTTS(inst, q, "好的");
    }

    //打开操作
    private EdgeResponse buildOpenResponse(String q, Intention intention) {
        String attr;
        try {
            // On a read failure this returns an empty response with no stack trace, as in
            // buildCloseResponse.
            attr = SlotUtil.getString(intention, "object.attribute");
        } catch (Exception e) {
            return new EdgeResponse();
        }
        switch (attr) {
            case "wifi":
                return mainInstructionWithTTS(
                        APIUtils.buildInstruction(new Network.TurnOn(Network.NetworkType.WIFI)), q,
                        "无线网络已打开");
            case "bluetooth":
                return mainInstructionWithTTS(APIUtils.buildInstruction(new Bluetooth.TurnOn()), q,
                        "蓝牙已打开");
            case "hotspot":
                // The hotspot panel gets a launcher to the tethering settings page, so the card
                // can open the full settings; flashlight and power saving pass null and get no
                // launcher.
                return mainInstructionWithTTSAndPanel(
                        APIUtils.buildInstruction(new Network.TurnOn(Network.NetworkType.HOTSPOT)), q,
                        "个人热点已打开", "个人热点",
                        "intent:#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;launchFlags=0x10008000;package=com.android.settings;component=com.android.settings/.SubSettings;S.%3Aandroid%3Ashow_fragment=com.android.settings.MiuiTetherSettings;end",
                        "ON");
            case "flashlight":
                return mainInstructionWithTTSAndPanel(
                        APIUtils.buildInstruction(new Sys.SetProperty("FLASHLIGHT", "ON")), q,
                        "手电筒已打开", "手电筒", null, "ON");
            case "power_saving":
                return mainInstructionWithTTSAndPanel(
                        APIUtils.buildInstruction(new Sys.SetProperty("POWER_SAVING", "ON")), q,
                        "省电模式已打开", "省电模式", null, "ON");
            case "battery":
                // Same behaviour as "battery" in buildCheckResponse: a client status query with no
                // speech.
                return EdgeResponseBuilder.build(APIUtils.buildInstruction(
                        new General.QueryClientStatus(General.QueryItem.REMAINING_BATTERY)));
            case "power_timer":
                // "boot_shutdown_ontime" is passed as the launch identifier for a full-search
                // launch; the spoken text tells the user to finish the step by hand.
                return unlockFullLaunchTTSSetDisplay(
                        q, "小爱只能帮你到这儿了，请手动操作一下吧",
                        "boot_shutdown_ontime");
            case "full_duplex":
                return mainInstructionWithTTS(
                        APIUtils.buildInstruction(new Dialog.TurnOnContinuousDialog()), q,
                        "连续对话打开啦，之后就不用每次都叫我的名字啦！结束对话请说“退下”，关闭连续对话模式请说“关闭连续对话”");

            default:
                break;
        }
        return new EdgeResponse();
    }

    //暂停
    private EdgeResponse buildPauseResponse(String q) {
        PlaybackController.Pause pause = new PlaybackController.Pause();
        Instruction inst = APIUtils.buildInstruction(pause);
        return mainInstructionWithTTS(inst, q, "好的");
    }

    //播放
    private EdgeResponse buildPlayResponse(String q, Intention intention) {
        boolean cont = false;
        try {
            // Reads the first boolean of "object.continue". A missing slot, an empty list or a
            // null element all throw and are caught, so cont stays false.
            List<Boolean> vals = intention.slotValue("object.continue");
            cont = vals.get(0);
        } catch (Exception e) {
        }

        Instruction inst;
        // true resumes the current playback (ContinuePlaying); false issues a plain Play.
        if (cont) {
            PlaybackController.ContinuePlaying playing = new PlaybackController.ContinuePlaying();
            inst = APIUtils.buildInstruction(playing);
        } else {
            PlaybackController.Play play = new PlaybackController.Play();
            inst = APIUtils.buildInstruction(play);
        }
        return mainInstructionWithTTS(inst, q, "好的");
    }

    //上一页
    private EdgeResponse buildPrevPageResponse() {
        UIController.Navigate navigate = new UIController.Navigate(UIController.NavigateOp.PREV_PAGE);
        Instruction inst = APIUtils.buildInstruction(navigate);
        return EdgeResponseBuilder.build(inst);
    }

    //上一个
    private EdgeResponse buildPrevResponse(String q) {
        PlaybackController.Prev prev = new PlaybackController.Prev();
        Instruction inst = APIUtils.buildInstruction(prev);
        return mainInstructionWithTTS(inst, q, "好的");
    }

    //repeat
    private EdgeResponse buildRepeatResponse() {
        PlaybackController.StartOver startOver = new PlaybackController.StartOver();
        Instruction inst = APIUtils.buildInstruction(startOver);
        return EdgeResponseBuilder.build(inst);
    }

    //回到首页
    private EdgeResponse buildReturnHomeResponse() {
        UIController.Navigate navigate = new UIController.Navigate(UIController.NavigateOp.HOME);
        Instruction inst = APIUtils.buildInstruction(navigate);
        return EdgeResponseBuilder.build(inst);
    }

    //针对某一项的保存
    private EdgeResponse buildSaveResponse() {
        UIController.CommonEdit commonEdit = new UIController.CommonEdit(UIController.CommonEditCmd.SAVE);
        Instruction inst = APIUtils.buildInstruction(commonEdit);
        return EdgeResponseBuilder.build(inst);
    }

    //通过顺序选择
    private EdgeResponse buildSelectResponse(String q, Intention intention) {
        int index;
        try {
            // The first ordinal is used unchanged as the select index, with no range check here. A
            // missing or empty slot gives an empty response.
            List<Integer> ordinals = intention.slotValue("object.ordinal");
            index = ordinals.get(0);
        } catch (Exception e) {
            return new EdgeResponse();
        }

        Selector.Select select = new Selector.Select();
        select.setIndex(index);
        Instruction inst = APIUtils.buildInstruction(select);
        return mainInstructionWithTTS(inst, q, "好的");
    }

    //设置亮度到某一个值
    private EdgeResponse buildSetBrightResponse(String q, Intention intention) {
        int degree;
        try {
            // A thrown exception gives an empty response, but the sentinel -1 is a valid result
            // handled below.
            degree = SlotUtil.slotValue(intention);
        } catch (Exception e) {
            return new EdgeResponse();
        }
        if (degree == -1) {
            degree = -1;
        }


        Instruction inst;
        // With no number spoken, brightness is raised by 10 instead of set. Otherwise it is set
        // absolutely; for example, 60 gives SetBrightness(60).
        if (degree == -1) {
            inst = APIUtils.buildInstruction(
                    new BrightnessController.AdjustBrightness(10));
        } else {
            inst = APIUtils.buildInstruction(new BrightnessController.SetBrightness(degree));
        }
        return mainInstructionWithTTSAndProgress(inst, q, "好的", "屏幕亮度",
                "http://files.example/ai-open-file-service/icons/ic_audio_media_n.png?GalaxyAccessKeyId=ACCESS_KEY_ID&Expires=9223372036854775807&Signature=SIGNATURE",
                "intent:#Intent;action=android.intent.action.MAIN;launchFlags=0x10008000;component=com.android.settings/.SubSettings;B.%3Aandroid%3Ano_headers=true;S.%3Aandroid%3Ashow_fragment=com.android.settings.display.BrightnessFragment;end");
    }

    //设置播放模式
    private EdgeResponse buildSetPlayModeResponse(String q, Intention intention) {
        String intentType;
        try {
            // The play mode comes from "object.adjustment.name", not from "object.attribute",
            // which buildSetResponse already used for routing.
            intentType = SlotUtil.getString(intention, "object.adjustment.name");
        } catch (Exception e) {
            e.printStackTrace();
            return new EdgeResponse();
        }

        // One SetProperty object serves all three branches; only one branch runs, so it is filled
        // exactly once. Each branch writes the key "LOOP_MODE" with LIST, SINGLE or RANDOM.
        PlaybackController.SetProperty setProperty = new PlaybackController.SetProperty();
        switch (intentType) {
            case "order_play":
                setProperty.setName("LOOP_MODE");
                setProperty.setValue("LIST");
                return mainInstructionWithTTS(APIUtils.buildInstruction(setProperty), q, "好的");
            case "single_loop":
                setProperty.setName("LOOP_MODE");
                setProperty.setValue("SINGLE");
                return mainInstructionWithTTS(APIUtils.buildInstruction(setProperty), q, "好的");
            case "random_play":
                setProperty.setName("LOOP_MODE");
                setProperty.setValue("RANDOM");
                return mainInstructionWithTTS(APIUtils.buildInstruction(setProperty), q, "好的");
            default:
                break;
        }

        return new EdgeResponse();
    }

    //设置
    private EdgeResponse buildSetResponse(String q, Intention intention) {
        String typeVal;
        try {
            // Reads the raw slot list and casts its first element to String. An empty list, a
            // missing slot or a non-String value is caught and gives an empty response.
            typeVal = (String) intention.slotValue("object.attribute").get(0);
        } catch (Exception e) {
            e.printStackTrace();
            return new EdgeResponse();
        }
        switch (typeVal) {
            case "volume":
                return buildSetVolumeResponse(q, intention);
            case "brightness":
                return buildSetBrightResponse(q, intention);
            default:
                break;
        }
        // Any attribute other than volume or brightness is treated as a play-mode request, which
        // itself returns an empty response when the adjustment name matches none of its three
        // modes.
        return buildSetPlayModeResponse(q, intention);
    }


    //设置音量到某个值
    private EdgeResponse buildSetVolumeResponse(String q, Intention intention) {
        int degree;
        Speaker.SetVolume setVolume = new Speaker.SetVolume();

        try {
            // If the slot cannot be read, the response is empty. If it reads -1, meaning no
            // number, the user is prompted instead.
            degree = SlotUtil.slotValue(intention);
        } catch (Exception e) {
            return new EdgeResponse();
        }
        if (degree == -1) degree = -1;

        if (degree == -1) {
            // Asks back with an example phrase and listens for about three seconds (see askBack),
            // so the user can repeat the request with a value.
            return askBack(q, "你可以对我说，音量设为百分之二十");
        }

        setVolume.setType(getVolumeType(intention));
        // This is an absolute level in percent; for example, a spoken 20 sets the chosen channel
        // to 20 percent.
        setVolume.setVolume(degree);
        setVolume.setUnit(Speaker.UnitDef.PERCENT);
        Instruction inst = APIUtils.buildInstruction(setVolume);
        return mainInstructionWithTTSAndProgress(inst, q, "好的", "音量",
                "http://files.example/ai-open-file-service/icons/ic_audio_media_n.png?GalaxyAccessKeyId=ACCESS_KEY_ID&Expires=9223372036854775807&Signature=SIGNATURE",
                "intent:#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;launchFlags=0x10008000;package=com.android.settings;component=com.android.settings/.SubSettings;S.%3Aandroid%3Ashow_fragment=com.android.settings.MiuiSoundSettings;end");
    }

    //提高亮度
    private EdgeResponse buildUpBrightResponse(String q, Intention intention) {
        // Mirror of buildDownBrightResponse with a positive delta: default +25, or the spoken
        // value as is, for example 40 gives +40.
        int degree = 25;
        try {
            int v = SlotUtil.slotValue(intention);
            if (v != -1) degree = v;
        } catch (Exception e) {
        }
        Instruction inst = APIUtils.buildInstruction(new BrightnessController.AdjustBrightness(degree));
        return mainInstructionWithTTSAndProgress(
                inst, q, "好的", "屏幕亮度",

                "http://files.example/ai-open-file-service/icons/ic_audio_media_n.png?GalaxyAccessKeyId=ACCESS_KEY_ID&Expires=9223372036854775807&Signature=SIGNATURE",
                "intent:#Intent;action=android.intent.action.MAIN;launchFlags=0x10008000;component=com.android.settings/.SubSettings;B.%3Aandroid%3Ano_headers=true;S.%3Aandroid%3Ashow_fragment=com.android.settings.display.BrightnessFragment;end"
        );
    }

    //提高
    private EdgeResponse buildUpResponse(String q, Intention intention) {
        String attrName;

        try {
            attrName = SlotUtil.getString(intention, "object.attribute");
        } catch (Exception e) {
            return new EdgeResponse();
        }

        // Same routing as buildDownResponse, but with increasing handlers.
        switch (attrName) {
            case "volume":
                return buildUpVolumeResponse(q, intention);
            case "brightness":
                return buildUpBrightResponse(q, intention);
            default:
                break;
        }

        return new EdgeResponse();
    }


    //提高音量
    private EdgeResponse buildUpVolumeResponse(String q, Intention intention) {
        Speaker.AdjustVolume adjustVolume = new Speaker.AdjustVolume();
        adjustVolume.setType(getVolumeType(intention));
        // Default step is +10 percent; a spoken value other than -1 replaces it unchanged.
        int degree = 10;
        try {
            int v = SlotUtil.slotValue(intention);
            if (v != -1) degree = v;
        } catch (Exception e) {
        }
        adjustVolume.setVolumeDelta(degree);
        adjustVolume.setUnit(Speaker.UnitDef.PERCENT);
        Instruction inst = APIUtils.buildInstruction(adjustVolume);
        return mainInstructionWithTTSAndProgress(inst, q, "好的", "音量",
                "http://files.example/ai-open-file-service/icons/ic_audio_media_n.png?GalaxyAccessKeyId=ACCESS_KEY_ID&Expires=9223372036854775807&Signature=SIGNATURE",
                "intent:#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;launchFlags=0x10008000;package=com.android.settings;component=com.android.settings/.SubSettings;S.%3Aandroid%3Ashow_fragment=com.android.settings.MiuiSoundSettings;end");
    }


    //缩小
    private EdgeResponse buildZoomOutResponse() {
        // Uses the CommonEdit channel like buildSaveResponse, not Navigate.
        UIController.CommonEdit commonEdit = new UIController.CommonEdit(UIController.CommonEditCmd.ZOOM_OUT);
        Instruction inst = APIUtils.buildInstruction(commonEdit);
        return EdgeResponseBuilder.build(inst);
    }

    private EdgeResponse checkLaunchSetDisplay(String name, String unit) {

        // The app check lists the single package name with 0 as its second argument. The launch
        // instruction depends on that check's id with "true".
        Application.CheckAppItem item = new Application.CheckAppItem(name, 0);
        Instruction checkItem = APIUtils.buildInstruction(
                new Application.CheckApps(Collections.singletonList(item)));

        // Instructions target the app through an "ACTIVITY" intent of the given package, built
        // from the intent URI in unit. Name and identifier are left empty, so the intent is what
        // selects the target.
        Template.AndroidIntent intent = new Template.AndroidIntent("ACTIVITY", name, unit);
        intent.setMinVersion(0);

        Launcher.LaunchApp launchApp = new Launcher.LaunchApp();
        launchApp.setIntent(intent);
        launchApp.setName("");
        launchApp.setIdentifier("");
        Instruction launchAppInst = APIUtils.buildInstruction(launchApp);
        launchAppInst.setDependence(new InstructionDependence(
                checkItem.getId(), Optional.of("true")
        ));

        new Template.SetDisplayProperty().setDurationInMs(0);
        // A second instruction built from the same LaunchApp object depends on the first launch's
        // id.
        Instruction launchAppInst4 = APIUtils.buildInstruction(launchApp);
        launchAppInst4.setDependence(new InstructionDependence(
                launchAppInst.getId(), Optional.of("true")
        ));

        // No speech or toast is added; the response holds only the check and the two launches.
        return EdgeResponseBuilder.build(checkItem, launchAppInst, launchAppInst4);
    }

    /**
     * Same check-then-launch chain as checkLaunchSetDisplay, plus a Query card and a speech that
     * both depend on the first launch rather than on the check.
     */
    private EdgeResponse checkLaunchThenTTS(String q, String speak, String name, String unit) {
        Application.CheckAppItem item = new Application.CheckAppItem(name, 0);
        Instruction checkItem = APIUtils.buildInstruction(
                new Application.CheckApps(Collections.singletonList(item)));

        Template.AndroidIntent intent = new Template.AndroidIntent("ACTIVITY", name, unit);
        intent.setMinVersion(0);

        Launcher.LaunchApp launchApp = new Launcher.LaunchApp();
        launchApp.setIntent(intent);
        launchApp.setName("");
        launchApp.setIdentifier("");
        Instruction launchAppInst = APIUtils.buildInstruction(launchApp);
        launchAppInst.setDependence(new InstructionDependence(
                checkItem.getId(), Optional.of("true")
        ));

        new Template.SetDisplayProperty().setDurationInMs(0);
        Instruction launchAppInst4 = APIUtils.buildInstruction(launchApp);
        launchAppInst4.setDependence(new InstructionDependence(
                launchAppInst.getId(), Optional.of("true")
        ));

        // The card shows speak as its content and the user's query q as its text.
        Template.Query query = new Template.Query(speak);
        query.setText(q);

        Instruction toastInst = APIUtils.buildInstruction(query);
        toastInst.setDependence(new InstructionDependence(
                launchAppInst.getId(), Optional.of("true")
        ));

        Instruction speakInst = APIUtils.buildInstruction(new SpeechSynthesizer.Speak(speak));
        speakInst.setDependence(new InstructionDependence(
                launchAppInst.getId(), Optional.of("true")
        ));
        return EdgeResponseBuilder.build(checkItem, launchAppInst, launchAppInst4,
                toastInst, speakInst);
    }

    /**
     * Three-stage chain: app check, then the screen-unlocked check depending on it, then the
     * launch depending on the unlock check. Card, speech and second launch all depend on the
     * launch.
     */
    private EdgeResponse checkUnlockLaunchTTSSetDisplay(String q, String speak, String name, String unit) {
        Application.CheckAppItem item = new Application.CheckAppItem(name, 0);
        Instruction checkItem = APIUtils.buildInstruction(
                new Application.CheckApps(Collections.singletonList(item)));

        Sys.CheckScreenUnlocked checkScreenUnlocked = new Sys.CheckScreenUnlocked();
        Instruction checkUnlocked = APIUtils.buildInstruction(checkScreenUnlocked);
        checkUnlocked.setDependence(new InstructionDependence(
                checkItem.getId(), Optional.of("true")
        ));

        Template.AndroidIntent intent = new Template.AndroidIntent("ACTIVITY", name, unit);
        intent.setMinVersion(0);

        Launcher.LaunchApp launchApp = new Launcher.LaunchApp();
        launchApp.setIntent(intent);
        launchApp.setName("");
        launchApp.setIdentifier("");
        Instruction launchAppInst = APIUtils.buildInstruction(launchApp);
        launchAppInst.setDependence(new InstructionDependence(
                checkUnlocked.getId(), Optional.of("true")
        ));

        Template.Query query = new Template.Query(speak);
        query.setText(q);

        Instruction toastInst = APIUtils.buildInstruction(query);
        toastInst.setDependence(new InstructionDependence(
                launchAppInst.getId(), Optional.of("true")
        ));

        Instruction speakInst = APIUtils.buildInstruction(new SpeechSynthesizer.Speak(speak));
        speakInst.setDependence(new InstructionDependence(
                launchAppInst.getId(), Optional.of("true")
        ));

        new Template.SetDisplayProperty().setDurationInMs(0);
        Instruction launchAppInst4 = APIUtils.buildInstruction(launchApp);
        launchAppInst4.setDependence(new InstructionDependence(
                launchAppInst.getId(), Optional.of("true")
        ));
        // Instructions are listed in dependence order, with the second launch placed last after
        // the speech.
        return EdgeResponseBuilder.build(checkItem, checkUnlocked, launchAppInst,
                toastInst, speakInst, launchAppInst4);
    }

    //清理
    private EdgeResponse cleanResponse(String q, Intention intention) {
        String attrName;
        try {
            attrName = SlotUtil.getString(intention, "object.attribute");
        } catch (Exception e) {
            return new EdgeResponse();
        }
        // "garbage" and "storage" share one branch. "background_program" launches the same intent
        // used by buildCloseResponse.
        switch (attrName) {
            case "wechat":
                return checkUnlockLaunchTTSSetDisplay(q, "好，这就开始微信专清", "com.miui.cleanmaster",
                        "intent:#Intent;action=miui.intent.action.GARBAGE_DEEPCLEAN_WECHAT;S.enter_way=000010;end");
            case "background_program":
                return checkUnlockLaunchTTSSetDisplay(q, "好的", "com.miui.home",
                        "intent:#Intent;action=com.android.systemui.taskmanager.Clear;B.show_toast=true;end");
            case "garbage":
            case "storage":
                return checkUnlockLaunchTTSSetDisplay(q, "好的，马上清理", "com.miui.cleanmaster",
                        "intent:#Intent;action=miui.intent.action.GARBAGE_CLEANUP;S.enter_homepage_way=000035;end");
            default:
                break;
        }
        return new EdgeResponse();
    }

    //断开操作
    private EdgeResponse disconnectResponse(String q, Intention intention) {
        String attrName;
        try {
            attrName = SlotUtil.getString(intention, "object.attribute");
        } catch (Exception e) {
            e.printStackTrace();
            return new EdgeResponse();
        }
        // Only bluetooth can be disconnected. It uses the same TurnOff command and wording as the
        // bluetooth case of buildCloseResponse.
        switch (attrName) {
            case "bluetooth":
                return mainInstructionWithTTS(
                        APIUtils.buildInstruction(new Bluetooth.TurnOff()), q,
                        "蓝牙已关闭");

            default:
                break;

        }

        return new EdgeResponse();
    }

    //获取音量类型
    private Speaker.VolumeType getVolumeType(Intention intention) {
        // Reads "object.adjustment.target". A missing slot, an exception or an unmatched value all
        // fall back to MEDIA. Objects.equals is null-safe, so a null target also reaches the
        // fallback.
        try {
            String target = SlotUtil.getString(intention, "object.adjustment.target");
            if (Objects.equals(target, "Ring")) {
                return Speaker.VolumeType.RING;
            } else if (Objects.equals(target, "Alarm")) {
                return Speaker.VolumeType.ALARM;
            } else if (Objects.equals(target, "Microphone")) {
                // Both "Microphone" and "Assistant" give TV_KARAOKE_MICROPHONE.
                return Speaker.VolumeType.TV_KARAOKE_MICROPHONE;
            } else if (Objects.equals(target, "Assistant")) {
                return Speaker.VolumeType.TV_KARAOKE_MICROPHONE;
            }
        } catch (Exception e) {
        }
        return Speaker.VolumeType.MEDIA;
    }

    //屏幕锁定操作
    private EdgeResponse lockResponse(String q, Intention intention) {
        String attrName;
        try {
            attrName = SlotUtil.getString(intention, "object.attribute");
        } catch (Exception e) {
            e.printStackTrace();
            return new EdgeResponse();
        }

        switch (attrName) {
            case "screen":
                // Screen lock is a launch of the given package with an intent carrying a
                // lock-screen action, sent through the check-and-launch chain with no speech.
                return checkLaunchSetDisplay("com.miui.voiceassist",
                        "intent:#Intent;action=com.miui.voiceassist.LOCK_SCREEN;launchFlags=0x10000010;component=com.miui.voiceassist/com.xiaomi.voiceassistant.LocalReceiver;end");
            default:
                break;
        }

        return new EdgeResponse();
    }

    /*------------指令设定------------*/
    //回复指令主体
    private EdgeResponse mainInstructionWithTTS(
            Instruction<?> inst, String q,
            String speak) {

        //调用tts
        Instruction speakInst = APIUtils.buildInstruction(new SpeechSynthesizer.Speak(speak));
        // The spoken reply and the toast each depend on the main instruction with "true" and do
        // not depend on each other.
        speakInst.setDependence(new InstructionDependence(
                inst.getId(), Optional.of("true")
        ));

        //打印操作
        Template.Toast toast = new Template.Toast(speak);
        toast.setQuery(q);
        Instruction toastInst = APIUtils.buildInstruction(toast);
        toastInst.setDependence(new InstructionDependence(
                inst.getId(), Optional.of("true")
        ));
        // The main instruction goes first so that the dependents that name its id follow it in the
        // list.
        return EdgeResponseBuilder.build(inst, speakInst, toastInst);
    }

    //开关面板tts
    private EdgeResponse mainInstructionWithTTSAndPanel(Instruction<?> inst, String q,
                                                        String speak,
                                                        String desc,
                                                        String localIntent,
                                                        String status) {


        //调用tts
        Instruction speakInst = APIUtils.buildInstruction(new SpeechSynthesizer.Speak(speak));
        // Same speech and toast setup as mainInstructionWithTTS; the extra step is the switch
        // panel below.
        speakInst.setDependence(new InstructionDependence(
                inst.getId(), Optional.of("true")
        ));


        //打印操作
        Template.Toast toast = new Template.Toast(speak);
        toast.setQuery(q);
        Instruction toastInst = APIUtils.buildInstruction(toast);
        toastInst.setDependence(new InstructionDependence(
                inst.getId(), Optional.of("true")
        ));


        //切换面板
        Template.SwitchPanel switchPanel = new Template.SwitchPanel();
        // desc serves both as the panel title and, further down, as the LocalTarget name, so one
        // label identifies both.
        switchPanel.setTitle(new Template.Title(desc, ""));

        Template.ImageSource imageSource = new Template.ImageSource(
                "http://files.example/ai-open-file-service/icons/icon_setting.png?GalaxyAccessKeyId=ACCESS_KEY_ID&Expires=9223372036854775807&Signature=SIGNATURE");
        Template.Image imageTitle = new Template.Image("设置", Collections.singletonList(imageSource));
        switchPanel.setSkillIcon(imageTitle);

        // The launcher is added only for a non-null, non-empty localIntent, and it always targets
        // the settings package with an "activity" intent.
        if (localIntent != null && !"".equals(localIntent)) {
            //设置启动
            Template.Launcher launcher = new Template.Launcher();
            Template.AndroidIntent androidIntent =
                    new Template.AndroidIntent(
                            "activity", "com.android.settings", localIntent);
            launcher.setIntent(androidIntent);
            switchPanel.setLauncher(launcher);
        }

        // The status string is passed through as given; the callers in this class pass "ON" or
        // "OFF".
        switchPanel.setStatus(status);
        switchPanel.setTarget(new Template.LocalTarget(desc));
        Instruction inst2 = APIUtils.buildInstruction(switchPanel);

        // The panel, like the speech and toast, is shown only in connection with the main
        // instruction through the "true" dependence.
        inst2.setDependence(new InstructionDependence(
                inst.getId(), Optional.of("true")
        ));
        return EdgeResponseBuilder.build(inst, speakInst, toastInst, inst2);
    }

    //进度条tts
    private EdgeResponse mainInstructionWithTTSAndProgress(Instruction<?> inst, String q, String speak,
                                                           String desc,
                                                           String iconUrl,
                                                           String localIntent) {

        //调用tts
        Instruction speakInst = APIUtils.buildInstruction(new SpeechSynthesizer.Speak(speak));
        // Same speech and toast setup as the panel variant; the card here is an AdjustProgress,
        // used for volume and brightness changes.
        speakInst.setDependence(new InstructionDependence(
                inst.getId(), Optional.of("true")
        ));

        //打印操作
        Template.Toast toast = new Template.Toast(speak);
        toast.setQuery(q);
        Instruction toastInst = APIUtils.buildInstruction(toast);
        toastInst.setDependence(new InstructionDependence(
                inst.getId(), Optional.of("true")
        ));


        //进度条操作
        Template.AdjustProgress progress = new Template.AdjustProgress();
        progress.setTitle(new Template.Title(desc, ""));
        Template.ImageSource imageSource = new Template.ImageSource(
                "http://files.example/ai-open-file-service/icons/icon_setting.png?GalaxyAccessKeyId=ACCESS_KEY_ID&Expires=9223372036854775807&Signature=SIGNATURE");
        Template.Image imageTitle = new Template.Image("设置", Collections.singletonList(imageSource));
        progress.setSkillIcon(imageTitle);
        //设置启动缩略图
        Template.ImageSource imageSource1 = new Template.ImageSource(iconUrl);
        Template.Image iconTitle = new Template.Image("left", Collections.singletonList(imageSource1));
        progress.setSkillIcon(iconTitle);

        // Same rule as the switch panel: a launcher only for a non-empty localIntent, always for
        // the settings package.
        if (localIntent != null && !"".equals(localIntent)) {
            //设置启动
            Template.Launcher launcher = new Template.Launcher();
            Template.AndroidIntent androidIntent =
                    new Template.AndroidIntent(
                            "activity", "com.android.settings", localIntent);
            launcher.setIntent(androidIntent);
            progress.setLauncher(launcher);
        }

        progress.setTarget(new Template.LocalTarget(desc));
        Instruction inst2 = APIUtils.buildInstruction(progress);

        inst2.setDependence(new InstructionDependence(
                inst.getId(), Optional.of("true")
        ));
        return EdgeResponseBuilder.build(inst, speakInst, toastInst, inst2);
    }

    //重启操作
    private EdgeResponse rebootResponse(String q, Intention intention) {

        // Starts as "" so that a missing or unreadable "when.datetime" slot takes the confirmation
        // branch below.
        String intentType = "";
        try {
            intentType = SlotUtil.getString(intention, "when.datetime");
        } catch (Exception e) {
        }
        if ("".equals(intentType)) {
            // With no datetime, nothing is executed; the user is asked to say an explicit
            // confirmation phrase.
            return tts(q, "要对我说：“确认重启”才可以");
        }

        // Only the exact value "[EXT][DATE]NOW" triggers the reboot launch. Any other datetime
        // value gives an empty response.
        if ("[EXT][DATE]NOW".equals(intentType)) {
            return checkLaunchThenTTS(q, "正在重启", "com.miui.voiceassist",
                    "intent:#Intent;action=com.miui.voiceassist.REBOOT;launchFlags=0x10000000;component=com.miui.voiceassist/com.xiaomi.voiceassistant.LocalReceiver;end");
        }

        return new EdgeResponse();
    }


    //关机操作
    private EdgeResponse shutDownResponse(String q, Intention intention) {
        // Same confirmation logic as rebootResponse: an empty slot means prompt, the exact
        // "[EXT][DATE]NOW" means act, and anything else gives an empty response.
        String intentType = "";
        try {
            intentType = SlotUtil.getString(intention, "when.datetime");
        } catch (Exception e) {
        }
        if ("".equals(intentType)) {
            return tts(q, "为避免误操作，请对我说“确认关机”");
        }

        if ("[EXT][DATE]NOW".equals(intentType)) {
            return checkLaunchThenTTS(q, "好的", "com.miui.voiceassist",
                    "intent:#Intent;action=com.miui.voiceassist.SHUT_DOWN;component=com.miui.voiceassist/com.xiaomi.voiceassistant.LocalReceiver;end");
        }


        return new EdgeResponse();
    }

    private EdgeResponse tts(String q, String speak) {
        // Speech and toast without any dependence, for replies that need no device action. The
        // toast echoes q as its query.
        Instruction tts = APIUtils.buildInstruction(new SpeechSynthesizer.Speak(speak));
        Template.Toast toast = new Template.Toast(speak);
        toast.setQuery(q);
        return EdgeResponseBuilder.build(tts, APIUtils.buildInstruction(toast));
    }

    private EdgeResponse unlockFullLaunchTTSSetDisplay(String q, String speak, String unit) {
        // Unlike the check-app chains, there is no app check here; the chain starts from the
        // screen-unlocked check.
        Sys.CheckScreenUnlocked checkScreenUnlocked = new Sys.CheckScreenUnlocked();
        Instruction checkUnlocked = APIUtils.buildInstruction(checkScreenUnlocked);

        Launcher.LaunchApp launchApp = new Launcher.LaunchApp();
        launchApp.setName("");
        // The identifier carries the search key and the type ANDROID_FULL_SEARCH, and no intent is
        // set; see power_timer in buildOpenResponse for the one caller.
        launchApp.setIdentifier(unit);
        launchApp.setType(Launcher.LaunchTargetType.ANDROID_FULL_SEARCH);
        Instruction launchAppInst = APIUtils.buildInstruction(launchApp);
        launchAppInst.setDependence(new InstructionDependence(
                checkUnlocked.getId(), Optional.of("true")
        ));

        Template.Query query = new Template.Query(speak);
        query.setText(q);

        Instruction toastInst = APIUtils.buildInstruction(query);
        toastInst.setDependence(new InstructionDependence(
                launchAppInst.getId(), Optional.of("true")
        ));

        Instruction speakInst = APIUtils.buildInstruction(new SpeechSynthesizer.Speak(speak));
        speakInst.setDependence(new InstructionDependence(
                launchAppInst.getId(), Optional.of("true")
        ));

        new Template.SetDisplayProperty().setDurationInMs(0);
        Instruction launchAppInst4 = APIUtils.buildInstruction(launchApp);
        launchAppInst4.setDependence(new InstructionDependence(
                launchAppInst.getId(), Optional.of("true")
        ));
        return EdgeResponseBuilder.build(checkUnlocked, launchAppInst,
                toastInst, speakInst, launchAppInst4);

    }

    public EdgeResponse exceptionResponse(String q, EdgeRequestProps props) {
        // Each link is null-checked before get(), so a missing client info or network falls to the
        // generic message below.
        if (props.getClientInfo() != null && props.getClientInfo().getNetwork() != null && props.getClientInfo().getNetwork().isPresent()
                && props.getClientInfo().getNetwork().get() == Network.NetworkType.UNKNOWN)
            return tts(q, "网络未连接，请先连接下网络吧。", EdgeResponse.Priority.Low);
        // Both answers use Low priority through the three-argument tts overload.
        return tts(q, "网络不太好，请检查下网络设置或稍后再试吧。", EdgeResponse.Priority.Low);
    }

    public void init() {
        // The log text names the sound box control provider; the config loaded is the one
        // registered under SKILL_NAME.
        LOGGER.info("soundboxConrol provider start load config");
        AiInsService.loadNew(SKILL_NAME);
        LOGGER.info("load config finish");
        // The vehicle provider is started after the skill config, and release() reverses this
        // order.
        vehicleProvider.init();
    }

    /*------------处理函数------------*/
    //处理函数
    public EdgeResponse provider(EdgeIntention intention, EdgeRequestProps props) {
        System.out.println("soundboxControl provider");
        String sessionId = "";
        // sessionId stays "" when props or its request environment is null; it is passed to
        // buildForOffline only.
        if (null != props && null != props.getRequestEnv()) sessionId = props.getRequestEnv().getRequestId();
        // The JSON request is built by the vehicle provider's static transReq, even on the
        // non-vehicle path, and before the refusal checks below.
        JsonObject param = VehicleProvider.transReq(intention, props);

        // The intention list must be non-empty, because get(0) here is outside any try block. Only
        // this first intention decides the routing.
        Intention top_intention = intention.getIntentsWithRelation().intents().get(0);
        String q = top_intention.getInfo().getQuery();
        // Each refusal compares a constant against safeGetString, so a missing slot simply fails
        // the match and routing continues.
        if ("UnlockAction<object@ControlModule>".equals(top_intention.getName())
                && "screen".equals(SlotUtil.safeGetString(top_intention, "object.attribute"))) {

            return tts(q, "抱歉，小爱还不能帮你解锁手机，手动操作一下吧");
        }
        if ("UnlockAction<object@Device>".equals(top_intention.getName())
                && "Phone".equals(SlotUtil.safeGetString(top_intention, "object.device_type"))) {
            return tts(q, "抱歉，小爱还不能帮你解锁手机，手动操作一下吧");
        }
        if ("InformAction<object@ControlModule>".equals(top_intention.getName())
                && "ad_services".equals(SlotUtil.safeGetString(top_intention, "object.attribute"))) {
            return tts(q, "很抱歉，正好超出我的能力范围了");
        }
        // The subcategory alone picks the branch. Any exception from the vehicle provider becomes
        // an empty response.
        if ("VehicleControl".equals(top_intention.getSubCategory())) {
            try {
                return vehicleProvider.provider(intention, props);
            } catch (Exception e) {
                e.printStackTrace();
                return new EdgeResponse();
            }
        } else {
            try {
                List<Instruction<?>> insList = AiInsService.buildForOffline(sessionId, SKILL_NAME, param);
                // An empty instruction list is treated as a network problem and answered by
                // exceptionResponse, not with an empty response.
                if (0 == insList.size()) return exceptionResponse(q, props);
                // The instructions are copied into a new list sized to match before the response
                // is built with the original intention.
                List<Instruction<?>> instructions = new ArrayList<>(insList.size());
                instructions.addAll(insList);
                return EdgeResponseBuilder.build(intention, instructions);
            } catch (Exception e) {
                e.printStackTrace();
                return new EdgeResponse();
            }
        }
    }

    public boolean release() {
        // Reverses init: the vehicle provider is released first, then the skill config. The method
        // returns true on every path that does not throw.
        vehicleProvider.release();
        AiInsService.release(SKILL_NAME);
        return true;
    }

    /**
     * Priority overload of tts; the speech and toast are built the same way, and only the response
     * priority is added.
     */
    private EdgeResponse tts(String q, String speak, EdgeResponse.Priority priority) {
        Instruction tts = APIUtils.buildInstruction(new SpeechSynthesizer.Speak(speak));
        Template.Toast toast = new Template.Toast(speak);
        toast.setQuery(q);
        return EdgeResponseBuilder.build(priority, tts, APIUtils.buildInstruction(toast));
    }
}
