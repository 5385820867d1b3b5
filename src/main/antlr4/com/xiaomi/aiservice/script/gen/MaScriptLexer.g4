// Tokens of MA, the skill script language (see MaScriptParser.g4).
lexer grammar MaScriptLexer;

VAR      : 'var';
FUNCTION : 'function';
RETURN   : 'return';
BREAK    : 'break';
CONTINUE : 'continue';
IF       : 'if';
ELSE     : 'else';
FOR      : 'for';
IN       : 'in';
ALIAS    : 'alias';
MAPPER   : 'mapper';
NULL     : 'null';
TRUE     : 'true';
FALSE    : 'false';

LPAREN : '(';
RPAREN : ')';
LBRACE : '{';
RBRACE : '}';
LBRACK : '[';
RBRACK : ']';
SEMI   : ';';
COMMA  : ',';
DOT    : '.';
COLON  : ':';
QUESTION : '?';
ARROW  : '->';
MAPTO  : '=>';
AT     : '@';

ASSIGN     : '=';
ADD_ASSIGN : '+=';
SUB_ASSIGN : '-=';
MUL_ASSIGN : '*=';
DIV_ASSIGN : '/=';
INC : '++';
DEC : '--';
ADD : '+';
SUB : '-';
MUL : '*';
DIV : '/';
MOD : '%';
EQ  : '==';
NE  : '!=';
LE  : '<=';
GE  : '>=';
LT  : '<';
GT  : '>';
AND : '&&';
OR  : '||';
NOT : '!';

// s"text ${expr} text": the expressions are parsed when the script is compiled
ISTRING : 's"' ( '${' ~[}]* '}' | '\\' . | ~["\\] )* '"';
STRING  : '"' ( '\\' . | ~["\\] )* '"'
        | '\'' ( '\\' . | ~['\\] )* '\'';
FLOAT   : DIGIT+ '.' DIGIT+ EXPONENT? [fFdD]?
        | DIGIT+ EXPONENT [fFdD]?
        | DIGIT+ [fFdD];
INT     : DIGIT+ [lL]?;
ID      : [a-zA-Z_$] [a-zA-Z_$0-9]*;

LINE_COMMENT  : '//' ~[\r\n]* -> skip;
BLOCK_COMMENT : '/*' .*? '*/' -> skip;
WS            : [ \t\r\n\u000C]+ -> skip;

fragment DIGIT    : [0-9];
fragment EXPONENT : [eE] [+-]? DIGIT+;
