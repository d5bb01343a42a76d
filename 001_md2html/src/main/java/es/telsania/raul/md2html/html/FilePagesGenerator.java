/*
 * Writes one standalone HTML page per parsed Markdown file that produced a chapter. generatePages
 * picks the output path through a NamingStrategy, opens a buffered file writer and hands it to
 * generateHtmlForChapter. That method wraps it in a single PrintWriter, which every private helper
 * writes to in a fixed order: header, title, error report, sections, footer. Inside sections, each
 * expression writes its examples before its translations. All chapter text is passed through
 * TextFormatter.escapeLiterals before it is inserted into the markup.
 */
package es.telsania.raul.md2html.html;

import es.telsania.raul.md2html.main.ErrorList;
import es.telsania.raul.md2html.model.Chapter;
import es.telsania.raul.md2html.model.Example;
import es.telsania.raul.md2html.model.Expression;
import es.telsania.raul.md2html.model.ExpressionComment;
import es.telsania.raul.md2html.model.ParsedFile;
import es.telsania.raul.md2html.model.Section;
import es.telsania.raul.md2html.model.Translation;
import es.telsania.raul.md2html.model.TranslationComment;
import es.telsania.raul.md2html.system.FileSystem;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.List;

/**
 * Generates HTML pages for each parsed Markdown file.
 * 
 */
public class FilePagesGenerator {

    /**
     * Generates HTML pages for each parsed Markdown file
     */
    public static void generatePages(List<ParsedFile> files, String outputFolder, NamingStrategy namingStrategy)
            throws IOException {
        // Files without a chapter are skipped here, so this loop never reaches the exception
        // branch in generateHtmlForChapter; the index page reports those files instead.
        for (ParsedFile file : files) {
            if (file.chapterOpt().isPresent()) {
                // With AddHtmlExtensionStrategy, folder "out" and relative path "a/b.md" give
                // "out/a__b.md.html" on a system whose separator is "/".
                String outputFilePath = outputFolder + File.separator + namingStrategy.getHtmlNameFor(file);
                Writer writer = new BufferedWriter(FileSystem.createFileWriter(outputFilePath));
                generateHtmlForChapter(writer, file);
                // Closing flushes the BufferedWriter and releases the file before the next page is
                // opened.
                writer.close();
            }
        }
    }

    /**
     * Generates HTML content for a chapter.
     * 
     */
    public static void generateHtmlForChapter(Writer writer, ParsedFile file) {
        // The PrintWriter is never closed here, so the caller keeps ownership of the underlying
        // writer; the flush at the end of the lambda pushes the buffered text into it.
        PrintWriter out = new PrintWriter(writer);
        // The call order below determines the document structure, so a new block must be inserted
        // between the existing calls rather than after the footer.
        file.chapterOpt().ifPresentOrElse(chapter -> {
            writeHtmlHeader(out);
            writeTitle(out, chapter.title());
            writeErrorSection(out, file);
            writeSections(out, chapter);
            writeHtmlFooter(out);
            out.flush();
        }, () -> {
            // Only reachable when this public method is called directly with a chapterless file.
            throw new IllegalArgumentException("File does not contain a chapter: " + file.getFileName());
        });
    }

    private static void writeHtmlHeader(PrintWriter out) {
        // The text is used as a format string, so any literal percent sign added to it must be
        // written as %%. The stylesheet and script are referenced by relative name, matching the
        // files copied next to the pages.
        out.printf("""
                <!DOCTYPE html>
                <html lang="en">
                <head>
                    <meta charset="UTF-8">
                    <meta name="viewport" content="width=device-width, initial-scale=1.0">
                    <title>English Notes</title>
                    <link rel="stylesheet" href="style.css">
                    <script src="script.js" defer></script>
                    <link href="https://fonts.googleapis.com/css?family=Inter:400,500,700&display=swap" rel="stylesheet">
                </head>
                <body class="hide-on-load">

                """);
    }

    private static void writeTitle(PrintWriter out, String title) {
        // The house icon links back to index.html, which is written in the same output folder as
        // every page.
        out.printf("<div class=\"title\"><a href=\"index.html\">🏠</a> %s</div>%n",
                TextFormatter.escapeLiterals(title));
    }

    private static void writeErrorSection(PrintWriter out, ParsedFile file) {
        // Files without errors get no error block at all.
        if (file.errors().getErrorCount() == 0) {
            return;
        }
        ErrorList errors = file.errors();
        out.printf("""
                <div class="error-section">
                    <div class="section-title">Error Report</div>
                    <div class="error-summary">There were %d errors in this file</div>
                """, errors.getErrorCount());
        // Each error message is escaped and written as its own div inside the error-section block.
        errors.getErrors()
                .forEach(error -> out.printf("<div class=\"error\">%s</div>%n", TextFormatter.escapeLiterals(error)));
        // Closes the error-section div opened by the text block above.
        out.printf("    </div>%n%n");
    }

    private static void writeSections(PrintWriter out, Chapter chapter) {
        // Each section opens its own section, header and questions divs. The closing text block
        // after the expression loop must close questions and section, in that order, to keep the
        // markup balanced.
        out.printf("<div class=\"sections\">%n");
        for (Section section : chapter.sectionsList()) {
            out.printf("""
                    <div class="section">
                        <div class="header">
                            <div class="section-title">%s</div>
                        </div>
                        <div class="questions">
                    """, TextFormatter.escapeLiterals(section.header()));
            // Expressions are written in list order inside the questions div of the current
            // section.
            for (Expression expr : section.expressionsList()) {
                writeExpression(out, expr);
            }
            out.printf("""
                    </div>
                </div>
                """);
        }
        out.printf("</div>%n");
    }

    /**
     * Each expression becomes one expression div holding its text, optional count badge, examples,
     * and translations.
     */
    private static void writeExpression(PrintWriter out, Expression expr) {
        // write expression counter badge if more than one translation exists
        String translationsCounter = expr.translationsList().size() > 1
                ? "<span class=\"translations-count-badge\">"
                        + String.format("%d", expr.translationsList().size()) + "</span>"
                : "";
        out.printf("<div class=\"expression\">%n");
        // expression
        out.printf("    <div class=\"expression-text\">%s%s</div>%n",
                TextFormatter.escapeLiterals(expr.text()), translationsCounter);
        // examples
        writeExamplesSection(out, expr);
        // translations
        writeTranslationsSection(out, expr);
        out.printf("</div>%n");
    }

    /**
     * Unlike the examples block, the translations div is always written, even when the expression
     * has no translations or comments.
     */
    private static void writeTranslationsSection(PrintWriter out, Expression expr) {
        out.printf("    <div class=\"translations\">%n");
        // expression comments
        for (ExpressionComment comment : expr.comments()) {
            out.printf("        <div class=\"expression-comment\">%s</div>%n",
                    TextFormatter.escapeLiterals(comment.text()));
        }
        // translations
        for (Translation translation : expr.translationsList()) {
            out.printf("        <div class=\"translation\">%n");
            out.printf("            <div class=\"translation-text\">%s</div>%n",
                    TextFormatter.escapeLiterals(translation.text()));
            // Translation comments are nested inside their own translation div, after its text.
            for (TranslationComment comment : translation.comments()) {
                out.printf("            <div class=\"comment\">%s</div>%n",
                        TextFormatter.escapeLiterals(comment.text()));
            }
            out.printf("        </div>%n");
        }
        out.printf("    </div>%n");
    }

    private static void writeExamplesSection(PrintWriter out, Expression expr) {
        // No examples div is emitted when the list is empty.
        if (!expr.examples().isEmpty()) {
            out.printf("    <div class=\"examples\">%n");
            for (Example example : expr.examples()) {
                writeExample(out, example);
            }
            out.printf("    </div>%n");
        }
    }

    private static void writeExample(PrintWriter out, Example example) {
        // The trailing %n inside the text block supplies the newline after the closing example
        // div.
        out.printf("""
                <div class="example">
                    <div class="example-question">%s</div>
                    <div class="example-answer">%s</div>
                </div>%n""", TextFormatter.escapeLiterals(example.question()),
                TextFormatter.escapeLiterals(example.answer()));
    }

    private static void writeHtmlFooter(PrintWriter out) {
        out.printf("</body>%n</html>%n");
    }
}
