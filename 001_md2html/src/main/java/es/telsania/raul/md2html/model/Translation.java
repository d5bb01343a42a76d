package es.telsania.raul.md2html.model;

import java.util.List;
import java.util.stream.Stream;

/**
 * Represents a translation with text and a list of comments.
 *
 * @param text       The text of the translation
 * @param lineNumber The line number where the translation is declared in the MD/TXT file
 * @param comments   The list of comments for this translation
 */
public record Translation(String text, int lineNumber, List<TranslationComment> comments) {

    /**
     * Returns a stream of all comments for this translation.
     *
     * @return A stream of TranslationComment objects
     */
    public Stream<TranslationComment> commentsStream() {
        // The stream reads the live list of comments.
        return comments.stream();
    }

    /**
     * Adds a new comment to this translation.
     *
     * @param comment The new comment to be added
     */
    public void addComment(TranslationComment comment) {
        // The list comes from the creator and must be mutable; Expression.addTranslation supplies
        // an ArrayList.
        comments.add(comment);
    }

}
