package es.telsania.raul.md2html.model;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * Represents a section within a chapter, containing a header and a list of expressions.
 *
 * @param header    The header of the section
 * @param lineNumber The line number where the section is declated in the MD/TXT file
 * @param expressionsList A list of Expression objects in this section
 */
public record Section(String header, int lineNumber, List<Expression> expressionsList) {

    /**
     * Returns a stream of all expressions in this section.
     *
     * @return A stream of Expression objects
     */
    public Stream<Expression> expressions() {
        // The stream reads the live list.
        return expressionsList.stream();
    }

    /**
     * Adds a new expression to this section.
     *
     * @param text         The text of the new expression
     * @param lineNumber  The line number where the expression is declated in the MD/TXT file
     */
    public void addExpression(String text, int lineNumber) {
        // Comments, translations and examples each get a separate new list; sharing one list would
        // mix the three kinds of entries.
        expressionsList.add(new Expression(text, lineNumber, new ArrayList<>(), new ArrayList<>(), new ArrayList<>()));
    }
}
