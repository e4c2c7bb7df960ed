/*
 * Checks the JSON report reader and writer against a fixed two-warning report whose version is
 * filled in per test. It covers level ordinals, positions with navigation, the version gate and a
 * write-then-read round trip.
 */
package com.pelsatec.warnings;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class JsonFormatTest {
    private static final String REPORT = "{\"version\": %d, \"warnings\": ["
            + "{\"code\": \"V6008\", \"level\": 2, \"message\": \"m1\", \"positions\": [{\"file\": \"/p/A.java\", \"line\": 7,"
            + " \"endLine\": 8, \"column\": 2, \"endColumn\": 5, \"navigation\": {\"previousLine\": 1, \"currentLine\": 2, \"nextLine\": 3}}]},"
            + "{\"code\": \"V061\", \"level\": 0, \"message\": \"m2\", \"positions\": [{\"file\": \"/p/B.java\", \"line\": 0}]}]}";

    private static BufferedReader report(int version) {
        return new BufferedReader(new StringReader(String.format(REPORT, version)));
    }

    /**
     * Looks a warning up by code so the test does not rely on the set's iteration order; a missing
     * code fails with that code as the message.
     */
    private static Warning byCode(Iterable<Warning> warnings, String code) {
        for (Warning w : warnings) {
            if (w.code.equals(code)) return w;
        }
        throw new AssertionError(code);
    }

    @Test
    void readsLevelsPositionsAndNavigation() {
        // Version 2 is supported, so the newer-version callback must not run.
        WarningsSet set = new JsonFormat().read(report(2), (found, supported) -> fail());
        assertEquals(2, set.size());
        Warning first = byCode(set, "V6008");
        assertEquals(WarningLevel.LEVEL_2, first.level);
        assertEquals(new WarningPosition("/p/A.java", 7, 8, 2, 5), first.positions.get(0));
        assertEquals(3, first.positions.get(0).navigation.nextLine);
        Warning second = byCode(set, "V061");
        assertEquals(WarningLevel.LEVEL_0, second.level);
        // This uses assertSame rather than equality because a line-0 position must be the single
        // DEFAULT instance, whatever its file.
        assertSame(WarningPosition.DEFAULT, second.positions.get(0));
    }

    @Test
    void newerVersionIsReportedAndSkippedButReadAllReadsIt() {
        List<Integer> versions = new ArrayList<>();
        // For version 3 the callback receives the found version and then the supported one, and
        // read returns null; readAll skips the check and loads both warnings.
        assertNull(new JsonFormat().read(report(3), (found, supported) -> { versions.add(found); versions.add(supported); }));
        assertEquals(List.of(3, 2), versions);
        assertEquals(2, new JsonFormat().readAll(report(3)).size());
    }

    @Test
    void writtenReportReadsBack() throws Exception {
        WarningPosition position = new WarningPosition("/p/A.java", 3, 4, 5, 6);
        position.navigation = new NavigationInfo();
        position.navigation.currentLine = 42;
        WarningsSet set = new WarningsSet();
        set.add(new Warning("V6008", "m", WarningLevel.LEVEL_3, position).setCwe(476));
        StringWriter out = new StringWriter();
        try (BufferedWriter writer = new BufferedWriter(out)) {
            new JsonFormat().write(null, set, writer);
        }
        // The level is written as its ordinal, so LEVEL_3 appears as 3.
        assertTrue(out.toString().contains("\"level\": 3"), out.toString());
        // A null callback works here because the written version passes the check and read returns
        // a set.
        WarningsSet back = new JsonFormat().read(new BufferedReader(new StringReader(out.toString())), null);
        assertEquals(set.stream().toList(), back.stream().toList());
        assertEquals(42, back.iterator().next().positions.get(0).navigation.currentLine);
    }
}
