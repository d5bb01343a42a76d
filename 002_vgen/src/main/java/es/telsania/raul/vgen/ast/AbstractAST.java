package es.telsania.raul.vgen.ast;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;

/**
 * Base of every node of the grammar's tree. It keeps the span of the node in the grammar file and
 * turns what the parser hands over (contexts, Tokens and lists of them) into nodes and texts.
 */
public abstract class AbstractAST implements AST {

	private Position start, end;

	@Override
	public Position start() {
		return start;
	}

	@Override
	public Position end() {
		return end;
	}

	/**
	 * Widens the span to cover Tokens, parser contexts (their ast), ASTs, Positions and lists of
	 * them. Anything else, such as Strings or nulls, is ignored.
	 */
	@Override
	public void updatePositions(Object... children) {
		for (Object child : children)
			updatePositions(child);
	}

	private void updatePositions(Object obj) {
		if (obj instanceof AST ast)
			updateSpan(ast.start(), ast.end());

		else if (obj instanceof Token token)
			updateSpan(new Position(token.getLine(), token.getCharPositionInLine() + 1),
					new Position(token.getLine(), token.getCharPositionInLine() + 1 + token.getText().length()));

		else if (obj instanceof ParserRuleContext context)
			updatePositions(astOf(context));

		else if (obj instanceof Position position)
			updateSpan(position, position);

		else if (obj instanceof List<?> list)
			list.forEach(this::updatePositions);
	}

	private void updateSpan(Position newStart, Position newEnd) {
		if (newStart != null && (start == null || newStart.lessThan(start)))
			start = newStart;

		if (newEnd != null && (end == null || newEnd.greaterThan(end)))
			end = newEnd;
	}

	/**
	 * A list of parser contexts or ASTs gives a new mutable list of the ASTs; null gives an empty
	 * list.
	 */
	@SuppressWarnings("unchecked")
	protected <T> List<T> getNodesFromContexts(Object contexts) {
		List<T> nodes = new ArrayList<>();
		if (contexts != null)
			for (Object element : (List<?>) contexts)
				nodes.add((T) (element instanceof ParserRuleContext context ? astOf(context) : element));
		return nodes;
	}

	/**
	 * A list of Tokens or Strings gives a new mutable list of their texts; null gives an empty list.
	 */
	protected List<String> getStringsFromTokens(Object tokens) {
		List<String> texts = new ArrayList<>();
		if (tokens != null)
			for (Object element : (List<?>) tokens)
				texts.add(element instanceof Token token ? token.getText() : (String) element);
		return texts;
	}

	/**
	 * Reads the field 'ast' that the rules of the grammar return.
	 */
	private static Object astOf(ParserRuleContext context) {
		try {
			return context.getClass().getField("ast").get(context);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("The rule of " + context.getClass().getSimpleName() + " returns no 'ast'", e);
		}
	}
}
