/*
 * Parses a tab-separated text config into two lookup maps. A line with two fields maps an
 * instruction to its value, and a line with three fields maps the second field to the third,
 * ignoring the first. Lines with any other field count are skipped. loadConfig must run before the
 * package-private lookups return anything, and a later line with the same key overwrites an
 * earlier one.
 */
package com.xiaomi.ai.edge.platform;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigData {
    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigData.class);
    private final Map<String, String> validateInstruction = new HashMap<>();
    private final Map<String, String> customSetting = new HashMap<>();

    void loadConfig(InputStream inputStream) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // split drops trailing empty fields, so "a\tb\t" gives two fields and lands in
                    // validateInstruction. "x\ty\tz" stores y to z in customSetting.
                    String[] tabSeparated = line.split("\t");
                    if (tabSeparated.length == 2) {
                        this.validateInstruction.put(tabSeparated[0], tabSeparated[1]);
                    } else if (tabSeparated.length == 3) {
                        this.customSetting.put(tabSeparated[1], tabSeparated[2]);
                    }
                }
                reader.close();
            } catch (Throwable th) {
                try {
                    reader.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
                throw th;
            }
        } catch (IOException e) {
            LOGGER.warn("load config fail ", e);
        }
    }

    String customSetting(String assistantName) {
        return this.customSetting.get(assistantName);
    }

    String validateInstruction(String instruction) {
        return this.validateInstruction.get(instruction);
    }
}
