package es.telsania.raul.md2html.html;

import es.telsania.raul.md2html.model.ParsedFile;

/**
 * Defines a strategy for naming HTML files
 * 
 */
public interface NamingStrategy {

    /**
     * Returns a file name relative to the output folder. The same result names the written page
     * and the index link, so it must be repeatable and distinct for each file.
     */
    String getHtmlNameFor(ParsedFile file);

}
