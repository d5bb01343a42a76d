/*
 * Turns markdown text into a chapter tree of sections, expressions, translations, comments and
 * examples. It first skips forward to the "# " title line, then reads each later line, trims it
 * and picks a handler by its leading marker. Each handler attaches its content to the newest node
 * of the right kind: the last section, that section's last expression, or that expression's last
 * translation. Bad lines are reported and skipped, so parsing always reaches the end of the input.
 * The static chapter and error handler are set inside parse, and every other method here needs
 * them, so parse must run first.
 */
package es.telsania.raul.md2html.parser;

import es.telsania.raul.md2html.model.Chapter;
import es.telsania.raul.md2html.model.Expression;
import es.telsania.raul.md2html.model.Section;
import es.telsania.raul.md2html.model.Translation;
import es.telsania.raul.md2html.model.TranslationComment;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.Optional;

/**
 * Parser for markdown files containing expressions and translations.
 * This class handles the parsing of the markdown file structure and builds
 * the document model according to the grammar rules.
 */
class Parser {
    /**
     * Shared by all handlers during one parse; reassigned on each call to parse, so the tree being
     * built is the one from the latest call.
     */
    private static Chapter chapter;
    private static ErrorHandler errorHandler;

    /**
     * Parses a markdown file and builds the document model
     */
    static Optional<Chapter> parse(Reader readerStream, ErrorHandler errorHandler) throws IOException {
        // Must be assigned before findTitle, which reports errors through it.
        Parser.errorHandler = errorHandler;
        // After each readLine, getLineNumber gives the 1-based number of the line just read; this
        // number is stored on every node.
        var reader = new LineNumberReader(readerStream);
        
        var titleOpt = findTitle(reader);
        // With no title no chapter is built, and no body line is examined or reported.
        if (titleOpt.isEmpty()) return Optional.empty();
        
        // Reading resumes right after the title, so the chapter's line number is the title's own
        // line; for example, a title after two blank lines records 3.
        Parser.chapter = new Chapter(titleOpt.get(), reader.getLineNumber());
        String line;
        while ((line = reader.readLine()) != null) {
            processLine(line, reader.getLineNumber());
        }
        
        return Optional.of(Parser.chapter);
    }

    /**
     * Finds and validates the chapter title (must be the first content)
     */
    private static Optional<String> findTitle(LineNumberReader reader) throws IOException {
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;

            // Non-blank lines before the title are reported one by one but do not stop the search
            // for a later title.
            if (!line.startsWith("# ")) {
                errorHandler.addError(reader.getLineNumber(), line, "Content found before chapter title");
                continue;
            }

            return Optional.of(line.substring(2).trim());
        }
        // Reached only when the input ends without any line starting with "# ".
        errorHandler.addError("No chapter title found in file");
        return Optional.empty();
    }

    /**
     * Processes each line according to its format
     */
    private static void processLine(String line, int lineNumber) {
        line = line.trim();
        // Blank lines are ignored anywhere in the body.
        if (line.isEmpty()) return;

        // Tested before the other markers. A second "# " line matches none of them, and '#' is not
        // a valid expression start, so it ends up as an invalid line.
        if (line.startsWith("## ")) {
            processSection(line.substring(3).trim(), lineNumber);
            return;
        }

        if (line.startsWith("!")) {
            processExpressionComment(line.substring(1).trim(), lineNumber);
            return;
        }

        if (line.startsWith("=")) {
            processTranslation(line.substring(1).trim(), lineNumber);
            return;
        }

        // The space is required, so "-x" is not a comment; it falls through to the invalid-line
        // error.
        if (line.startsWith("- ")) {
            processTranslationComment(line.substring(2).trim(), lineNumber);
            return;
        }

        if (line.startsWith("?")) {
            processExample(line.substring(1).trim(), lineNumber);
            return;
        }

        // Checked last, so a line starting with "=", "!" or "?" is never read as an expression
        // even if the rest looks like one.
        if (isValidExpressionStart(line)) {
            processExpressionText(line, lineNumber);
            return;
        }

        errorHandler.addError(lineNumber, line, "Invalid line format");
    }

    private static void processSection(String header, int lineNumber) {
        chapter.addSection(header, lineNumber);
    }

    private static void processExpressionText(String text, int lineNumber) {
        var section = currentSection();
        if (section.isEmpty()) {
            errorHandler.addError(lineNumber, text, "Expression found outside of section");
            return;
        }

        // An inline "=" puts source and translation on one line. "hello = hola" gives expression
        // "hello" with translation "hola"; only the first "=" splits, so later ones stay in the
        // translation.
        int equalsIndex = text.indexOf('=');
        if (equalsIndex != -1) {
            section.get().addExpression(text.substring(0, equalsIndex).trim(), lineNumber);
            // Relies on the expression just added being the last one in the current section.
            currentExpression().ifPresent(expr ->
                expr.addTranslation(text.substring(equalsIndex + 1).trim(), lineNumber)
            );
        } else {
            section.get().addExpression(text, lineNumber);
        }
    }

    private static void processTranslation(String text, int lineNumber) {
        currentExpression().ifPresentOrElse(
            expr -> expr.addTranslation(text, lineNumber),
            () -> errorHandler.addError(lineNumber, text, "Translation found without source text")
        );
    }

    private static void processTranslationComment(String text, int lineNumber) {
        // Attaches to the last translation of the last expression, even if an expression comment
        // or example line came between them.
        currentTranslation().ifPresentOrElse(
            trans -> trans.addComment(new TranslationComment(text, lineNumber)),
            () -> errorHandler.addError(lineNumber, text, "Translation comment found without translation")
        );
    }

    private static void processExpressionComment(String text, int lineNumber) {
        currentExpression().ifPresentOrElse(
            expr -> expr.addExpressionComment(text, lineNumber),
            () -> errorHandler.addError(lineNumber, text, "Expression comment found without expression")
        );
    }

    private static void processExample(String text, int lineNumber) {
        // The colon check runs before the context check, so a colon-less example outside any
        // expression gets only the colon error.
        int colonIdx = text.indexOf(":");
        if (colonIdx == -1) {
            errorHandler.addError(lineNumber, text, "Example must contain ':' between question and answer");
            return;
        }
        // Splits at the first colon: "?a:b:c" gives question "a" and answer "b:c".
        String question = text.substring(0, colonIdx).trim();
        String answer = text.substring(colonIdx + 1).trim();
        currentExpression().ifPresentOrElse(
            expr -> expr.addExample(question, answer, lineNumber),
            () -> errorHandler.addError(lineNumber, text, "Example found without expression")
        );
    }

    // Helper methods to get current context
    private static Optional<Section> currentSection() {
        if (chapter.sectionsList().isEmpty()) return Optional.empty();
        return Optional.of(chapter.sectionsList().get(chapter.sectionsList().size() - 1));
    }

    /**
     * Empty when there is no section yet or the last section has no expressions, even if earlier
     * sections do.
     */
    private static Optional<Expression> currentExpression() {
        return currentSection()
            .filter(section -> !section.expressionsList().isEmpty())
            .map(section -> section.expressionsList().get(section.expressionsList().size() - 1));
    }

    private static Optional<Translation> currentTranslation() {
        return currentExpression()
            .filter(expr -> !expr.translationsList().isEmpty())
            .map(expr -> expr.translationsList().get(expr.translationsList().size() - 1));
    }

    // Validation helpers
    private static boolean isValidExpressionStart(String line) {
        if (line.startsWith("...")) return true;
        // Safe to index because processLine returns early on empty trimmed lines.
        char c = line.charAt(0);
        return Character.isLetter(c) ||
                c == '¿' ||
                c == '(' ||
                c == '[';
    }
}
