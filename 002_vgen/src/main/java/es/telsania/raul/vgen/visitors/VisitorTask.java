/*
 * Base for tasks that walk the grammar tree depth-first and collect notifications. process stores
 * the grammar, resets the registry and starts the walk at the root. Each Visitor overload ignores
 * its param, returns null and forwards to a protected step. The default steps call accept on the
 * parts below, so a subclass that overrides a step calls super to keep descending. The notify
 * helpers add PositionNotifications to the registry that process returns.
 */
package es.telsania.raul.vgen.visitors;

import es.telsania.raul.vgen.ast.AST;
import es.telsania.raul.vgen.ast.Grammar;
import es.telsania.raul.vgen.ast.Position;
import es.telsania.raul.vgen.ast.member.Attribute;
import es.telsania.raul.vgen.ast.member.Child;
import es.telsania.raul.vgen.ast.member.Member;
import es.telsania.raul.vgen.ast.phase.AttributesDeclaration;
import es.telsania.raul.vgen.ast.phase.Phase;
import es.telsania.raul.vgen.ast.specification.CodeFunction;
import es.telsania.raul.vgen.ast.specification.CodeSpecification;
import es.telsania.raul.vgen.ast.symbol.Category;
import es.telsania.raul.vgen.ast.symbol.Node;
import es.telsania.raul.vgen.ast.symbol.Symbol;
import es.telsania.raul.vgen.core.Task;
import es.telsania.raul.vgen.notifications.PositionNotification;
import es.telsania.raul.vgen.notifications.Registry;
import es.telsania.raul.vgen.notifications.codes.NotificationCode;

import java.util.stream.Stream;

/**
 * A task that walks the whole grammar. Subclasses override the steps they need; each default step
 * visits the parts below it.
 */
public abstract class VisitorTask implements Task, Visitor {

	/**
	 * Set by process before the walk starts, so steps and notify only work during a process call.
	 */
	protected Grammar grammar;
	/**
	 * A new Registry for each process call, so nothing from an earlier grammar carries over. The
	 * same object is returned at the end.
	 */
	protected Registry notifications;

	@Override
	public Registry process(Grammar grammar) {
		this.grammar = grammar;
		this.notifications = new Registry();
		// accept calls back visit(Grammar, Object), which starts the traversal at the root step.
		grammar.accept(this, null);
		return notifications;
	}

	protected Grammar grammar() {
		return grammar;
	}

	// ------------------------------------------------------------
	// Overridable steps

	/** Symbols (categories, then nodes), phases and code specifications. */
	protected void visit(Grammar grammar) {
		// The three loops run one after another: every symbol is visited before any phase, and
		// every phase before any code specification.
		grammar.symbols().forEach(symbol -> symbol.accept(this, null));
		grammar.phases().forEach(phase -> phase.accept(this, null));
		grammar.codeSpecifications().forEach(specification -> specification.accept(this, null));
	}

	/** The symbol's own children. */
	protected void visitSymbol(Symbol symbol) {
		// Only the symbol's own children are visited here. Attributes are reached through phases,
		// not through symbols.
		symbol.ownChildren().forEach(child -> child.accept(this, null));
	}

	protected void visit(Phase phase) {
		phase.declarations().forEach(declaration -> declaration.accept(this, null));
	}

	protected void visit(AttributesDeclaration declaration) {
		declaration.attributes().forEach(attribute -> attribute.accept(this, null));
	}

	/** Children and attributes. */
	protected void visitMember(Member member) {
	}

	protected void visit(CodeSpecification specification) {
		specification.codeFunctions().forEach(function -> function.accept(this, null));
	}

	/**
	 * Leaf step, empty by default. Code functions have nothing below them to visit.
	 */
	protected void visit(CodeFunction function) {
	}

	// ------------------------------------------------------------
	// Notifications

	protected void notify(NotificationCode code, Position position, String... args) {
		// The single position is wrapped in a one-element list by the PositionNotification
		// constructor.
		notifications.add(new PositionNotification(position, code, args));
	}

	protected void notify(NotificationCode code, Stream<Position> positions, String... args) {
		// Consumes the stream, so the caller cannot reuse it afterwards.
		notifications.add(new PositionNotification(positions.toList(), code, args));
	}

	/**
	 * The node's own name goes before the args, and its start is the position. For example, a
	 * symbol "int" and the template "El nombre '%s' no es válido" give "El nombre 'int' no es
	 * válido".
	 */
	protected void notify(NotificationCode code, AST node, String... args) {
		// The node's name becomes the first format argument. A template used with this overload
		// must expect it in its first %s, before the caller's args.
		String[] allArgs = Stream.concat(Stream.of(nameOf(node)), Stream.of(args)).toArray(String[]::new);
		notify(code, node.start(), allArgs);
	}

	private static String nameOf(AST node) {
		// Symbols, members and phases give their own names. Any other node is cast to
		// AttributesDeclaration and gives its symbol name.
		if (node instanceof Symbol symbol)
			return symbol.getName();
		if (node instanceof Member member)
			return member.getName();
		if (node instanceof Phase phase)
			return phase.getName();
		return ((AttributesDeclaration) node).getSymbolName();
	}

	// ------------------------------------------------------------
	// Visitor: each accept lands on its step

	@Override
	public Object visit(Grammar grammar, Object param) {
		// The param is dropped and null returned, here and in each overload below, because the
		// steps take and give nothing.
		visit(grammar);
		return null;
	}

	@Override
	public Object visit(Category category, Object param) {
		// Categories and nodes share one step, visitSymbol.
		visitSymbol(category);
		return null;
	}

	@Override
	public Object visit(Node node, Object param) {
		visitSymbol(node);
		return null;
	}

	@Override
	public Object visit(Child child, Object param) {
		// Children and attributes share one step, visitMember.
		visitMember(child);
		return null;
	}

	@Override
	public Object visit(Attribute attribute, Object param) {
		visitMember(attribute);
		return null;
	}

	@Override
	public Object visit(Phase phase, Object param) {
		visit(phase);
		return null;
	}

	@Override
	public Object visit(AttributesDeclaration declaration, Object param) {
		visit(declaration);
		return null;
	}

	@Override
	public Object visit(CodeSpecification specification, Object param) {
		visit(specification);
		return null;
	}

	@Override
	public Object visit(CodeFunction function, Object param) {
		visit(function);
		return null;
	}
}
