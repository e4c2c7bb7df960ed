/*
 * Checks how a stored suppression entry matches later warnings, built by a helper that fixes the
 * previous and next navigation values and varies the current one.
 */
package com.pelsatec.warnings;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SuppressBaseTest {
    private static Warning warning(String code, String file, int line, String message, int currentLine) {
        WarningPosition position = new WarningPosition(file, line, line, 1, 1);
        position.navigation = new NavigationInfo();
        position.navigation.previousLine = 1;
        position.navigation.currentLine = currentLine;
        position.navigation.nextLine = 3;
        return new Warning(code, message, WarningLevel.LEVEL_1, position);
    }

    @Test
    void suppressedWarningIsFoundByCodeFileNameMessageAndNavigation() {
        SuppressBase base = new SuppressBase();
        base.warnings.add(new SuppressBase.SuppressedWarning(warning("V6008", "/p/A.java", 5, "Value 10 is used.", 2)));
        // This still matches despite another directory, line and number in the message, so only
        // the base file name counts and message numbers are not compared.
        assertTrue(base.isSuppressed(warning("V6008", "/other/A.java", 40, "Value 200 is used.", 2)));
        // Each of these three changes one thing (the code, the file name or the current-line
        // value), and each breaks the match.
        assertFalse(base.isSuppressed(warning("V6009", "/p/A.java", 5, "Value 10 is used.", 2)));
        assertFalse(base.isSuppressed(warning("V6008", "/p/B.java", 5, "Value 10 is used.", 2)));
        assertFalse(base.isSuppressed(warning("V6008", "/p/A.java", 5, "Value 10 is used.", 9)));
    }
}
