/*
 * Common contract for tree nodes: stateful visitor dispatch and start/end source positions.
 */
package es.telsania.raul.vgen.ast;

import es.telsania.raul.vgen.visitors.Visitor;

public interface AST {
    Object accept(Visitor visitor, Object state);
    Position start();
    Position end();
    void updatePositions(Object... parserRuleContexts);
}
