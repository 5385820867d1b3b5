/*
 * Builds instruction lists that open a specific page of an app. buildLaunchInstruction turns a
 * page config item into launch, speech and query instructions. It returns empty when the item is
 * null or its launch type is not handled. buildDefaultInstruction produces a plain open operation
 * plus speech. VehicleInstructionBuilder.iMobileLaunchApp uses the default builder whenever the
 * launch builder yields nothing.
 */
package com.xiaomi.ai.domain.defaultapp.provider.support.vehicle;

import com.xiaomi.ai.api.Application;
import com.xiaomi.ai.api.Launcher;
import com.xiaomi.ai.api.SpeechSynthesizer;
import com.xiaomi.ai.api.Template;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.domain.defaultapp.provider.models.MobileAppIntention;
import com.xiaomi.ai.domain.defaultapp.provider.utils.InstructionUtil;
import com.xiaomi.ai.domain.defaultapp.provider.utils.imobile.IMobileAppPageInfo;
import com.xiaomi.ai.domain.defaultapp.provider.utils.imobile.IMobileCfgItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VehicleIMobile {
    private static final Logger LOGGER = LoggerFactory.getLogger(VehicleIMobile.class);

    /**
     * Wraps the single page's app as an AndroidApp with empty image sources, then emits the
     * operate instruction before the speech. Arrays.asList returns a fixed-size list, so callers
     * cannot append to the result.
     */
    public static List<Instruction<?>> buildDefaultInstruction(String speakText,
            MobileAppIntention intention, IMobileAppPageInfo appPageInfo) {
        List<Template.AndroidApp> androidAppList = new ArrayList<>();
        androidAppList.add(new Template.AndroidApp(appPageInfo.getAppName(), appPageInfo.getPkgName(),
                new Template.Image("", Collections.singletonList(new Template.ImageSource("")))));

        final Application.Operate operate = new Application.Operate(Application.ApplicationOp.OPEN, androidAppList,
                intention.getKeyword(), intention.isUseLocalApp(), new ArrayList<>());

        final SpeechSynthesizer.Speak speak = new SpeechSynthesizer.Speak(speakText);
        return Arrays.asList(InstructionUtil.buildInstruction(operate), InstructionUtil.buildInstruction(speak));
    }

    public static Optional<List<Instruction<?>>> buildLaunchInstruction(MobileAppIntention intention,
            IMobileCfgItem mobileCfgItem, IMobileAppPageInfo appPageInfo, String speakText) {
        // A null config item gives empty, which tells the caller to fall back to the default
        // instruction.
        if (mobileCfgItem == null) {
            return Optional.empty();
        }
        final Launcher.LaunchApp launchApp;
        switch (mobileCfgItem.launchType) {
        //唤起APP的Intent方式
        case INTENT:
            // Intent launch: the identifier is left empty, and an ACTIVITY intent carries the page
            // package and the config's launchData.
            launchApp = new Launcher.LaunchApp(appPageInfo.getAppName(), "");
            launchApp.setIntent(new Template.AndroidIntent("ACTIVITY", appPageInfo.getPkgName(), mobileCfgItem.launchData));
            break;
        case IDENTIFIER:
            // Identifier launch: launchData itself is the target, typed as MAPPING.
            launchApp = new Launcher.LaunchApp(appPageInfo.getAppName(), mobileCfgItem.launchData);
            launchApp.setType(Launcher.LaunchTargetType.MAPPING);
            break;
        default:
            LOGGER.warn("buildLaunchInstruction with unknown launch type: {}", mobileCfgItem.launchType);
            return Optional.empty();
        }
        // A null or empty speakText falls back to the config item's defaultSpeak.
        final SpeechSynthesizer.Speak speak = StringUtils.isNotEmpty(speakText) ? new SpeechSynthesizer.Speak(speakText)
                : new SpeechSynthesizer.Speak(mobileCfgItem.defaultSpeak);
        final Template.Query query = new Template.Query(intention.getQuery());
        // The launch, speech and query instructions are returned in that order; the query carries
        // the original user utterance.
        return Optional.of(
                Arrays.asList(InstructionUtil.buildInstruction(launchApp), InstructionUtil.buildInstruction(speak),
                        InstructionUtil.buildInstruction(query)));
    }
}
