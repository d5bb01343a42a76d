package es.telsania.raul.md2html.model;

import es.telsania.raul.md2html.main.ErrorList;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;

/**
 * Represents a parsed MD or TXT file containing a Chapter object 
 * (on successful parsing) and the error messages found while parsing it.
 *
 * @param relativePath The relative path of the file to be parsed
 * @param chapterOpt An optional Chapter object representing the successfully parsed content
 * @param errors The error messages found while parsing
 */
public record ParsedFile(
    String relativePath, 
    Optional<Chapter> chapterOpt, 
    ErrorList errors
) {
    /**
     * Constructs a new ParsedFile record.
     *
     * @param relativePath The relative path of the file to be parsed
     * @param chapterOpt An optional Chapter object representing the successfully parsed content
     * @param errors The error messages found while parsing
     * @throws IllegalArgumentException if the path is null or blank, or if errors is null
     */
    public ParsedFile {
        // Path and errors objects must never be missing
        if (relativePath == null || relativePath.isBlank()) {
            // A blank path is rejected because getFolder and getFileName derive their results from
            // it.
            throw new IllegalArgumentException("File path cannot be null or blank");
        }
        
        if (chapterOpt == null) {
            // A null chapter is normalised to empty, so chapterOpt() never returns null.
            chapterOpt = Optional.empty();
        }
        
        if (errors == null) {
            throw new IllegalArgumentException("Error list cannot be null");
        }
    }

    /**
     * Returns the folder path of the file.
     *
     * @return The folder path of the file, or "." if empty.
     */
    public String getFolder() {
        // normalize removes "." and "x/.." segments. For example, "./a/../b.md" becomes "b.md",
        // which has no parent, so "." is returned.
        Path path = Paths.get(relativePath).normalize();
        Path parent = path.getParent();
        // For example, "unit1\sub\words.md" on Windows gives "unit1/sub", the same string as on
        // Unix-like systems.
        return  parent == null || parent.toString().isBlank() || parent.toString().equals(".") ? 
                "." : 
                // If Unix-like, the separator added is '/'.
                // If Windows, the separator is '\'.
                // We need to replace any ocurrence of the backslash '\'
                // with a slash '/' for consistency across platform. 
                parent.toString().replace('\\', '/');
    }

    /**
     * Returns the name of the file without the path.
     *
     * @return The name of the file
     */
    public String getFileName() {
        Path path = Paths.get(relativePath).normalize();
        // For example, "unit1/words.md" gives "words.md".
        return path.getFileName().toString();
    }
}
