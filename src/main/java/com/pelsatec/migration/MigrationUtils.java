/*
 * Stores package trees (package name to PackageInfo, then classes, then methods) as Base64-encoded
 * Java serialization, and compares or combines such trees. diffFromTo walks the package, class and
 * method levels of an old tree against a new one and builds a fresh tree holding only what was
 * deleted, lost a signature or became deprecated. merge folds a second tree into a copy of the
 * first. Both readers return an empty map instead of throwing, so a missing or unreadable file
 * looks like an empty tree.
 */
package com.pelsatec.migration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MigrationUtils {
    private static final Logger logger = LoggerFactory.getLogger(MigrationUtils.class);

    /**
     * Serializes the whole graph into memory before touching the file, then overwrites the file
     * with the encoded bytes; info must be Serializable, and any IOException is only logged, so
     * callers get no failure signal.
     */
    public static void saveInfoToFile(String filename, Object info) {
        try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
             ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream)) {
            objectOutputStream.writeObject(info);
            // Both getInfoFromFile overloads decode Base64 first, so raw serialized bytes written
            // here would fail their decode step.
            byte[] encodeBytes = Base64.getEncoder().encode(byteArrayOutputStream.toByteArray());

            try (OutputStream outputStream = new FileOutputStream(filename)) {
                outputStream.write(encodeBytes);
            }
        } catch (IOException e) {
            logger.warn("Unable to save compatibility rules.", e);
        }
    }

    /**
     * Reads the whole file into memory, decodes and deserializes it; a missing file, bad Base64 or
     * an unknown class gives a new empty HashMap rather than null.
     */
    public static Map<String, PackageInfo> getInfoFromFile(String path) {
        try {
            // The file must hold Base64 text exactly as written by saveInfoToFile; a malformed
            // Base64 byte throws IllegalArgumentException, which is caught like the others.
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(Base64.getDecoder().decode(FileUtils.readFileToByteArray(new File(path))));
            try (ObjectInputStream in = new ObjectInputStream(byteArrayInputStream)) {
                // The cast is unchecked: only the erased Map type is tested here, so wrong key or
                // value types would surface later when entries are used.
                return (Map<String, PackageInfo>) in.readObject();
            }
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            logger.warn("Unable to read compatibility rules.", e);
            return new HashMap<>();
        }
    }

    /**
     * Like the path overload, this catches bad Base64 input, and every other Exception too, and
     * returns an empty map.
     */
    public static Map<String, PackageInfo> getInfoFromFile(InputStream is) {
        try {
            // The stream is read to its end but not closed here, so the caller still owns and
            // closes it.
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(Base64.getDecoder().decode(IOUtils.toByteArray(is)));
            try (ObjectInputStream in = new ObjectInputStream(byteArrayInputStream)) {
                return (Map<String, PackageInfo>) in.readObject();
            }
        } catch (Exception e) {
            logger.warn("Unable to read compatibility rules", e);
            return new HashMap<>();
        }
    }

    /**
     * Returns a new tree of changes from from to to, keyed like the inputs: a package or class
     * absent from to is marked deleted with no children below it, and anything unchanged is left
     * out. The counts are printed at the end.
     */
    public static Map<String, PackageInfo> diffFromTo(Map<String, PackageInfo> from, Map<String, PackageInfo> to) {
        int countDeletedPackage = 0;
        int countDeletedClass = 0;
        int countDeletedMethods = 0;
        int countDeletedSignature = 0;
        int countDeprecatedMethods = 0;
        Map<String, PackageInfo> result = new HashMap<>();

        for (Map.Entry<String, PackageInfo> fromPackageInfoEntry : from.entrySet()) {
            String fromPackageInfoName = fromPackageInfoEntry.getKey();
            PackageInfo fromPackageInfo = fromPackageInfoEntry.getValue();

            PackageInfo diffPackageInfo = new PackageInfo();
            PackageInfo toPackageInfo = to.getOrDefault(fromPackageInfoName, null);
            if (toPackageInfo == null) {
                diffPackageInfo.clearFlags();
                diffPackageInfo.setDeleted(true);
                result.put(fromPackageInfoName, diffPackageInfo);
                ++countDeletedPackage;
                continue;
            } else {
                // A newly deprecated package enters the result at once, so it is reported even
                // when none of its classes changed; if classes did change, the put at the end
                // stores the same object again.
                if (!fromPackageInfo.isDeprecated() && toPackageInfo.isDeprecated()) {
                    diffPackageInfo.setDeprecated(true);
                    result.put(fromPackageInfoName, diffPackageInfo);
                }
            }

            for (Map.Entry<String, ClassInfo> fromClassInfoEntry : fromPackageInfo.getAllClasses().entrySet()) {
                String fromClassInfoName = fromClassInfoEntry.getKey();
                ClassInfo fromClassInfo = fromClassInfoEntry.getValue();

                ClassInfo diffClassInfo = new ClassInfo();
                ClassInfo toClassInfo = toPackageInfo.getClass(fromClassInfoName);

                // Same rule one level down: a class missing from the new package is reported as
                // deleted and its methods are not compared.
                if (toClassInfo == null) {
                    diffClassInfo.clearFlags();
                    diffClassInfo.setDeleted(true);
                    diffPackageInfo.addClass(fromClassInfoName, diffClassInfo);
                    ++countDeletedClass;
                    continue;
                } else {
                    if (!fromClassInfo.isDeprecated() && toClassInfo.isDeprecated()) {
                        diffClassInfo.setDeprecated(true);
                        diffPackageInfo.addClass(fromClassInfoName, diffClassInfo);
                    }
                }

                for (Map.Entry<String, MethodInfo> fromMethodsEntry : fromClassInfo.getAllMethods().entrySet()) {
                    String fromMethodInfoName = fromMethodsEntry.getKey();
                    MethodInfo fromMethodInfo = fromMethodsEntry.getValue();


                    // Method keys are expected as name plus parameter list; a key with no '(' is
                    // skipped and never reported, whatever happened to it.
                    int indexFirstElement = fromMethodInfoName.indexOf('(');
                    if(indexFirstElement < 0) {
                        continue;
                    }

                    String nameWithoutSignature = fromMethodInfoName.substring(0, indexFirstElement);

                    // Match on the bare name up to its '(', so for "get(int)" any "get(...)" counts
                    // as still present, but "getAll(...)" does not.
                    List<Map.Entry<String, MethodInfo>> filterMethods = toClassInfo.
                            getAllMethods().entrySet().stream().
                            filter(x -> x.getKey().startsWith(nameWithoutSignature + '(')).
                            collect(Collectors.toList());

                    // No method with a matching name: the whole method counts as deleted. Note
                    // that the MethodInfo from "from" is modified in place and reused.
                    if (filterMethods.isEmpty()) {
                        fromMethodInfo.clearFlags();
                        fromMethodInfo.setDeleted(true);
                        diffClassInfo.addMethod(fromMethodInfoName, fromMethodInfo);
                        ++countDeletedMethods;
                        continue;
                    }


                    // The name survives but this exact key does not: for "get(int)" with only
                    // "get(long)" in to, the filter above is non-empty, this lookup is null, and
                    // the method counts as a deleted signature.
                    MethodInfo toMethod = toClassInfo.getMethod(fromMethodInfoName);
                    if (toMethod == null) {
                        fromMethodInfo.clearFlags();
                        fromMethodInfo.setDeletedSignature(true);
                        diffClassInfo.addMethod(fromMethodInfoName, fromMethodInfo);
                        ++countDeletedSignature;
                        continue;
                    }

                    // Only a deprecation that switched from off to on is reported, and the entry
                    // stored is the MethodInfo from to; methods present in both with unchanged
                    // deprecation are omitted.
                    if (!fromMethodInfo.isDeprecated() && toMethod.isDeprecated()) {
                        diffClassInfo.addMethod(fromMethodInfoName, toMethod);
                        ++countDeprecatedMethods;
                    }
                }
                // A class already put as deprecated is put again here as the same object; a class
                // with no method changes and no new deprecation is never added.
                if (!diffClassInfo.getAllMethods().isEmpty()) {
                    diffPackageInfo.addClass(fromClassInfoName, diffClassInfo);
                }
            }
            // A package that is not deleted is kept only if it was put as deprecated above or
            // holds at least one changed class.
            if (!diffPackageInfo.getAllClasses().isEmpty()) {
                result.put(fromPackageInfoName, diffPackageInfo);
            }
        }

        // The summary goes to standard output, not the logger; deprecated packages and classes are
        // not counted, only deprecated methods.
        System.out.println("----------------------------------");
        System.out.println("Number of deleted packages: " + countDeletedPackage);
        System.out.println("Number of deleted classes: " + countDeletedClass);
        System.out.println("Number of deleted methods: " + countDeletedMethods);
        System.out.println("Number of deleted signatures: " + countDeletedSignature);
        System.out.println("Number of deprecated methods: " + countDeprecatedMethods);
        System.out.println("----------------------------------");

        return result;
    }

    /**
     * Starts from a shallow copy of firstMap: the result map is new, but its PackageInfo values
     * are those of firstMap, so the changes below also alter firstMap's objects, and subtrees from
     * secondMap are inserted by reference.
     */
    public static Map<String, PackageInfo> merge(Map<String, PackageInfo> firstMap, Map<String, PackageInfo> secondMap) {
        Map<String, PackageInfo> resultMap = new HashMap<>(firstMap);

        for (Map.Entry<String, PackageInfo> secondPackageInfoEntry : secondMap.entrySet()) {
            String secondPackageInfoName = secondPackageInfoEntry.getKey();
            PackageInfo secondPackageInfo = secondPackageInfoEntry.getValue();

            PackageInfo firstPackageInfo = resultMap.getOrDefault(secondPackageInfoName, null);

            // A package only in secondMap is taken whole, whatever its flags.
            if (firstPackageInfo == null) {
                resultMap.put(secondPackageInfoName, secondPackageInfo);
                continue;
            } else {
                if (!firstPackageInfo.isDeleted() && secondPackageInfo.isDeleted()) {
                    // Like the class branch, flags reset so only the deletion remains.
                    firstPackageInfo.clearFlags();
                    firstPackageInfo.setDeleted(true);
                    // A deleted package keeps no classes, matching what diffFromTo produces for
                    // one.
                    firstPackageInfo.getAllClasses().clear();
                    continue;
                }
            }

            for (Map.Entry<String, ClassInfo> secondClassInfoEntry : secondPackageInfo.getAllClasses().entrySet()) {
                String secondClassInfoName = secondClassInfoEntry.getKey();
                ClassInfo secondClassInfo = secondClassInfoEntry.getValue();

                ClassInfo firstClassInfo = firstPackageInfo.getClass(secondClassInfoName);

                if (firstClassInfo == null) {
                    firstPackageInfo.addClass(secondClassInfoName, secondClassInfo);
                    continue;
                } else {
                    // A deletion in secondMap turns a live class of the first into a deleted one
                    // and drops its methods.
                    if (!firstClassInfo.isDeleted() && secondClassInfo.isDeleted()) {
                        firstClassInfo.clearFlags();
                        firstClassInfo.setDeleted(true);
                        firstClassInfo.getAllMethods().clear();
                        continue;
                    }
                }

                // Method entries from secondMap replace any entry with the same key, so the second
                // map's version of each method wins.
                for (Map.Entry<String, MethodInfo> secondMethodInfoEntry : secondClassInfo.getAllMethods().entrySet()) {
                    firstClassInfo.addMethod(secondMethodInfoEntry.getKey(), secondMethodInfoEntry.getValue());
                }
            }
        }
        return resultMap;
    }
}
