/*
 * Builds a flat HTML file name from a parsed file's relative path, so "notes/verbs.md" becomes
 * "notes__verbs.md.html".
 */
package es.telsania.raul.md2html.html;

import es.telsania.raul.md2html.model.ParsedFile;

/**
 * Default output html files naming strategy
 */
public class AddHtmlExtensionStrategy implements NamingStrategy {

    @Override
    public String getHtmlNameFor(ParsedFile file) {
        return file.relativePath()
                .replace("/", "__")
                .replace("\\", "__")
                + ".html";
    }

}
