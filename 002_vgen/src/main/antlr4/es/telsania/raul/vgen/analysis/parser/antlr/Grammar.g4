grammar Grammar;

@header {
import es.telsania.raul.vgen.ast.Grammar;
import es.telsania.raul.vgen.ast.member.*;
import es.telsania.raul.vgen.ast.phase.*;
import es.telsania.raul.vgen.ast.specification.*;
import es.telsania.raul.vgen.ast.symbol.*;
}

// Sections in any order, each as often as wanted.
abstractGrammar returns [Grammar ast]
    : ( 'CATEGORIES' categories+=category* | 'NODES' nodes+=node* | phases+=phase | specifications+=specification )* EOF
      { $ast = new Grammar($categories, $nodes, $phases, $specifications); }
    ;

// name: parents -> children;
category returns [Category ast]
    : name=IDENT (':' parents+=IDENT (',' parents+=IDENT)*)? ('->' children+=child*)? ';'
      { $ast = new Category($name, $parents, $children); }
    ;

node returns [Node ast]
    : name=IDENT (':' parents+=IDENT (',' parents+=IDENT)*)? ('->' children+=child*)? ';'
      { $ast = new Node($name, $parents, $children); }
    ;

// [name:]type, * = MANY, ? = ZERO_OR_ONE
child returns [Child ast]
    : (name=IDENT ':')? type=IDENT cardinality?
      { $ast = new Child($name, $type, $cardinality.ctx == null ? null : $cardinality.ast); }
    ;

cardinality returns [Cardinality ast]
    : '*' { $ast = Cardinality.MANY; }
    | '?' { $ast = Cardinality.ZERO_OR_ONE; }
    ;

phase returns [Phase ast]
    : 'PHASE' name=IDENT declarations+=declaration*
      { $ast = new Phase($name, $declarations); }
    ;

// symbol -> attributes;
declaration returns [AttributesDeclaration ast]
    : symbol=IDENT '->' attributes+=attribute* ';'
      { $ast = new AttributesDeclaration($symbol, $attributes); }
    ;

// 'inh' = INHERITED, else SYNTHESIZED
attribute returns [Attribute ast]
    : inh='inh'? (name=IDENT ':')? type=IDENT cardinality?
      { $ast = new Attribute($name, $type, $cardinality.ctx == null ? null : $cardinality.ast,
                             $inh == null ? Direction.SYNTHESIZED : Direction.INHERITED); }
    ;

specification returns [CodeSpecification ast]
    : 'CODE' 'SPECIFICATION' name=IDENT functions+=function*
      { $ast = new CodeSpecification($name, $functions); }
    ;

// functionName[symbolName]
function returns [CodeFunction ast]
    : name=IDENT '[' symbol=IDENT ']'
      { $ast = new CodeFunction($name, $symbol); }
    ;

IDENT: [a-zA-Z_][a-zA-Z0-9_]*;

WS: [ \t\r\n]+ -> skip;
LINE_COMMENT: '//' ~[\r\n]* -> skip;
BLOCK_COMMENT: '/*' .*? '*/' -> skip;

// Any other character reaches the parser, which reports it as a syntax error.
ANY: .;
