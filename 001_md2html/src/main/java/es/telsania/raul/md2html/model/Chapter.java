package es.telsania.raul.md2html.model;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * Represents a chapter with a title and a list of sections.
 *
 * @param title        The title of the chapter
 * @param lineNumber   The line number where the chapter is declated in the MD/TXT file
 * @param sectionsList The list of sections in this chapter
 */
public record Chapter(String title, int lineNumber, List<Section> sectionsList) {

    /**
     * Creates a new Chapter with the specified title and an empty sections list.
     *
     * @param title The title of the chapter
     * @param lineNumber   The line number where the chapter is declated in the MD/TXT file
     */
    public Chapter(String title, int lineNumber) {
        // The list must be mutable because addSection appends to it. A list passed to the
        // canonical constructor is held by reference, not copied.
        this(title, lineNumber, new ArrayList<>());
    }

    /**
     * Returns a stream of all sections in this chapter.
     *
     * @return A stream of sections
     */
    public Stream<Section> sections() {
        return sectionsList.stream();
    }

    /**
     * Adds a new section to this chapter.
     *
     * @param header   The header of the section
     * @param lineNumber   The line number where the section is declated in the MD/TXT file
     */
    public void addSection(String header, int lineNumber) {
        // Each new section gets its own empty mutable list so that addExpression can append to it.
        // Sections keep the order of the calls.
        sectionsList.add(new Section(header, lineNumber, new ArrayList<>()));
    }
}
