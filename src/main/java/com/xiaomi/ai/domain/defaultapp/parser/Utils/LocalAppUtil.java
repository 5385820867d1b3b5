package com.xiaomi.ai.domain.defaultapp.parser.Utils;

import com.xiaomi.ai.api.intent.domain.App;
import com.xiaomi.ai.domain.defaultapp.provider.AppSearcher;
import com.xiaomi.ai.edge.common.resource.EdgeUpdatedResourceLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The apps on the device (sent by the client as a resource update) and the custom knowledge base
 * of app names and aliases (defaultApp/app_kb.txt, lines "package TAB name|alias|..."). search
 * finds the installed packages a spoken app name stands for.
 */
public class LocalAppUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(LocalAppUtil.class);
    public static final String KB_PATH = "defaultApp/app_kb.txt";

    private static final Searcher SEARCHER = new Searcher(loadKb(KB_PATH));

    private LocalAppUtil() {
    }

    public static void init(List<App.AppInfo> appInfos) {
        SEARCHER.init(appInfos);
    }

    /**
     * The installed packages for a name: those whose display name or alias is the name, else those
     * whose display name holds it (音乐 finds QQ音乐 and 网易云音乐).
     */
    public static List<String> search(String keyword) {
        return SEARCHER.search(keyword);
    }

    /**
     * Every name and alias known (the knowledge base and the installed apps) with its packages.
     */
    public static Map<String, Set<String>> getCustomKb() {
        return SEARCHER.customKb;
    }

    /**
     * A missing or unreadable file gives an empty knowledge base.
     */
    static Map<String, Set<String>> loadKb(String path) {
        Map<String, Set<String>> kb = new LinkedHashMap<>();
        try (InputStream in = EdgeUpdatedResourceLoader.getResourceStream(path)) {
            if (in == null) {
                LOGGER.warn("app knowledge base {} missing", path);
                return kb;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.trim().split("\t");
                if (line.startsWith("#") || fields.length != 2) {
                    continue;
                }
                for (String name : fields[1].split("\\|")) {
                    addName(kb, name, fields[0].trim());
                }
            }
        } catch (IOException e) {
            LOGGER.error("app knowledge base {} not read", path, e);
        }
        return kb;
    }

    private static void addName(Map<String, Set<String>> kb, String name, String pkg) {
        String key = StringUtils.trimToEmpty(name).toLowerCase();
        if (!key.isEmpty() && StringUtils.isNotBlank(pkg)) {
            kb.computeIfAbsent(key, k -> new LinkedHashSet<>()).add(pkg);
        }
    }

    /**
     * The search itself; init replaces the whole state at once, so a search sees one app list.
     */
    static class Searcher implements AppSearcher {
        private final Map<String, Set<String>> kb;
        private volatile Map<String, Set<String>> installed = Collections.emptyMap();
        private volatile Map<String, Set<String>> customKb;

        Searcher(Map<String, Set<String>> kb) {
            this.kb = kb;
            this.customKb = Collections.unmodifiableMap(kb);
        }

        @Override
        public void init(List<App.AppInfo> appInfos) {
            Map<String, Set<String>> byName = new LinkedHashMap<>();
            for (App.AppInfo app : appInfos) {
                addName(byName, app.getName(), app.getPackageName());
            }
            Map<String, Set<String>> all = new LinkedHashMap<>();
            kb.forEach((name, pkgs) -> all.put(name, new LinkedHashSet<>(pkgs)));
            byName.forEach((name, pkgs) -> all.computeIfAbsent(name, k -> new LinkedHashSet<>()).addAll(pkgs));
            installed = byName;
            customKb = Collections.unmodifiableMap(all);
        }

        @Override
        public List<String> search(String word) {
            String name = StringUtils.trimToEmpty(word).toLowerCase();
            Map<String, Set<String>> byName = installed;
            Set<String> found = new LinkedHashSet<>();
            if (name.isEmpty()) {
                return new ArrayList<>(found);
            }
            found.addAll(byName.getOrDefault(name, Collections.emptySet()));
            Set<String> installedPkgs = new LinkedHashSet<>();
            byName.values().forEach(installedPkgs::addAll);
            for (String pkg : kb.getOrDefault(name, Collections.emptySet())) {
                if (installedPkgs.contains(pkg)) {
                    found.add(pkg);
                }
            }
            if (found.isEmpty()) {
                byName.forEach((appName, pkgs) -> {
                    if (appName.contains(name)) {
                        found.addAll(pkgs);
                    }
                });
            }
            return new ArrayList<>(found);
        }
    }
}
