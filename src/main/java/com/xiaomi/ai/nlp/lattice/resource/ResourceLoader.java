/*
 * Loads slot vocabulary entries, each a JSON object with slot, token, norm_token and optional
 * meta, and indexes them for lookup. Per slot it keeps the resources, the token and norm-token
 * dictionary and the ordered token/norm-token pairs; per token it keeps the (norm token, slot)
 * pairs; per (slot, norm token) it keeps the meta; it also keeps global slot and word sets.
 * Entries arrive either as JSON lines from a file or stream or as a JsonArray, and both paths
 * check the three required keys before addDomainResource updates every index at once. Loading is
 * additive, so repeated calls merge into the same indexes. The getters return the live
 * collections, or a fresh empty one for unknown keys.
 */
package com.xiaomi.ai.nlp.lattice.resource;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.xiaomi.ai.nlp.lattice.util.GsonUtils;
import com.xiaomi.ai.nlp.lm.util.Pair;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ResourceLoader {
    /**
     * Key for the meta map; equality and hash cover both fields and accept nulls.
     */
    public class SlotNormToken {
        String slot;
        String normToken;

        SlotNormToken(String slot, String normToken) {
            this.slot = slot;
            this.normToken = normToken;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SlotNormToken that = (SlotNormToken) o;

            if (slot != null ? !slot.equals(that.slot) : that.slot != null) return false;
            return normToken != null ? normToken.equals(that.normToken) : that.normToken == null;
        }

        @Override
        public int hashCode() {
            int result = slot != null ? slot.hashCode() : 0;
            result = 31 * result + (normToken != null ? normToken.hashCode() : 0);
            return result;
        }

        public String getNormToken() {
            return normToken;
        }

        public String getSlot() {
            return slot;
        }

        public void setNormToken(String normToken) {
            this.normToken = normToken;
        }

        public void setSlot(String slot) {
            this.slot = slot;
        }
    }

    /**
     * One vocabulary entry. Equality includes meta, compared as JSON content, so the same token
     * and norm token with different meta count as two resources in a slot's set.
     */
    public class Resource {
        private String token;	    // represent the word/phrase itself.
        private String normToken;	// representative for similar words/phrases.
        private JsonObject meta;

        /**
         * Requires token and norm_token; meta stays null when it is absent.
         */
        Resource(JsonObject object){
            this.token = object.get("token").getAsString();
            this.normToken = object.get("norm_token").getAsString();
            if (object.has("meta"))
                this.meta = object.get("meta").getAsJsonObject();
        }

        public Resource(String token, String ntoken, JsonObject meta) {
            this.token = token;
            this.normToken = ntoken;
            this.meta = meta;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Resource resource = (Resource) o;

            if (token != null ? !token.equals(resource.token) : resource.token != null) return false;
            if (normToken != null ? !normToken.equals(resource.normToken) : resource.normToken != null) return false;
            return meta != null ? meta.equals(resource.meta) : resource.meta == null;
        }

        @Override
        public int hashCode() {
            int result = token != null ? token.hashCode() : 0;
            result = 31 * result + (normToken != null ? normToken.hashCode() : 0);
            result = 31 * result + (meta != null ? meta.hashCode() : 0);
            return result;
        }

        public JsonObject getMeta() {
            return meta;
        }

        public String getNormToken() {
            return normToken;
        }

        public String getToken() {
            return token;
        }

        public void setMeta(JsonObject meta) {
            this.meta = meta;
        }

        public void setNormToken(String normToken) {
            this.normToken = normToken;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }

    /**
     * Indexes filled together by addDomainResource; they stay in step only when entries are added
     * through it.
     */
    private Map<String, Set<Resource>> slotResource = new HashMap<>();
    private Map<String, Set<Pair<String, String>>> tokenToNTokenSlots = new HashMap<>();
    private Map<SlotNormToken, JsonObject> slotNTokenMetaMap = new HashMap<>();
    private Set<String> slots = new HashSet<>();
    /**
     * dict holds every token and norm token across all slots; slotDict holds the same words per
     * slot.
     */
    private Set<String> dict = new HashSet<>();
    private Map<String, Set<String>> slotDict = new HashMap<>();
    /**
     * Unlike the set-based indexes, this list keeps duplicates and load order.
     */
    private Map<String, List<Pair<String, String>>> slot2TokenNToken = new HashMap<>();

    public ResourceLoader(){

    }

    /**
     * The file stream is closed by loadResources when reading ends or fails.
     */
    public ResourceLoader(String resourceFileName) throws Exception{
        File file = new File(resourceFileName);
        loadResources(new FileInputStream(file));
    }

    /**
     * The given stream is closed after loading, so the caller cannot reuse it.
     */
    public ResourceLoader(InputStream resourceStream) throws Exception{
        loadResources(resourceStream);
    }

    private void addDomainResource(JsonObject domainJsonObject){
        String slot = domainJsonObject.get("slot").getAsString();
        if (!slotResource.containsKey(slot)){
            slotResource.put(slot, new HashSet<>());
        }

        Resource resource = new Resource(domainJsonObject);
        slotResource.get(slot).add(resource);

        /* aggregate all resources */
        slots.add(slot);
        dict.add(resource.getToken());
        dict.add(resource.getNormToken());

        /* aggregate resources related with same slot */
        if (!slotDict.containsKey(slot)) {
            slotDict.put(slot, new HashSet<>());
        }
        slotDict.get(slot).add(resource.getToken());
        slotDict.get(slot).add(resource.getNormToken());

        if (!slot2TokenNToken.containsKey(slot)) {
            slot2TokenNToken.put(slot, new ArrayList<>());
        }
        slot2TokenNToken.get(slot).add(Pair.of(resource.getToken(), resource.getNormToken()));

        /* aggregate resources related with same token, and add norm token */
        String token = resource.getToken();
        if (!tokenToNTokenSlots.containsKey(token)) {
            tokenToNTokenSlots.put(token, new HashSet<>());
        }
        // A token maps to (norm token, slot) pairs, so one surface token can normalise differently
        // in different slots.
        tokenToNTokenSlots.get(token).add(Pair.of(resource.getNormToken(), slot));

        /* add matched meta information */
        SlotNormToken slotNormToken = new SlotNormToken(slot, resource.getNormToken());
        // A later entry with the same slot and norm token replaces the earlier meta, with null if
        // the later entry has none.
        slotNTokenMetaMap.put(slotNormToken, resource.getMeta());
    }

    public Set<String> getDict(){
        return dict;
    }

    /**
     * Returns the stored meta, which is null if the last matching entry had no meta; an unknown
     * pair gets a new empty object.
     */
    public JsonObject getMetaInfo(String slot, String nToken) {
        SlotNormToken slotNormToken = new SlotNormToken(slot, nToken);
        if (slotNTokenMetaMap.containsKey(slotNormToken)) {
            return slotNTokenMetaMap.get(slotNormToken);
        } else {
            return new JsonObject();
        }
    }

    public void loadResources(InputStream resourceStream) throws Exception {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(resourceStream));
        String line;
        try {
        // Each line must hold one complete JSON object, with surrounding whitespace trimmed. A
        // missing required key aborts with a RuntimeException, and entries read before it stay
        // loaded.
        while ((line = bufferedReader.readLine()) != null){
            JsonObject lineObject= GsonUtils.getJsonParser().parse(line.trim()).getAsJsonObject();
            if (!lineObject.has("slot") || !lineObject.has("token") || !lineObject.has("norm_token")) {
                throw new RuntimeException("resource loaded failed, info:"+lineObject);
            }
            addDomainResource(lineObject);
        }
        } finally {
            // Closes the reader and the wrapped stream even when parsing throws.
            bufferedReader.close();
        }
    }

    /* ----------------get interface function----------------- */

    public Set<String> getDict(String slot) {
        // Unknown slots get a fresh empty set that is not stored, so adding to it changes nothing
        // here.
        if (slotDict.containsKey(slot)) {
            return slotDict.get(slot);
        } else {
            return new HashSet<>();
        }
    }

    public Set<Pair<String, String>> getNTokenSlot(String token) {
        if (tokenToNTokenSlots.containsKey(token)) {
            return tokenToNTokenSlots.get(token);
        } else {
            return new HashSet<>();
        }
    }

    public Set<Resource> getResources(String slot) {
        if (slotResource.containsKey(slot)) {
            return slotResource.get(slot);
        } else  {
            return new HashSet<>();
        }
    }

    public Map<String, List<Pair<String, String>>> getSlot2TokenNToken() {
        return slot2TokenNToken;
    }

    public Set<String> getSlots(){
        return slots;
    }
    /*----------------get interface function-----------------*/

    public void loadResources(JsonArray domainsJsonArray) throws Exception{
        // null or a JSON null loads nothing; each element must be a JSON object with the three
        // required keys.
        if (domainsJsonArray != null && !((Object) domainsJsonArray instanceof JsonNull)){
            for (int i = 0; i < domainsJsonArray.size(); i++){
                JsonObject domainObject = domainsJsonArray.get(i).getAsJsonObject();
                if (!domainObject.has("slot") || !domainObject.has("token") || !domainObject.has("norm_token")) {
                    throw new RuntimeException("resource loaded failed, info:" + domainObject);
                }
                addDomainResource(domainObject);
            }
        }
    }

    /**
     * Replaces the pair index as a whole; later loads append into the supplied map, and the other
     * indexes are not updated to match.
     */
    public void setSlot2TokenNToken(Map<String, List<Pair<String, String>>> slot2TokenNToken) {
        this.slot2TokenNToken = slot2TokenNToken;
    }
}
