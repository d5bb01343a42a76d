/*
 * Double-dispatch contract over the grammar tree: one visit overload per tree type, each taking
 * and returning a free Object. VisitorTask implements every overload by forwarding to a protected
 * step, so a tree element's accept picks the overload for its own type.
 */
package es.telsania.raul.vgen.visitors;

import es.telsania.raul.vgen.ast.Grammar;
import es.telsania.raul.vgen.ast.member.Attribute;
import es.telsania.raul.vgen.ast.member.Child;
import es.telsania.raul.vgen.ast.phase.AttributesDeclaration;
import es.telsania.raul.vgen.ast.phase.Phase;
import es.telsania.raul.vgen.ast.specification.CodeFunction;
import es.telsania.raul.vgen.ast.specification.CodeSpecification;
import es.telsania.raul.vgen.ast.symbol.Category;
import es.telsania.raul.vgen.ast.symbol.Node;

/**
 * Visitor of the grammar's tree. Every accept of the tree calls one of these methods.
 */
public interface Visitor {
	Object visit(Grammar grammar, Object param);

	Object visit(Category category, Object param);

	Object visit(Node node, Object param);

	Object visit(Child child, Object param);

	Object visit(Attribute attribute, Object param);

	Object visit(Phase phase, Object param);

	Object visit(AttributesDeclaration declaration, Object param);

	Object visit(CodeSpecification specification, Object param);

	Object visit(CodeFunction function, Object param);
}
