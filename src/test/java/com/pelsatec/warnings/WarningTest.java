/*
 * Checks the ways a warning is built (from an analyzer JSON line, from an exception and from plain
 * fields) and the text derived from it: links, lists of additional lines, position summaries and a
 * line hash that ignores spacing, comments and numbers.
 */
package com.pelsatec.warnings;

import static org.junit.jupiter.api.Assertions.*;

import com.pelsatec.PelsaTecAnalyzerFailedException;
import com.pelsatec.PelsaTecCoreStartupException;
import com.pelsatec.PelsaTecEmptyLicenseException;
import com.pelsatec.PelsaTecException;
import com.pelsatec.PelsaTecLicenseException;
import com.pelsatec.PelsaTecTimeoutException;

import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class WarningTest {
    private static WarningPosition at(String file, int line) {
        return new WarningPosition(file, line, line, 1, 1);
    }

    @Test
    void analyzerLineBecomesWarning() {
        // The analyzer form lists line numbers per file and yields one position per line; the hash
        // fields go only to the first position.
        Warning w = new Warning(RawJson.parse("{\"code\": \"V6008\", \"message\": \"m\", \"level\": 2, \"cwe\": 476,"
                + " \"sastId\": \" S-1 \", \"projects\": \"a,b\", \"prevLineHash\": 7, \"currLine\": \"int x = 5;\","
                + " \"positions\": [{\"file\": \"/p/A.java\", \"lines\": [0, 3]}, {\"file\": \"/p/B.java\", \"lines\": [9]}]}"));
        assertEquals("V6008", w.code);
        assertEquals("m", w.message);
        assertEquals(WarningLevel.LEVEL_2, w.level);
        assertEquals(List.of(new WarningPosition("/p/A.java", 1, 1, 1, Integer.MAX_VALUE),
                new WarningPosition("/p/A.java", 3, 3, 1, Integer.MAX_VALUE),
                new WarningPosition("/p/B.java", 9, 9, 1, Integer.MAX_VALUE)), w.positions);
        NavigationInfo navigation = w.positions.get(0).navigation;
        // prevLineHash is taken as given, while currLine is hashed from its text, so the stored
        // value equals the hash of that same source line.
        assertEquals(7, navigation.previousLine);
        assertEquals(Warning.getHashCodePVS("int x = 5;"), navigation.currentLine);
        assertNotEquals(0, navigation.currentLine);
        assertNull(w.positions.get(1).navigation);
        assertNull(w.positions.get(2).navigation);
        assertEquals(476, w.cwe);
        // sastId is trimmed, and projects is split at commas.
        assertEquals("S-1", w.sastId);
        assertEquals(List.of("a", "b"), w.projects);
    }

    @Test
    void analyzerLineOfUnknownGroupOrWithoutPositionsOrLines() {
        // V3001 falls outside every group range, and its positions are dropped even though one is
        // given.
        Warning unknown = new Warning(RawJson.parse("{\"code\": \"V3001\", \"positions\": [{\"file\": \"/p/A.java\", \"lines\": [1]}]}"));
        assertTrue(unknown.positions.isEmpty());
        // For a known group, a missing positions array or an empty lines list throws.
        assertThrows(PelsaTecException.class, () -> new Warning(RawJson.parse("{\"code\": \"V6008\"}")));
        assertThrows(PelsaTecException.class,
                () -> new Warning(RawJson.parse("{\"code\": \"V6008\", \"positions\": [{\"file\": \"/p/A.java\", \"lines\": []}]}")));
    }

    @Test
    void exceptionBecomesWarningWithCodeMessageAndStacktrace() {
        Warning plain = new Warning(new RuntimeException("outer", new IllegalStateException("inner")));
        assertEquals("V061", plain.code);
        // A generic exception gives V061 with its string form plus a period; stack frames come
        // first, and the cause is added as a "caused by" line.
        assertEquals("java.lang.RuntimeException: outer.", plain.message);
        assertTrue(plain.stacktrace.get(0).contains(WarningTest.class.getName()));
        assertTrue(plain.stacktrace.contains("caused by java.lang.IllegalStateException: inner"));
        assertEquals("V062", new Warning(new PelsaTecCoreStartupException("start")).code);
        assertEquals("start.", new Warning(new PelsaTecCoreStartupException("start")).message);
        assertEquals("V063", new Warning(new PelsaTecTimeoutException("t")).code);
        // The empty-license subtype needs its own check ahead of its license parent, which, like
        // the analyzer failure, gives an empty code.
        assertEquals("Trial", new Warning(new PelsaTecEmptyLicenseException("l")).code);
        assertEquals("", new Warning(new PelsaTecLicenseException("l")).code);
        assertEquals("", new Warning(new PelsaTecAnalyzerFailedException("a")).code);
        assertEquals("Unhandled exception.", new Warning(new PelsaTecException("")).message);
    }

    @Test
    void linksAndPositionText() {
        // The code number is zero-padded to three digits in the docs link, while Renew, Update and
        // Trial map to fixed pages.
        assertEquals(Optional.of("https://vendor.example/en/docs/warnings/v009/"), new Warning("V9", "m", WarningLevel.LEVEL_1).getVivaUrl());
        assertEquals(Optional.of("https://vendor.example/en/renewal/"), new Warning("Renew", "m", WarningLevel.LEVEL_1).getVivaUrl());
        assertEquals(Optional.of("https://vendor.example/en/docs/manual/0044/"), new Warning("Update", "m", WarningLevel.LEVEL_1).getVivaUrl());
        assertEquals(Optional.of("https://vendor.example/en/pvs-studio/download/#trial_form"), new Warning("Trial", "m", WarningLevel.LEVEL_1).getVivaUrl());
        Warning w = new Warning("V6008", "First.", WarningLevel.LEVEL_1);
        assertEquals(Optional.empty(), w.getUrlCWE());
        assertEquals(Optional.of("https://cwe.mitre.org/data/definitions/89.html"), w.setCwe(89).getUrlCWE());
        assertEquals("First. Second.", w.addSuffix("Second.").message);

        w.addSourcePositions(List.of(at("/p/A.java", 10), at("/p/A.java", 10), at("/p/A.java", 12)));
        assertEquals(Optional.of("10, 12"), w.getAdditionalLinesString());
        w.addSourcePosition(at("/q/B.java", 2));
        // Once a second file is involved, every entry is prefixed with its base file name.
        assertEquals(Optional.of("A.java:10, A.java:12, B.java:2"), w.getAdditionalLinesString());
        assertEquals("A.java(3), B.java(5)",
                Warning.getPositionsString(List.of(at("/p/A.java", 3), WarningPosition.DEFAULT, at("/q/B.java", 5))));
    }

    @Test
    void lineHashIgnoresSpacesCommentsAndNumbers() {
        // Digit runs become '_' and runs of spaces become one space, so "V 12  x34" gives "V _
        // x_".
        assertEquals("V _ x_", Warning.fixErrorString("V 12  x34"));
        // A // inside a string literal stays; only the trailing comment is cut, and the space
        // before it is kept.
        assertEquals("x = \"//a\"; ", Warning.removeTrailingComments("x = \"//a\"; // c"));
        assertEquals(Warning.getHashCodePVS("int a=22;"), Warning.getHashCodePVS("int  a = 1; // count"));
        // Pins an exact value, so any change to the raw hash shows up.
        assertEquals(160, Warning.getHashCodePVSWithoutFixErrorString("ab"));
        assertNotEquals(Warning.getHashCodePVSWithoutFixErrorString("a=1"), Warning.getHashCodePVSWithoutFixErrorString("a=2"));
    }
}
