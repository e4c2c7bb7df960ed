/*
 * Drops duplicate warnings from a WarningsSet using pairwise rules. Each rule is true when its
 * second warning duplicates its first. byLine and byPosition build rules from an ordered code
 * list, and add accepts custom ones. remove tests each ordered pair of positioned warnings and
 * drops each second warning any rule flags.
 */
package com.pelsatec.warnings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiPredicate;

import org.jetbrains.annotations.NotNull;

public class WarningsDuplicates {
    private final List<BiPredicate<Warning, Warning>> mFilters = new ArrayList<>();

    private static boolean filterPosition(Warning warning1, Warning warning2, boolean byLine, List<String> names) {
        if (warning1.positions.isEmpty() || warning2.positions.isEmpty()) {
            return false;
        }
        // Both codes must be listed, the first earlier than the second. byLine("V1", "V2") flags a
        // V2 at A.java:10 when a V1 is at A.java:10. Without line mode, any pair of fully equal
        // positions counts, columns included.
        int p1 = names.indexOf(warning1.code);
        int p2 = names.indexOf(warning2.code);
        if (p1 == -1 || p2 == -1 || p1 >= p2) {
            return false;
        }
        if (byLine) {
            WarningPosition pos1 = warning1.positions.get(0);
            WarningPosition pos2 = warning2.positions.get(0);
            return pos1.file != null && pos1.file.equals(pos2.file) && pos1.line == pos2.line;
        } else {
            for (int i = 0; i < warning1.positions.size(); i++) {
                for (int j = 0; j < warning2.positions.size(); j++) {
                    WarningPosition pos1 = warning1.positions.get(i);
                    WarningPosition pos2 = warning2.positions.get(j);
                    if (pos1.file != null && pos1.equals(pos2)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /** Если два предупреждения с одинаковым файлом:номером строки, то предупреждение, чей код стоит в списке позже, является дубликатом. */
    public WarningsDuplicates byLine(@NotNull String... names) {
        mFilters.add((warning1, warning2) -> filterPosition(warning1, warning2, true, Arrays.asList(names)));
        return this;
    }

    /** Если два предупреждения имеют какую-либо одинаковую позицию, то предупреждение, чей код стоит в списке позже, является дубликатом. */
    public WarningsDuplicates byPosition(@NotNull String... names) {
        mFilters.add((warning1, warning2) -> filterPosition(warning1, warning2, false, Arrays.asList(names)));
        return this;
    }

    public WarningsDuplicates add(@NotNull BiPredicate<Warning, Warning> filter) {
        mFilters.add(filter);
        return this;
    }

    public void remove(@NotNull WarningsSet warnings) {
        // Flagged warnings are gathered first and removed after the loop, so the set is not
        // changed while it is iterated.
        List<Warning> removed = new ArrayList<>();
        for (Warning warning: warnings) {
            if (warning.positions.isEmpty()) {
                continue;
            }
            warnings.stream()
                    .filter((warning2) -> warning != warning2)
                    .filter((warning2) -> !warning2.positions.isEmpty())
                    .filter((warning2) -> mFilters.stream().anyMatch(conflict -> conflict.test(warning, warning2)))
                    .forEach(removed::add);
        }
        warnings.removeAll(removed);
    }
}
