/*
 * Holds one source location: a possibly null file plus a line and column span that the public
 * constructor checks. INVALID_POSITION comes from the private constructor, with -1 in every field,
 * and serves as a sentinel. DEFAULT is a file-less single-character span. getFile expands a
 * leading root mark into the configured source root.
 */
package com.pelsatec.warnings;

import com.pelsatec.AnalyzerConfig;
import com.pelsatec.PelsaTecException;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WarningPosition {
    public static final String SOURCE_TREE_ROOT_MARK = "|?|"; // Встретив этот тег следует заменить на корневой путь исходников
    @Nullable public String file;
    public final int line;
    public final int endLine;
    public final int column;
    public final int endColumn;

    public static final WarningPosition DEFAULT = new WarningPosition(null, 1, 1, 1, 1);
    public static final WarningPosition INVALID_POSITION = new WarningPosition();
    @Nullable public NavigationInfo navigation = null;

    private WarningPosition() {
        file = null;
        line = -1;
        endLine = -1;
        column = -1;
        endColumn = -1;
    }

    public WarningPosition(@Nullable String f, int line1, int line2, int col1, int col2) {
        // A null file stays null, others are trimmed. The check needs line and columns of at least
        // 1 and endLine at or after line; column must not pass endColumn on a single line. So (f,
        // 5, 5, 3, 2) throws while (f, 5, 6, 3, 2) passes.
        file = StringUtils.trim(f);
        line = line1;
        endLine = line2;
        column = col1;
        endColumn = col2;
        if (line <= 0 || endLine < line || column <= 0 || endColumn <= 0 || (line == endLine && column > endColumn)) {
            throw new PelsaTecException("invalid source position");
        }
    }

    @Override
    public String toString() {
        if (file == null) {
            return "(unknown file)";
        }
        return this.file + ':' + this.line;
    }

    @Override
    public int hashCode() {
        // Uses only fields that equals compares, so equal positions hash alike.
        return (column | endColumn * 10 | line * 100 | endLine * 1000) ^ (file==null ? 0 : file.hashCode());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WarningPosition)) return false;
        WarningPosition w2 = (WarningPosition) o;
        return Objects.equals(file, w2.file) && line == w2.line &&
                endLine == w2.endLine && column == w2.column && endColumn == w2.endColumn;
    }

    public boolean isOnSameLine(@NotNull WarningPosition other) {
        // Columns are ignored, and two positions with no file count as the same file.
        boolean onSameLine = line == other.line && endLine == other.endLine;
        if (file == null && other.file == null) {
            return onSameLine;
        } else {
            return file != null && file.equals(other.file) && onSameLine;
        }
    }

    @Nullable
    public String getFile(@NotNull  AnalyzerConfig config) {
        if (file == null) {
            return null;
        }
        // sourceTreeRoot takes priority over projectPath; with root "/p", "|?|/src/A.java" becomes
        // "/p/src/A.java".
        String root = config.sourceTreeRoot == null ? config.projectPath : config.sourceTreeRoot;
        if (file.startsWith(SOURCE_TREE_ROOT_MARK)) {
            return root + file.substring(SOURCE_TREE_ROOT_MARK.length());
        } else {
            return file;
        }
    }
}
