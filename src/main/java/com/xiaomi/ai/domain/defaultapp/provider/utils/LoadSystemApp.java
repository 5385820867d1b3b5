/*
 * Reads the package list again on every call, with no caching, and returns it in file order with
 * repeated packages dropped. Blank lines and lines starting with "#" are skipped.
 */
package com.xiaomi.ai.domain.defaultapp.provider.utils;

import com.xiaomi.ai.edge.common.resource.EdgeUpdatedResourceLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The packages of the system apps, which can't be uninstalled (defaultApp/system_app.txt, one
 * package a line).
 */
public class LoadSystemApp {

    private static final Logger LOGGER = LoggerFactory.getLogger(LoadSystemApp.class);
    public static final String SYSTEM_APP_PATH = "defaultApp/system_app.txt";

    private LoadSystemApp() {
    }

    /**
     * A missing or unreadable list gives an empty set.
     */
    public static Set<String> getSystemAppPackage() {
        // A LinkedHashSet keeps the file's order and keeps a package listed twice only once.
        Set<String> packages = new LinkedHashSet<>();
        try (InputStream in = EdgeUpdatedResourceLoader.getResourceStream(SYSTEM_APP_PATH)) {
            if (in == null) {
                LOGGER.warn("system app list {} missing", SYSTEM_APP_PATH);
                return packages;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                // Trimming first means an indented "#" line is still skipped, and surrounding
                // spaces never end up in a package name.
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    packages.add(line);
                }
            }
        } catch (IOException e) {
            // Packages read before the failure stay in the set that is returned below.
            LOGGER.error("system app list {} not read", SYSTEM_APP_PATH, e);
        }
        // Read-only view of the set that was read.
        return Collections.unmodifiableSet(packages);
    }
}
