/*
 * A format that writes a warning set as text; the project path may be null, but the set and the
 * writer may not.
 */
package com.pelsatec.warnings;

import java.io.BufferedWriter;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface WarningsOutput extends WarningsFormat {
    void write(@Nullable String projectPath, @NotNull WarningsSet warnings, @NotNull BufferedWriter writer) throws IOException;
}
