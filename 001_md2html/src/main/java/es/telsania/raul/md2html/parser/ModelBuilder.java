package es.telsania.raul.md2html.parser;

import es.telsania.raul.md2html.model.Chapter;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Optional;

/**
 * Builds and validates the document model from a markdown file
 */
public class ModelBuilder {
    
    /**
     * Creates a chapter model from a markdown file
     * @param inputFile Path to the markdown file
     * @param errorHandler Handler for reporting errors
     * @return Optional containing the chapter model, empty if the file could not be read or had no chapter title
     */
    public static Optional<Chapter> createModel(String inputFile, ErrorHandler errorHandler) {
        // Any exception while opening or parsing is reported through the handler and turns into an
        // empty result, not only IOException, so this overload never throws.
        try (var reader = new FileReader(inputFile)) {
            return createModel(reader, errorHandler);
        } catch (Exception e) {
            errorHandler.addError("Error reading file: " + e.getMessage());
            return Optional.empty();
        }
    }

    /**
     * Creates a chapter model from a reader, which could be a resource
     * @param readerStream Stream to read the markdown
     * @param errorHandler Handler for collecting errors
     * @return The chapter model, or empty if no chapter title was found
     */
    public static Optional<Chapter> createModel(Reader readerStream, ErrorHandler errorHandler) throws IOException {
        // First parse
        var chapterOpt = Parser.parse(readerStream, errorHandler);
        
        // Then validate if chapter was created
        chapterOpt.ifPresent(chapter -> 
            Validator.validate(chapter, errorHandler)
        );
        
        // Validation only reports through the handler, so the chapter is returned even when
        // validation found errors.
        return chapterOpt;
    }
}
