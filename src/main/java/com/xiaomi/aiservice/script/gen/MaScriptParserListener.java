/*
 * Declares the callbacks a tree walker makes while traversing a MaScript parse tree. Each rule
 * context type has an enter method, run before that node's children are visited, and an exit
 * method, run after all of them, plus the four generic hooks from ParseTreeListener. Every method
 * returns void, so an implementation must keep what it computes in its own fields, often a stack
 * that children push to in their exit calls and the parent pops in its own exit. None of the
 * methods has a default body, so an implementing class must supply every one.
 */
package com.xiaomi.aiservice.script.gen;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.TerminalNode;

public interface MaScriptParserListener extends ParseTreeListener {
	/**
	 * Runs when the walker reaches a ProgramContext node, before any of its children; if the walk
	 * is started on such a node, this comes right after enterEveryRule for that node and before
	 * any other rule callback.
	 */
	void enterProgram(MaScriptParser.ProgramContext paramProgramContext);

	/**
	 * Runs only after every descendant of the program node has been exited, so state built up by
	 * the nested exit methods is complete here; when the walk started at this node, only
	 * exitEveryRule follows.
	 */
	void exitProgram(MaScriptParser.ProgramContext paramProgramContext);

	void enterSep(MaScriptParser.SepContext paramSepContext);

	void exitSep(MaScriptParser.SepContext paramSepContext);

	void enterStats(MaScriptParser.StatsContext paramStatsContext);

	void exitStats(MaScriptParser.StatsContext paramStatsContext);

	/**
	 * Enter and exit calls nest strictly, so a statement node's exit comes only after the exits of
	 * every node inside it, and an exit method can rely on its sub-nodes having already been
	 * handled.
	 */
	void enterReturnStat(MaScriptParser.ReturnStatContext paramReturnStatContext);

	void exitReturnStat(MaScriptParser.ReturnStatContext paramReturnStatContext);

	void enterFuncDefStat(MaScriptParser.FuncDefStatContext paramFuncDefStatContext);

	void exitFuncDefStat(MaScriptParser.FuncDefStatContext paramFuncDefStatContext);

	void enterBreakStat(MaScriptParser.BreakStatContext paramBreakStatContext);

	void exitBreakStat(MaScriptParser.BreakStatContext paramBreakStatContext);

	/**
	 * The name is spelled ContinuekStat here, so an implementing method has to use that exact
	 * spelling to count as an implementation of this interface.
	 */
	void enterContinuekStat(MaScriptParser.ContinuekStatContext paramContinuekStatContext);

	void exitContinuekStat(MaScriptParser.ContinuekStatContext paramContinuekStatContext);

	void enterVarStat(MaScriptParser.VarStatContext paramVarStatContext);

	void exitVarStat(MaScriptParser.VarStatContext paramVarStatContext);

	void enterAliasStat(MaScriptParser.AliasStatContext paramAliasStatContext);

	void exitAliasStat(MaScriptParser.AliasStatContext paramAliasStatContext);

	/**
	 * MapperContext is a separate node type from the other Mapper contexts below, each with its
	 * own pair, so a listener handling one does not receive the others' callbacks.
	 */
	void enterMapper(MaScriptParser.MapperContext paramMapperContext);

	void exitMapper(MaScriptParser.MapperContext paramMapperContext);

	void enterIfStat(MaScriptParser.IfStatContext paramIfStatContext);

	void exitIfStat(MaScriptParser.IfStatContext paramIfStatContext);

	void enterForInStat(MaScriptParser.ForInStatContext paramForInStatContext);

	void exitForInStat(MaScriptParser.ForInStatContext paramForInStatContext);

	void enterForItStat(MaScriptParser.ForItStatContext paramForItStatContext);

	void exitForItStat(MaScriptParser.ForItStatContext paramForItStatContext);

	void enterExprsStat(MaScriptParser.ExprsStatContext paramExprsStatContext);

	void exitExprsStat(MaScriptParser.ExprsStatContext paramExprsStatContext);

	void enterBlockStat(MaScriptParser.BlockStatContext paramBlockStatContext);

	void exitBlockStat(MaScriptParser.BlockStatContext paramBlockStatContext);

	void enterEmptyStat(MaScriptParser.EmptyStatContext paramEmptyStatContext);

	void exitEmptyStat(MaScriptParser.EmptyStatContext paramEmptyStatContext);

	/**
	 * The walker lets each node choose its enter and exit method through the node's own enterRule
	 * and exitRule, so which of these pairs fires depends on the context class the parser built
	 * for that expression.
	 */
	void enterIdAssignExpr(MaScriptParser.IdAssignExprContext paramIdAssignExprContext);

	void exitIdAssignExpr(MaScriptParser.IdAssignExprContext paramIdAssignExprContext);

	void enterLambdaDefExpr(MaScriptParser.LambdaDefExprContext paramLambdaDefExprContext);

	void exitLambdaDefExpr(MaScriptParser.LambdaDefExprContext paramLambdaDefExprContext);

	void enterOrExpr(MaScriptParser.OrExprContext paramOrExprContext);

	void exitOrExpr(MaScriptParser.OrExprContext paramOrExprContext);

	void enterBoolExpr(MaScriptParser.BoolExprContext paramBoolExprContext);

	void exitBoolExpr(MaScriptParser.BoolExprContext paramBoolExprContext);

	void enterTernaryExpr(MaScriptParser.TernaryExprContext paramTernaryExprContext);

	void exitTernaryExpr(MaScriptParser.TernaryExprContext paramTernaryExprContext);

	void enterIdAssignAppendExpr(MaScriptParser.IdAssignAppendExprContext paramIdAssignAppendExprContext);

	void exitIdAssignAppendExpr(MaScriptParser.IdAssignAppendExprContext paramIdAssignAppendExprContext);

	void enterAndExpr(MaScriptParser.AndExprContext paramAndExprContext);

	void exitAndExpr(MaScriptParser.AndExprContext paramAndExprContext);

	void enterEqExpr(MaScriptParser.EqExprContext paramEqExprContext);

	void exitEqExpr(MaScriptParser.EqExprContext paramEqExprContext);

	void enterIdIncExpr(MaScriptParser.IdIncExprContext paramIdIncExprContext);

	void exitIdIncExpr(MaScriptParser.IdIncExprContext paramIdIncExprContext);

	void enterExprAssignExpr(MaScriptParser.ExprAssignExprContext paramExprAssignExprContext);

	void exitExprAssignExpr(MaScriptParser.ExprAssignExprContext paramExprAssignExprContext);

	void enterIncIdExpr(MaScriptParser.IncIdExprContext paramIncIdExprContext);

	void exitIncIdExpr(MaScriptParser.IncIdExprContext paramIncIdExprContext);

	void enterRelationExpr(MaScriptParser.RelationExprContext paramRelationExprContext);

	void exitRelationExpr(MaScriptParser.RelationExprContext paramRelationExprContext);

	void enterMemberIndexAssignExpr(MaScriptParser.MemberIndexAssignExprContext paramMemberIndexAssignExprContext);

	void exitMemberIndexAssignExpr(MaScriptParser.MemberIndexAssignExprContext paramMemberIndexAssignExprContext);

	/**
	 * Literal contexts such as NullExpr, IntExpr, StringExpr and FloatExpr still get separate
	 * enter and exit calls; if they have no rule children, only their tokens reach visitTerminal
	 * in between.
	 */
	void enterNullExpr(MaScriptParser.NullExprContext paramNullExprContext);

	void exitNullExpr(MaScriptParser.NullExprContext paramNullExprContext);

	void enterMemberDotAssignExpr(MaScriptParser.MemberDotAssignExprContext paramMemberDotAssignExprContext);

	void exitMemberDotAssignExpr(MaScriptParser.MemberDotAssignExprContext paramMemberDotAssignExprContext);

	void enterPriorityExpr(MaScriptParser.PriorityExprContext paramPriorityExprContext);

	void exitPriorityExpr(MaScriptParser.PriorityExprContext paramPriorityExprContext);

	void enterMemberDotAssignAppendExpr(MaScriptParser.MemberDotAssignAppendExprContext paramMemberDotAssignAppendExprContext);

	void exitMemberDotAssignAppendExpr(MaScriptParser.MemberDotAssignAppendExprContext paramMemberDotAssignAppendExprContext);

	void enterNotExpr(MaScriptParser.NotExprContext paramNotExprContext);

	void exitNotExpr(MaScriptParser.NotExprContext paramNotExprContext);

	void enterAddExpr(MaScriptParser.AddExprContext paramAddExprContext);

	void exitAddExpr(MaScriptParser.AddExprContext paramAddExprContext);

	void enterMemberDotIncExpr(MaScriptParser.MemberDotIncExprContext paramMemberDotIncExprContext);

	void exitMemberDotIncExpr(MaScriptParser.MemberDotIncExprContext paramMemberDotIncExprContext);

	void enterMemberIndexAssignAppendExpr(MaScriptParser.MemberIndexAssignAppendExprContext paramMemberIndexAssignAppendExprContext);

	void exitMemberIndexAssignAppendExpr(MaScriptParser.MemberIndexAssignAppendExprContext paramMemberIndexAssignAppendExprContext);

	void enterIntExpr(MaScriptParser.IntExprContext paramIntExprContext);

	void exitIntExpr(MaScriptParser.IntExprContext paramIntExprContext);

	void enterMultExpr(MaScriptParser.MultExprContext paramMultExprContext);

	void exitMultExpr(MaScriptParser.MultExprContext paramMultExprContext);

	void enterStringExpr(MaScriptParser.StringExprContext paramStringExprContext);

	void exitStringExpr(MaScriptParser.StringExprContext paramStringExprContext);

	void enterMemberIndexIncExpr(MaScriptParser.MemberIndexIncExprContext paramMemberIndexIncExprContext);

	void exitMemberIndexIncExpr(MaScriptParser.MemberIndexIncExprContext paramMemberIndexIncExprContext);

	void enterArrayExpr(MaScriptParser.ArrayExprContext paramArrayExprContext);

	void exitArrayExpr(MaScriptParser.ArrayExprContext paramArrayExprContext);

	void enterUnaryMinusExpr(MaScriptParser.UnaryMinusExprContext paramUnaryMinusExprContext);

	void exitUnaryMinusExpr(MaScriptParser.UnaryMinusExprContext paramUnaryMinusExprContext);

	void enterFloatExpr(MaScriptParser.FloatExprContext paramFloatExprContext);

	void exitFloatExpr(MaScriptParser.FloatExprContext paramFloatExprContext);

	void enterIncMemberIndexExpr(MaScriptParser.IncMemberIndexExprContext paramIncMemberIndexExprContext);

	void exitIncMemberIndexExpr(MaScriptParser.IncMemberIndexExprContext paramIncMemberIndexExprContext);

	void enterObjectExpr(MaScriptParser.ObjectExprContext paramObjectExprContext);

	void exitObjectExpr(MaScriptParser.ObjectExprContext paramObjectExprContext);

	void enterMemberDotExpr(MaScriptParser.MemberDotExprContext paramMemberDotExprContext);

	void exitMemberDotExpr(MaScriptParser.MemberDotExprContext paramMemberDotExprContext);

	void enterIdExpr(MaScriptParser.IdExprContext paramIdExprContext);

	void exitIdExpr(MaScriptParser.IdExprContext paramIdExprContext);

	/**
	 * The walker visits the children of a FuncCallExprContext in tree order, so by
	 * exitFuncCallExpr any results they pushed sit on an implementer's stack with the last child's
	 * result on top.
	 */
	void enterFuncCallExpr(MaScriptParser.FuncCallExprContext paramFuncCallExprContext);

	void exitFuncCallExpr(MaScriptParser.FuncCallExprContext paramFuncCallExprContext);

	void enterObtainJsonValueExpr(MaScriptParser.ObtainJsonValueExprContext paramObtainJsonValueExprContext);

	void exitObtainJsonValueExpr(MaScriptParser.ObtainJsonValueExprContext paramObtainJsonValueExprContext);

	void enterMapperCallExpr(MaScriptParser.MapperCallExprContext paramMapperCallExprContext);

	void exitMapperCallExpr(MaScriptParser.MapperCallExprContext paramMapperCallExprContext);

	void enterMapperDefExpr(MaScriptParser.MapperDefExprContext paramMapperDefExprContext);

	void exitMapperDefExpr(MaScriptParser.MapperDefExprContext paramMapperDefExprContext);

	void enterFuncDefExpr(MaScriptParser.FuncDefExprContext paramFuncDefExprContext);

	void exitFuncDefExpr(MaScriptParser.FuncDefExprContext paramFuncDefExprContext);

	/**
	 * ArrayContext and ArrayExprContext, like ObjectContext and ObjectExprContext, are distinct
	 * classes, so when one sits inside the other both pairs fire, the outer enter first and the
	 * outer exit last.
	 */
	void enterArray(MaScriptParser.ArrayContext paramArrayContext);

	void exitArray(MaScriptParser.ArrayContext paramArrayContext);

	void enterMemberIndexExpr(MaScriptParser.MemberIndexExprContext paramMemberIndexExprContext);

	void exitMemberIndexExpr(MaScriptParser.MemberIndexExprContext paramMemberIndexExprContext);

	void enterIncMemberDotExpr(MaScriptParser.IncMemberDotExprContext paramIncMemberDotExprContext);

	void exitIncMemberDotExpr(MaScriptParser.IncMemberDotExprContext paramIncMemberDotExprContext);

	void enterObject(MaScriptParser.ObjectContext paramObjectContext);

	void exitObject(MaScriptParser.ObjectContext paramObjectContext);

	void enterMemberFuncCallExpr(MaScriptParser.MemberFuncCallExprContext paramMemberFuncCallExprContext);

	void exitMemberFuncCallExpr(MaScriptParser.MemberFuncCallExprContext paramMemberFuncCallExprContext);

	void enterExprs(MaScriptParser.ExprsContext paramExprsContext);

	void exitExprs(MaScriptParser.ExprsContext paramExprsContext);

	void enterLambdaParam(MaScriptParser.LambdaParamContext paramLambdaParamContext);

	void exitLambdaParam(MaScriptParser.LambdaParamContext paramLambdaParamContext);

	void enterIds(MaScriptParser.IdsContext paramIdsContext);

	void exitIds(MaScriptParser.IdsContext paramIdsContext);

	void enterMapperObjectExpr(MaScriptParser.MapperObjectExprContext paramMapperObjectExprContext);

	void exitMapperObjectExpr(MaScriptParser.MapperObjectExprContext paramMapperObjectExprContext);

	void enterLambdaBody(MaScriptParser.LambdaBodyContext paramLambdaBodyContext);

	void exitLambdaBody(MaScriptParser.LambdaBodyContext paramLambdaBodyContext);

	void enterMapperExpr(MaScriptParser.MapperExprContext paramMapperExprContext);

	void exitMapperExpr(MaScriptParser.MapperExprContext paramMapperExprContext);

	/**
	 * Called for each token leaf that is not an error node, in tree order between the enter and
	 * exit of its parent rule node.
	 */
	void visitTerminal(TerminalNode paramTerminalNode);

	/**
	 * Called instead of visitTerminal for leaves the parser produced while recovering from a
	 * syntax error, so a listener that must reject bad scripts can detect them here.
	 */
	void visitErrorNode(ErrorNode paramErrorNode);

	/**
	 * Runs for every rule node just before its specific enter method. For a Stats node holding one
	 * ReturnStat the order is enterEveryRule(stats), enterStats, enterEveryRule(ret),
	 * enterReturnStat, then the mirror image on exit.
	 */
	void enterEveryRule(ParserRuleContext paramParserRuleContext);

	/**
	 * Runs after the node's specific exit method, so it is the last callback for each rule node;
	 * an exception thrown from any callback ends the walk at that point with no later exits, which
	 * can leave state in fields half built.
	 */
	void exitEveryRule(ParserRuleContext paramParserRuleContext);
}
