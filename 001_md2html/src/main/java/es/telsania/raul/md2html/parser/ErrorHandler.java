package es.telsania.raul.md2html.parser;

/**
 * Interface for collecting errors during parsing and validation.
 */
public interface ErrorHandler {
    /**
     * Adds an error message
     */
    void addError(String error);
    
    /**
     * Adds an error with line number and context
     */
    void addError(int lineNumber, String line, String message);
}
