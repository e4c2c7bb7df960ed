/*
 * Holds one package's classes in a map keyed by class name, plus the Flags state; getAllClasses
 * exposes the live map, which merge clears for a deleted package.
 */
package com.pelsatec.migration;

import java.util.HashMap;
import java.util.Map;

public class PackageInfo extends Flags {
    private static final long serialVersionUID = 42L;

    private Map<String, ClassInfo> classes = new HashMap<>();

    public Map<String, ClassInfo> getAllClasses() {
        return classes;
    }

    public ClassInfo getClass(String name) {
        return classes.getOrDefault(name, null);
    }

    public void addClass(String name, ClassInfo classInfo) {
        classes.put(name, classInfo);
    }
}
