/*
 * Gives MA scripts their value semantics and their reach into Java. Operators first pass operands
 * through unwrap, so Gson primitives behave like Java values. Member, index and path access each
 * branch on Map, JsonObject, List, JsonArray, arrays and beans. Method and constructor calls score
 * every candidate with match, which relies on fit and convert; convert also turns MaFunction
 * values into interface proxies that call back into the script through the caller's context.
 * checkClass guards the reflective entry points, loadClass adds the allow check before
 * Class.forName, and the private NO marker lets convert report failure while null stays a real
 * converted value.
 */
package com.xiaomi.aiservice.script.compile;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.xiaomi.ai.script.utils.InsConst;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.reflect.MethodUtils;

/**
 * Values and Java interop of the MA runtime: truth, arithmetic, comparison, member and index
 * access, JSON paths, and calls into Java through reflection. A class named by a script (alias or
 * mapper type) is loaded only when InsConst allows it: listed in classSet or inside a package of
 * loadClassPath, and not on loadClassBlack; reflection on a class of loadClassBlack is refused.
 */
final class MaRuntime {
    /**
     * One shared Gson used only by toJson to turn arbitrary objects into JSON trees.
     */
    private static final Gson GSON = new Gson();
    /**
     * Sentinel that convert returns when a value cannot become the wanted type; callers compare it
     * by identity, so null remains a valid result, for example for an object parameter.
     */
    private static final Object NO = new Object();

    private MaRuntime() {
    }

    // ---------------------------------------------------------------- classes

    static Class<?> loadClass(String name) {
        // The blacklist is checked first, so a blocked class is refused even when classSet or
        // loadClassPath would allow it.
        checkClass(name);
        // A class is allowed if it is listed by exact name or if any package prefix matches; the
        // appended dot keeps prefix com.a from matching com.ab.X, while com.a.b.X still matches.
        boolean allowed = InsConst.classSet.contains(name);
        for (String prefix : InsConst.loadClassPath) {
            allowed |= name.startsWith(prefix + ".");
        }
        if (!allowed) {
            throw new MaScriptException("class not allowed: " + name);
        }
        try {
            // Class.forName(String) also initializes the class, so its static initializers run on
            // first load.
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new MaScriptException("class not found: " + name, e);
        }
    }

    private static void checkClass(String name) {
        // Blacklist entries are held as resource paths: com.a.B is looked up as com/a/B.class, and
        // a nested class com.a.B$C as com/a/B$C.class.
        if (InsConst.loadClassBlack.contains(name.replace('.', '/') + ".class")) {
            throw new MaScriptException("class blocked: " + name);
        }
    }

    static Object newInstance(Class<?> cls) {
        checkClass(cls.getName());
        try {
            // The no-argument constructor is used even when it is private, because setAccessible
            // lifts the access check; any failure, including a missing constructor, becomes a
            // MaScriptException.
            Constructor<?> ctor = cls.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (Exception e) {
            throw new MaScriptException("cannot create " + cls.getName(), e);
        }
    }

    // ---------------------------------------------------------------- values

    static boolean truthy(Object v) {
        // JSON primitives are unwrapped first, so a JSON false or 0 is falsy just like the Java
        // value.
        v = unwrap(v);
        if (v == null) {
            return false;
        }
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            // Any number is tested as a double: 0, 0L and 0.0 are false, while NaN is true because
            // NaN != 0.
            return ((Number) v).doubleValue() != 0;
        }
        if (v instanceof String) {
            return !((String) v).isEmpty();
        }
        // Every other object, including an empty list or map, counts as true.
        return true;
    }

    static Object unwrap(Object v) {
        // JsonNull becomes Java null; JSON objects and arrays fall through and are returned
        // unchanged.
        if (v instanceof JsonNull) {
            return null;
        }
        if (v instanceof JsonPrimitive) {
            JsonPrimitive p = (JsonPrimitive) v;
            if (p.isBoolean()) {
                return p.getAsBoolean();
            }
            if (p.isString()) {
                return p.getAsString();
            }
            // Numbers go through BigDecimal to get the narrowest exact type: 5 gives Integer 5,
            // 3000000000 gives Long, 2.0 gives Integer 2 because its fraction is zero, and 2.5
            // makes longValueExact throw, so it becomes Double 2.5.
            BigDecimal d = p.getAsBigDecimal();
            try {
                long l = d.longValueExact();
                // The round trip through (int) tests whether the long fits in an int.
                return (l == (int) l) ? (Object) (int) l : (Object) l;
            } catch (ArithmeticException e) {
                return d.doubleValue();
            }
        }
        return v;
    }

    static JsonElement toJson(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        }
        // Existing JSON elements pass through as the same object, so later edits reach the tree
        // they came from.
        if (v instanceof JsonElement) {
            return (JsonElement) v;
        }
        if (v instanceof String) {
            return new JsonPrimitive((String) v);
        }
        if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        }
        if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        }
        if (v instanceof Character) {
            return new JsonPrimitive((Character) v);
        }
        // Maps, lists and beans go through Gson reflection into a new tree; changes to that tree
        // do not reach the original object.
        return GSON.toJsonTree(v);
    }

    static String str(Object v) {
        v = unwrap(v);
        // null becomes the text "null" through String.valueOf.
        return String.valueOf(v);
    }

    // ---------------------------------------------------------------- operators

    static Object binary(String op, Object a, Object b) {
        a = unwrap(a);
        b = unwrap(b);
        switch (op) {
            case "+":
                // + concatenates when either side is a String or Character: "a" + 1 gives "a1" and
                // "x" + null gives "xnull", while 1 + null goes to arith and is rejected.
                if (a instanceof String || b instanceof String || a instanceof Character || b instanceof Character) {
                    return str(a) + str(b);
                }
                return arith(op, a, b);
            case "-":
            case "*":
            case "/":
            case "%":
                return arith(op, a, b);
            case "<":
                return compare(a, b) < 0;
            case "<=":
                return compare(a, b) <= 0;
            case ">":
                return compare(a, b) > 0;
            case ">=":
                return compare(a, b) >= 0;
            case "==":
                return same(a, b);
            case "!=":
                return !same(a, b);
            default:
                throw new MaScriptException("unknown operator " + op);
        }
    }

    private static Object arith(String op, Object a, Object b) {
        // Both operands must already be numbers after unwrap; strings are never parsed.
        if (!(a instanceof Number) || !(b instanceof Number)) {
            throw new MaScriptException("operator " + op + " needs numbers: " + a + ", " + b);
        }
        Number x = (Number) a;
        Number y = (Number) b;
        // Any floating operand (Double, Float, BigDecimal) switches to double math, so 1 / 2.0
        // gives 0.5 and 5 % 2.5 gives 0.0.
        if (isFloating(x) || isFloating(y)) {
            double p = x.doubleValue();
            double q = y.doubleValue();
            switch (op) {
                case "+": return p + q;
                case "-": return p - q;
                case "*": return p * q;
                case "/": return p / q;
                default: return p % q;
            }
        }
        // Otherwise the math is done in long: 7 / 2 gives 3 and -7 % 2 gives -1; a zero divisor
        // throws ArithmeticException, and overflow wraps as Java long arithmetic does.
        long p = x.longValue();
        long q = y.longValue();
        long r;
        switch (op) {
            case "+": r = p + q; break;
            case "-": r = p - q; break;
            case "*": r = p * q; break;
            case "/": r = p / q; break;
            default: r = p % q; break;
        }
        // The result narrows back to Integer only when neither operand was Long or BigInteger and
        // the result fits: 2000000000 + 2000000000 from two ints gives Long 4000000000, and 1L + 1
        // stays Long 2.
        boolean bothInt = !(x instanceof Long || x instanceof BigInteger) && !(y instanceof Long || y instanceof BigInteger);
        return bothInt && r == (int) r ? (Object) (int) r : (Object) r;
    }

    private static boolean isFloating(Number n) {
        return n instanceof Double || n instanceof Float || n instanceof BigDecimal;
    }

    static Object negate(Object v) {
        // Negation is 0 minus the value, so it keeps the value's kind: an Integer stays Integer,
        // except Integer.MIN_VALUE, which becomes a Long, and a Double stays Double.
        return arith("-", 0, unwrap(v));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        // Numbers compare by value across types, so 1 < 1.5 holds and 2 == 2L is true. Other
        // values must be Comparable and of exactly the same class: two Strings compare
        // lexicographically, while a String and a Character throw.
        if (a instanceof Number && b instanceof Number) {
            Number x = (Number) a;
            Number y = (Number) b;
            if (isFloating(x) || isFloating(y)) {
                return Double.compare(x.doubleValue(), y.doubleValue());
            }
            return Long.compare(x.longValue(), y.longValue());
        }
        if (a instanceof Comparable && b != null && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        throw new MaScriptException("cannot compare " + a + " and " + b);
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return compare(a, b) == 0;
        }
        // An enum constant equals a string by its exact name, case-sensitively, unlike convert,
        // which matches names ignoring case.
        if (a instanceof Enum && b instanceof String) {
            return ((Enum<?>) a).name().equals(b);
        }
        if (b instanceof Enum && a instanceof String) {
            return ((Enum<?>) b).name().equals(a);
        }
        // Everything else uses equals, and two nulls are equal.
        return Objects.equals(a, b);
    }

    // ---------------------------------------------------------------- members

    static Object getMember(Object target, String name) {
        if (target == null) {
            throw new MaScriptException("cannot read ." + name + " of null");
        }
        // Map and JsonObject keys come before everything else, even length: a map without a length
        // key gives null for .length.
        if (target instanceof Map) {
            return ((Map<?, ?>) target).get(name);
        }
        if (target instanceof JsonObject) {
            // A missing JSON key gives null, and JSON values come back unwrapped.
            return unwrap(((JsonObject) target).get(name));
        }
        // length reads the size of a string, collection, JSON array or array; for other objects it
        // falls through to getters and fields.
        if ("length".equals(name)) {
            Integer size = size(target);
            if (size != null) {
                return size;
            }
        }
        // For a Class target, a public static field is read first, then a public nested class is
        // looked up by simple name, so Outer.Inner can be chained.
        if (target instanceof Class) {
            Class<?> cls = (Class<?>) target;
            checkClass(cls.getName());
            try {
                Field f = cls.getField(name);
                // A public instance field of that name is skipped here, and the search goes on to
                // nested classes.
                if (Modifier.isStatic(f.getModifiers())) {
                    return f.get(null);
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                // a nested class, below
            }
            for (Class<?> inner : cls.getClasses()) {
                if (inner.getSimpleName().equals(name)) {
                    return inner;
                }
            }
            throw new MaScriptException("no static member " + name + " in " + cls.getName());
        }
        checkClass(target.getClass().getName());
        String cap = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        // Bean properties try getX, then isX, with no arguments, through a public method that
        // MethodUtils finds on a public class or interface.
        for (String getter : new String[]{"get" + cap, "is" + cap}) {
            Method m = MethodUtils.getAccessibleMethod(target.getClass(), getter);
            if (m != null) {
                return invoke(m, target, new Object[0]);
            }
        }
        // The last resort is any declared field up the superclass chain, private ones included,
        // made accessible.
        Field f = findField(target.getClass(), name);
        if (f != null) {
            try {
                return f.get(target);
            } catch (IllegalAccessException e) {
                throw new MaScriptException("cannot read " + name, e);
            }
        }
        throw new MaScriptException("no member " + name + " in " + target.getClass().getName());
    }

    /**
     * null means the value has no length, which lets getMember fall through to the next lookup.
     */
    private static Integer size(Object v) {
        if (v instanceof String) {
            return ((String) v).length();
        }
        if (v instanceof Collection) {
            return ((Collection<?>) v).size();
        }
        if (v instanceof JsonArray) {
            return ((JsonArray) v).size();
        }
        if (v != null && v.getClass().isArray()) {
            return Array.getLength(v);
        }
        return null;
    }

    private static Field findField(Class<?> cls, String name) {
        // The walk goes from cls up to, but not including, Object, and the first declaration found
        // wins, so a subclass field hides a superclass field of the same name.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                // setAccessible can throw a runtime exception for module-protected classes; the
                // catch treats that like a missing field and moves on to the superclass.
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException | RuntimeException e) {
                // next superclass
            }
        }
        return null;
    }

    /**
     * The declared type of a bean property (setter parameter, else field), or null.
     */
    static Class<?> propertyType(Object target, String name) {
        // Maps and JSON objects have no declared property types, so callers get null.
        if (target == null || target instanceof Map || target instanceof JsonObject) {
            return null;
        }
        Method setter = findSetter(target.getClass(), name);
        if (setter != null) {
            // A setter's parameter type comes before the field type, the same order setMember
            // uses.
            return setter.getParameterTypes()[0];
        }
        Field f = findField(target.getClass(), name);
        return f == null ? null : f.getType();
    }

    private static Method findSetter(Class<?> cls, String name) {
        String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method m : cls.getMethods()) {
            // The first public one-argument instance method named setX is taken; with overloads,
            // the pick follows getMethods order, which Java does not specify.
            if (m.getName().equals(setter) && m.getParameterCount() == 1 && !Modifier.isStatic(m.getModifiers())) {
                return m;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static void setMember(MaContext ctx, Object target, String name, Object value) {
        if (target == null) {
            throw new MaScriptException("cannot set ." + name + " of null");
        }
        // Maps and JSON objects accept any key. A value stored into a JsonObject goes through
        // toJson, so a bean stored there is copied into a new tree.
        if (target instanceof Map) {
            ((Map<String, Object>) target).put(name, value);
            return;
        }
        if (target instanceof JsonObject) {
            ((JsonObject) target).add(name, toJson(value));
            return;
        }
        checkClass(target.getClass().getName());
        // A setter is used only if it is publicly reachable and the value converts to its
        // parameter type; otherwise the field is tried, so a value the setter cannot take gets a
        // second chance there.
        Method setter = findSetter(target.getClass(), name);
        if (setter != null) {
            Method m = MethodUtils.getAccessibleMethod(setter);
            Object v = convert(ctx, value, setter.getParameterTypes()[0]);
            if (m != null && v != NO) {
                invoke(m, target, new Object[]{v});
                return;
            }
        }
        Field f = findField(target.getClass(), name);
        if (f != null) {
            Object v = convert(ctx, value, f.getType());
            // A failed conversion for the field is final and raises an error.
            if (v == NO) {
                throw new MaScriptException("cannot set " + name + " to " + value);
            }
            try {
                f.set(target, v);
                return;
            } catch (IllegalAccessException e) {
                throw new MaScriptException("cannot set " + name, e);
            }
        }
        throw new MaScriptException("no member " + name + " in " + target.getClass().getName());
    }

    static Object getIndex(Object target, Object index) {
        // The index is unwrapped, so a JSON number index works like an int.
        index = unwrap(index);
        if (target instanceof Map) {
            // A map uses the index as the key unchanged: m[1] looks up Integer 1, not the string
            // "1".
            return ((Map<?, ?>) target).get(index);
        }
        if (target instanceof JsonObject) {
            // A JSON object keys by the string form of the index: o[1] reads key "1".
            return unwrap(((JsonObject) target).get(str(index)));
        }
        // Positional targets need a number, truncated by intValue, so 1.9 reads element 1; an
        // index out of range throws from the underlying list, string or array access.
        int i = toIndex(index);
        if (target instanceof List) {
            return ((List<?>) target).get(i);
        }
        if (target instanceof JsonArray) {
            return unwrap(((JsonArray) target).get(i));
        }
        if (target instanceof String) {
            // A string yields a one-character String, not a Character, so "ab"[0] == "a" is true.
            return String.valueOf(((String) target).charAt(i));
        }
        if (target != null && target.getClass().isArray()) {
            return Array.get(target, i);
        }
        throw new MaScriptException("cannot index " + target);
    }

    @SuppressWarnings("unchecked")
    static void setIndex(Object target, Object index, Object value) {
        // The key rules follow getIndex. Lists and JSON arrays replace an existing slot and never
        // append, so an index equal to the size throws. Strings cannot be written and fall to the
        // error.
        index = unwrap(index);
        if (target instanceof Map) {
            ((Map<Object, Object>) target).put(index, value);
        } else if (target instanceof JsonObject) {
            ((JsonObject) target).add(str(index), toJson(value));
        } else if (target instanceof List) {
            ((List<Object>) target).set(toIndex(index), value);
        } else if (target instanceof JsonArray) {
            ((JsonArray) target).set(toIndex(index), toJson(value));
        } else if (target != null && target.getClass().isArray()) {
            // Array.set unboxes and widens to the component type, so an Integer fits a long[], but
            // it throws IllegalArgumentException for a mismatch such as a String into an int[].
            Array.set(target, toIndex(index), value);
        } else {
            throw new MaScriptException("cannot index " + target);
        }
    }

    private static int toIndex(Object index) {
        if (index instanceof Number) {
            // intValue truncates: 2.7 gives 2, and a long beyond the int range wraps.
            return ((Number) index).intValue();
        }
        throw new MaScriptException("index must be a number: " + index);
    }

    static Iterable<?> iterate(Object v) {
        v = unwrap(v);
        // null iterates as empty, so a loop over a missing value runs zero times.
        if (v == null) {
            return new ArrayList<>();
        }
        if (v instanceof Map) {
            // Maps and JSON objects iterate over a copy of their keys, so the loop body can change
            // the map while the loop runs.
            return new ArrayList<>(((Map<?, ?>) v).keySet());
        }
        if (v instanceof JsonObject) {
            return new ArrayList<>(((JsonObject) v).keySet());
        }
        if (v instanceof JsonArray) {
            // JSON array elements are unwrapped up front into a new list.
            List<Object> list = new ArrayList<>();
            for (JsonElement e : (JsonArray) v) {
                list.add(unwrap(e));
            }
            return list;
        }
        if (v instanceof Iterable) {
            // Other iterables are returned as they are, not copied.
            return (Iterable<?>) v;
        }
        if (v.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(v); i++) {
                list.add(Array.get(v, i));
            }
            return list;
        }
        throw new MaScriptException("cannot iterate over " + v);
    }

    // ---------------------------------------------------------------- JSON paths

    private static String[] pathOf(String path) {
        // A path that contains any slash splits on slashes, otherwise on dots: "a/b.c" gives the
        // segments a and b.c, and "a.b" gives a and b; callers skip empty segments, such as the
        // one from a leading slash.
        return path.contains("/") ? path.split("/") : path.split("\\.");
    }

    /**
     * Reading never throws on a missing step: a null, a missing key, an index past the end or a
     * non-container along the way all give null.
     */
    static Object jsonGet(Object target, String path) {
        Object cur = target;
        for (String seg : pathOf(path)) {
            if (seg.isEmpty()) {
                continue;
            }
            if (cur == null || cur instanceof JsonNull) {
                return null;
            }
            if (cur instanceof JsonObject) {
                cur = ((JsonObject) cur).get(seg);
            } else if (cur instanceof Map) {
                cur = ((Map<?, ?>) cur).get(seg);
            } else if ((cur instanceof JsonArray || cur instanceof List) && seg.matches("\\d+")) {
                int i = Integer.parseInt(seg);
                int n = cur instanceof JsonArray ? ((JsonArray) cur).size() : ((List<?>) cur).size();
                if (i >= n) {
                    return null;
                }
                cur = cur instanceof JsonArray ? ((JsonArray) cur).get(i) : ((List<?>) cur).get(i);
            } else {
                return null;
            }
        }
        // Only the final value is unwrapped; intermediate JSON containers are walked as they are.
        return unwrap(cur);
    }

    @SuppressWarnings("unchecked")
    static void jsonSet(Object target, String path, Object value) {
        // Empty segments are dropped first, so the last real segment is known before the walk.
        List<String> segs = new ArrayList<>();
        for (String seg : pathOf(path)) {
            if (!seg.isEmpty()) {
                segs.add(seg);
            }
        }
        if (segs.isEmpty()) {
            throw new MaScriptException("empty path");
        }
        Object cur = target;
        // Every segment but the last picks or creates the container to step into.
        for (int i = 0; i < segs.size() - 1; i++) {
            String seg = segs.get(i);
            if (cur instanceof JsonObject) {
                JsonObject o = (JsonObject) cur;
                // An existing JSON array is kept only when the next segment is numeric; any other
                // value that is not an object, a primitive included, is replaced by a new empty
                // object. Setting a.b on {"a":5} turns a into {"b":value}.
                boolean intoArray = o.has(seg) && o.get(seg).isJsonArray() && segs.get(i + 1).matches("\\d+");
                if (!o.has(seg) || !(o.get(seg).isJsonObject() || intoArray)) {
                    o.add(seg, new JsonObject());
                }
                cur = o.get(seg);
            } else if (cur instanceof Map) {
                Map<String, Object> m = (Map<String, Object>) cur;
                // Java maps follow the same rule; new maps are LinkedHashMap, so keys keep their
                // insertion order.
                boolean intoArray = (m.get(seg) instanceof List || m.get(seg) instanceof JsonArray) && segs.get(i + 1).matches("\\d+");
                if (!(m.get(seg) instanceof Map || intoArray)) {
                    m.put(seg, new LinkedHashMap<String, Object>());
                }
                cur = m.get(seg);
            } else if ((cur instanceof JsonArray || cur instanceof List) && seg.matches("\\d+")) {
                // Inside a list the element must already exist: getIndex throws for an index past
                // the end, and a null element fails at the next step.
                cur = getIndex(cur, Integer.parseInt(seg));
            } else {
                throw new MaScriptException("cannot set path " + path + " in " + target);
            }
        }
        String last = segs.get(segs.size() - 1);
        // The last segment becomes an Integer index only for lists and JSON arrays; for objects
        // and maps it stays a string key, so a map gets the key "0", not 0.
        setIndex(cur, (cur instanceof JsonArray || cur instanceof List) && last.matches("\\d+") ? (Object) Integer.parseInt(last) : last, value);
    }

    // ---------------------------------------------------------------- calls

    static Object callMethod(MaContext ctx, Object target, String name, List<Object> args) {
        if (target == null) {
            throw new MaScriptException("cannot call " + name + "() on null");
        }
        // A map that holds a script function under the called name acts like an object with a
        // method; the function runs in the caller's context with the given args.
        if (target instanceof Map && ((Map<?, ?>) target).get(name) instanceof MaFunction) {
            return ((MaFunction) ((Map<?, ?>) target).get(name)).call(ctx, args);
        }
        // A Class target calls only static methods of that class, and an instance target only
        // instance methods, so Math.max can be called but Class methods such as getName cannot be
        // called on a class value.
        boolean isStatic = target instanceof Class;
        Class<?> cls = isStatic ? (Class<?>) target : target.getClass();
        checkClass(cls.getName());
        Method best = null;
        Object[] bestArgs = null;
        int bestScore = -1;
        // Every public method with the name is scored, and only a strictly higher score replaces
        // the best, so on a tie the first in getMethods order is kept. For Math.max(1, 2),
        // max(int,int) scores 3+3=6 and max(long,long) 0, so the int version runs.
        for (Method m : cls.getMethods()) {
            if (!m.getName().equals(name) || Modifier.isStatic(m.getModifiers()) != isStatic) {
                continue;
            }
            Object[] converted = new Object[m.getParameterCount()];
            int score = match(ctx, m.getParameterTypes(), m.isVarArgs(), args, converted);
            if (score > bestScore) {
                best = m;
                bestArgs = converted;
                bestScore = score;
            }
        }
        if (best == null) {
            throw new MaScriptException("no method " + name + " of " + cls.getName() + " takes " + args);
        }
        // The same method as declared on a public class or interface is preferred, so calls on
        // objects of non-public classes still go through; otherwise access checks are lifted
        // directly.
        Method m = MethodUtils.getAccessibleMethod(best);
        if (m == null) {
            m = best;
            m.setAccessible(true);
        }
        // A static call passes null as the receiver.
        return invoke(m, isStatic ? null : target, bestArgs);
    }

    /**
     * A new instance of cls from the public constructor that fits args best.
     */
    static Object construct(MaContext ctx, Class<?> cls, List<Object> args) {
        // Only public constructors are candidates, scored the same way as methods.
        checkClass(cls.getName());
        Constructor<?> best = null;
        Object[] bestArgs = null;
        int bestScore = -1;
        for (Constructor<?> c : cls.getConstructors()) {
            Object[] converted = new Object[c.getParameterCount()];
            int score = match(ctx, c.getParameterTypes(), c.isVarArgs(), args, converted);
            if (score > bestScore) {
                best = c;
                bestArgs = converted;
                bestScore = score;
            }
        }
        if (best == null) {
            throw new MaScriptException("no constructor of " + cls.getName() + " takes " + args);
        }
        try {
            return best.newInstance(bestArgs);
        } catch (InvocationTargetException e) {
            // The constructor's own exception is reported as a MaScriptException with its cause,
            // unlike invoke, which rethrows runtime causes unchanged.
            throw new MaScriptException("new " + cls.getName() + " failed: " + e.getCause(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new MaScriptException("cannot create " + cls.getName(), e);
        }
    }

    /**
     * Scores how well args fit the parameter types (-1: not at all) and fills converted.
     */
    private static int match(MaContext ctx, Class<?>[] types, boolean varArgs, List<Object> args, Object[] converted) {
        // For varargs the last parameter is the array, and at least the fixed count of args is
        // needed; a plain method needs exactly as many args as parameters.
        int fixed = varArgs ? types.length - 1 : types.length;
        if (varArgs ? args.size() < fixed : args.size() != fixed) {
            return -1;
        }
        int score = 0;
        for (int i = 0; i < fixed; i++) {
            // fit gives the score and convert the value, and both must pass; fit 0 with a
            // successful convert, such as an Integer into a long, matches but adds nothing.
            int s = fit(args.get(i), types[i]);
            Object v = convert(ctx, args.get(i), types[i]);
            if (s < 0 || v == NO) {
                return -1;
            }
            converted[i] = v;
            score += s;
        }
        if (varArgs) {
            Class<?> component = types[fixed].getComponentType();
            // A single last argument that already is of the array type is passed as the whole
            // array and earns 3.
            if (args.size() == types.length && args.get(fixed) != null && types[fixed].isInstance(args.get(fixed))) {
                converted[fixed] = args.get(fixed);
                return score + 3;
            }
            // Otherwise the remaining args are converted one by one into a new array of the
            // component type; no extra args give an empty array.
            Object rest = Array.newInstance(component, args.size() - fixed);
            for (int i = fixed; i < args.size(); i++) {
                Object v = convert(ctx, args.get(i), component);
                if (v == NO) {
                    return -1;
                }
                Array.set(rest, i - fixed, v);
            }
            converted[fixed] = rest;
        }
        return score;
    }

    private static int fit(Object arg, Class<?> type) {
        if (arg == null) {
            // null fits any reference type weakly and no primitive type.
            return type.isPrimitive() ? -1 : 1;
        }
        Class<?> boxed = box(type);
        // The exact boxed class scores 3, a subclass or implementation 2, and anything else 0,
        // which is left to convert.
        if (arg.getClass() == boxed) {
            return 3;
        }
        if (boxed.isInstance(arg)) {
            return 2;
        }
        return 0;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == boolean.class) return Boolean.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        return Void.class;
    }

    /**
     * value as an instance of type, or NO. Numbers change width, strings become enum constants or
     * single chars, anything is wrapped into an Optional parameter, and a function value becomes
     * an implementation of a one-method interface.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object convert(MaContext ctx, Object value, Class<?> type) {
        if (value == null) {
            if (type.isPrimitive()) {
                return NO;
            }
            // A null for an Optional parameter becomes an empty Optional.
            return optionalType(type) ? wrapOptional(type, null) : null;
        }
        Class<?> boxed = box(type);
        // A value already of the right type is returned unchanged.
        if (boxed.isInstance(value)) {
            return value;
        }
        // JSON primitives and JsonNull are unwrapped and checked again, so a JsonPrimitive 5 fits
        // an int parameter as 5.
        Object v = value instanceof JsonPrimitive || value instanceof JsonNull ? unwrap(value) : value;
        if (v == null || boxed.isInstance(v)) {
            return v;
        }
        // Numbers convert to the primitive widths through the Number methods, which truncate or
        // wrap: 3.9 into int gives 3, and 300 into byte gives 44. Targets such as BigInteger or
        // BigDecimal are not produced, so they give NO.
        if (v instanceof Number && Number.class.isAssignableFrom(boxed)) {
            Number n = (Number) v;
            if (boxed == Integer.class) return n.intValue();
            if (boxed == Long.class) return n.longValue();
            if (boxed == Double.class) return n.doubleValue();
            if (boxed == Float.class) return n.floatValue();
            if (boxed == Short.class) return n.shortValue();
            if (boxed == Byte.class) return n.byteValue();
            if (boxed == Number.class) return n;
            return NO;
        }
        // Only a one-character string converts to char.
        if (boxed == Character.class && v instanceof String && ((String) v).length() == 1) {
            return ((String) v).charAt(0);
        }
        // Enum constants match by name ignoring case: "red" gives RED, and no match gives NO.
        if (type.isEnum() && v instanceof String) {
            for (Object constant : type.getEnumConstants()) {
                if (((Enum) constant).name().equalsIgnoreCase((String) v)) {
                    return constant;
                }
            }
            return NO;
        }
        // Optional is recognised by class name only; empty and ofNullable are looked up by
        // reflection, and a failing lookup gives NO.
        if (optionalType(type)) {
            return wrapOptional(type, v);
        }
        // A script function becomes a proxy for one interface, such as Runnable or Comparator, but
        // never for a collection interface; every interface method runs the same function with the
        // proxy's arguments in the captured context ctx.
        if (type.isInterface() && v instanceof MaFunction && !Collection.class.isAssignableFrom(type)) {
            MaFunction fn = (MaFunction) v;
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
                // Object methods are answered without running the script: equality and hash by
                // identity, and toString gives the function signature.
                if (method.getDeclaringClass() == Object.class) {
                    switch (method.getName()) {
                        case "equals": return proxy == args[0];
                        case "hashCode": return System.identityHashCode(proxy);
                        default: return fn.toString();
                    }
                }
                Object result = fn.call(ctx, args == null ? new ArrayList<>() : Arrays.asList(args));
                Class<?> rt = method.getReturnType();
                // The result is adapted to the interface: void drops it, boolean uses script
                // truth, so a predicate may return 0 or "" for false, and other types go through
                // convert or raise an error.
                if (rt == void.class) {
                    return null;
                }
                if (rt == boolean.class || rt == Boolean.class) {
                    return truthy(result);
                }
                Object out = convert(ctx, result, rt);
                if (out == NO) {
                    throw new MaScriptException("cannot return " + result + " as " + rt.getName());
                }
                return out;
            });
        }
        return NO;
    }

    private static boolean optionalType(Class<?> type) {
        return type.getName().endsWith(".Optional");
    }

    private static Object wrapOptional(Class<?> type, Object v) {
        try {
            // A null v calls empty() and any other value calls ofNullable(v); reflection errors
            // give NO, so the argument simply does not match.
            Method m = v == null ? type.getMethod("empty") : type.getMethod("ofNullable", Object.class);
            return v == null ? m.invoke(null) : m.invoke(null, v);
        } catch (Exception e) {
            return NO;
        }
    }

    private static Object invoke(Method m, Object target, Object[] args) {
        try {
            // A runtime exception thrown by the called Java code passes through unchanged, so
            // scripts see its own type; checked exceptions and errors are wrapped in
            // MaScriptException with the cause kept.
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new MaScriptException(m.getName() + " failed: " + cause, cause);
        } catch (IllegalAccessException e) {
            throw new MaScriptException("cannot call " + m.getName(), e);
        }
    }
}
