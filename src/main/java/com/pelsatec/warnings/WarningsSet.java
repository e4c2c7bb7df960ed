/*
 * Keeps a set of Warning objects in a HashSet and exposes it through the Collection interface, so
 * equal warnings are stored once. Bulk removals all run through removeIf, which first collects the
 * matches and only then removes them. The set can also rewrite the file paths of every warning
 * position between an absolute root directory and the source tree root mark, and can report
 * whether any warning has level LEVEL_0.
 */
package com.pelsatec.warnings;

import com.pelsatec.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

public class WarningsSet implements Collection<Warning> {

    /**
     * Only field; every Collection method delegates to or builds on it.
     */
    private final Set<Warning> mCollection;

    public WarningsSet() {
        mCollection = new HashSet<>();
    }

    @Override
    public boolean add(Warning warning) {
        return mCollection.add(warning);
    }

    @Override
    public boolean remove(Object warning) {
        return mCollection.remove(warning);
    }

    @Override
    public boolean addAll(@NotNull Collection<? extends Warning> warnings) {
        // Returns true when at least one element was new: adding [a, a] to an empty set gives true
        // and size 1.
        boolean result = false;
        for (Warning warning : warnings) {
            if (add(warning)) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean isEmpty() {
        return mCollection.isEmpty();
    }

    @NotNull
    @Override
    public Iterator<Warning> iterator() {
        return mCollection.iterator();
    }

    @NotNull
    @Override
    public Stream<Warning> stream() {
        return mCollection.stream();
    }

    @Override
    public String toString() {
        return mCollection.toString();
    }

    @NotNull
    @Override
    public Object[] toArray() {
        return mCollection.toArray();
    }

    @NotNull
    @Override
    public <T> T[] toArray(@NotNull T[] a) {
        return mCollection.toArray(a);
    }

    @Override
    public boolean removeAll(@NotNull Collection<?> c) {
        // Each warning in this set is tested with c.contains, so the cost depends on how c looks
        // elements up.
        return removeIf(c::contains);
    }

    @Override
    public boolean removeIf(Predicate<? super Warning> filter) {
        // Matches are collected into a list before removal, because changing the HashSet while its
        // stream is still running would break its fail-fast iterator.
        List<Warning> toRemove = mCollection.stream().filter(filter).collect(Collectors.toList());
        boolean result = false;
        for (Warning warning : toRemove) {
            if (remove(warning)) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean retainAll(@NotNull Collection<?> c) {
        // Keeps only warnings that c contains; if c is empty, every warning is removed.
        return removeIf(warning -> !c.contains(warning));
    }

    @Override
    public void clear() {
        mCollection.clear();
    }

    @Override
    public boolean contains(Object o) {
        return mCollection.contains(o);
    }

    @Override
    public boolean containsAll(@NotNull Collection<?> c) {
        return mCollection.containsAll(c);
    }

    @Override
    public int size() {
        return mCollection.size();
    }

    public boolean hasAnyFail() {
        // On an empty set this returns false.
        return mCollection.stream()
                .anyMatch(t -> t.level == WarningLevel.LEVEL_0);
    }

    // Rewrites every position file path that starts with the normalized prefix "prev" to start with "next" instead.
    private void replacePrefix(@NotNull String prev, @NotNull String next) {
        // The added slash stops a partial directory name from matching: with prev "/r", the file
        // "/r/a.c" is rewritten but "/rx/a.c" is not.
        prev = Utils.normalizePath(prev) + '/';
        next = Utils.normalizePath(next) + '/';
        for (Warning warning : mCollection) {
            for (int i = 0; i < warning.positions.size(); i++) {
                WarningPosition position = warning.positions.get(i);
                if (position.file != null) {
                    // Only the normalized form is compared; positions that do not match keep their
                    // original, unnormalized text.
                    String normalPositionFile = Utils.normalizePath(position.file);
                    if (normalPositionFile.startsWith(prev)) {
                        // For the file "/r/a/b.c" with prev "/r", the new path is normalized next
                        // plus "/a/b.c"; line and column values are copied unchanged.
                        WarningPosition newPos = new WarningPosition(
                                next + normalPositionFile.substring(prev.length()),
                                position.line,
                                position.endLine,
                                position.column,
                                position.endColumn
                        );
                        // The constructor does not take navigation, so it is copied over by hand.
                        newPos.navigation = position.navigation;
                        // Replaces the entry in place, which needs a positions list that supports
                        // set.
                        warning.positions.set(i, newPos);
                    }
                }
            }
        }
        // The hash of a warning follows its first position, so the rewritten warnings are hashed
        // again for the set to find them.
        List<Warning> rewritten = new ArrayList<>(mCollection);
        mCollection.clear();
        mCollection.addAll(rewritten);
    }

    public void makeRelativePaths(@NotNull String rootDir) {
        replacePrefix(rootDir, WarningPosition.SOURCE_TREE_ROOT_MARK);
    }

    public void makeAbsolutePaths(@NotNull String rootDir) {
        replacePrefix(WarningPosition.SOURCE_TREE_ROOT_MARK, rootDir);
    }

}
