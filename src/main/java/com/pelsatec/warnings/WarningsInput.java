/*
 * Reads a WarningsSet from a reader, reporting progress through a two-integer callback; readAll
 * throws UnsupportedOperationException unless an implementation overrides it.
 */
package com.pelsatec.warnings;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.List;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface WarningsInput extends WarningsFormat {
    @Nullable
    WarningsSet read(@NotNull BufferedReader streamReader, @Nullable BiConsumer<Integer, Integer> progress) throws IOException;

    @NotNull
    default List<Warning> readAll(@NotNull BufferedReader streamReader)  {
        throw new UnsupportedOperationException();
    }
}
