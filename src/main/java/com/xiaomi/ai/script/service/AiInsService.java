/*
 * Keeps compiled instruction scripts in a static map keyed by skill name and runs them per request
 * to produce instruction lists. Scripts arrive as JSON through load, loadNew, write or writeCache,
 * are parsed by InsLoadService.loadScript and compiled by doCompile, which is what stores them in
 * the map; release removes them. A request path looks up the script, defines request values on a
 * shadowCopy of the script's runtime context through the buildContext overloads, runs it with
 * InsScriptService.run and keeps the Instruction outputs (doBuild also keeps the dialog state).
 * Every run path throws NoFoundLocalException when the skill has not been loaded, so a load call
 * must come first. buildV2 can also give the script a callback that re-runs it later and pushes
 * the resulting instructions through an InstructionService.
 */
package com.xiaomi.ai.script.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.xiaomi.ai.api.Dialog;
import com.xiaomi.ai.api.General;
import com.xiaomi.ai.api.common.APIUtils;
import com.xiaomi.ai.api.common.Instruction;
import com.xiaomi.ai.api.common.InstructionHeader;
import com.xiaomi.ai.api.common.InstructionPayload;
import com.xiaomi.ai.api.intent.dialog;
import com.xiaomi.ai.edge.common.resource.Cache;
import com.xiaomi.ai.local.interfaces.DownloadService;
import com.xiaomi.ai.local.interfaces.InstructionService;
import com.xiaomi.ai.local.interfaces.ResourceManager;
import com.xiaomi.ai.local.interfaces.download.ConfigInfo;
import com.xiaomi.ai.local.interfaces.download.DownloadCallBack;
import com.xiaomi.ai.local.interfaces.resource_provider.ResourceProvider;
import com.xiaomi.ai.local.interfaces.resource_provider.system_control.CheckSignalCallback;
import com.xiaomi.ai.local.interfaces.resource_provider.system_control.CheckSignalResponse;
import com.xiaomi.ai.script.exception.LoadFileException;
import com.xiaomi.ai.script.exception.NoFoundLocalException;
import com.xiaomi.ai.script.model.ParamInfo;
import com.xiaomi.ai.script.model.RequestInfo;
import com.xiaomi.ai.script.model.ScriptResponse;
import com.xiaomi.aiservice.ins.compile.FunctionCompile;
import com.xiaomi.aiservice.ins.compile.InsCompile;
import com.xiaomi.aiservice.ins.compile.ParamCompile;
import com.xiaomi.aiservice.ins.compile.SpeakCompile;
import com.xiaomi.aiservice.ins.compile.TreeNodeCompile;
import com.xiaomi.aiservice.ins.model.BaseContext;
import com.xiaomi.aiservice.ins.model.InsScript;
import com.xiaomi.aiservice.script.compile.Evaluable;
import com.xiaomi.aiservice.script.compile.MaCompileResult;
import com.xiaomi.aiservice.script.compile.MaContext;

import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AiInsService {
    private static final Logger LOGGER = LoggerFactory.getLogger(AiInsService.class);
    /**
     * Compiled scripts by skill name (the script's domain when stored by doCompile); read by every
     * build and TTS path, written by doCompile, loadNew and release, including from download
     * callbacks.
     */
    private static final Map<String, InsScript> insServiceMap = new ConcurrentHashMap<>();
    private static final Gson GSON = new Gson();
    private static final ScheduledExecutorService commonScheduler = Executors.newScheduledThreadPool(1);

    /**
     * Compilers applied in this order by doCompile; compilation stops at the first one that
     * reports errors.
     */
    private static final List<InsCompile> insCompiles = Lists.newArrayList(
        FunctionCompile.INSTANCE,
        ParamCompile.INSTANCE,
        SpeakCompile.INSTANCE,
        TreeNodeCompile.INSTANCE
    );

    private AiInsService() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * @param requestId                请求id
     * @param skillName                命名空间
     * @param resourceProvider         标准api
     * @param instruction              指令
     * @param jsonObject               初始化参数
     * @return 指令列表
     * @throws Exception
     */
    @Deprecated
    public static List<Instruction<? extends InstructionPayload>> build(String requestId,
                                                                        String skillName,
                                                                        ResourceProvider resourceProvider,
                                                                        Instruction<? extends InstructionPayload> instruction,
                                                                        JsonObject jsonObject) throws Exception {
        List<Instruction<? extends InstructionPayload>> instructionList = new ArrayList<>();

        if (!insServiceMap.containsKey(skillName)) {
            throw new NoFoundLocalException(String.format("No found %s script!", skillName));
        }

        LOGGER.info("{} skillName:{}, instruction:{}", requestId, skillName, APIUtils.toJsonString(instruction));
        InsScript insScript = insServiceMap.get(skillName);
        // Request variables go onto a shadowCopy, not onto the stored runtime context that later
        // requests also start from.
        MaContext objectMaContext = insScript.getRuntimeContext().shadowCopy();
        List<Object> outData = InsScriptService.run(insScript,
            buildContext(requestId, objectMaContext, instruction, resourceProvider, skillName, jsonObject));
        // Script output may hold other objects; only Instruction values are returned, in output
        // order.
        for (Object o : outData) {
            if (o instanceof Instruction) {
                instructionList.add((Instruction<? extends InstructionPayload>) o);
            }
        }
        LOGGER.info("{} skillName:{}, instruction:{}", requestId, skillName, GSON.toJson(instructionList));
        return instructionList;
    }

    @Deprecated
    private static MaContext buildContext(String requestId,
                                          MaContext maContext,
                                          Instruction<? extends InstructionPayload> instruction,
                                          ResourceProvider resourceProvider,
                                          String skillName,
                                          JsonObject jsonObject) throws JsonProcessingException {

        // param is the caller's object, not a copy, so the additions below change it, and a null
        // jsonObject fails here.
        JsonObject param = jsonObject;
        param.add("instruction", GSON.fromJson(APIUtils.toJsonString(instruction), JsonObject.class));
        // instructionName joins the header's namespace and name with a dot, e.g. namespace General
        // and name Push give "General.Push".
        param.addProperty("instructionName", instruction.getHeader().getNamespace() + "." + instruction.getHeader().getName());
        LOGGER.info("requestId:{}, param:{}", requestId, param);
        buildContext(requestId, maContext, param);
        // The provider is exposed to the script under the skill name plus "Api", e.g. skill
        // "clock" gives the variable clockApi.
        maContext.define(skillName + "Api", resourceProvider);
        return maContext;
    }


    /**
     * @param requestId 请求id
     * @param skillName 命名空间
     * @param jsonObject 初始化参数
     * @return data
     */
    public static List<Instruction<? extends InstructionPayload>> buildForOffline(String requestId, String skillName, JsonObject jsonObject) {
        LOGGER.info("{}, param:{}", requestId, jsonObject);
        List<Instruction<? extends InstructionPayload>> instructionList = new ArrayList<>();

        if (!insServiceMap.containsKey(skillName)) {
            throw new NoFoundLocalException(String.format("No found %s script!", skillName));
        }

        InsScript insScript = insServiceMap.get(skillName);
        MaContext maContext;
        maContext = insScript.getRuntimeContext().shadowCopy();
        // Offline runs define only jsonObject and requestId; no instruction, instructionName,
        // isCallBack or Api variable is set on this context.
        buildContext(requestId, maContext, jsonObject);
        List<Object> outData = InsScriptService.run(insScript, maContext);
        for (Object o : outData) {
            if (o instanceof Instruction) {
                instructionList.add((Instruction<? extends InstructionPayload>) o);
            }
        }
        LOGGER.info("{},skillName:{}, instruction:{}", requestId, skillName, GSON.toJson(instructionList));
        return instructionList;
    }

    public static ScriptResponse buildV2(ParamInfo paramInfo) throws Exception {
        LOGGER.info("paramInfo:{}", paramInfo);
        String skillName = paramInfo.getSkillName();
        final String requestId = paramInfo.getRequestId();
        if (!insServiceMap.containsKey(skillName)) {
            throw new NoFoundLocalException(String.format("No found %s script!", skillName));
        }
        InsScript insScript = insServiceMap.get(skillName);
        MaContext objectMaContext = insScript.getRuntimeContext().shadowCopy();

        // Defines jsonObject, requestId, the instruction and the skill's Api variable on the
        // shadowCopy, with isCallBack false.
        final MaContext maContext = buildContext(requestId, objectMaContext, paramInfo.getInstruction(), paramInfo.getResourceManager(),
            skillName, paramInfo.getParam(), false);

        // Must run before doBuild: it defines internalCallBack on maContext, and the shadowCopy
        // taken on the next line is made after that definition.
        withPushService(paramInfo, skillName, requestId, insScript, maContext);

        return doBuild(insScript, maContext.shadowCopy(), requestId, skillName);
    }

    /**
     * Runs the script once and splits its output: Instructions are collected in order, a
     * DialogState is kept (a later one replaces an earlier one, and it stays null when none is
     * produced), and anything else is dropped.
     */
    private static ScriptResponse doBuild(InsScript insScript, MaContext maContext, String requestId, String skillName) {
        List<Instruction<? extends InstructionPayload>> instructionList = new ArrayList<>();
        List<Object> outData = InsScriptService.run(insScript, maContext);
        dialog.DialogState state = null;
        for (Object o : outData) {
            if (o instanceof Instruction) {
                instructionList.add((Instruction<? extends InstructionPayload>) o);
            } else if (o instanceof dialog.DialogState) {
                state = (dialog.DialogState) o;
            }
        }
        LOGGER.info("{} skillName:{}, version:{}, instruction:{}", requestId, skillName, insScript.getVersion(), GSON.toJson(instructionList));
        return new ScriptResponse(instructionList, state);
    }


    /**
     * 对InsScript进行编译
     *
     * @param insScript InsScript脚本
     */
    public static void doCompile(InsScript insScript) {
        try {
            MaContext globalContext = BaseContext.build();
            // checkSignalResponse and finalResult are defined as empty strings before any compiler
            // runs, so they are already known names in the compile context; the push callback
            // later defines checkSignalResponse with a real response.
            globalContext.define("checkSignalResponse", "");
            globalContext.define("finalResult", "");
            MaCompileResult ret = null;
            for (InsCompile compile : insCompiles) {
                ret = compile.compile(insScript, globalContext);
                LOGGER.info("compile  result:{}", ret);
                // On the first compiler that reports errors the method returns without storing, so
                // a script stored earlier for the same domain stays in the map.
                if (ret.error > 0) {
                    LOGGER.error("skill:{}, compile error", insScript.getDomain());
                    return;
                }
            }
            LOGGER.info("{}", globalContext.getDefNameList());
            // After all four compilers, only an error count of exactly zero from the last one
            // stores the script, replacing any earlier entry for that domain.
            if (ret.error == 0) {
                insServiceMap.put(insScript.getDomain(), insScript);
            }
        } catch (Exception e) {
            LOGGER.error("skill:{}, ", insScript.getDomain(), e);
            // The result object only supplies the message text for the exception thrown below.
            MaCompileResult res = new MaCompileResult(1, 0, "antlr 内部异常");
            // Thrown on, so no caller caches or writes a script that did not compile.
            throw new LoadFileException(String.format("%s,skill:%s", res.message, insScript.getDomain()));
        }
    }


    /**
     * Resolves one script variable to text: defines each request parameter on a shadowCopy of the
     * runtime context, then evaluates the value stored under key if it is Evaluable. An undefined
     * key, a non-Evaluable value, a null result or any evaluation exception each give an empty
     * Optional.
     */
    private static Optional<String> doGetTTS(RequestInfo requestInfo) {
        LOGGER.info("requestInfo:{}", requestInfo);
        if (!insServiceMap.containsKey(requestInfo.getSkillName())) {
            throw new NoFoundLocalException(String.format("No found %s script!", requestInfo.getSkillName()));
        }
        InsScript insScript = insServiceMap.get(requestInfo.getSkillName());
        MaContext maContext = insScript.getRuntimeContext().shadowCopy();
        // Parameters are defined before the lookup, so a parameter with the same name as the key
        // is what the isDefined check and get see.
        requestInfo.getParam().forEach((key, value) -> maContext.define(key, value));
        if (!maContext.isDefined(requestInfo.getKey())) {
            return Optional.empty();
        }
        Object data = maContext.get(requestInfo.getKey());

        try {
            if (data instanceof Evaluable) {
                Evaluable tts = (Evaluable) data;
                Object ans = tts.eval(maContext);
                LOGGER.info("requestId:{},result:{}", requestInfo.getRequestId(), data);
                return ans == null ? Optional.empty() : Optional.of(ans.toString());
            } else {
                return Optional.empty();
            }
        } catch (Exception e) {
            LOGGER.error("getTTS error, requestInfo:{}", requestInfo, e);
            return Optional.empty();
        }

    }

    /**
     * Concatenates the two 64-bit halves of a random UUID in hex; Long.toHexString drops leading
     * zeros, so the id is at most 32 characters and shorter when a half starts with zero bits,
     * e.g. a half of 0x0abc... yields 15 characters.
     */
    private static String genRequestId() {
        UUID uuid = UUID.randomUUID();
        return Long.toHexString(uuid.getMostSignificantBits()) + Long.toHexString(uuid.getLeastSignificantBits());
    }

    /**
     * 获取key对应的TTS
     *
     * @param requestInfo skillName:命名空间
     *                    requestId:请求id
     *                    key:需要获取TTS的指定key
     *                    param:参数
     * @return data
     */
    public static Optional<String> getTTS(RequestInfo requestInfo) {
        // A request with no skill name falls back to the appClientSkill script.
        if (StringUtils.isEmpty(requestInfo.getSkillName())) {
            requestInfo.setSkillName("appClientSkill");
        }
        // The vendor reaches the script as the parameter globalVendor, but only when a parameter
        // map exists to carry it.
        if (StringUtils.isNotEmpty(requestInfo.getVendor()) && requestInfo.getParam() != null) {
            requestInfo.getParam().put("globalVendor", requestInfo.getVendor());
        }
        return doGetTTS(requestInfo);
    }

    /**
     * 同步加载脚本文件, 如果有回调需传入DownloadService
     *
     * @param skillName String类型 技能名称
     * @param downloadService download service
     */
    public static void load(String skillName, DownloadService downloadService) {

        LOGGER.info("skillName:{}, start load!", skillName);
        long startTime = System.currentTimeMillis();
        String data;
        // Without a download service the script comes from the classpath resource
        // insScript/<skillName> and no update callback is registered.
        if (downloadService == null) {
            LOGGER.error("downloadService is null");
            data = InsLoadService.loadData(String.format("insScript/%s", skillName));
        } else {
            // Handles later updates: when configInfo reports an update it reads the new file,
            // parses and compiles it, and doCompile replaces the map entry only if compilation
            // succeeds; without the update flag it does nothing.
            DownloadCallBack downloadCallBack = new DownloadCallBack() {
                @Override
                public void onSuccess(ConfigInfo configInfo) {
                    LOGGER.info("configInfo:{}", configInfo);
                    if (!configInfo.isUpdate()) {
                        return;
                    }
                    LOGGER.info("update task start");
                    String json = InsLoadService.loadDataFromLocal(configInfo.getConfigPath());
                    JsonObject jsonObject = GSON.fromJson(json, JsonObject.class);

                    InsScript insScript = InsLoadService.loadScript(skillName, jsonObject);
                    doCompile(insScript);
                    LOGGER.info("update task end");
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    LOGGER.error("errorCode:{}, errorMsg:{}", errorCode, errorMsg);
                }

                @Override
                public void onProgress(long percent, long total) {
                }
            };

            // The callback is registered before the initial read; the initial script then comes
            // from the service's config path, or from the classpath resource when that path is
            // null or empty.
            downloadService.register(skillName, downloadCallBack);
            String configPath = downloadService.getConfigPath(skillName);
            LOGGER.info("configPath:{}", configPath);
            if (StringUtils.isEmpty(configPath)) {
                configPath = String.format("insScript/%s", skillName);
                LOGGER.debug("final configPath:{}", configPath);
                data = InsLoadService.loadData(configPath);
            } else {
                data = InsLoadService.loadDataFromLocal(configPath);
            }
        }
        LOGGER.info("skillName:{}, json handler start, size{}", skillName, data.length());
        // Logs at most the first 1000 characters of the JSON.
        LOGGER.debug("skillName:{}, json {}", skillName, data.substring(0, Math.min(1000, data.length())));
        JsonObject jsonObject = GSON.fromJson(data, JsonObject.class);
        LOGGER.info("skillName:{}, json handler end", skillName);

        InsScript insScript = InsLoadService.loadScript(skillName, jsonObject);
        // The initial load also goes through doCompile, so a script with compile errors is not
        // stored and the build methods keep rejecting the skill unless an earlier version was
        // stored.
        doCompile(insScript);
        LOGGER.info("skillName:{},  end load! cost:{}", skillName, System.currentTimeMillis() - startTime);
    }

    /**
     * load new skill
     *
     * @param skillName skill identity
     */
    public static void loadNew(String skillName) {
        try {
            // A cache hit is stored directly without parsing or compiling; on a miss writeCache
            // builds, compiles and caches the script first.
            InsScript insScript = Cache.getJavaCache().read(skillName, InsScript.class, true);
            if (insScript == null) {
                insScript = writeCache(skillName);
            }
            insServiceMap.put(skillName, insScript);
        } catch (Exception e) {
            // Any failure, from the cache read or from writeCache, surfaces as LoadFileException
            // naming the skill.
            throw new LoadFileException(String.format("file load error,skillNmae:%s", skillName));
        }
    }

    /**
     * 释放缓存的脚本, 如果没有，则忽略
     *
     * @param skillName String类型 技能名称
     */
    public static void release(String skillName) {
        LOGGER.info("do release skillName:{}", skillName);
        // Removing a skill that is not loaded does nothing; later requests for it throw
        // NoFoundLocalException.
        insServiceMap.remove(skillName);
    }


    /**
     * Only when an InstructionService is present, defines a CheckSignalCallback on the main
     * context as internalCallBack; nothing is pushed unless that callback later fires.
     */
    private static void withPushService(ParamInfo paramInfo, String skillName, String requestId, InsScript insScript, MaContext globalContext) throws Exception {
        if (paramInfo.getInstructionService() != null) {

            // The callback context gets its own shadowCopy and a deep copy of the parameters
            // because buildContext writes into the JsonObject it is given: sharing it would let
            // isCallBack=true overwrite the false already set for the main run's jsonObject.
            MaContext callBackContext = buildContext(requestId, insScript.getRuntimeContext().shadowCopy(), paramInfo.getInstruction(),
                paramInfo.getResourceManager(), skillName, paramInfo.getParam() == null ? null : paramInfo.getParam().deepCopy(), true);

            globalContext.define("internalCallBack", new CheckSignalCallback() {
                @Override
                public void onGetResult(CheckSignalResponse checkSignalResponse) {
                    LOGGER.info("checkSignalResponse{}", checkSignalResponse);
                    // A response with stdStatus 0 and signal status 0 ends the callback with
                    // nothing pushed; a null response or any non-zero status re-runs the script.
                    if (checkSignalResponse != null && checkSignalResponse.getStdStatus() == 0 && checkSignalResponse.getData().getSignal().getStatus() == 0) {
                        return;
                    }
                    // Each callback run starts from a fresh shadowCopy of the callback context,
                    // with checkSignalResponse defined as the response, which may be null.
                    final MaContext maContext = callBackContext.shadowCopy();
                    maContext.define("checkSignalResponse", checkSignalResponse);
                    final ScriptResponse scriptResponse = doBuild(insScript, maContext, requestId, skillName);
                    final ArrayList<Instruction<? extends InstructionPayload>> instructions = new ArrayList<>(scriptResponse.getInstructions());
                    // The re-run's instructions are wrapped in one General.Push instruction with a
                    // fresh id from genRequestId; its dialog state is not pushed.
                    final InstructionHeader header = new InstructionHeader("General", "Push");
                    header.setId(genRequestId());
                    final General.Push payload = new General.Push();
                    payload.setInstructions(APIUtils.writeInstructions(instructions));
                    final Instruction<General.Push> instruction = new Instruction<>(header, payload);
                    LOGGER.info("push instruction:{}", instruction);
                    paramInfo.getInstructionService().pushInstructions(instruction);
                }
            });
        }
    }


    /**
     * 编译脚本并将其序列化写入以技能名称命名的文件
     *
     * @param skillName String类型 技能名称
     */
    public static void write(String skillName) {
        String data;
        // Unlike load and writeCache, the resource path is the skill name itself, with no
        // insScript/ prefix.
        data = InsLoadService.loadData(skillName);
        JsonObject jsonObject = GSON.fromJson(data, JsonObject.class);
        InsScript insScript = InsLoadService.loadScript(skillName, jsonObject);
        // If compilation reports errors doCompile only logs, and the script is still serialized
        // below.
        doCompile(insScript);

        try (ObjectOutputStream outputStream = new ObjectOutputStream(
                Files.newOutputStream(new File(skillName).toPath()))) {
            outputStream.writeObject(insScript);
        } catch (Exception e) {
            throw new LoadFileException(String.format("file load error,skillName:%s", skillName));
        }
    }

    /**
     * 生产缓存
     *
     * @param skillName 技能命名空间
     * @return InsScript
     */
    public static InsScript writeCache(String skillName) {
        String data;
        data = InsLoadService.loadData(String.format("insScript/%s", skillName));
        JsonObject jsonObject = new Gson().fromJson(data, JsonObject.class);

        InsScript insScript = InsLoadService.loadScript(skillName, jsonObject);
        doCompile(insScript);

        // The compiled script is written to the Java cache under the skill name, where loadNew
        // reads it back.
        Cache.getJavaCache().write(skillName, insScript, true);

        return insScript;
    }

    /**
     * Fills a request context: a null jsonObject is replaced by an empty one, and a non-null one
     * is modified in place with the instruction's JSON, isCallBack and instructionName before the
     * three-argument overload defines jsonObject and requestId.
     */
    private static MaContext buildContext(String requestId, MaContext sharedObject,
                                          Instruction<? extends InstructionPayload> instruction,
                                          ResourceManager resourceManager,
                                          String skillName,
                                          JsonObject jsonObject,
                                          boolean checkCallback) throws JsonProcessingException {


        JsonObject param = jsonObject == null ? new JsonObject() : jsonObject;
        param.add("instruction", GSON.fromJson(APIUtils.toJsonString(instruction), JsonObject.class));
        param.addProperty("isCallBack", checkCallback);
        param.addProperty("instructionName", instruction.getHeader().getNamespace() + "." + instruction.getHeader().getName());
        LOGGER.info("requestId:{}, param:{}", requestId, param);
        buildContext(requestId, sharedObject, param);
        // The skill's Api variable holds the system control provider, not the resource manager
        // itself.
        sharedObject.define(skillName + "Api", resourceManager.getSystemControlProvider());
        return sharedObject;
    }


    /**
     * Drops the dialog state that buildV2 also returns.
     */
    public static List<Instruction<? extends InstructionPayload>> build(ParamInfo paramInfo) throws Exception {
        return buildV2(paramInfo).getInstructions();
    }

    public static List<Instruction<? extends InstructionPayload>> build(String requestId,
                                                                        String skillName,
                                                                        ResourceManager resourceManager,
                                                                        InstructionService instructionService,
                                                                        Instruction<? extends InstructionPayload> instruction,
                                                                        JsonObject jsonObject) throws Exception {
        // A null instructionService leaves buildV2 without the push callback.
        return build(new ParamInfo(requestId, skillName, resourceManager, instruction, jsonObject)
            .setInstructionService(instructionService));
    }


    /**
     * Every context built by these overloads exposes the request JSON as jsonObject and the id as
     * requestId.
     */
    private static void buildContext(String requestId, MaContext sharedObject, JsonObject jsonObject) {
        sharedObject.define("jsonObject", jsonObject);
        sharedObject.define("requestId", requestId);
    }
}
