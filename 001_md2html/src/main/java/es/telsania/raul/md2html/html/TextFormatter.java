package es.telsania.raul.md2html.html;

/**
 * Formats the texts written into the HTML pages.
 */
public class TextFormatter {

    /**
     * Makes a text safe inside HTML and shows each pair of backticks as an inline literal. For
     * example, "use `a<b`" gives "use <code>a&lt;b</code>". An unpaired backtick, which the
     * Validator reports, stays a plain character.
     *
     * @param text The text to format
     * @return The text ready to be written into a page
     */
    public static String escapeLiterals(String text) {
        return text.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replaceAll("`([^`]*)`", "<code>$1</code>");
    }
}
