package es.telsania.raul.md2html.model;

/**
 * Represents a comment of an expression.
 * 
 * @param text       The text of the comment
 * @param lineNumber The line number in the original document where the comment is
 */
public record ExpressionComment(String text, int lineNumber) {

}
