/*
 * Generates a site from a one-note folder with MainTest.run and opens the note's page in HtmlUnit,
 * emulating Chrome, to check the page script. On load, example questions show while translations
 * and example answers are hidden. Clicking an expression's text shows only that expression's
 * details, and a second click hides them again. The checks rely on the CSS classes the generated
 * page gives these elements.
 */
package es.telsania.raul.md2html.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.htmlunit.BrowserVersion;
import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlPage;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Opens a generated page in a headless browser and clicks its expressions.
 */
class PageScriptTest {

    @Test
    void clickingAnExpressionShowsAndHidesItsTranslations(@TempDir Path temp) throws Exception {
        MainTest.write(temp.resolve("in/words.md"), """
                # Words
                ## Food
                apple = manzana
                ? Do you like apples?: Sí
                pear = pera
                """);
        // The run's status is not asserted; everything below needs words.md.html to have been
        // written.
        MainTest.run("", "-y", temp.resolve("in").toString(), temp.resolve("out").toString());

        // The pages link a web font, which this closed network can't fetch; the browser's log of that is left out.
        Logger.getLogger("org.htmlunit").setLevel(Level.OFF);
        try (WebClient browser = new WebClient(BrowserVersion.CHROME)) {
            HtmlPage page = browser.getPage(temp.resolve("out/words.md.html").toUri().toURL());
            // Gives scripts started on load up to one second to finish before visibility is read.
            browser.waitForBackgroundJavaScript(1000);
            // Expressions come in document order, so the first is apple and the second is pear.
            HtmlElement apple = (HtmlElement) page.querySelectorAll(".expression").get(0);
            HtmlElement pear = (HtmlElement) page.querySelectorAll(".expression").get(1);
            HtmlElement appleTranslations = apple.querySelector(".translations");
            HtmlElement appleAnswer = apple.querySelector(".example-answer");
            HtmlElement pearTranslations = pear.querySelector(".translations");

            assertEquals("", page.getBody().getAttribute("class"));
            assertTrue(apple.querySelector(".example-question").isDisplayed());
            assertFalse(appleTranslations.isDisplayed());
            assertFalse(appleAnswer.isDisplayed());

            // The click goes on the expression's text; pear's translations stay hidden, which
            // shows the toggle acts on one expression at a time.
            apple.<HtmlElement>querySelector(".expression-text").click();
            assertTrue(appleTranslations.isDisplayed());
            assertTrue(appleAnswer.isDisplayed());
            assertFalse(pearTranslations.isDisplayed());

            apple.<HtmlElement>querySelector(".expression-text").click();
            assertFalse(appleTranslations.isDisplayed());
            assertFalse(appleAnswer.isDisplayed());
        }
    }
}
