package es.telsania.raul.md2html.model;

/**
 * Represents an example with a question and its corresponding answer.
 * 
 * @param question   The question part of the example
 * @param answer     The answer part of the example
 * @param lineNumber The line number in the original document where 
 *                   the example starts
 */
public record Example(String question, String answer, int lineNumber) {

}
