/*
 * Tree nodes that an MA script is compiled into: running a script is one eval call on the root,
 * which recurses through the children and returns a value. Every node reads and writes variables
 * through the shared MaContext, using define, assign, isDefined and get, and MapperCall opens a
 * child scope with localScope. Return, break and continue travel as unchecked signals thrown up
 * the Java stack. The loops catch break and continue, while no node here catches ReturnSignal.
 * Operators, truthiness, member and index access, class loading and JSON paths are all delegated
 * to MaRuntime.
 */
package com.xiaomi.aiservice.script.compile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The compiled nodes of MA. Statements give a value too: a block gives its last statement's value,
 * var the last value it assigns, if the value of the branch taken, a loop null.
 */
final class Nodes {
    /**
     * No instances; the class only groups the node types and their shared helpers.
     */
    private Nodes() {
    }

    // ------------------------------------------------------------ control flow

    static final class ReturnSignal extends RuntimeException {
        /**
         * The returned value, or null for a bare return; transient keeps it out of Java
         * serialization of the exception.
         */
        final transient Object value;

        ReturnSignal(Object value) {
            // Passes a null message and cause, with suppression and a writable stack trace turned
            // off, so no stack trace is captured and throwing one per return stays cheap.
            super(null, null, false, false);
            this.value = value;
        }
    }

    /**
     * Thrown by Break and caught by the innermost ForIn or ForIt, which then leaves its loop;
     * outside any loop it propagates to whoever evaluates the script.
     */
    static final class BreakSignal extends RuntimeException {
        BreakSignal() {
            super(null, null, false, false);
        }
    }

    /**
     * Thrown by Continue; ForIn moves on to the next item, while ForIt still runs its update
     * before retesting the condition.
     */
    static final class ContinueSignal extends RuntimeException {
        ContinueSignal() {
            super(null, null, false, false);
        }
    }

    /**
     * Evaluates the expressions strictly left to right into a new list of the same size, so
     * argument side effects happen in source order; an empty list gives an empty list.
     */
    static List<Object> evalAll(List<MaExpr> exprs, MaContext ctx) {
        List<Object> values = new ArrayList<>(exprs.size());
        for (MaExpr e : exprs) {
            values.add(e.eval(ctx));
        }
        return values;
    }

    // ------------------------------------------------------------ statements

    static final class Empty implements MaExpr {
        /**
         * An empty statement gives null, so a block ending in one gives null.
         */
        @Override
        public Object eval(MaContext ctx) {
            return null;
        }
    }

    /** Statements, or a comma sequence of expressions: each in turn, the last value given. */
    static final class Block implements MaExpr {
        final List<MaExpr> stats;

        Block(List<MaExpr> stats) {
            this.stats = stats;
        }

        @Override
        public Object eval(MaContext ctx) {
            // Starts at null so an empty block gives null; a signal or error thrown by any
            // statement skips the statements after it.
            Object last = null;
            for (MaExpr s : stats) {
                last = s.eval(ctx);
            }
            return last;
        }
    }

    /**
     * Evaluates the optional value, then throws it as a ReturnSignal, so eval never returns
     * normally.
     */
    static final class Return implements MaExpr {
        final MaExpr value;

        Return(MaExpr value) {
            this.value = value;
        }

        @Override
        public Object eval(MaContext ctx) {
            throw new ReturnSignal(value == null ? null : value.eval(ctx));
        }
    }

    static final class Break implements MaExpr {
        @Override
        public Object eval(MaContext ctx) {
            throw new BreakSignal();
        }
    }

    static final class Continue implements MaExpr {
        @Override
        public Object eval(MaContext ctx) {
            throw new ContinueSignal();
        }
    }

    /**
     * names and inits are parallel arrays, and a null init defines its name as null. Each name is
     * defined right after its own init runs, so a later init can read an earlier name: var a = 1,
     * b = a defines a, then b from a, and gives 1.
     */
    static final class Var implements MaExpr {
        final String[] names;
        final MaExpr[] inits;

        Var(String[] names, MaExpr[] inits) {
            this.names = names;
            this.inits = inits;
        }

        @Override
        public Object eval(MaContext ctx) {
            Object last = null;
            for (int i = 0; i < names.length; i++) {
                last = inits[i] == null ? null : inits[i].eval(ctx);
                ctx.define(names[i], last);
            }
            return last;
        }
    }

    /**
     * Gives the value it binds, so a definition can also be used as an expression; it goes through
     * define, not assign.
     */
    static final class Define implements MaExpr {
        final String name;
        final MaExpr value;

        Define(String name, MaExpr value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public Object eval(MaContext ctx) {
            Object v = value.eval(ctx);
            ctx.define(name, v);
            return v;
        }
    }

    /**
     * alias Name = "a.b.Class": Name stands for that class (loaded within InsConst's lists).
     */
    static final class Alias implements MaExpr {
        final String name;
        final MaExpr value;

        Alias(String name, MaExpr value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public Object eval(MaContext ctx) {
            // A Class value is taken as is, a String goes through MaRuntime.loadClass, and any
            // other value, null included, fails with a MaScriptException.
            Object v = value.eval(ctx);
            Class<?> cls;
            if (v instanceof Class) {
                cls = (Class<?>) v;
            } else if (v instanceof String) {
                cls = MaRuntime.loadClass((String) v);
            } else {
                throw new MaScriptException("alias " + name + " needs a class name, got " + v);
            }
            ctx.define(name, cls);
            return cls;
        }
    }

    static final class If implements MaExpr {
        final MaExpr cond;
        final MaExpr then;
        final MaExpr otherwise;

        If(MaExpr cond, MaExpr then, MaExpr otherwise) {
            this.cond = cond;
            this.then = then;
            this.otherwise = otherwise;
        }

        @Override
        public Object eval(MaContext ctx) {
            if (MaRuntime.truthy(cond.eval(ctx))) {
                return then.eval(ctx);
            }
            // With no else part, a false condition gives null.
            return otherwise == null ? null : otherwise.eval(ctx);
        }
    }

    /**
     * The loop variable is bound with define in the same context as the loop, not in a new scope,
     * so it stays visible after the loop.
     */
    static final class ForIn implements MaExpr {
        final String name;
        final MaExpr source;
        final MaExpr body;

        ForIn(String name, MaExpr source, MaExpr body) {
            this.name = name;
            this.source = source;
            this.body = body;
        }

        @Override
        public Object eval(MaContext ctx) {
            // The source is evaluated once, before the first item, and items come in the order
            // MaRuntime.iterate gives them.
            for (Object item : MaRuntime.iterate(source.eval(ctx))) {
                ctx.define(name, item);
                // Only break and continue are caught here; a ReturnSignal or any error leaves both
                // the loop and this method.
                try {
                    body.eval(ctx);
                } catch (BreakSignal b) {
                    break;
                } catch (ContinueSignal c) {
                    // next item
                }
            }
            return null;
        }
    }

    /**
     * C-style for: init runs once, then test, body and update repeat. Any of init, cond and update
     * may be null, and a null cond loops until a break, return or error.
     */
    static final class ForIt implements MaExpr {
        final MaExpr init;
        final MaExpr cond;
        final MaExpr update;
        final MaExpr body;

        ForIt(MaExpr init, MaExpr cond, MaExpr update, MaExpr body) {
            this.init = init;
            this.cond = cond;
            this.update = update;
            this.body = body;
        }

        @Override
        public Object eval(MaContext ctx) {
            if (init != null) {
                init.eval(ctx);
            }
            while (cond == null || MaRuntime.truthy(cond.eval(ctx))) {
                try {
                    body.eval(ctx);
                } catch (BreakSignal b) {
                    break;
                } catch (ContinueSignal c) {
                    // to the update
                }
                if (update != null) {
                    update.eval(ctx);
                }
            }
            return null;
        }
    }

    // ------------------------------------------------------------ values

    static final class Const implements MaExpr {
        final Object value;

        Const(Object value) {
            this.value = value;
        }

        @Override
        public Object eval(MaContext ctx) {
            return value;
        }
    }

    /**
     * parts mixes literal pieces and MaExpr pieces, in output order. An expression part is
     * evaluated on each call and turned into text by MaRuntime.str. Any other part goes to
     * StringBuilder.append as it is, so a literal null part appends the text null.
     */
    static final class Interpolation implements MaExpr {
        final List<Object> parts;

        Interpolation(List<Object> parts) {
            this.parts = parts;
        }

        @Override
        public Object eval(MaContext ctx) {
            StringBuilder sb = new StringBuilder();
            for (Object part : parts) {
                sb.append(part instanceof MaExpr ? MaRuntime.str(((MaExpr) part).eval(ctx)) : part);
            }
            return sb.toString();
        }
    }

    static final class ArrayLiteral implements MaExpr {
        final List<MaExpr> items;

        ArrayLiteral(List<MaExpr> items) {
            this.items = items;
        }

        @Override
        public Object eval(MaContext ctx) {
            // Each evaluation builds a new list, so two runs of the same literal never share one.
            return evalAll(items, ctx);
        }
    }

    /**
     * keys and values are parallel lists. The LinkedHashMap keeps source order, and a repeated key
     * keeps its first position but takes its last value: {a: 1, b: 2, a: 3} gives a=3, b=2.
     */
    static final class ObjectLiteral implements MaExpr {
        final List<String> keys;
        final List<MaExpr> values;

        ObjectLiteral(List<String> keys, List<MaExpr> values) {
            this.keys = keys;
            this.values = values;
        }

        @Override
        public Object eval(MaContext ctx) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (int i = 0; i < keys.size(); i++) {
                map.put(keys.get(i), values.get(i).eval(ctx));
            }
            return map;
        }
    }

    static final class FunctionValue implements MaExpr {
        final String name;
        final String[] params;
        final MaExpr body;

        FunctionValue(String name, String[] params, MaExpr body) {
            this.name = name;
            this.params = params;
            this.body = body;
        }

        @Override
        public Object eval(MaContext ctx) {
            // A new MaFunction on each evaluation, built from name, params and body only; the
            // current context is not handed to it here.
            return new MaFunction(name, params, body);
        }
    }

    // ------------------------------------------------------------ names

    static Object read(MaContext ctx, String name) {
        // Only undefined names fail, so a defined name holding null reads as null. A stored
        // Evaluable is evaluated against the current context on every read, so it acts as a
        // computed value; any other value is returned as stored.
        if (!ctx.isDefined(name)) {
            throw new MaScriptException(name + " is not defined");
        }
        Object v = ctx.get(name);
        return v instanceof Evaluable ? ((Evaluable) v).eval(ctx) : v;
    }

    static final class Id implements MaExpr {
        final String name;

        Id(String name) {
            this.name = name;
        }

        @Override
        public Object eval(MaContext ctx) {
            return read(ctx, name);
        }
    }

    /**
     * op is null for a plain assignment, else the operator applied by a compound one. The right
     * side is evaluated before the old value is read, so in x += f() any change f makes to x is
     * seen. A compound form needs the name already defined, because read throws otherwise.
     */
    static final class Assign implements MaExpr {
        final String name;
        final String op;
        final MaExpr value;

        Assign(String name, String op, MaExpr value) {
            this.name = name;
            this.op = op;
            this.value = value;
        }

        @Override
        public Object eval(MaContext ctx) {
            Object v = value.eval(ctx);
            if (op != null) {
                v = MaRuntime.binary(op, read(ctx, name), v);
            }
            ctx.assign(name, v);
            return v;
        }
    }

    static final class IdStep implements MaExpr {
        final String name;
        final int delta;
        final boolean prefix;

        IdStep(String name, int delta, boolean prefix) {
            this.name = name;
            this.delta = delta;
            this.prefix = prefix;
        }

        @Override
        public Object eval(MaContext ctx) {
            // The current value is unwrapped before delta is added with +. A prefix form gives the
            // new value and a postfix form the old one, so with x at 5 and a postfix step, the
            // expression gives 5 while x takes the sum.
            Object old = MaRuntime.unwrap(read(ctx, name));
            Object now = MaRuntime.binary("+", old, delta);
            ctx.assign(name, now);
            return prefix ? now : old;
        }
    }

    static final class Call implements MaExpr {
        final String name;
        final List<MaExpr> args;

        Call(String name, List<MaExpr> args) {
            this.name = name;
            this.args = args;
        }

        @Override
        public Object eval(MaContext ctx) {
            // The callee is read before the arguments are evaluated, so an undefined name fails
            // without running them. A Class binding constructs an instance, an MaFunction is
            // called, and any other value fails.
            Object fn = read(ctx, name);
            if (fn instanceof Class) {
                return MaRuntime.construct(ctx, (Class<?>) fn, evalAll(args, ctx));
            }
            if (!(fn instanceof MaFunction)) {
                throw new MaScriptException(name + " is not a function");
            }
            return ((MaFunction) fn).call(ctx, evalAll(args, ctx));
        }
    }

    // ------------------------------------------------------------ members

    static final class MemberCall implements MaExpr {
        final MaExpr target;
        final String name;
        final List<MaExpr> args;

        MemberCall(MaExpr target, String name, List<MaExpr> args) {
            this.target = target;
            this.name = name;
            this.args = args;
        }

        @Override
        public Object eval(MaContext ctx) {
            // The target comes first, then the arguments left to right; dispatch on the target's
            // type is left to MaRuntime.callMethod, which also gets the context.
            Object t = target.eval(ctx);
            return MaRuntime.callMethod(ctx, t, name, evalAll(args, ctx));
        }
    }

    static final class Member implements MaExpr {
        final MaExpr target;
        final String name;

        Member(MaExpr target, String name) {
            this.target = target;
            this.name = name;
        }

        @Override
        public Object eval(MaContext ctx) {
            return MaRuntime.getMember(target.eval(ctx), name);
        }
    }

    static final class MemberSet implements MaExpr {
        final MaExpr target;
        final String name;
        final String op;
        final MaExpr value;

        MemberSet(MaExpr target, String name, String op, MaExpr value) {
            this.target = target;
            this.name = name;
            this.op = op;
            this.value = value;
        }

        @Override
        public Object eval(MaContext ctx) {
            // Order is target, then value, then for a compound op the current member, so that read
            // sees any change made by the value expression.
            Object t = target.eval(ctx);
            Object v = value.eval(ctx);
            if (op != null) {
                v = MaRuntime.binary(op, MaRuntime.getMember(t, name), v);
            }
            MaRuntime.setMember(ctx, t, name, v);
            return v;
        }
    }

    static final class MemberStep implements MaExpr {
        final MaExpr target;
        final String name;
        final int delta;
        final boolean prefix;

        MemberStep(MaExpr target, String name, int delta, boolean prefix) {
            this.target = target;
            this.name = name;
            this.delta = delta;
            this.prefix = prefix;
        }

        @Override
        public Object eval(MaContext ctx) {
            // The target is evaluated once and used for both the read and the write, so a target
            // expression with side effects runs only once per step.
            Object t = target.eval(ctx);
            Object old = MaRuntime.unwrap(MaRuntime.getMember(t, name));
            Object now = MaRuntime.binary("+", old, delta);
            MaRuntime.setMember(ctx, t, name, now);
            return prefix ? now : old;
        }
    }

    static final class Index implements MaExpr {
        final MaExpr target;
        final MaExpr index;

        Index(MaExpr target, MaExpr index) {
            this.target = target;
            this.index = index;
        }

        @Override
        public Object eval(MaContext ctx) {
            Object t = target.eval(ctx);
            return MaRuntime.getIndex(t, index.eval(ctx));
        }
    }

    static final class IndexSet implements MaExpr {
        final MaExpr target;
        final MaExpr index;
        final String op;
        final MaExpr value;

        IndexSet(MaExpr target, MaExpr index, String op, MaExpr value) {
            this.target = target;
            this.index = index;
            this.op = op;
            this.value = value;
        }

        @Override
        public Object eval(MaContext ctx) {
            // Target, index and value are each evaluated once, in that order; a compound op
            // re-reads the element at the same index after the value has run.
            Object t = target.eval(ctx);
            Object i = index.eval(ctx);
            Object v = value.eval(ctx);
            if (op != null) {
                v = MaRuntime.binary(op, MaRuntime.getIndex(t, i), v);
            }
            MaRuntime.setIndex(t, i, v);
            return v;
        }
    }

    static final class IndexStep implements MaExpr {
        final MaExpr target;
        final MaExpr index;
        final int delta;
        final boolean prefix;

        IndexStep(MaExpr target, MaExpr index, int delta, boolean prefix) {
            this.target = target;
            this.index = index;
            this.delta = delta;
            this.prefix = prefix;
        }

        @Override
        public Object eval(MaContext ctx) {
            // Target and index are evaluated once, so the write goes back to the very slot that
            // was read even if the index expression has side effects.
            Object t = target.eval(ctx);
            Object i = index.eval(ctx);
            Object old = MaRuntime.unwrap(MaRuntime.getIndex(t, i));
            Object now = MaRuntime.binary("+", old, delta);
            MaRuntime.setIndex(t, i, now);
            return prefix ? now : old;
        }
    }

    static final class JsonPath implements MaExpr {
        final MaExpr target;
        final String path;

        JsonPath(MaExpr target, String path) {
            this.target = target;
            this.path = path;
        }

        @Override
        public Object eval(MaContext ctx) {
            // path is fixed text from the script; its resolution against the target is left to
            // MaRuntime.jsonGet.
            return MaRuntime.jsonGet(target.eval(ctx), path);
        }
    }

    static final class JsonPathSet implements MaExpr {
        final MaExpr target;
        final String path;
        final MaExpr value;

        JsonPathSet(MaExpr target, String path, MaExpr value) {
            this.target = target;
            this.path = path;
            this.value = value;
        }

        @Override
        public Object eval(MaContext ctx) {
            // Gives the assigned value rather than the target; the target is evaluated before the
            // value.
            Object t = target.eval(ctx);
            Object v = value.eval(ctx);
            MaRuntime.jsonSet(t, path, v);
            return v;
        }
    }

    // ------------------------------------------------------------ operators

    static final class Binary implements MaExpr {
        final String op;
        final MaExpr left;
        final MaExpr right;

        Binary(String op, MaExpr left, MaExpr right) {
            this.op = op;
            this.left = left;
            this.right = right;
        }

        @Override
        public Object eval(MaContext ctx) {
            // The left side is evaluated fully before the right, so side effects run left to
            // right.
            Object a = left.eval(ctx);
            return MaRuntime.binary(op, a, right.eval(ctx));
        }
    }

    static final class And implements MaExpr {
        final MaExpr left;
        final MaExpr right;

        And(MaExpr left, MaExpr right) {
            this.left = left;
            this.right = right;
        }

        @Override
        public Object eval(MaContext ctx) {
            // Short-circuits, so right runs only when left is truthy. The result is a Boolean,
            // never an operand's own value.
            return MaRuntime.truthy(left.eval(ctx)) && MaRuntime.truthy(right.eval(ctx));
        }
    }

    static final class Or implements MaExpr {
        final MaExpr left;
        final MaExpr right;

        Or(MaExpr left, MaExpr right) {
            this.left = left;
            this.right = right;
        }

        @Override
        public Object eval(MaContext ctx) {
            // right runs only when left is not truthy; the result is a Boolean, not the operand's
            // own value.
            return MaRuntime.truthy(left.eval(ctx)) || MaRuntime.truthy(right.eval(ctx));
        }
    }

    static final class Not implements MaExpr {
        final MaExpr value;

        Not(MaExpr value) {
            this.value = value;
        }

        @Override
        public Object eval(MaContext ctx) {
            return !MaRuntime.truthy(value.eval(ctx));
        }
    }

    static final class Negate implements MaExpr {
        final MaExpr value;

        Negate(MaExpr value) {
            this.value = value;
        }

        @Override
        public Object eval(MaContext ctx) {
            return MaRuntime.negate(value.eval(ctx));
        }
    }

    static final class Ternary implements MaExpr {
        final MaExpr cond;
        final MaExpr then;
        final MaExpr otherwise;

        Ternary(MaExpr cond, MaExpr then, MaExpr otherwise) {
            this.cond = cond;
            this.then = then;
            this.otherwise = otherwise;
        }

        @Override
        public Object eval(MaContext ctx) {
            // Only the chosen branch is evaluated; unlike If, both branches must be present, since
            // otherwise is evaluated without a null check.
            return MaRuntime.truthy(cond.eval(ctx)) ? then.eval(ctx) : otherwise.eval(ctx);
        }
    }

    // ------------------------------------------------------------ mappers

    /**
     * Type{key: value, inner: {..}}: fills a new instance of Type (a class, an alias or a class
     * name within InsConst's lists), or the object Type names; with no Type, a map. A nested
     * untyped mapper fills a new instance of the property's declared type.
     */
    static final class MapperObject implements MaExpr {
        final String type;
        final List<String> keys;
        final List<MaExpr> values;

        MapperObject(String type, List<String> keys, List<MaExpr> values) {
            this.type = type;
            this.keys = keys;
            this.values = values;
        }

        @Override
        public Object eval(MaContext ctx) {
            // An untyped mapper fills a new LinkedHashMap, and a Class binding gives a new
            // instance. A String binding is loaded as a class name first. Any other non-null
            // binding is filled in place and returned, so the mapper changes that existing object.
            // A null binding fails here, and an undefined name already fails in read.
            Object target;
            if (type == null) {
                target = new LinkedHashMap<String, Object>();
            } else {
                Object t = read(ctx, type);
                if (t instanceof Class) {
                    target = MaRuntime.newInstance((Class<?>) t);
                } else if (t instanceof String) {
                    target = MaRuntime.newInstance(MaRuntime.loadClass((String) t));
                } else if (t != null) {
                    target = t;
                } else {
                    throw new MaScriptException("mapper type " + type + " is null");
                }
            }
            return fill(ctx, target);
        }

        /**
         * Sets each key in source order through MaRuntime.setMember and returns the same target it
         * was given.
         */
        Object fill(MaContext ctx, Object target) {
            for (int i = 0; i < keys.size(); i++) {
                String key = keys.get(i);
                MaExpr valueExpr = values.get(i);
                Object value;
                Class<?> propertyType = MaRuntime.propertyType(target, key);
                // A new nested instance is made only for an untyped mapper whose property type is
                // known, not an interface, not Object and not a java.* class. A property declared
                // as String or Map falls to plain eval, which for an untyped mapper gives a
                // LinkedHashMap.
                if (valueExpr instanceof MapperObject && ((MapperObject) valueExpr).type == null
                        && propertyType != null && !propertyType.isInterface() && propertyType != Object.class
                        && !propertyType.getName().startsWith("java.")) {
                    value = ((MapperObject) valueExpr).fill(ctx, MaRuntime.newInstance(propertyType));
                } else {
                    value = valueExpr.eval(ctx);
                }
                MaRuntime.setMember(ctx, target, key, value);
            }
            return target;
        }
    }

    /**
     * source => mapper: the mapper body sees the source as "it"; when the body gives a function or
     * mapper value, that is called with the source instead.
     */
    static final class MapperCall implements MaExpr {
        final MaExpr source;
        final MaExpr mapper;

        MapperCall(MaExpr source, MaExpr mapper) {
            this.source = source;
            this.mapper = mapper;
        }

        @Override
        public Object eval(MaContext ctx) {
            // The source is evaluated once, in the caller's context; "it" is defined in the scope
            // from localScope rather than in ctx itself.
            Object src = source.eval(ctx);
            MaContext scope = ctx.localScope();
            scope.define("it", src);
            Object result = mapper.eval(scope);
            // A function result is called with the caller's context, not the scope holding "it",
            // and with a single argument, the source.
            if (result instanceof MaFunction) {
                List<Object> args = new ArrayList<>();
                args.add(src);
                return ((MaFunction) result).call(ctx, args);
            }
            return result;
        }
    }
}
