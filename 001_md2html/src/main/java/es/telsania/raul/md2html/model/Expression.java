package es.telsania.raul.md2html.model;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * Represents an expression with its translations, comments and examples.
 * 
 * @param text             The text of the expression
 * @param lineNumber       The line number in the original document where
 *                         the expression starts
 * @param comments         The comments of the expressions
 * @param translationsList The list of translations for this expression
 * @param examples         The list of examples for this expression
 */
public record Expression(String text, int lineNumber, List<ExpressionComment> comments,
        List<Translation> translationsList, List<Example> examples) {

    /**
     * Returns a stream of all translations for this expression.
     * 
     * @return A stream of Translation objects
     */
    public Stream<Translation> translations() {
        // The stream reads the live list, so translations added later are visible to streams
        // created afterwards.
        return translationsList.stream();
    }

    /**
     * Adds a new translation to this expression.
     * 
     * @param text       The text of the new translation
     * @param lineNumber The line number in the original document where the 
     *                   translation starts
     */
    public void addTranslation(String text, int lineNumber) {
        // Each translation gets its own mutable comments list so that addComment works.
        // translationsList itself must be mutable; Section.addExpression supplies an ArrayList.
        translationsList.add(new Translation(text, lineNumber, new ArrayList<>()));
    }

    /**
     * Adds a new comment to this expression.
     * 
     * @param text       The text of the new comment
     * @param lineNumber The line number in the original document where the 
     *                   comment starts
     */
    public void addExpressionComment(String text, int lineNumber) {
        // Comments keep the order in which they are added; the comments list must accept
        // additions.
        comments.add(new ExpressionComment(text, lineNumber));
    }

    /**
     * Adds a new example to this expression.
     * 
     * @param question   The question part of the example
     * @param answer     The answer part of the example
     * @param lineNumber The line number in the original document where 
     *                   the example starts
     */
    public void addExample(String question, String answer, int lineNumber) {
        // Examples keep the order in which they are added; the examples list must accept
        // additions.
        examples.add(new Example(question, answer, lineNumber));
    }
}
