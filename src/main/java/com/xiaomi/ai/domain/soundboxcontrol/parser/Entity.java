/*
 * Reads the entity resource once, in the constructor, into a list that entityList returns
 * unchanged on every call; a missing or unreadable resource makes construction throw an
 * IllegalStateException rather than leave the list empty.
 */
package com.xiaomi.ai.domain.soundboxcontrol.parser;

import com.xiaomi.ai.edge.common.resource.EdgeUpdatedResourceLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The names of the things the device control grammar can switch or adjust (soundboxControl/entity.txt,
 * one a line, '#' starts a comment). The facade hands them to ASR as hot words.
 */
public class Entity {

    static final String ENTITY_FILE = "soundboxControl/entity.txt";

    private final List<String> entities;

    public Entity() {
        List<String> names = new ArrayList<>();
        try (InputStream in = EdgeUpdatedResourceLoader.getResourceStream(ENTITY_FILE)) {
            if (in == null) {
                throw new IllegalStateException("soundboxControl entities missing: " + ENTITY_FILE);
            }
            // Decoded as UTF-8 explicitly, so the platform's default charset has no effect.
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                // Trimmed before the checks, so a line of only spaces is skipped and an indented
                // '#' line still counts as a comment.
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    names.add(line);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("soundboxControl entities not read: " + ENTITY_FILE, e);
        }
        // Callers get a read-only view: add or remove on the returned list throws
        // UnsupportedOperationException.
        entities = Collections.unmodifiableList(names);
    }

    public List<String> entityList() {
        return entities;
    }
}
