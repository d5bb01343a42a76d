package es.telsania.raul.md2html.model;

/**
 * Represents a comment of a translation.
 * 
 * @param text       The text of the comment
 * @param lineNumber The line number in the original document where the comment is
 */
public record TranslationComment(String text, int lineNumber) {

}
