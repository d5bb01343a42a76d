/*
 * Parses note texts with ModelBuilder.createModel through a StringReader, then checks the Chapter
 * it builds and the messages it adds to the ErrorList. The tests cover where each kind of line
 * attaches, the wording and order of the messages for misplaced lines, and the empty result for a
 * text without a chapter title.
 */
package es.telsania.raul.md2html.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import es.telsania.raul.md2html.main.ErrorList;
import es.telsania.raul.md2html.model.Chapter;
import es.telsania.raul.md2html.model.Expression;

import java.io.StringReader;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class ModelBuilderTest {

    /**
     * JUnit makes a new instance per test, so each test starts with a new list.
     */
    ErrorList errors = new ErrorList();

    Optional<Chapter> parse(String text) throws Exception {
        return ModelBuilder.createModel(new StringReader(text), errors);
    }

    @Test
    void linesAttachToTheLastExpressionOfTheLastSection() throws Exception {
        // Only the first " = " splits a line, so "hello = hi" stays one translation. A "=" line
        // adds a translation, "-" comments the last one (greetings, index 1), "!" comments the
        // expression, and "?" splits at its first colon. "[bye]" stays plain text.
        Chapter chapter = parse("""
                # Title
                ## One
                hola = hello = hi
                = greetings
                - plural
                ! informal
                ? Say it: hola: amigo
                ## Two
                [bye] = adiós
                """).orElseThrow();

        assertTrue(errors.isErrorFree(), () -> errors.getErrors().toList().toString());
        Expression hola = chapter.sectionsList().get(0).expressionsList().get(0);
        assertEquals("hola", hola.text());
        assertEquals(List.of("hello = hi", "greetings"), hola.translations().map(t -> t.text()).toList());
        assertEquals("plural", hola.translationsList().get(1).comments().get(0).text());
        assertEquals("informal", hola.comments().get(0).text());
        assertEquals("Say it", hola.examples().get(0).question());
        assertEquals("hola: amigo", hola.examples().get(0).answer());
        assertEquals("[bye]", chapter.sectionsList().get(1).expressionsList().get(0).text());
    }

    @Test
    void misplacedLinesAreReportedWithTheirNumbers() throws Exception {
        parse("""
                # Title
                ## Section
                alone
                - comment first
                ? no colon
                # Second title
                """);

        assertEquals(List.of(
                "4: Translation comment found without translation ->\t\"comment first\"",
                "5: Example must contain ':' between question and answer ->\t\"no colon\"",
                "6: Invalid line format ->\t\"# Second title\"",
                "3: Expression must have at least one translation or one example ->\t\"alone\""),
                errors.getErrors().toList());
    }

    @Test
    void fileWithoutTitleGivesNoChapter() throws Exception {
        assertTrue(parse("\n\nhello = hola\n").isEmpty());
        assertEquals(List.of("3: Content found before chapter title ->\t\"hello = hola\"",
                "No chapter title found in file"), errors.getErrors().toList());
    }
}
