/*
 * Writes index.html, which links to every generated page and reports the files that produced no
 * chapter. Files are split by chapter presence. Chapterless files go to an error report listing
 * each one's errors. Files with a chapter are mapped to HtmlSection records whose header and
 * subheader come from the file's folder. Groups are sorted case-insensitively by header, then by
 * subheader, then by relative path. Link targets come from the same NamingStrategy that
 * FilePagesGenerator uses, so the hrefs match the page files written there.
 */
package es.telsania.raul.md2html.html;

import es.telsania.raul.md2html.model.Chapter;
import es.telsania.raul.md2html.model.ParsedFile;
import es.telsania.raul.md2html.system.FileSystem;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Generates the index HTML page.
 **/

class IndexPageGenerator {

    /**
     * Writes the index html page to a file writer
     */
    static void generateIndexPage(String indexFileName, List<ParsedFile> files, NamingStrategy namingStrategy)
            throws IOException {
        // Try-with-resources closes the PrintWriter and flushes the buffer even when rendering
        // throws.
        try (PrintWriter out = new PrintWriter(new BufferedWriter(FileSystem.createFileWriter(indexFileName)))) {

            out.printf("""
                        <!DOCTYPE html>
                        <html lang="en">
                        <head>
                            <meta charset="UTF-8">
                            <meta name="viewport" content="width=device-width, initial-scale=1.0">
                            <title>English Notes</title>
                            <link rel="stylesheet" href="style.css">
                            <link href="https://fonts.googleapis.com/css?family=Inter:400,500,700&display=swap" rel="stylesheet">
                        </head>
                        <body>
                            <div class="title">📚My English Notes</div>
                    """);

            // partitioningBy always yields both the true and false keys, so the two get calls
            // below return lists, possibly empty, never null.
            Map<Boolean, List<ParsedFile>> filesByChapterPresence = files.stream()
                    .collect(Collectors.partitioningBy(file -> file.chapterOpt().isPresent()));

            List<ParsedFile> filesWithNoChapter = filesByChapterPresence.get(false);
            List<ParsedFile> filesWithChapter = filesByChapterPresence.get(true);

            // Print files not generated at the top as an error report
            generateErrorReportSection(filesWithNoChapter, out);

            // Print file links grouped by header > subheader / folder
            renderFilesByHeader(filesWithChapter, namingStrategy, out);

            out.printf("</body>%n</html>%n");

        }
    }

    /**
     * Generate error report section with files not parsed
     */
    private static void generateErrorReportSection(List<ParsedFile> filesWithoutChapter,
            PrintWriter out) {
        // Without failed files, the whole error-section block is omitted.
        if (filesWithoutChapter.isEmpty()) {
            return;
        }
        out.printf("<div class=\"error-section\">%n");
        out.println("<div class=\"section-title\">Files Not Generated</div>");
        // This line has no trailing %n, so the first not-generated div follows on the same output
        // line.
        out.printf("<div class=\"error-summary\">%d files could not be parsed</div>", filesWithoutChapter.size());
        // Failed files are ordered case-insensitively by relative path. Each file's name is
        // followed by its own escaped error messages.
        filesWithoutChapter.stream()
                .sorted(Comparator.comparing(ParsedFile::relativePath, String.CASE_INSENSITIVE_ORDER)).forEach(f -> {
                    // file not generated text
                    out.printf("<div class=\"not-generated\">%s</div>%n", TextFormatter.escapeLiterals(f.relativePath()));
                    // errors
                    f.errors().getErrors()
                            .forEach(error -> out.printf("<div class=\"error\">%s</div>%n",
                                    TextFormatter.escapeLiterals(error)));
                });
        out.printf("</div>%n%n");
    }

    /**
     * Pairs a file with the index group it belongs to: header is the top-level folder and
     * subheader is the rest of the folder path.
     */
    record HtmlSection(String header, String subheader, ParsedFile file) {
    }

    private static List<HtmlSection> mapPagesToSections(List<ParsedFile> files) {
        return files.stream().map(parsedFile -> {
            String folder = parsedFile.getFolder();
            // "." gives ("Uncategorized", "root"), "grammar" gives ("grammar", "root"), and
            // "grammar/verbs/irregular" splits at the first slash into ("grammar",
            // "verbs/irregular"). Only "/" is treated as a separator.
            if (folder.equals(".")) {
                return new HtmlSection("Uncategorized", "root", parsedFile);
            }
            if (!folder.contains("/")) {
                return new HtmlSection(folder, "root", parsedFile);
            }
            int slashIndex = folder.indexOf('/');
            String header = folder.substring(0, slashIndex);
            String subheader = folder.substring(slashIndex + 1);
            return new HtmlSection(header, subheader, parsedFile);
        }).toList();
    }

    private static void renderFilesByHeader(List<ParsedFile> filesWithChapter, NamingStrategy namingStrategy,
            PrintWriter out) {
        List<HtmlSection> sections = mapPagesToSections(filesWithChapter);
        // groupingBy returns a map without a defined order, so the entries are sorted by header,
        // ignoring case, before rendering.
        sections.stream()
                .collect(Collectors.groupingBy(HtmlSection::header))
                .entrySet()
                .stream()
                .sorted(Map.Entry.comparingByKey(String.CASE_INSENSITIVE_ORDER))
                .forEach(entry -> renderFilesByHeader(entry.getKey(), entry.getValue(),
                        namingStrategy, out));
    }

    /**
     * Renders one header group: a heading, then one folder block per distinct subheader, sorted
     * case-insensitively.
     */
    private static void renderFilesByHeader(String header, List<HtmlSection> headerFiles,
            NamingStrategy namingStrategy, PrintWriter out) {
        out.printf("    <div class=\"index-header\">%s</div>%n%n", TextFormatter.escapeLiterals(header));
        headerFiles.stream().collect(Collectors.groupingBy(HtmlSection::subheader))
                .entrySet().stream()
                .sorted(Map.Entry.comparingByKey(String.CASE_INSENSITIVE_ORDER))
                .forEach(entry -> printFolder(entry.getKey(), entry.getValue().stream().map(HtmlSection::file),
                        namingStrategy, out));
    }

    /**
     * A folder name of "." is rendered as an empty label. Within the folder, files are sorted
     * case-insensitively by relative path before their links are written.
     */
    private static void printFolder(String folder, Stream<ParsedFile> files, NamingStrategy namingStrategy,
            PrintWriter out) {
        // folder start
        out.printf("    <div class=\"folder\">%n");
        // folder name
        out.printf("        <div class=\"folder-name\">%s</div>%n",
                TextFormatter.escapeLiterals(folder.equals(".") ? "" : folder));
        // folder files links
        files.sorted(Comparator.comparing(ParsedFile::relativePath, String.CASE_INSENSITIVE_ORDER))
                .forEach(parsedFile -> printPageLink(parsedFile, namingStrategy, out));
        // folder end
        out.printf("    </div>%n%n");
    }

    private static void printPageLink(ParsedFile parsedFile, NamingStrategy namingStrategy, PrintWriter out) {
        // The name must come from the same strategy used for page generation, or the link would
        // point to a file that was never written.
        String htmlFile = namingStrategy.getHtmlNameFor(parsedFile);
        // get chapter title from file
        String title = parsedFile.chapterOpt()
                .map(Chapter::title)
                // fallback to filename if file didn't have chapter
                .orElse(htmlFile);
        // A file with two errors is shown as its title followed by "(2 errors)". A file with no
        // errors gets a plain link.
        int errorCount = parsedFile.errors().getErrorCount();
        if (errorCount > 0) {
            out.printf("<div class=\"link\"><a href=\"%s\">%s</a> <span class=\"error-count\">(%d errors)</span></div>%n",
                    htmlFile, TextFormatter.escapeLiterals(title), errorCount);
        } else {
            out.printf("<div class=\"link\"><a href=\"%s\">%s</a></div>%n",
                    htmlFile, TextFormatter.escapeLiterals(title));
        }
    }

}
