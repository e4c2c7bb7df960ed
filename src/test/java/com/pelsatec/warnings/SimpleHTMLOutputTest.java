/*
 * Checks the HTML writer: section order, which section each warning lands in by code, escaping of
 * messages and file names, the CWE and sastId cells, the text for an empty report, and that one
 * writer instance keeps nothing between writes.
 */
package com.pelsatec.warnings;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedWriter;
import java.io.StringWriter;
import java.util.List;

import org.junit.jupiter.api.Test;

class SimpleHTMLOutputTest {
    /**
     * Closing the BufferedWriter flushes it, so all the text reaches the StringWriter before it is
     * read.
     */
    private static String html(SimpleHTMLOutput output, Warning... warnings) throws Exception {
        WarningsSet set = new WarningsSet();
        set.addAll(List.of(warnings));
        StringWriter out = new StringWriter();
        try (BufferedWriter writer = new BufferedWriter(out)) {
            output.write(null, set, writer);
        }
        return out.toString();
    }

    @Test
    void writesSectionsInOrderWithLinksAndEscapedText() throws Exception {
        String html = html(new SimpleHTMLOutput(),
                new Warning("V5309", "owasp", WarningLevel.LEVEL_2, new WarningPosition("/p/Db.java", 4, 4, 1, 1)).setCwe(89).setSastId("S-1"),
                new Warning("V6008", "a < b > c & d", WarningLevel.LEVEL_1, new WarningPosition("/p/src/Main.java", 12, 12, 1, 9)),
                new Warning("V061", "fail", WarningLevel.LEVEL_0),
                new Warning("V062", "name", WarningLevel.LEVEL_1, new WarningPosition("/p/Tom&Jerry<1>.java", 3, 3, 1, 1)));
        // Sections must appear as Fails/Info, then GA, then OWASP, even though the OWASP warning
        // was added first.
        int info = html.indexOf(">Fails/Info<");
        int ga = html.indexOf(">General Analysis (GA)<");
        int owasp = html.indexOf(">OWASP<");
        assertTrue(0 < info && info < ga && ga < owasp, html);
        // The level-0 V061 lands in Fails/Info, and the V6008 message, with <, > and & escaped,
        // lands in GA.
        int fail = html.indexOf(">fail<");
        int escaped = html.indexOf("a &lt; b &gt; c &amp; d");
        assertTrue(info < fail && fail < ga && ga < escaped && escaped < owasp, html);
        // The cell shows the base file name with the line in parentheses and keeps the full path
        // in the title.
        assertTrue(html.contains("<div title=\"/p/src/Main.java\">Main.java (12)</div>"));
        assertTrue(html.contains("href='https://cwe.mitre.org/data/definitions/89.html'>CWE-89</a>"));
        assertTrue(html.contains(">S-1</td>"));
        // The same escaping applies to the file name in both the title and the visible text.
        assertTrue(html.contains("<div title=\"/p/Tom&amp;Jerry&lt;1&gt;.java\">Tom&amp;Jerry&lt;1&gt;.java (3)</div>"), html);
    }

    @Test
    void emptySetWritesNoMessages() throws Exception {
        assertTrue(html(new SimpleHTMLOutput()).contains("No messages generated"));
    }

    @Test
    void reusedOutputShowsOnlyTheWarningsItWasGiven() throws Exception {
        SimpleHTMLOutput output = new SimpleHTMLOutput();
        // The first report fills all three sections, and the second must carry none of it over.
        html(output, new Warning("V061", "first report", WarningLevel.LEVEL_0),
                new Warning("V6008", "first report", WarningLevel.LEVEL_1), new Warning("V5309", "first report", WarningLevel.LEVEL_1));
        String second = html(output, new Warning("V6009", "second report", WarningLevel.LEVEL_1));
        assertTrue(second.contains("second report"));
        assertFalse(second.contains("first report"));
    }
}
