/*
 * Checks the set's failure flag, the rewriting of positions between absolute paths and the '|?|'
 * mark, and membership after such a rewrite.
 */
package com.pelsatec.warnings;

import static org.junit.jupiter.api.Assertions.*;

import com.pelsatec.AnalyzerConfig;

import org.junit.jupiter.api.Test;

class WarningsSetTest {
    private static Warning at(String file, WarningLevel level) {
        return new Warning("V6008", file, level, new WarningPosition(file, 3, 3, 1, 1));
    }

    @Test
    void hasAnyFailOnlyWithLevelZero() {
        WarningsSet set = new WarningsSet();
        set.add(at("/p/A.java", WarningLevel.LEVEL_1));
        assertFalse(set.hasAnyFail());
        set.add(at("/p/B.java", WarningLevel.LEVEL_0));
        assertTrue(set.hasAnyFail());
    }

    @Test
    void relativePathsResolveAgainstRootOrProjectAndTurnBack() {
        Warning under = at("/a/b/src/A.java", WarningLevel.LEVEL_1);
        Warning sibling = at("/a/bc/B.java", WarningLevel.LEVEL_1);
        WarningsSet set = new WarningsSet();
        set.add(under);
        set.add(sibling);
        // The prefix is replaced only at a directory boundary: /a/bc is not under /a/b, and the
        // trailing slash on the argument makes no difference.
        set.makeRelativePaths("/a/b/");
        assertEquals("|?|/src/A.java", under.positions.get(0).file);
        assertEquals("/a/bc/B.java", sibling.positions.get(0).file);

        AnalyzerConfig config = new AnalyzerConfig();
        config.projectPath = "/project";
        // The warning-level getFile resolves the same way as its position does, and a path without
        // the mark comes back unchanged.
        assertEquals("/project/src/A.java", under.getFile(config));
        config.sourceTreeRoot = "/root";
        assertEquals("/root/src/A.java", under.positions.get(0).getFile(config));
        assertEquals("/a/bc/B.java", sibling.getFile(config));

        set.makeAbsolutePaths("/c");
        assertEquals("/c/src/A.java", under.positions.get(0).file);
    }

    @Test
    void setFindsItsMembersAfterPathRewrite() {
        Warning warning = at("/p/src/A.java", WarningLevel.LEVEL_1);
        WarningsSet set = new WarningsSet();
        set.add(warning);
        set.makeRelativePaths("/p");
        // The warning's file was rewritten in place after it was added, yet contains, add and
        // remove must still find it.
        assertTrue(set.contains(warning));
        assertFalse(set.add(warning));
        assertTrue(set.remove(warning));
        assertTrue(set.isEmpty());
    }
}
