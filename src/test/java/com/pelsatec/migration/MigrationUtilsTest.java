/*
 * Exercises rule-map handling: saving and reloading by path and by stream, tolerance of missing or
 * broken files, diffing two API snapshots into deletion, signature and deprecation flags, and
 * merging two maps. Small builders assemble nested package, class and method entries, set flags in
 * place and return the same object, so calls can nest.
 */
package com.pelsatec.migration;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MigrationUtilsTest {
    @TempDir
    Path dir;

    /** A class holding methods by name; a name ending in '!' is stored deprecated, without the '!'. */
    private static ClassInfo type(String... methods) {
        ClassInfo type = new ClassInfo();
        for (String name : methods) {
            type.addMethod(name.replace("!", ""), name.endsWith("!") ? deprecated(new MethodInfo()) : new MethodInfo());
        }
        return type;
    }

    /**
     * Arguments alternate name then class, e.g. pkg("A", a, "B", b) adds two classes; an odd count
     * indexes past the end and throws.
     */
    private static PackageInfo pkg(Object... namesAndClasses) {
        PackageInfo pkg = new PackageInfo();
        for (int i = 0; i < namesAndClasses.length; i += 2) {
            pkg.addClass((String) namesAndClasses[i], (ClassInfo) namesAndClasses[i + 1]);
        }
        return pkg;
    }

    /**
     * Sets the flag on the given object and returns that same object, so a builder call can be
     * wrapped without a temporary.
     */
    private static <T extends Flags> T deprecated(T flags) {
        flags.setDeprecated(true);
        return flags;
    }

    /**
     * Chains like deprecated does, and both can wrap one object to set two flags, as the merge
     * test does.
     */
    private static <T extends Flags> T deleted(T flags) {
        flags.setDeleted(true);
        return flags;
    }

    @Test
    void savedRulesLoadBackByPathAndStream() throws Exception {
        // Flags sit at all three levels (the package, the class and one of the two methods), so
        // the reload must keep each one and leave size() unset.
        PackageInfo util = deprecated(pkg("List", deprecated(type("get(int)!", "size()"))));
        String file = dir.resolve("rules.b64").toString();
        MigrationUtils.saveInfoToFile(file, new HashMap<>(Map.of("java.util", util)));

        Map<String, PackageInfo> byPath = MigrationUtils.getInfoFromFile(file);
        Map<String, PackageInfo> byStream;
        try (InputStream in = new FileInputStream(file)) {
            byStream = MigrationUtils.getInfoFromFile(in);
        }
        for (Map<String, PackageInfo> loaded : List.of(byPath, byStream)) {
            assertTrue(loaded.get("java.util").isDeprecated());
            ClassInfo list = loaded.get("java.util").getClass("List");
            assertTrue(list.isDeprecated());
            assertEquals(Set.of("get(int)", "size()"), list.getAllMethods().keySet());
            assertTrue(list.getMethod("get(int)").isDeprecated());
            assertFalse(list.getMethod("size()").isDeprecated());
        }
    }

    @Test
    void missingOrMalformedRuleFileGivesEmptyMap() throws Exception {
        // A missing file and a file that is not base64 both give an empty map rather than an
        // exception, and the stream overload must behave the same way.
        assertTrue(MigrationUtils.getInfoFromFile(dir.resolve("missing").toString()).isEmpty());
        Path bad = Files.writeString(dir.resolve("bad"), "not base64 !!!");
        assertTrue(MigrationUtils.getInfoFromFile(bad.toString()).isEmpty());
        try (InputStream in = Files.newInputStream(bad)) {
            assertTrue(MigrationUtils.getInfoFromFile(in).isEmpty());
        }
    }

    @Test
    void diffRecordsDeletionsSignaturesAndDeprecations() {
        // In from, one package vanishes entirely, and p holds a removed class, an unchanged one,
        // one that turns deprecated and one with mixed method changes; to adds a package and a
        // class that must not appear in the diff.
        Map<String, PackageInfo> from = Map.of(
                "gone", pkg("A", type("a()")),
                "p", pkg("Removed", type(), "Changed", type("same()", "drop()", "sig(int)", "dep()"),
                        "Deprecated", type(), "Same", type("x()")));
        Map<String, PackageInfo> to = Map.of(
                "p", pkg("Changed", type("same()", "sig(long)", "dep()!"), "Deprecated", deprecated(type()),
                        "Same", type("x()"), "New", type("n()")),
                "added", pkg("B", type()));

        // The diff keeps only what changed on the old side: new packages, classes and methods are
        // absent, and unchanged ones are dropped.
        Map<String, PackageInfo> diff = MigrationUtils.diffFromTo(from, to);
        assertEquals(Set.of("gone", "p"), diff.keySet());
        assertTrue(diff.get("gone").isDeleted());
        PackageInfo p = diff.get("p");
        assertEquals(Set.of("Removed", "Changed", "Deprecated"), p.getAllClasses().keySet());
        assertTrue(p.getClass("Removed").isDeleted());
        assertTrue(p.getClass("Deprecated").isDeprecated());
        ClassInfo changed = p.getClass("Changed");
        // same() is unchanged and left out; drop() has no namesake, sig(int) survives only as
        // sig(long), and dep() gained the '!' mark.
        assertEquals(Set.of("drop()", "sig(int)", "dep()"), changed.getAllMethods().keySet());
        assertTrue(changed.getMethod("drop()").isDeleted());
        assertTrue(changed.getMethod("sig(int)").isDeletedSignature());
        assertTrue(changed.getMethod("dep()").isDeprecated());
    }

    @Test
    void diffMatchesMethodNamesWholeNotAsPrefix() {
        // Comparing get(int) with getAll(int) checks that a shared prefix is not a shared name, so
        // get(int) counts as fully deleted, while add keeps its name under a new parameter list.
        Map<String, PackageInfo> diff = MigrationUtils.diffFromTo(
                Map.of("java.util", pkg("List", type("get(int)", "size()", "add(Object)"))),
                Map.of("java.util", pkg("List", type("getAll(int)", "size()!", "add(Object,int)"))));
        ClassInfo list = diff.get("java.util").getClass("List");
        assertTrue(list.getMethod("get(int)").isDeleted());
        assertFalse(list.getMethod("get(int)").isDeletedSignature());
        assertTrue(list.getMethod("add(Object)").isDeletedSignature());
        assertTrue(list.getMethod("size()").isDeprecated());
    }

    @Test
    void mergeJoinsBothMapsAndSecondWins() {
        // C appears in both maps with overlapping methods; Dropped is plain in the first map and
        // deleted plus deprecated, with no methods, in the second.
        Map<String, PackageInfo> first = Map.of("p", pkg("C", type("a()", "both()"), "Dropped", type("z()")));
        Map<String, PackageInfo> second = Map.of(
                "p", pkg("C", type("b()", "both()!"), "Dropped", deleted(deprecated(type())), "New", type()),
                "q", pkg());

        Map<String, PackageInfo> merged = MigrationUtils.merge(first, second);
        assertEquals(Set.of("p", "q"), merged.keySet());
        PackageInfo p = merged.get("p");
        assertEquals(Set.of("C", "Dropped", "New"), p.getAllClasses().keySet());
        // Methods are unioned, and both() takes the second map's deprecation.
        assertEquals(Set.of("a()", "b()", "both()"), p.getClass("C").getAllMethods().keySet());
        assertTrue(p.getClass("C").getMethod("both()").isDeprecated());
        assertTrue(p.getClass("Dropped").isDeleted());
        // A deleted class from the second map replaces the first map's entry outright, so z() does
        // not survive.
        assertTrue(p.getClass("Dropped").getAllMethods().isEmpty());
    }

    @Test
    void mergedPackageDeletedInSecondKeepsOnlyTheDeletion() {
        // The same rule applies one level up: the deleted package drops both the first map's
        // deprecation and its class C.
        Map<String, PackageInfo> merged = MigrationUtils.merge(Map.of("p", deprecated(pkg("C", type("a()")))), Map.of("p", deleted(pkg())));
        PackageInfo p = merged.get("p");
        assertTrue(p.isDeleted());
        assertFalse(p.isDeprecated());
        assertTrue(p.getAllClasses().isEmpty());
    }
}
