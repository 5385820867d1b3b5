/*
 * Reads script JSON as text from the classpath, a filesystem path or a File, each through
 * doLoadData, and turns a parsed JSON object into an InsScript. loadScript maps the optional JSON
 * sections onto the script's functions, params, node tree, version and speaks; AiInsService then
 * compiles the result.
 */
package com.xiaomi.ai.script.service;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.xiaomi.ai.script.exception.LoadFileException;
import com.xiaomi.aiservice.ins.model.InsFunction;
import com.xiaomi.aiservice.ins.model.InsNode;
import com.xiaomi.aiservice.ins.model.InsParam;
import com.xiaomi.aiservice.ins.model.InsScript;
import com.xiaomi.aiservice.ins.model.InsSpeak;
import com.xiaomi.aiservice.ins.model.NodeType;
import com.xiaomi.aiservice.ins.predefine.JsonUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InsLoadService {
    private static final Logger LOGGER = LoggerFactory.getLogger(InsLoadService.class);

    private InsLoadService() {
        throw new IllegalStateException("Utility class");
    }

    private static void changeStartNode(InsScript insScript) {
        InsNode root = insScript.getInsNodeScript().getRoot();
        if (insScript.getInsParams().isEmpty()) {
            return;
        }
        if (NodeType.getNodeType(root.getType()) != NodeType.START) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        insScript.getInsParams().forEach(param -> appendParamDeclaration(sb, param));
        LOGGER.debug("startNode: {}", sb);
        root.setBody(sb.toString());
    }

    /**
     * Reads one character at a time while the reader reports ready, decoding with the platform
     * default charset, and closes the stream and the reader afterwards; an IOException while
     * reading becomes LoadFileException, while one from closing propagates.
     */
    public static String doLoadData(InputStream is) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader buffer = new BufferedReader(new InputStreamReader(is));
        try {
            while (buffer.ready()) {
                stringBuilder.append((char) buffer.read());
            }
        } catch (IOException e) {
            throw new LoadFileException("file load error");
        } finally {
            is.close();
            buffer.close();
        }
        return stringBuilder.toString();
    }


    public static String loadData(String configJsonPath) {
        LOGGER.debug("start load data!");
        // Resources resolve through AiInsService's class loader, so paths such as
        // insScript/<skill> are relative to the classpath root.
        return loadData(configJsonPath, AiInsService.class.getClassLoader());
    }

    public static String loadDataFromLocal(String configPath) {
        LOGGER.debug("start load data!");
        String data;
        try {


            // A missing or unreadable file, and any read or close failure, becomes
            // LoadFileException naming the path.
            InputStream is = Files.newInputStream(Paths.get(configPath));
            data = doLoadData(is);

        } catch (Exception e) {
            LOGGER.error("loadDataFromLocal exception:", e);
            throw new LoadFileException(String.format("file load error,configPath:%s", configPath));
        }
        return data;
    }

    public static InsScript loadScript(String domain, JsonObject jsonObject) {
        // Version starts at 0 and stays 0 unless meta supplies a numeric skillVersion.
        InsScript insScript = new InsScript(domain, 0L);
        // Each section is optional and skipped when absent; user functions are added before system
        // ones, each in array order, and each element must be a string.
        if (jsonObject.has("functions")) {
            JsonArray functions = jsonObject.get("functions").getAsJsonArray();
            // 用户自定义函数
            for (JsonElement function : functions) {
                InsFunction insFunction = new InsFunction();
                insFunction.setBody(function.getAsString());
                insScript.addFunction(insFunction);
            }
        }
        if (jsonObject.has("sysFunctions")) {
            JsonArray functions = jsonObject.get("sysFunctions").getAsJsonArray();
            // 系统自定义函数
            for (JsonElement function : functions) {
                InsFunction insFunction = new InsFunction();
                insFunction.setBody(function.getAsString());
                insScript.addFunction(insFunction);
            }
        }
        // User and system variables share one params list, user entries first; each element must
        // be an object, mapped onto InsParam by field name.
        if (jsonObject.has("variables")) {
            JsonArray variables = jsonObject.get("variables").getAsJsonArray();
            // 用户自定义参数
            for (JsonElement variable : variables) {
                InsParam insParam = new Gson().fromJson(variable.getAsJsonObject(), InsParam.class);
                insScript.getInsParams().add(insParam);
            }
        }

        if (jsonObject.has("sysVariables")) {
            JsonArray variables = jsonObject.get("sysVariables").getAsJsonArray();
            // 系统自定义参数
            for (JsonElement variable : variables) {
                InsParam insParam = new Gson().fromJson(variable.getAsJsonObject(), InsParam.class);
                insScript.getInsParams().add(insParam);
            }
        }
        if (jsonObject.has("config")) {
            // The config object is handed over as its JSON string.
            insScript.setInsNode(jsonObject.get("config").getAsJsonObject().toString());
            LOGGER.debug("root:{}", insScript.getInsNodeScript().getRoot());
        }
        if (jsonObject.has("meta")) {
            String version = JsonUtils.getStringFromJson(jsonObject, "meta/skillVersion", "");
            // NumberUtils.toLong yields 0 for empty or non-numeric text, e.g. "12" gives 12 but
            // "1.2" gives 0.
            insScript.setVersion(NumberUtils.toLong(version));
        }
        if (jsonObject.has("tts")) {
            JsonArray tts = jsonObject.get("tts").getAsJsonArray();

            for (JsonElement s : tts) {
                // Each tts element must be an object and is mapped onto InsSpeak.
                InsSpeak insSpeak = new Gson().fromJson(s.getAsJsonObject(), InsSpeak.class);
                insScript.addSpeaks(insSpeak);
            }
        }
        return insScript;
    }

    private static String loadData(String configJsonPath, ClassLoader classLoader) {
        String data;
        try {


            // A missing resource yields a null stream, which makes doLoadData fail with
            // NullPointerException; the catch turns that into LoadFileException.
            InputStream is = classLoader.getResourceAsStream(configJsonPath);
            data = doLoadData(is);

        } catch (Exception e) {
            LOGGER.error("loadData exception:", e);
            throw new LoadFileException(String.format("file load error,configPath:%s", configJsonPath));
        }
        return data;
    }


    public static String loadData(File file) {
        String data;
        try {

            // A missing file becomes LoadFileException; an IOException reaching here comes from
            // closing, since read errors are already converted in doLoadData, and is rethrown
            // unchecked.
            InputStream is = new FileInputStream(file);
            data = doLoadData(is);

        } catch (FileNotFoundException e) {
            throw new LoadFileException(String.format("file load error,file:%s", file.getName()));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return data;
    }

    /**
     * 脚本参数声明,变量类型
     *
     * @param sb    StringBuilder类型
     * @param param InsParam类型
     */
    private static void appendParamDeclaration(StringBuilder sb, InsParam param) {
        sb.append(String.format("var %s = Utils.getValueFromJson(jsonObject, \"%s\", \"%s\");", param.getName(), param.getPath(), param.getType()));
    }
}
