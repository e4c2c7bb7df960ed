/*
 * The names and file extensions a report format announces, neither ever null.
 */
package com.pelsatec.warnings;

import org.jetbrains.annotations.NotNull;

public interface WarningsFormat {
    @NotNull
    String[] names();

    @NotNull
    String[] extensions();
}
