/*
 * Checks a parsed chapter tree top-down and reports every problem instead of stopping at the
 * first. At each level it rejects blank text and text with an odd number of backticks. It also
 * checks required children: a chapter needs a section, a section needs an expression, and an
 * expression needs a translation or an example. Error lines are rebuilt from the stored text with
 * its marker prefix, so they can differ in spacing from the source. The static error handler is
 * set in validate and read by every other method, so validate is the only entry point.
 */
package es.telsania.raul.md2html.parser;

import es.telsania.raul.md2html.model.Chapter;
import es.telsania.raul.md2html.model.Example;
import es.telsania.raul.md2html.model.Expression;
import es.telsania.raul.md2html.model.ExpressionComment;
import es.telsania.raul.md2html.model.Section;
import es.telsania.raul.md2html.model.Translation;
import es.telsania.raul.md2html.model.TranslationComment;

/**
 * Validator for the document model structure.
 * This class checks that the parsed model meets all requirements
 * according to the grammar rules.
 */
class Validator {
    private static ErrorHandler errorHandler;
    private static final String BACKTICK_ERROR = "Backticks must be properly paired";

    /**
     * Validates the document structure
     */
    static void validate(Chapter chapter, ErrorHandler errorHandler) {
        // Must be set before any check, since every helper reports through this field.
        Validator.errorHandler = errorHandler;
        validateChapter(chapter);
    }

    private static void validateChapter(Chapter chapter) {
        if (chapter.title().trim().isEmpty()) {
            errorHandler.addError(chapter.lineNumber(), "# " + chapter.title(), "Chapter title cannot be empty");
        }
        // A blank title skips the backtick check, so it produces only the empty-title error.
        checkBackticks(chapter.title(), chapter.lineNumber(), "# " + chapter.title());

        if (chapter.sectionsList().isEmpty()) {
            errorHandler.addError(chapter.lineNumber(), "# " + chapter.title(), "Chapter must have at least one section");
        }
        
        // A chapter without sections is still reported once; the loop then has nothing to visit.
        chapter.sections().forEach(Validator::validateSection);
    }

    private static void validateSection(Section section) {
        if (section.header().trim().isEmpty()) {
            errorHandler.addError(section.lineNumber(), "## " + section.header(), "Section header cannot be empty");
        }
        checkBackticks(section.header(), section.lineNumber(), "## " + section.header());
        
        if (section.expressionsList().isEmpty()) {
            errorHandler.addError(section.lineNumber(), "## " + section.header(), "Section must have at least one expression");
        }
        
        section.expressions().forEach(Validator::validateExpression);
    }

    private static void validateExpression(Expression expr) {
        if (expr.text().trim().isEmpty()) {
            errorHandler.addError(expr.lineNumber(), expr.text(), "Expression cannot be empty");
        }
        checkBackticks(expr.text(), expr.lineNumber(), expr.text());
        
        // Either kind of child is enough; comments alone do not count.
        if (expr.translationsList().isEmpty() && expr.examples().isEmpty()) {
            errorHandler.addError(expr.lineNumber(), expr.text(), "Expression must have at least one translation or one example");
        }
        
        // Children are checked in this order, so their errors come after the expression's own
        // errors.
        expr.comments().forEach(Validator::validateExpressionComment);
        expr.translations().forEach(Validator::validateTranslation);
        expr.examples().forEach(Validator::validateExample);
    }

    private static void validateExpressionComment(ExpressionComment comment) {
        if (comment.text().trim().isEmpty()) {
            errorHandler.addError(comment.lineNumber(), "! " + comment.text(), "Expression comment cannot be empty");
        }
        checkBackticks(comment.text(), comment.lineNumber(), "! " + comment.text());
    }

    private static void validateTranslation(Translation trans) {
        if (trans.text().trim().isEmpty()) {
            errorHandler.addError(trans.lineNumber(), "= " + trans.text(), "Translation text cannot be empty");
        }
        checkBackticks(trans.text(), trans.lineNumber(), "= " + trans.text());
        trans.comments().forEach(Validator::validateTranslationComment);
    }

    private static void validateTranslationComment(TranslationComment comment) {
        if (comment.text().trim().isEmpty()) {
            errorHandler.addError(comment.lineNumber(), "- " + comment.text(), "Translation comment cannot be empty");
        }
        checkBackticks(comment.text(), comment.lineNumber(), "- " + comment.text());
    }

    private static void validateExample(Example example) {
        // Both parts are checked together, so "?:" gives a single error, not two.
        if (example.question().isEmpty() || example.answer().isEmpty()) {
            errorHandler.addError(example.lineNumber(), "? " + example.question() + " : " + example.answer(), "Example must have both question and answer");
        }
        String fullText = "? " + example.question() + " : " + example.answer();
        // Question and answer are counted separately. In "? `a : b`" each half has one backtick,
        // giving two errors with the same line text, though the whole line has an even count.
        checkBackticks(example.question(), example.lineNumber(), fullText);
        checkBackticks(example.answer(), example.lineNumber(), fullText);
    }

    private static void checkBackticks(String text, int lineNumber, String originalText) {
        // Null or blank text is skipped here and left to the emptiness checks.
        if (text == null || text.trim().isEmpty()) return;
        
        int count = 0;
        for (char c : text.toCharArray()) {
            if (c == '`') count++;
        }
        
        // Only parity is tested: "a `b` c" (2) passes and "`x" (1) fails. Order is not checked, so
        // two backticks always pass.
        if (count % 2 != 0) {
            errorHandler.addError(lineNumber, originalText, BACKTICK_ERROR);
        }
    }
}
