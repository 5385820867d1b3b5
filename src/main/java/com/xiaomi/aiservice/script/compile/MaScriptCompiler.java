/*
 * Compiles MA source into a tree of Nodes wrapped in an AiScript. An ANTLR lexer and parser build
 * a parse tree, and their errors are collected as messages. If parsing succeeds, the walker drives
 * this listener: each exit callback pops its children's results off a shared stack and pushes its
 * own node, so exitProgram finds the whole program as the last remaining entry. With a context,
 * calls made at top level are then checked against the names the script declares and those the
 * context defines, and only on success are the declared names defined in the context. Nothing is
 * reset between calls, so each instance serves one compile() followed by result().
 */
package com.xiaomi.aiservice.script.compile;

import com.xiaomi.aiservice.script.gen.MaScriptLexer;
import com.xiaomi.aiservice.script.gen.MaScriptParser;
import com.xiaomi.aiservice.script.gen.MaScriptParserListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Turns MA source into compiled nodes: the parser's tree is walked with the first commit's
 * listener, each exit callback popping its operands' nodes from a stack and pushing its own.
 */
final class MaScriptCompiler implements MaScriptParserListener {
    /**
     * Null means no definition checks and nothing declared; compile() then only parses and builds
     * nodes.
     */
    private final MaContext context;
    /**
     * Messages from the lexer, the parser, interpolated strings, exceptions thrown during the walk
     * and the definition checks; any entry makes compile() return null, and the count becomes the
     * reported error number.
     */
    private final List<String> errors = new ArrayList<>();
    /**
     * Names of top-level calls found neither in the script nor in the context, kept in first-seen
     * order with no duplicates, so a function called twice is listed once.
     */
    private final Set<String> undefinedFunctions = new LinkedHashSet<>();
    /**
     * Names declared outside any function body (function, mapper, var, alias and for-in
     * variables); a call to any of these passes the check even if the declaration comes later in
     * the source.
     */
    private final Set<String> declared = new LinkedHashSet<>();
    /**
     * Whole tokens rather than names, so an undefined-function message can give the line and
     * column of each offending call.
     */
    private final List<Token> calls = new ArrayList<>();
    /**
     * Holds MaExpr nodes, List<MaExpr> from exitExprs and String[] parameter lists from exitIds or
     * exitLambdaParam; every pop helper casts, so a callback must pop exactly the kinds its
     * children pushed, in reverse order.
     */
    private final List<Object> stack = new ArrayList<>();
    /**
     * Number of function, mapper or lambda bodies currently being walked; while above zero, calls
     * are not recorded and names are not declared.
     */
    private int functionDepth;
    /**
     * Set by exitProgram; compile() wraps it in the returned AiScript.
     */
    private MaExpr root;

    MaScriptCompiler(MaContext context) {
        this.context = context;
    }

    /**
     * Collects syntax errors into the shared list; a line below zero marks the top-level source,
     * where the error's own position is reported, and any other value marks an expression embedded
     * in a string, where positions inside the substring would be meaningless, so the string
     * token's position is used instead.
     */
    private final class Errors extends BaseErrorListener {
        private final int line;
        private final int column;

        Errors(int line, int column) {
            this.line = line;
            this.column = column;
        }

        @Override
        public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int l, int c,
                                String msg, RecognitionException e) {
            errors.add(line < 0 ? String.format("line %d:%d %s", l, c, msg)
                    : String.format("line %d:%d %s (in string)", line, column, msg));
        }
    }

    /**
     * Removing the default listeners stops ANTLR from printing errors to the console; the lexer
     * and the parser each get their own collector carrying the same position.
     */
    private MaScriptParser parser(String source, int line, int column) {
        MaScriptLexer lexer = new MaScriptLexer(CharStreams.fromString(source));
        lexer.removeErrorListeners();
        lexer.addErrorListener(new Errors(line, column));
        MaScriptParser parser = new MaScriptParser(new CommonTokenStream(lexer));
        parser.removeErrorListeners();
        parser.addErrorListener(new Errors(line, column));
        return parser;
    }

    AiScript compile(String source) {
        // The walk is skipped after any syntax error, because the callbacks assume a complete tree
        // and their pop counts would not match a recovered one.
        MaScriptParser.ProgramContext tree = parser(source, -1, -1).program();
        if (!errors.isEmpty()) {
            return null;
        }
        try {
            // Exceptions from the callbacks, such as a NumberFormatException for an integer
            // literal too large for a long, a bad hex escape, or a pop from an empty stack, become
            // one "compile error:" message instead of escaping.
            ParseTreeWalker.DEFAULT.walk(this, tree);
        } catch (RuntimeException e) {
            errors.add("compile error: " + e.getMessage());
            return null;
        }
        // The walk itself can add errors, for example from a malformed interpolated string.
        if (!errors.isEmpty()) {
            return null;
        }
        if (context != null) {
            // This runs after the whole walk, so "f(); function f() {}" passes; an undefined call
            // adds both a positioned message and its bare name.
            for (Token call : calls) {
                if (!declared.contains(call.getText()) && !context.isDefined(call.getText())) {
                    errors.add(String.format("line %d:%d function %s is not defined",
                            call.getLine(), call.getCharPositionInLine(), call.getText()));
                    undefinedFunctions.add(call.getText());
                }
            }
            if (!errors.isEmpty()) {
                return null;
            }
            // Runs only when every check passed; names are defined with a null value so later
            // compiles against the same context accept them, and names the context already defines
            // are left untouched so their values survive.
            for (String name : declared) {
                if (!context.isDefined(name)) {
                    context.define(name, null);
                }
            }
        }
        return new AiScript(root);
    }

    /**
     * The error count is the number of messages, and the messages are joined one per line; the
     * function list is copied so it does not share the set.
     */
    MaCompileResult result() {
        return new MaCompileResult(errors.size(), 0, String.join("\n", errors))
                .setErrorFunction(new ArrayList<>(undefinedFunctions));
    }

    // ------------------------------------------------------------ stack

    private void push(Object node) {
        stack.add(node);
    }

    /**
     * On an empty stack this throws IndexOutOfBoundsException, which compile() turns into an error
     * message.
     */
    private Object popAny() {
        return stack.remove(stack.size() - 1);
    }

    private MaExpr pop() {
        return (MaExpr) popAny();
    }

    /**
     * Items come off the top last-first, so the list is reversed to restore source order; with a,
     * b, c on the stack, pop(2) removes c then b and returns [b, c].
     */
    private List<MaExpr> pop(int n) {
        List<MaExpr> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            list.add(pop());
        }
        Collections.reverse(list);
        return list;
    }

    @SuppressWarnings("unchecked")
    private List<MaExpr> popList() {
        return (List<MaExpr>) popAny();
    }

    /**
     * The parameter array was pushed by exitIds before the body, so it is on the stack only when
     * the definition has an ids list; otherwise nothing is popped and no parameters are used.
     */
    private String[] popParams(boolean present) {
        return present ? (String[]) popAny() : new String[0];
    }

    /**
     * Declarations inside a function body are local to it and are not made visible to the context.
     */
    private void declare(String name) {
        if (functionDepth == 0) {
            declared.add(name);
        }
    }

    /**
     * Any operator other than INC counts as a decrement.
     */
    private static int step(Token op) {
        return op.getType() == MaScriptLexer.INC ? 1 : -1;
    }

    /**
     * Maps a compound-assignment token to the operator text the nodes use; any type other than the
     * three listed yields "/".
     */
    private static String assignOp(Token op) {
        switch (op.getType()) {
            case MaScriptLexer.ADD_ASSIGN: return "+";
            case MaScriptLexer.SUB_ASSIGN: return "-";
            case MaScriptLexer.MUL_ASSIGN: return "*";
            default: return "/";
        }
    }

    /**
     * Keys of an object or mapper literal: the ID or STRING tokens followed by ':'.
     */
    private static List<String> keys(ParserRuleContext ctx) {
        // A key is any terminal immediately followed by a COLON terminal; STRING keys are unquoted
        // and ID keys kept as written, so a literal with keys a and "b c" yields [a, b c], paired
        // by index with the values popped in source order.
        List<String> keys = new ArrayList<>();
        for (int i = 0; i + 1 < ctx.getChildCount(); i++) {
            ParseTree child = ctx.getChild(i);
            if (child instanceof TerminalNode && ctx.getChild(i + 1) instanceof TerminalNode
                    && ((TerminalNode) ctx.getChild(i + 1)).getSymbol().getType() == MaScriptLexer.COLON) {
                Token t = ((TerminalNode) child).getSymbol();
                keys.add(t.getType() == MaScriptLexer.STRING ? unquote(t.getText()) : t.getText());
            }
        }
        return keys;
    }

    /**
     * Drops the first and last characters, the quotes, then resolves escapes.
     */
    static String unquote(String quoted) {
        return unescape(quoted.substring(1, quoted.length() - 1));
    }

    static String unescape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\' || i + 1 == s.length()) {
                sb.append(c);
                continue;
            }
            char n = s.charAt(++i);
            switch (n) {
                case 'n': sb.append('\n'); break;
                case 't': sb.append('\t'); break;
                case 'r': sb.append('\r'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'u':
                    // True only when four characters follow the u; with fewer, just the u is kept,
                    // and non-hex digits make parseInt throw.
                    if (i + 4 < s.length()) {
                        sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                        i += 4;
                        break;
                    }
                    sb.append(n);
                    break;
                default: sb.append(n);
            }
        }
        return sb.toString();
    }

    /**
     * Splits an interpolated string token into literal text and embedded expressions, in order;
     * the token text loses its first two and last characters before scanning, and a body of "Hi
     * ${name}!" gives ["Hi ", Id(name), "!"].
     */
    private MaExpr interpolation(Token token) {
        String text = token.getText();
        String body = text.substring(2, text.length() - 1);
        List<Object> parts = new ArrayList<>();
        StringBuilder literal = new StringBuilder();
        int i = 0;
        while (i < body.length()) {
            char c = body.charAt(i);
            // Escape pairs are copied raw and skipped together, so an escaped character can never
            // open "${", and unescape runs later on whole literal runs.
            if (c == '\\' && i + 1 < body.length()) {
                literal.append(c).append(body.charAt(i + 1));
                i += 2;
            } else if (c == '$' && i + 1 < body.length() && body.charAt(i + 1) == '{') {
                int end = closingBrace(body, i + 2);
                if (end < 0) {
                    errors.add(String.format("line %d:%d unclosed '${' (in string)",
                            token.getLine(), token.getCharPositionInLine()));
                    // Scanning stops at an unclosed "${"; the text after it is dropped, and the
                    // compile fails through the added error.
                    break;
                }
                // Flushing the pending literal first keeps the parts in source order around each
                // embedded expression.
                if (literal.length() > 0) {
                    parts.add(unescape(literal.toString()));
                    literal.setLength(0);
                }
                parts.add(embedded(body.substring(i + 2, end), token));
                i = end + 1;
            } else {
                literal.append(c);
                i++;
            }
        }
        if (literal.length() > 0) {
            parts.add(unescape(literal.toString()));
        }
        return new Nodes.Interpolation(parts);
    }

    /**
     * Returns the index of the '}' that closes a "${" whose contents start at from, or -1; nested
     * braces are counted, so in "{a:1}.a}" the inner '}' only lowers the depth from 1 to 0 and the
     * final '}' is returned.
     */
    private static int closingBrace(String s, int from) {
        int depth = 0;
        for (int j = from; j < s.length(); j++) {
            char ch = s.charAt(j);
            if (ch == '{') {
                depth++;
            } else if (ch == '}' && depth-- == 0) {
                return j;
            }
        }
        return -1;
    }

    /**
     * Parses one embedded expression with a fresh parser whose errors carry the string token's
     * position, then walks it with this same listener, so it shares the stack, the function depth
     * and the recorded calls with the enclosing script.
     */
    private MaExpr embedded(String source, Token token) {
        int before = errors.size();
        MaScriptParser parser = parser(source, token.getLine(), token.getCharPositionInLine());
        MaScriptParser.ExprContext expr = parser.expr();
        // expr() can stop before the end without a syntax error, so leftover tokens such as the b
        // in "a b" are rejected here.
        if (parser.getCurrentToken().getType() != Token.EOF) {
            errors.add(String.format("line %d:%d bad expression '%s' (in string)",
                    token.getLine(), token.getCharPositionInLine(), source));
        }
        if (errors.size() > before) {
            // A placeholder keeps the outer walk's stack shape intact; the added error still makes
            // compile() return null.
            return new Nodes.Const(null);
        }
        ParseTreeWalker.DEFAULT.walk(this, expr);
        return pop();
    }

    // ------------------------------------------------------------ program and statements

    @Override
    public void exitProgram(MaScriptParser.ProgramContext ctx) {
        // The program's statements were reduced to a single Block, the only entry left on the
        // stack.
        root = pop();
    }

    @Override
    public void exitStats(MaScriptParser.StatsContext ctx) {
        // One node was pushed per statement; Empty nodes from lone separators are dropped from the
        // block.
        List<MaExpr> stats = new ArrayList<>();
        for (MaExpr s : pop(ctx.stat().size())) {
            if (!(s instanceof Nodes.Empty)) {
                stats.add(s);
            }
        }
        push(new Nodes.Block(stats));
    }

    @Override
    public void exitReturnStat(MaScriptParser.ReturnStatContext ctx) {
        // A bare return pushes no expression, so nothing is popped and the Return holds null.
        push(new Nodes.Return(ctx.expr() == null ? null : pop()));
    }

    @Override
    public void enterFuncDefStat(MaScriptParser.FuncDefStatContext ctx) {
        // Declared before the depth rises, so only a definition at top level adds its own name,
        // never a nested one.
        declare(ctx.ID().getText());
        functionDepth++;
    }

    @Override
    public void exitFuncDefStat(MaScriptParser.FuncDefStatContext ctx) {
        defineFunction(ctx.ID().getText(), ctx.ids() != null);
    }

    /** A function or mapper body is complete: binds name to it, with its parameters if it has any. */
    private void defineFunction(String name, boolean hasParams) {
        // The body was pushed last, so it is popped before the parameters beneath it; the depth
        // drops first because the body is already complete.
        functionDepth--;
        MaExpr body = pop();
        String[] params = popParams(hasParams);
        push(new Nodes.Define(name, new Nodes.FunctionValue(name, params, body)));
    }

    @Override
    public void exitBreakStat(MaScriptParser.BreakStatContext ctx) {
        push(new Nodes.Break());
    }

    @Override
    public void exitContinuekStat(MaScriptParser.ContinuekStatContext ctx) {
        push(new Nodes.Continue());
    }

    @Override
    public void exitVarStat(MaScriptParser.VarStatContext ctx) {
        // Each ID child is a declared name, and it has an initializer only if the next child is
        // "="; for names a, b, c where only b and c have one, hasInit is [false, true, true], the
        // two values are popped in order, and inits become [null, b's value, c's value].
        List<String> names = new ArrayList<>();
        List<Boolean> hasInit = new ArrayList<>();
        for (int i = 0; i < ctx.getChildCount(); i++) {
            ParseTree child = ctx.getChild(i);
            if (child instanceof TerminalNode && ((TerminalNode) child).getSymbol().getType() == MaScriptLexer.ID) {
                names.add(child.getText());
                declare(child.getText());
                hasInit.add(i + 1 < ctx.getChildCount() && "=".equals(ctx.getChild(i + 1).getText()));
            }
        }
        List<MaExpr> values = pop(ctx.expr().size());
        MaExpr[] inits = new MaExpr[names.size()];
        int next = 0;
        for (int i = 0; i < inits.length; i++) {
            inits[i] = hasInit.get(i) ? values.get(next++) : null;
        }
        push(new Nodes.Var(names.toArray(new String[0]), inits));
    }

    @Override
    public void exitAliasStat(MaScriptParser.AliasStatContext ctx) {
        // The alias name is declared like a variable; its target expression is the single entry on
        // top.
        declare(ctx.ID().getText());
        push(new Nodes.Alias(ctx.ID().getText(), pop()));
    }

    @Override
    public void enterMapper(MaScriptParser.MapperContext ctx) {
        // Same declaration rule as enterFuncDefStat.
        declare(ctx.ID().getText());
        functionDepth++;
    }

    @Override
    public void exitMapper(MaScriptParser.MapperContext ctx) {
        defineFunction(ctx.ID().getText(), ctx.ids() != null);
    }

    @Override
    public void exitIfStat(MaScriptParser.IfStatContext ctx) {
        // An else branch is present only when there are two statements; pops run in reverse source
        // order: else, then, condition.
        MaExpr otherwise = ctx.stat().size() > 1 ? pop() : null;
        MaExpr then = pop();
        push(new Nodes.If(pop(), then, otherwise));
    }

    @Override
    public void exitForInStat(MaScriptParser.ForInStatContext ctx) {
        // The loop variable counts as a top-level declaration; the body is on top, the iterated
        // expression beneath it.
        declare(ctx.ID().getText());
        MaExpr body = pop();
        push(new Nodes.ForIn(ctx.ID().getText(), pop(), body));
    }

    @Override
    public void exitForItStat(MaScriptParser.ForItStatContext ctx) {
        // All three header parts are optional, so each is popped only if its label is set, in
        // reverse source order; the update is an expression list, pushed as one List and wrapped
        // in a Block.
        MaExpr body = pop();
        MaExpr update = ctx.update == null ? null : new Nodes.Block(popList());
        MaExpr cond = ctx.cond == null ? null : pop();
        MaExpr init = ctx.init == null ? null : pop();
        push(new Nodes.ForIt(init, cond, update, body));
    }

    @Override
    public void exitExprsStat(MaScriptParser.ExprsStatContext ctx) {
        // A single expression is pushed unwrapped; a comma list becomes a Block evaluated in
        // order.
        List<MaExpr> exprs = popList();
        push(exprs.size() == 1 ? exprs.get(0) : new Nodes.Block(exprs));
    }

    @Override
    public void exitBlockStat(MaScriptParser.BlockStatContext ctx) {
        // the block of stats is already on the stack
    }

    @Override
    public void exitEmptyStat(MaScriptParser.EmptyStatContext ctx) {
        push(new Nodes.Empty());
    }

    // ------------------------------------------------------------ expressions

    @Override
    public void exitIdAssignExpr(MaScriptParser.IdAssignExprContext ctx) {
        // A null operator marks plain assignment; compound forms pass the operator text from
        // assignOp.
        push(new Nodes.Assign(ctx.ID().getText(), null, pop()));
    }

    @Override
    public void exitIdAssignAppendExpr(MaScriptParser.IdAssignAppendExprContext ctx) {
        push(new Nodes.Assign(ctx.ID().getText(), assignOp(ctx.op), pop()));
    }

    @Override
    public void enterLambdaDefExpr(MaScriptParser.LambdaDefExprContext ctx) {
        // A lambda body is a function body, so calls and declarations inside it are not recorded.
        functionDepth++;
    }

    @Override
    public void exitLambdaDefExpr(MaScriptParser.LambdaDefExprContext ctx) {
        functionDepth--;
        MaExpr body = pop();
        // A parameter array is always on the stack here, pushed either by exitIds or by
        // exitLambdaParam, so the cast needs no presence check; lambdas carry no name.
        push(new Nodes.FunctionValue(null, (String[]) popAny(), body));
    }

    @Override
    public void exitOrExpr(MaScriptParser.OrExprContext ctx) {
        // The right operand was pushed last, so it is popped first, keeping the left one as the
        // first argument.
        MaExpr right = pop();
        push(new Nodes.Or(pop(), right));
    }

    @Override
    public void exitAndExpr(MaScriptParser.AndExprContext ctx) {
        MaExpr right = pop();
        push(new Nodes.And(pop(), right));
    }

    @Override
    public void exitBoolExpr(MaScriptParser.BoolExprContext ctx) {
        // The node is true only when the TRUE token is present; otherwise it is false.
        push(new Nodes.Const(ctx.TRUE() != null));
    }

    @Override
    public void exitTernaryExpr(MaScriptParser.TernaryExprContext ctx) {
        MaExpr otherwise = pop();
        MaExpr then = pop();
        push(new Nodes.Ternary(pop(), then, otherwise));
    }

    /**
     * Shared by all binary operators: pops right then left and keeps the operator's source text.
     */
    private void binary(ParserRuleContext ctx, Token op) {
        MaExpr right = pop();
        push(new Nodes.Binary(op.getText(), pop(), right));
    }

    @Override
    public void exitEqExpr(MaScriptParser.EqExprContext ctx) {
        binary(ctx, ctx.op);
    }

    @Override
    public void exitRelationExpr(MaScriptParser.RelationExprContext ctx) {
        binary(ctx, ctx.op);
    }

    @Override
    public void exitAddExpr(MaScriptParser.AddExprContext ctx) {
        binary(ctx, ctx.op);
    }

    @Override
    public void exitMultExpr(MaScriptParser.MultExprContext ctx) {
        binary(ctx, ctx.op);
    }

    @Override
    public void exitIdIncExpr(MaScriptParser.IdIncExprContext ctx) {
        // Same node as the prefix form below; the boolean is false for the form with the operator
        // after the name and true for the form with it before.
        push(new Nodes.IdStep(ctx.ID().getText(), step(ctx.op), false));
    }

    @Override
    public void exitIncIdExpr(MaScriptParser.IncIdExprContext ctx) {
        push(new Nodes.IdStep(ctx.ID().getText(), step(ctx.op), true));
    }

    @Override
    public void exitExprAssignExpr(MaScriptParser.ExprAssignExprContext ctx) {
        MaExpr value = pop();
        // The path is the unquoted STRING token; the value, pushed last, is popped before the
        // target object.
        push(new Nodes.JsonPathSet(pop(), unquote(ctx.STRING().getText()), value));
    }

    @Override
    public void exitMemberIndexAssignExpr(MaScriptParser.MemberIndexAssignExprContext ctx) {
        MaExpr value = pop();
        MaExpr index = pop();
        // Pops run in reverse source order: value, index, target; a null operator means plain
        // assignment.
        push(new Nodes.IndexSet(pop(), index, null, value));
    }

    @Override
    public void exitMemberIndexAssignAppendExpr(MaScriptParser.MemberIndexAssignAppendExprContext ctx) {
        MaExpr value = pop();
        MaExpr index = pop();
        push(new Nodes.IndexSet(pop(), index, assignOp(ctx.op), value));
    }

    @Override
    public void exitMemberDotAssignExpr(MaScriptParser.MemberDotAssignExprContext ctx) {
        MaExpr value = pop();
        push(new Nodes.MemberSet(pop(), ctx.ID().getText(), null, value));
    }

    @Override
    public void exitMemberDotAssignAppendExpr(MaScriptParser.MemberDotAssignAppendExprContext ctx) {
        MaExpr value = pop();
        // The member name comes from the ID token, so only the value and the target are on the
        // stack.
        push(new Nodes.MemberSet(pop(), ctx.ID().getText(), assignOp(ctx.op), value));
    }

    @Override
    public void exitNullExpr(MaScriptParser.NullExprContext ctx) {
        push(new Nodes.Const(null));
    }

    @Override
    public void exitPriorityExpr(MaScriptParser.PriorityExprContext ctx) {
        // the inner expression is already on the stack
    }

    @Override
    public void exitNotExpr(MaScriptParser.NotExprContext ctx) {
        push(new Nodes.Not(pop()));
    }

    @Override
    public void exitUnaryMinusExpr(MaScriptParser.UnaryMinusExprContext ctx) {
        push(new Nodes.Negate(pop()));
    }

    @Override
    public void exitMemberDotIncExpr(MaScriptParser.MemberDotIncExprContext ctx) {
        // Only the target object is on the stack; the member name and the step come from tokens.
        push(new Nodes.MemberStep(pop(), ctx.ID().getText(), step(ctx.op), false));
    }

    @Override
    public void exitIncMemberDotExpr(MaScriptParser.IncMemberDotExprContext ctx) {
        push(new Nodes.MemberStep(pop(), ctx.ID().getText(), step(ctx.op), true));
    }

    @Override
    public void exitMemberIndexIncExpr(MaScriptParser.MemberIndexIncExprContext ctx) {
        // The index was pushed after the target, so it is popped first.
        MaExpr index = pop();
        push(new Nodes.IndexStep(pop(), index, step(ctx.op), false));
    }

    @Override
    public void exitIncMemberIndexExpr(MaScriptParser.IncMemberIndexExprContext ctx) {
        MaExpr index = pop();
        push(new Nodes.IndexStep(pop(), index, step(ctx.op), true));
    }

    @Override
    public void exitIntExpr(MaScriptParser.IntExprContext ctx) {
        // An L or l suffix always gives a Long; otherwise the value is parsed as a long and kept
        // as an Integer when it fits, so 5 gives Integer 5 and 3000000000 gives Long; text beyond
        // the long range throws NumberFormatException, caught in compile().
        String text = ctx.INT().getText();
        if (text.endsWith("L") || text.endsWith("l")) {
            push(new Nodes.Const(Long.parseLong(text.substring(0, text.length() - 1))));
            return;
        }
        long value = Long.parseLong(text);
        // The casts to Object stop the conditional from promoting both branches to long, which
        // would box every literal as Long.
        push(new Nodes.Const(value == (int) value ? (Object) (int) value : (Object) value));
    }

    @Override
    public void exitFloatExpr(MaScriptParser.FloatExprContext ctx) {
        // An f or F suffix gives a Float, otherwise a Double; both parse methods accept the text
        // with its suffix still on.
        String text = ctx.FLOAT().getText();
        if (text.endsWith("f") || text.endsWith("F")) {
            push(new Nodes.Const(Float.parseFloat(text)));
        } else {
            push(new Nodes.Const(Double.parseDouble(text)));
        }
    }

    @Override
    public void exitStringExpr(MaScriptParser.StringExprContext ctx) {
        // Interpolated strings become Interpolation nodes; plain strings are unquoted and
        // unescaped into constants.
        if (ctx.ISTRING() != null) {
            push(interpolation(ctx.ISTRING().getSymbol()));
        } else {
            push(new Nodes.Const(unquote(ctx.STRING().getText())));
        }
    }

    @Override
    public void exitArrayExpr(MaScriptParser.ArrayExprContext ctx) {
        // the array literal is already on the stack
    }

    @Override
    public void exitObjectExpr(MaScriptParser.ObjectExprContext ctx) {
        // the object literal is already on the stack
    }

    @Override
    public void exitMemberDotExpr(MaScriptParser.MemberDotExprContext ctx) {
        // The target expression is on top of the stack; the member name comes from the token.
        push(new Nodes.Member(pop(), ctx.ID().getText()));
    }

    @Override
    public void exitIdExpr(MaScriptParser.IdExprContext ctx) {
        push(new Nodes.Id(ctx.ID().getText()));
    }

    @Override
    public void exitFuncCallExpr(MaScriptParser.FuncCallExprContext ctx) {
        // Only calls outside function bodies are recorded for the definition check, including
        // calls inside top-level interpolated strings, because embedded expressions share this
        // walk.
        List<MaExpr> args = ctx.exprs() == null ? new ArrayList<>() : popList();
        if (functionDepth == 0) {
            calls.add(ctx.ID().getSymbol());
        }
        push(new Nodes.Call(ctx.ID().getText(), args));
    }

    @Override
    public void exitObtainJsonValueExpr(MaScriptParser.ObtainJsonValueExprContext ctx) {
        // The target is on the stack; the path is the unquoted STRING token.
        push(new Nodes.JsonPath(pop(), unquote(ctx.STRING().getText())));
    }

    @Override
    public void exitMapperCallExpr(MaScriptParser.MapperCallExprContext ctx) {
        // The mapper, pushed last, is popped first; the value it applies to lies beneath it.
        MaExpr mapper = pop();
        push(new Nodes.MapperCall(pop(), mapper));
    }

    @Override
    public void enterMapperDefExpr(MaScriptParser.MapperDefExprContext ctx) {
        // Like lambdas, an inline mapper body does not record calls or declarations.
        functionDepth++;
    }

    @Override
    public void exitMapperDefExpr(MaScriptParser.MapperDefExprContext ctx) {
        functionDepth--;
        MaExpr body = pop();
        // Anonymous: a null name; parameters are popped only when an ids list was present.
        push(new Nodes.FunctionValue(null, popParams(ctx.ids() != null), body));
    }

    @Override
    public void enterFuncDefExpr(MaScriptParser.FuncDefExprContext ctx) {
        functionDepth++;
    }

    @Override
    public void exitFuncDefExpr(MaScriptParser.FuncDefExprContext ctx) {
        functionDepth--;
        MaExpr body = pop();
        String[] params = popParams(ctx.ids() != null);
        // The name is optional and, unlike a function statement, is never declared at top level.
        push(new Nodes.FunctionValue(ctx.ID() == null ? null : ctx.ID().getText(), params, body));
    }

    @Override
    public void exitArray(MaScriptParser.ArrayContext ctx) {
        // With no elements there is no exprs list on the stack, so an empty list is used instead.
        push(new Nodes.ArrayLiteral(ctx.exprs() == null ? new ArrayList<>() : popList()));
    }

    @Override
    public void exitMemberIndexExpr(MaScriptParser.MemberIndexExprContext ctx) {
        // Index on top, target beneath.
        MaExpr index = pop();
        push(new Nodes.Index(pop(), index));
    }

    @Override
    public void exitObject(MaScriptParser.ObjectContext ctx) {
        // One value per expr child, in source order, paired by position with the keys read from
        // the tokens.
        List<MaExpr> values = pop(ctx.expr().size());
        push(new Nodes.ObjectLiteral(keys(ctx), values));
    }

    @Override
    public void exitMemberFuncCallExpr(MaScriptParser.MemberFuncCallExprContext ctx) {
        List<MaExpr> args = ctx.exprs() == null ? new ArrayList<>() : popList();
        // Arguments were pushed after the target, so they come off first; a call with no arguments
        // pops nothing for them.
        push(new Nodes.MemberCall(pop(), ctx.ID().getText(), args));
    }

    @Override
    public void exitExprs(MaScriptParser.ExprsContext ctx) {
        // Packs this list's expressions into one List entry, which popList later takes as a unit.
        push(pop(ctx.expr().size()));
    }

    @Override
    public void exitLambdaParam(MaScriptParser.LambdaParamContext ctx) {
        // When an ids list is present, exitIds has already pushed the array; otherwise a single
        // name or no name is pushed, so exactly one String[] is always left for exitLambdaDefExpr.
        if (ctx.ids() == null) {
            push(ctx.ID() == null ? new String[0] : new String[]{ctx.ID().getText()});
        }
    }

    @Override
    public void exitIds(MaScriptParser.IdsContext ctx) {
        // Names stay in source order, matching the argument order of calls.
        List<String> names = new ArrayList<>();
        for (TerminalNode id : ctx.ID()) {
            names.add(id.getText());
        }
        push(names.toArray(new String[0]));
    }

    @Override
    public void exitMapperObjectExpr(MaScriptParser.MapperObjectExprContext ctx) {
        // One value per mapperBody child; the type name is the leading ID token if the literal
        // starts with one, else null.
        List<MaExpr> values = pop(ctx.mapperBody().size());
        String type = ctx.getChild(0) instanceof TerminalNode
                && ((TerminalNode) ctx.getChild(0)).getSymbol().getType() == MaScriptLexer.ID
                ? ctx.getChild(0).getText() : null;
        push(new Nodes.MapperObject(type, keys(ctx), values));
    }

    @Override
    public void exitLambdaBody(MaScriptParser.LambdaBodyContext ctx) {
        // the body (block or expression) is already on the stack
    }

    @Override
    public void exitMapperExpr(MaScriptParser.MapperExprContext ctx) {
        // the expression is already on the stack
    }

    // ------------------------------------------------------------ nothing to do

    @Override
    public void enterProgram(MaScriptParser.ProgramContext ctx) {
    }

    @Override
    public void enterSep(MaScriptParser.SepContext ctx) {
    }

    @Override
    public void exitSep(MaScriptParser.SepContext ctx) {
    }

    @Override
    public void enterStats(MaScriptParser.StatsContext ctx) {
    }

    @Override
    public void enterReturnStat(MaScriptParser.ReturnStatContext ctx) {
    }

    @Override
    public void enterBreakStat(MaScriptParser.BreakStatContext ctx) {
    }

    @Override
    public void enterContinuekStat(MaScriptParser.ContinuekStatContext ctx) {
    }

    @Override
    public void enterVarStat(MaScriptParser.VarStatContext ctx) {
    }

    @Override
    public void enterAliasStat(MaScriptParser.AliasStatContext ctx) {
    }

    @Override
    public void enterIfStat(MaScriptParser.IfStatContext ctx) {
    }

    @Override
    public void enterForInStat(MaScriptParser.ForInStatContext ctx) {
    }

    @Override
    public void enterForItStat(MaScriptParser.ForItStatContext ctx) {
    }

    @Override
    public void enterExprsStat(MaScriptParser.ExprsStatContext ctx) {
    }

    @Override
    public void enterBlockStat(MaScriptParser.BlockStatContext ctx) {
    }

    @Override
    public void enterEmptyStat(MaScriptParser.EmptyStatContext ctx) {
    }

    @Override
    public void enterIdAssignExpr(MaScriptParser.IdAssignExprContext ctx) {
    }

    @Override
    public void enterOrExpr(MaScriptParser.OrExprContext ctx) {
    }

    @Override
    public void enterBoolExpr(MaScriptParser.BoolExprContext ctx) {
    }

    @Override
    public void enterTernaryExpr(MaScriptParser.TernaryExprContext ctx) {
    }

    @Override
    public void enterIdAssignAppendExpr(MaScriptParser.IdAssignAppendExprContext ctx) {
    }

    @Override
    public void enterAndExpr(MaScriptParser.AndExprContext ctx) {
    }

    @Override
    public void enterEqExpr(MaScriptParser.EqExprContext ctx) {
    }

    @Override
    public void enterIdIncExpr(MaScriptParser.IdIncExprContext ctx) {
    }

    @Override
    public void enterExprAssignExpr(MaScriptParser.ExprAssignExprContext ctx) {
    }

    @Override
    public void enterIncIdExpr(MaScriptParser.IncIdExprContext ctx) {
    }

    @Override
    public void enterRelationExpr(MaScriptParser.RelationExprContext ctx) {
    }

    @Override
    public void enterMemberIndexAssignExpr(MaScriptParser.MemberIndexAssignExprContext ctx) {
    }

    @Override
    public void enterNullExpr(MaScriptParser.NullExprContext ctx) {
    }

    @Override
    public void enterMemberDotAssignExpr(MaScriptParser.MemberDotAssignExprContext ctx) {
    }

    @Override
    public void enterPriorityExpr(MaScriptParser.PriorityExprContext ctx) {
    }

    @Override
    public void enterMemberDotAssignAppendExpr(MaScriptParser.MemberDotAssignAppendExprContext ctx) {
    }

    @Override
    public void enterNotExpr(MaScriptParser.NotExprContext ctx) {
    }

    @Override
    public void enterAddExpr(MaScriptParser.AddExprContext ctx) {
    }

    @Override
    public void enterMemberDotIncExpr(MaScriptParser.MemberDotIncExprContext ctx) {
    }

    @Override
    public void enterMemberIndexAssignAppendExpr(MaScriptParser.MemberIndexAssignAppendExprContext ctx) {
    }

    @Override
    public void enterIntExpr(MaScriptParser.IntExprContext ctx) {
    }

    @Override
    public void enterMultExpr(MaScriptParser.MultExprContext ctx) {
    }

    @Override
    public void enterStringExpr(MaScriptParser.StringExprContext ctx) {
    }

    @Override
    public void enterMemberIndexIncExpr(MaScriptParser.MemberIndexIncExprContext ctx) {
    }

    @Override
    public void enterArrayExpr(MaScriptParser.ArrayExprContext ctx) {
    }

    @Override
    public void enterUnaryMinusExpr(MaScriptParser.UnaryMinusExprContext ctx) {
    }

    @Override
    public void enterFloatExpr(MaScriptParser.FloatExprContext ctx) {
    }

    @Override
    public void enterIncMemberIndexExpr(MaScriptParser.IncMemberIndexExprContext ctx) {
    }

    @Override
    public void enterObjectExpr(MaScriptParser.ObjectExprContext ctx) {
    }

    @Override
    public void enterMemberDotExpr(MaScriptParser.MemberDotExprContext ctx) {
    }

    @Override
    public void enterIdExpr(MaScriptParser.IdExprContext ctx) {
    }

    @Override
    public void enterFuncCallExpr(MaScriptParser.FuncCallExprContext ctx) {
    }

    @Override
    public void enterObtainJsonValueExpr(MaScriptParser.ObtainJsonValueExprContext ctx) {
    }

    @Override
    public void enterMapperCallExpr(MaScriptParser.MapperCallExprContext ctx) {
    }

    @Override
    public void enterArray(MaScriptParser.ArrayContext ctx) {
    }

    @Override
    public void enterMemberIndexExpr(MaScriptParser.MemberIndexExprContext ctx) {
    }

    @Override
    public void enterIncMemberDotExpr(MaScriptParser.IncMemberDotExprContext ctx) {
    }

    @Override
    public void enterObject(MaScriptParser.ObjectContext ctx) {
    }

    @Override
    public void enterMemberFuncCallExpr(MaScriptParser.MemberFuncCallExprContext ctx) {
    }

    @Override
    public void enterExprs(MaScriptParser.ExprsContext ctx) {
    }

    @Override
    public void enterLambdaParam(MaScriptParser.LambdaParamContext ctx) {
    }

    @Override
    public void enterIds(MaScriptParser.IdsContext ctx) {
    }

    @Override
    public void enterMapperObjectExpr(MaScriptParser.MapperObjectExprContext ctx) {
    }

    @Override
    public void enterLambdaBody(MaScriptParser.LambdaBodyContext ctx) {
    }

    @Override
    public void enterMapperExpr(MaScriptParser.MapperExprContext ctx) {
    }

    /**
     * Tokens push nothing; each exit callback reads the tokens it needs from its own context.
     */
    @Override
    public void visitTerminal(TerminalNode ctx) {
    }

    @Override
    public void visitErrorNode(ErrorNode ctx) {
    }

    /**
     * All stack work is done in the rule-specific callbacks; pushing anything in these catch-all
     * hooks would break every pop count above.
     */
    @Override
    public void enterEveryRule(ParserRuleContext ctx) {
    }

    @Override
    public void exitEveryRule(ParserRuleContext ctx) {
    }
}
