/*
 * Compiles each speak entry's text templates into scripts and registers a value per speak name
 * that is evaluated later. compile wraps each body source as an s"..." script, compiled with no
 * parent context, and stores that script on the body. It then defines the name as an empty string
 * in insContext and as a SpeakEvaluable in the runtime context. At evaluation, SpeakEvaluable
 * picks a random body. When the context holds a non-empty globalVendor, it prefers bodies whose
 * vendor matches and falls back to "common" bodies; otherwise it picks from all bodies.
 */
package com.xiaomi.aiservice.ins.compile;

import com.xiaomi.aiservice.ins.model.InsScript;
import com.xiaomi.aiservice.ins.model.InsSpeak;
import com.xiaomi.aiservice.script.compile.Evaluable;
import com.xiaomi.aiservice.script.compile.MaCompileResult;
import com.xiaomi.aiservice.script.compile.MaContext;
import com.xiaomi.aiservice.script.compile.MaScript;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Speak脚本，依据Utts模板，编译成脚本问题。
 */
public enum SpeakCompile implements InsCompile {
    /**
     * 单例，Speak
     */
    INSTANCE;

    /**
     * Holds one speak entry whose bodies already carry compiled scripts; each eval runs one
     * randomly chosen body in the caller's context and returns its text.
     */
    static class SpeakEvaluable implements Evaluable {

        InsSpeak insSpeak;

        SpeakEvaluable(InsSpeak insSpeak) {
            this.insSpeak = insSpeak;
        }

        @Override
        public Object eval(MaContext context) {
            String locale = null;
            //声卡隔离，通过获取context中globalVendor参数实现
            if (context.isDefined(VENDOR)){
                locale =  context.get(VENDOR).toString();
            }
            // An undefined key leaves locale null, and an empty value is treated the same way: the
            // choice is made among all bodies, whatever their vendor.
            if(StringUtils.isEmpty(locale)) {
                // Random.nextInt needs a positive bound, so this branch requires the speak to have
                // at least one body.
                int pos = new Random().nextInt(insSpeak.getCont().size());
                return insSpeak.getCont().get(pos).getScript().run(context).toString();
            } else {
                List<InsSpeak.SpeakBody> commonBodyList = new ArrayList<>();
                List<InsSpeak.SpeakBody> tempBodyList = new ArrayList<>();
                for (InsSpeak.SpeakBody speakBody: insSpeak.getCont()) {
                    // Bodies whose vendor is neither the locale nor "common" are never chosen when
                    // a locale is set.
                    if (locale.equals(speakBody.getVendor())) {
                        tempBodyList.add(speakBody);
                    }else if(COMMON_VENDOR.equals(speakBody.getVendor())){
                        commonBodyList.add(speakBody);
                    }
                }
                // Example: locale "x" with body vendors [x, common, common] gives one matching
                // body, which is always returned; with [common, y] the match list is empty and the
                // single common body is used. If neither list has entries, nextInt(0) throws.
                if(tempBodyList.isEmpty()){
                    int pos = new Random().nextInt(commonBodyList.size());
                    return commonBodyList.get(pos).getScript().run(context).toString();
                }
                int pos = new Random().nextInt(tempBodyList.size());
                return tempBodyList.get(pos).getScript().run(context).toString();
            }
        }
    }

    public static final String COMMON_VENDOR = "common";
    /**
     * Context key the vendor is read from; its string form is compared with each body's vendor.
     */
    public static final String VENDOR = "globalVendor";
    private static final Logger log = LoggerFactory.getLogger(SpeakCompile.class);


    @Override
    public MaCompileResult compile(InsScript insScript, final MaContext insContext) {
        MaCompileResult compileResult = new MaCompileResult();
        MaContext parentContext = insScript.getRuntimeContext();
        //添加speak的处理。
        for(InsSpeak insSpeak: insScript.getInsSpeaks()) {
            log.debug("insSpeak:{}", insSpeak);
            for (InsSpeak.SpeakBody body: insSpeak.getCont()) {
                MaScript maScript = new MaScript();
                // The template is embedded inside s"..." exactly as written, so the compiled
                // script is the template string itself.
                compileResult = maScript.compile(null, String.format("s\"%s\"", body.getSrc()));
                if (compileResult.error > 0) {
                    log.error("failed to compile speak script:{}, result:{}", body, compileResult);
                    compileResult.message = String.format("[%s]", insSpeak.getName()) + compileResult.message;
                    return compileResult;
                }
                // The compiled script is kept on the body so that eval can run it later without
                // compiling again.
                body.setScript(maScript);
            }
            // insContext only receives an empty-string placeholder under the speak name; the
            // evaluable is registered in the runtime context.
            insContext.define(insSpeak.getName(), "");
            SpeakEvaluable speakEvaluable = new SpeakEvaluable(insSpeak);
            parentContext.define(insSpeak.getName(), speakEvaluable);
        }
        // With no speaks this returns a fresh result; otherwise it returns the result of the last
        // body compiled.
        return compileResult;
    }
}
