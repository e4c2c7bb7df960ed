/*
 * A single static path helper, so that paths written with either separator style compare equal as
 * strings.
 */
package com.pelsatec;

import org.jetbrains.annotations.NotNull;

public final class Utils {
    /**
     * Backslashes become '/' and trailing '/' are dropped, e.g. "C:\src\" gives "C:/src".
     */
    @NotNull
    public static String normalizePath(@NotNull String path) {
        String result = path.replace('\\', '/');
        // This loops so that several trailing slashes all go; a path made only of slashes, such as
        // "/", ends up empty.
        while (result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }
}
