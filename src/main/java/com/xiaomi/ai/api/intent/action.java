/*
 * Parses and formats action names of the form category.subCategory.action<name@Type[prop],...>.
 * ActionName.newInstance(String) splits such a string into three dotted parts and a list of
 * name-to-EntityName pairs. newInstance(action, entities) instead looks the formatted intent up in
 * ActionFormatRegistry. intent() and toString() write the parts back in the same form.
 */
package com.xiaomi.ai.api.intent;

import com.xiaomi.common.Optional;
import com.xiaomi.common.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class action {
    public static class ActionName {
        /**
         * actonPattern captures the dotted prefix before '<' and the non-empty text up to '>'.
         * entityPattern captures name, type and an optional bracketed prop.
         */
        protected static Pattern actonPattern = Pattern.compile("([\\w\\.]+)<([^>]+)>");
        protected static Pattern entityPattern = Pattern.compile("([\\w]+)@([\\w]+)(?:\\[([\\w]+)\\])?");
        private String category;
        private String subCategory;
        private String action;
        private List<Pair<String, EntityName>> entities;

        public ActionName(String category, String subCategory, String action, List<Pair<String, EntityName>> entities) {
            this.category = category;
            this.subCategory = subCategory;
            this.action = action;
            this.entities = entities;
        }

        /**
         * Joins entities as name@Type or name@Type[prop], separated by commas without spaces,
         * inside action<...>. With no entities the result is action<>.
         */
        private static String intent(String action, List<Pair<String, EntityName>> entities) {
            StringBuilder stringBuilder = new StringBuilder();
            for (Pair<String, EntityName> entity : entities) {
                if (!stringBuilder.toString().equals("")) {
                    stringBuilder.append(",");
                }
                stringBuilder.append(entity.left);
                stringBuilder.append("@");
                stringBuilder.append(entity.right.toString());
            }
            return action + "<" + stringBuilder + ">";
        }

        public static ActionName newInstance(String actionName) {
            Matcher matcher = actonPattern.matcher(actionName);
            // find() searches rather than matching the whole string, so text around the first
            // match is ignored.
            if (!matcher.find()) {
                throw new IllegalArgumentException("action name " + actionName + " is illegal");
            }
            List<Pair<String, EntityName>> entities = new ArrayList<>();
            for (String entityName : matcher.group(2).split(",")) {
                // Trimming allows spaces after commas: a.b.c<x@T[p], y@U> yields (x, T[p]) and (y,
                // U), with the prop of y empty.
                Matcher entityMatcher = entityPattern.matcher(entityName.trim());
                if (!entityMatcher.find()) {
                    System.out.println(entityName.trim());
                    throw new IllegalArgumentException("action name " + actionName + " is illegal");
                }
                String name = entityMatcher.group(1);
                String value = entityMatcher.group(2);
                Optional<String> prop = Optional.ofNullable(entityMatcher.group(3));
                EntityName name1 = new EntityName(value, prop);
                entities.add(new Pair<>(name, name1));

            }
            // Entities are checked before this step. The dotted prefix must then split into
            // exactly three parts: a.b.c passes, while a.b throws.
            String[] strings = matcher.group(1).split("\\.");
            if (strings.length != 3) {
                throw new IllegalArgumentException("action name " + actionName + " is illegal");
            }
            return new ActionName(strings[0], strings[1], strings[2], entities);
        }

        public static ActionName newInstance(String action, List<Pair<String, EntityName>> entities) {
            // On a registry miss, category and subCategory become empty strings, so toString gives
            // ..c<x@T>.
            Optional<ActionName> actionOptional = ActionFormatRegistry.findActionName(intent(action, entities));
            if (!actionOptional.isPresent()) {
                return new ActionName("", "", action, entities);
            }
            return actionOptional.get();
        }

        public String getAction() {
            return action;
        }

        public String getCategory() {
            return category;
        }

        public List<Pair<String, EntityName>> getEntities() {
            return entities;
        }

        public String getSubCategory() {
            return subCategory;
        }

        public String intentName() {
            return intent(action, entities);
        }

        @Override
        public String toString() {
            // For a parsed name this is the normalised input: a.b.c<x@T[p], y@U> prints as
            // a.b.c<x@T[p],y@U>.
            return category + "." + subCategory + "." + intent(action, entities);
        }
    }

    /**
     * Type part of an entity: the name after '@' plus the optional bracketed prop, printed as T[p]
     * or T.
     */
    public static class EntityName {
        private String name;
        private Optional<String> prop;

        public EntityName(String name, Optional<String> prop) {
            this.name = name;
            this.prop = prop;
        }

        @Override
        public String toString() {
            if (prop.isPresent()) {
                return name + "[" + prop.get() + "]";
            } else {
                return name;
            }
        }

        public String getName() {
            return name;
        }

        public Optional<String> getProp() {
            return prop;
        }
    }
}
