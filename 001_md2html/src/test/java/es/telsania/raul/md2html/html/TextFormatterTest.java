/*
 * Checks escapeLiterals on one mixed input: & and quotes are escaped, two backtick pairs become
 * code, and a trailing unpaired backtick is kept.
 */
package es.telsania.raul.md2html.html;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TextFormatterTest {

    @Test
    void pairsOfBackticksBecomeLiteralsAndAnUnpairedOneStays() {
        assertEquals("<code>a</code> &amp; <code>&quot;b&quot;</code> `c",
                TextFormatter.escapeLiterals("`a` & `\"b\"` `c"));
    }
}
