// MA, the skill script language: statements, functions, lambdas, mappers, Java calls.
// Rule and alternative names are fixed by the first commit's MaScriptParserListener.
parser grammar MaScriptParser;

options { tokenVocab = MaScriptLexer; }

program : stats EOF ;

// statements may follow one another with or without ';'
stats : (stat sep?)* ;

sep : SEMI ;

stat
    : RETURN expr?                                                  # returnStat
    | FUNCTION ID LPAREN ids? RPAREN LBRACE stats RBRACE            # funcDefStat
    | BREAK                                                         # breakStat
    | CONTINUE                                                      # continuekStat
    | VAR ID (ASSIGN expr)? (COMMA ID (ASSIGN expr)?)*              # varStat
    | ALIAS ID ASSIGN expr                                          # aliasStat
    | MAPPER ID LPAREN ids? RPAREN mapperBody                       # mapper
    | IF LPAREN expr RPAREN stat sep? (ELSE stat)?                  # ifStat
    | FOR LPAREN VAR? ID IN expr RPAREN stat                        # forInStat
    | FOR LPAREN init=stat? SEMI cond=expr? SEMI update=exprs? RPAREN body=stat   # forItStat
    | LBRACE stats RBRACE                                           # blockStat
    | exprs                                                         # exprsStat
    | SEMI                                                          # emptyStat
    ;

expr
    : NULL                                                          # nullExpr
    | (TRUE | FALSE)                                                # boolExpr
    | INT                                                           # intExpr
    | FLOAT                                                         # floatExpr
    | (STRING | ISTRING)                                            # stringExpr
    | array                                                         # arrayExpr
    | object                                                        # objectExpr
    | lambdaParam ARROW lambdaBody                                  # lambdaDefExpr
    | FUNCTION ID? LPAREN ids? RPAREN LBRACE stats RBRACE           # funcDefExpr
    | MAPPER LPAREN ids? RPAREN mapperBody                          # mapperDefExpr
    | ID LPAREN exprs? RPAREN                                       # funcCallExpr
    | ID op=(INC | DEC)                                             # idIncExpr
    | op=(INC | DEC) expr DOT ID                                    # incMemberDotExpr
    | op=(INC | DEC) expr LBRACK expr RBRACK                        # incMemberIndexExpr
    | op=(INC | DEC) ID                                             # incIdExpr
    | ID                                                            # idExpr
    | LPAREN expr RPAREN                                            # priorityExpr
    | expr DOT ID LPAREN exprs? RPAREN                              # memberFuncCallExpr
    | expr DOT ID op=(INC | DEC)                                    # memberDotIncExpr
    | expr LBRACK expr RBRACK op=(INC | DEC)                        # memberIndexIncExpr
    | expr DOT ID                                                   # memberDotExpr
    | expr LBRACK expr RBRACK                                       # memberIndexExpr
    | expr AT STRING                                                # obtainJsonValueExpr
    | SUB expr                                                      # unaryMinusExpr
    | NOT expr                                                      # notExpr
    | expr op=(MUL | DIV | MOD) expr                                # multExpr
    | expr op=(ADD | SUB) expr                                      # addExpr
    | expr op=(LT | LE | GT | GE) expr                              # relationExpr
    | expr op=(EQ | NE) expr                                        # eqExpr
    | expr AND expr                                                 # andExpr
    | expr OR expr                                                  # orExpr
    | <assoc=right> expr QUESTION expr COLON expr                   # ternaryExpr
    | expr MAPTO mapperBody                                         # mapperCallExpr
    | <assoc=right> ID ASSIGN expr                                  # idAssignExpr
    | <assoc=right> ID op=(ADD_ASSIGN | SUB_ASSIGN | MUL_ASSIGN | DIV_ASSIGN) expr   # idAssignAppendExpr
    | <assoc=right> expr DOT ID ASSIGN expr                         # memberDotAssignExpr
    | <assoc=right> expr DOT ID op=(ADD_ASSIGN | SUB_ASSIGN | MUL_ASSIGN | DIV_ASSIGN) expr   # memberDotAssignAppendExpr
    | <assoc=right> expr LBRACK expr RBRACK ASSIGN expr             # memberIndexAssignExpr
    | <assoc=right> expr LBRACK expr RBRACK op=(ADD_ASSIGN | SUB_ASSIGN | MUL_ASSIGN | DIV_ASSIGN) expr   # memberIndexAssignAppendExpr
    | <assoc=right> expr AT STRING ASSIGN expr                      # exprAssignExpr
    ;

array : LBRACK exprs? RBRACK ;

object : LBRACE ((ID | STRING) COLON expr (COMMA (ID | STRING) COLON expr)*)? COMMA? RBRACE ;

exprs : expr (COMMA expr)* ;

lambdaParam : LPAREN ids? RPAREN | ID ;

ids : ID (COMMA ID)* ;

lambdaBody : LBRACE stats RBRACE | expr ;

// a mapper builds an object: Type{field: value, inner: {..}} fills a new (or the named) object
mapperBody
    : ID? LBRACE ((ID | STRING) COLON mapperBody (COMMA (ID | STRING) COLON mapperBody)*)? COMMA? RBRACE   # mapperObjectExpr
    | expr                                                          # mapperExpr
    ;
