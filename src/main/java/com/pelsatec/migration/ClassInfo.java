/*
 * Holds one class's methods in a map keyed by method name, plus the Flags state; MigrationUtils
 * reads, fills and clears this live map while diffing and merging.
 */
package com.pelsatec.migration;

import java.util.HashMap;
import java.util.Map;

public class ClassInfo extends Flags {

    static final long serialVersionUID = 42L;

    private Map<String, MethodInfo> methods = new HashMap<>();

    public Map<String, MethodInfo> getAllMethods() {
        return methods;
    }

    public MethodInfo getMethod(String name) {
        return methods.getOrDefault(name, null);
    }

    public void addMethod(String name, MethodInfo methodInfo) {
        methods.put(name, methodInfo);
    }
}
