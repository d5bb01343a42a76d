package es.telsania.raul.md2html.html;

import es.telsania.raul.md2html.model.ParsedFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Facade to generate the site.
 * 
 * 
 */
public class SiteGenerator {

    /**
     * Generates an HTML site from a list of parsed Markdown files.
     * 
     * @param files        List of parsed files
     * @param outputFolder Folder to output the generated site
     * @throws IOException if the index of file cant be written
     */
    public static void generateSite(List<ParsedFile> files, String outputFolder)
            throws IOException {
        // One strategy is shared by the index and the pages so that link targets match the written
        // files.
        AddHtmlExtensionStrategy namingStrategy = new AddHtmlExtensionStrategy();
        String indexFileName = outputFolder + File.separator + "index.html";
        IndexPageGenerator.generateIndexPage(indexFileName, files, namingStrategy);
        FilePagesGenerator.generatePages(files, outputFolder, namingStrategy);
        // Copy style.css and script.js
        copyResourceToFile("/style.css", new File(outputFolder, "style.css"));
        copyResourceToFile("/script.js", new File(outputFolder, "script.js"));
    }

    private static void copyResourceToFile(String resourceName, File dest) throws IOException {
        // Ensure parent directories exist
        File parentDir = dest.getParentFile();
        if (parentDir != null && !parentDir.exists()) {
            parentDir.mkdirs();
        }
        // A missing resource raises FileNotFoundException; both streams are closed either way.
        try (InputStream in = SiteGenerator.class.getResourceAsStream(resourceName);
                OutputStream out = new FileOutputStream(dest)) {
            if (in == null) {
                throw new FileNotFoundException("Resource not found: " + resourceName);
            }
            // Copies the bytes unchanged.
            in.transferTo(out);
        }
    }

    /**
     * Gets the HTML file name for a given parsed file.
     */
    static String getHtmlNameFor(String outputFolder, ParsedFile file) {
        // Unlike AddHtmlExtensionStrategy, this neither flattens separators nor adds ".html".
        return outputFolder + File.separator + file.relativePath();
    }

}
