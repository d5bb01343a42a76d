/*
 * Holds a line and a column with no setters; lessThan and greaterThan order positions by line,
 * then by column, and AbstractAST uses them to widen a node's span.
 */
package es.telsania.raul.vgen.ast;

/**
 * A place in the grammar file, as line and column.
 */
public class Position {

	public Position(int line, int column) {
		this.line = line;
		this.column = column;
	}

	public int getLine() {
		return line;
	}

	public int getColumn() {
		return column;
	}

	/**
	 * The comparison is strict: two equal positions, such as 3:4 and 3:4, are neither less nor
	 * greater.
	 */
	public boolean lessThan(Position other) {
		return line < other.getLine() || (line == other.getLine() && column < other.getColumn());
	}

	public boolean greaterThan(Position other) {
		return line > other.getLine() || (line == other.getLine() && column > other.getColumn());
	}

	@Override
	public String toString() {
		return line + ":" + column;
	}

	private int line, column;
}
