package com.xiaomi.ai.domain.phoneCall.parser;

import com.xiaomi.ai.domain.phoneCall.parser.utils.AlgorithmUtils;
import com.xiaomi.ai.edge.common.resource.EdgeUpdatedResourceLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The names the phone-call parser knows: the user's contacts (sent by the client through setData),
 * the names that are no contact but name someone (relatives, famous people, yellow-page numbers,
 * from phone-call/names.txt: "name TAB tag", tag RelativeName, Famous or YellowPage), and the names
 * offered to the user to choose from in the running dialog.
 */
public class Entity {
    private static final Logger LOGGER = LoggerFactory.getLogger(Entity.class);
    private static final String NAMES = "phone-call/names.txt";
    private static final String YELLOW_PAGE = "YellowPage";
    /**
     * A contact of which the name is not part is still meant when the two are at least this similar.
     */
    private static final double CONTACT_SIMILARITY = 0.5D;

    private final Set<String> contactNames = new LinkedHashSet<>();
    private final Map<String, String> nameTypes = new LinkedHashMap<>();
    private final Set<String> yellowPages = new LinkedHashSet<>();
    private volatile List<String> selectNames = Collections.emptyList();

    public Entity() {
        InputStream stream = EdgeUpdatedResourceLoader.getResourceStream(NAMES);
        if (stream == null) {
            LOGGER.error("{} missing, only contacts are known", NAMES);
            return;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                String[] fields = line.trim().split("\t");
                if (line.startsWith("#") || fields.length != 2) {
                    continue;
                }
                nameTypes.put(fields[0], fields[1]);
                if (YELLOW_PAGE.equals(fields[1])) {
                    yellowPages.add(fields[0]);
                }
            }
        } catch (IOException e) {
            LOGGER.error("{} not read", NAMES, e);
        }
    }

    /**
     * Forgets every contact; the client then sends its list again, one name at a time.
     */
    public synchronized void refreshContactNameList() {
        contactNames.clear();
    }

    /**
     * Names are kept lower-cased, as queries are; blanks are dropped.
     */
    public synchronized void refreshContactNameList(String name) {
        if (name != null && !name.trim().isEmpty()) {
            contactNames.add(name.trim().toLowerCase());
        }
    }

    public synchronized Set<String> contactNameList() {
        return new LinkedHashSet<>(contactNames);
    }

    /**
     * The known names that are no contact.
     */
    public Set<String> nameList() {
        return nameTypes.keySet();
    }

    /**
     * The names the user was last offered to choose from, in the order offered.
     */
    public List<String> selectList() {
        return selectNames;
    }

    public void refreshSelectList(Collection<String> names) {
        selectNames = Collections.unmodifiableList(new ArrayList<>(names));
    }

    /**
     * Name to its tag (RelativeName, Famous, YellowPage), as NameType reads them.
     */
    public Map<String, String> nameTypeMap() {
        return nameTypes;
    }

    public Set<String> yellowPageList() {
        return yellowPages;
    }

    /**
     * The contacts the user may mean by this name, in the client's order: the contact of that very
     * name alone; else every contact that holds the name; else every contact at least
     * CONTACT_SIMILARITY like it (for names of two characters or more).
     */
    public synchronized List<String> similarContacts(String name) {
        List<String> result = new ArrayList<>();
        if (name == null || name.isEmpty()) {
            return result;
        }
        if (contactNames.contains(name)) {
            result.add(name);
            return result;
        }
        for (String contact : contactNames) {
            if (contact.contains(name)) {
                result.add(contact);
            }
        }
        if (result.isEmpty() && name.length() >= 2) {
            for (String contact : contactNames) {
                if (AlgorithmUtils.calLevenshteinSim(name, contact, 1) >= CONTACT_SIMILARITY) {
                    result.add(contact);
                }
            }
        }
        return result;
    }
}
