/*
 * Checks duplicate removal on a warning set: rules for a shared line or a shared position between
 * two listed codes, plus custom pair rules, all removing warnings from the set in place.
 */
package com.pelsatec.warnings;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class WarningsDuplicatesTest {
    private static Warning warning(String code, String message, WarningPosition... positions) {
        return new Warning(code, message, WarningLevel.LEVEL_1).addSourcePositions(List.of(positions));
    }

    private static Set<String> messagesLeft(WarningsDuplicates duplicates, Warning... warnings) {
        WarningsSet set = new WarningsSet();
        set.addAll(List.of(warnings));
        duplicates.remove(set);
        return set.stream().map(w -> w.message).collect(Collectors.toSet());
    }

    @Test
    void byLineRemovesTheLaterListedCode() {
        WarningsDuplicates duplicates = new WarningsDuplicates().byLine("V6001", "V6002");
        assertEquals(Set.of("kept", "same code", "not listed"), messagesLeft(duplicates,
                warning("V6002", "removed", new WarningPosition("/p/A.java", 5, 5, 7, 9)),
                warning("V6001", "kept", new WarningPosition("/p/A.java", 5, 5, 1, 1)),
                warning("V6001", "same code", new WarningPosition("/p/A.java", 5, 5, 2, 2)),
                warning("V6003", "not listed", new WarningPosition("/p/A.java", 5, 5, 1, 1))));
    }

    @Test
    void byPositionAndAddedRuleRemoveDuplicates() {
        WarningPosition shared = new WarningPosition("/p/A.java", 8, 8, 1, 4);
        // The added rule flags any pair whose second warning is V6009, so that warning is removed
        // whatever it is paired with.
        WarningsDuplicates duplicates = new WarningsDuplicates().byPosition("V6001", "V6002")
                .add((w1, w2) -> w2.code.equals("V6009"));
        // The V6002 marked removed shares an exact position with V6001 even though their first
        // positions differ; "other line" ends one column later, so it is kept.
        assertEquals(Set.of("kept", "other line"), messagesLeft(duplicates,
                warning("V6001", "kept", new WarningPosition("/p/A.java", 1, 1, 1, 1), shared),
                warning("V6002", "removed", new WarningPosition("/p/B.java", 1, 1, 1, 1), shared),
                warning("V6002", "other line", new WarningPosition("/p/A.java", 8, 8, 1, 5)),
                warning("V6009", "removed by rule", new WarningPosition("/p/A.java", 2, 2, 1, 1))));
    }
}
