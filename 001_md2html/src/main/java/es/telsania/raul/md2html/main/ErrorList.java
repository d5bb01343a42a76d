package es.telsania.raul.md2html.main;

import es.telsania.raul.md2html.parser.ErrorHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * Collects and manages errors that occur during MD/TXT file parsing and HTML
 * generation.
 * <p>
 * This class implements the ErrorHandler interface and serves as a container
 * for all errors encountered during the conversion process.
 */
public class ErrorList implements ErrorHandler {

    /** List to store all error messages. */
    private List<String> errors = new ArrayList<>();

    /**
     * Adds a general error message to the error list.
     *
     * @param message The error message to add
     */
    @Override
    public void addError(String message) {
        // Messages are kept in insertion order, and duplicates are kept as separate entries.
        errors.add(message);
    }

    /**
     * Adds a line-specific error message with line number and content to the error
     * list.
     *
     * @param lineNumber The line number where the error occurred
     * @param line       The line content that caused the error
     * @param message    The error message to add
     */
    @Override
    public void addError(int lineNumber, String line, String message) {
        // The message comes before the offending line, which is quoted after a tab. For example,
        // 12, "foo" and "Missing title" give: 12: Missing title -> (tab) "foo".
        errors.add(String.format("%d: %s ->\t\"%s\"", lineNumber, message, line));
    }

    /**
     * Returns a stream of all error messages in the list.
     *
     * @return A stream of error messages
     */
    public Stream<String> getErrors() {
        // Each call opens a new stream over the live list, so callers that need two passes must
        // call this twice.
        return errors.stream();
    }

    /**
     * Checks if there are any errors in the list.
     *
     * @return true if there are errors, false otherwise
     */
    public boolean hasErrors() {
        return !errors.isEmpty();
    }

    /**
     * This is the exact negation of hasErrors, because both read the same list.
     */
    public boolean isErrorFree() {
        return errors.isEmpty();
    }

    /**
     * Returns the total number of errors in the list.
     *
     * @return The number of errors
     */
    public int getErrorCount() {
        return errors.size();
    }
}
