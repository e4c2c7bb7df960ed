/*
 * Models one analyzer diagnostic: code, level, CWE and SAST ids, message, source positions and an
 * optional stack trace, plus static helpers that normalize and hash text. Instances come from
 * parsed JSON through the RawJson constructor, from fixed factory messages, or from exceptions,
 * whose type picks the code. The setters and add methods return the same instance for chaining.
 * fixErrorString and removeTrailingComments strip digits, extra spaces and // comments so text can
 * be compared across runs. getHashCodePVS folds that normalized text into a 32-bit value.
 */
package com.pelsatec.warnings;

import com.google.common.base.Strings;
import com.pelsatec.AnalyzerConfig;
import com.pelsatec.PelsaTecAnalyzerFailedException;
import com.pelsatec.PelsaTecCoreStartupException;
import com.pelsatec.PelsaTecEmptyLicenseException;
import com.pelsatec.PelsaTecException;
import com.pelsatec.PelsaTecLicenseException;
import com.pelsatec.PelsaTecTimeoutException;
import com.pelsatec.WarningGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Warning {
    public static final String ERROR_INFO_FIELD_SEPARATOR = "<#~>";
    public static final char RAW_FILE_LINES_SEPARATOR = '\0';
    public static final Warning NO_ISSUES = new Warning("", "Congratulations! PVS-Studio has not found any issues in your source code!", WarningLevel.LEVEL_1);
    public static final Warning NO_SOURCES_FOUND = new Warning("", "No sources were found.", WarningLevel.LEVEL_1);
    public static Warning noFreeLicenseMessage(@Nullable WarningPosition position) { //Сообщение для FreeLicense о недопустимом формате файла.
        return new Warning("V009", "To use free version of PVS-Studio, source code files are required to start with a special comment.", WarningLevel.LEVEL_0, position);
    }
    public static Warning updateMessage(@NotNull String latestVersion) {
        return new Warning("Update", String.format("A newer version of PVS-Studio is available (%s)", latestVersion), WarningLevel.LEVEL_1);
    }
    public static Warning monthExpirationMessage(long daysLeft) {
        return new Warning("Renew", String.format("Your license will expire in %s days. Click 'Renew' to learn more or contact us at support@vendor.example.", daysLeft), WarningLevel.LEVEL_1);
    }
    public static Warning modelBuildFailedMessage(@NotNull String moduleName, String messageEx) {
        return new Warning("V061", String.format("Unable to start the analysis on '%s' module. By cause: '%s'.", moduleName, messageEx), WarningLevel.LEVEL_0);
    }

    @NotNull public String code = ""; //Warning code. For example, "V033"
    /**
     * 0 means no CWE id, and getUrlCWE then returns nothing.
     */
    public int cwe = 0;
    @Nullable public String sastId;
    @NotNull  public WarningLevel level = WarningLevel.LEVEL_0;
    @NotNull  public List<WarningPosition> positions = new ArrayList<>();
    @NotNull  public String message = "";
    @Nullable public List<String> stacktrace;
    @NotNull  public List<String> projects = new ArrayList<>();
    public boolean favorite = false;
    public boolean falseAlarm = false;

    /**
     * Compares every field except projects.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Warning)) return false;
        Warning w2 = (Warning) other;
        return cwe == w2.cwe && code.equals(w2.code) && Objects.equals(sastId, w2.sastId) && level == w2.level &&
                positions.equals(w2.positions) && message.equals(w2.message) && Objects.equals(stacktrace, w2.stacktrace)
                && favorite == w2.favorite && falseAlarm == w2.falseAlarm;
    }

    /**
     * Hashes the code and the first position, or the constant 1 when there is none; equals
     * compares both, so equal warnings hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(code, positions.isEmpty() ? 1 : positions.get(0));
    }

    public Warning(RawJson rawJson) {
        code = rawJson.code;
        message = rawJson.message;
        falseAlarm = rawJson.falseAlarm;

        // Levels 1 to 3 map to the matching enum, and any other number maps to LEVEL_0.
        switch (rawJson.level) {
            case 1:
                level = WarningLevel.LEVEL_1;
                break;
            case 2:
                level = WarningLevel.LEVEL_2;
                break;
            case 3:
                level = WarningLevel.LEVEL_3;
                break;
            default:
                level = WarningLevel.LEVEL_0;
        }

        // Renew, Update and Trial, in any letter case, skip the group check. Any other code is
        // read as one letter followed by digits. If that number is in no known group, the
        // constructor returns here with no positions, CWE, SAST id or projects.
        boolean codeNotNumber = code.equalsIgnoreCase("RENEW") || code.equalsIgnoreCase("UPDATE") ||
                code.equalsIgnoreCase("TRIAL");
        if (!codeNotNumber) {
            int intCode = Integer.parseInt(code.substring(1));
            if (WarningGroup.byCode(intCode) == WarningGroup.UNKNOWN) {
                return;
            }
        }

        // V004 also stops once code, message, level and the false-alarm flag are set.
        if ("V004".equals(code)) return;

        if (rawJson.positions.length == 0) {
            throw new PelsaTecException("'positions' for a warning cannot be empty");
        }
        for (int i = 0; i < rawJson.positions.length; i++) {
            RawJson.CompactPosition compactPosition = rawJson.positions[i];
            String filePath = compactPosition.filePath;
            int[] linesNumbers = compactPosition.lineNumbers;
            if (linesNumbers.length == 0) {
                throw new PelsaTecException("'lines' for a position cannot be empty");
            }
            for (int lineNumber : linesNumbers) {
                // HACK set 1 if lineNumber is 0
                int correctLineNumber = lineNumber == 0 ? 1 : lineNumber;

                // Each position covers the whole line, from column 1 to Integer.MAX_VALUE.
                WarningPosition warningPosition = new WarningPosition(filePath, correctLineNumber, correctLineNumber, 1, Integer.MAX_VALUE);
                // HACK only first position has navigation info
                if (i == 0 && linesNumbers[0] == lineNumber) {
                    NavigationInfo navigationInfo = new NavigationInfo();
                    // Narrowing the long hashes to int keeps their low 32 bits.
                    navigationInfo.previousLine = (int)rawJson.prevLineHash;
                    navigationInfo.currentLine = (int)rawJson.currLineHash;
                    navigationInfo.nextLine = (int)rawJson.nextLineHash;
                    warningPosition.navigation = navigationInfo;
                }
                positions.add(warningPosition);
            }
        }
        cwe = rawJson.cwe;
        // A blank SAST value leaves sastId null; otherwise it is stored trimmed.
        if (StringUtils.isNotBlank(rawJson.sast))
            sastId = rawJson.sast.trim();
        // split keeps empty parts between commas but drops trailing ones, so "a,b" gives two
        // projects and an empty string gives one empty name.
        projects.addAll(Arrays.asList(rawJson.projects.split(",")));
    }

    public Warning() {
    }

    public Warning(@NotNull String n, @NotNull String msg, @NotNull WarningLevel lvl) {
        this(n, msg, lvl, null);
    }

    /**
     * A null position is not added, so the three-argument form yields a warning with no positions.
     */
    public Warning(@NotNull String n, @NotNull String msg, @NotNull WarningLevel lvl, @Nullable WarningPosition sourcePosition) {
        code = n;
        level = lvl;
        message = msg;
        if (sourcePosition != null) {
            positions.add(sourcePosition);
        }
    }

    /**
     * A PelsaTecException contributes only its message; other throwables use toString, which
     * includes the class name. A null or empty message becomes "Unhandled exception". The result
     * always ends with a period, which addSuffix asserts.
     */
    static public String messageFromException(Throwable e) {
        String message = (e instanceof PelsaTecException) ? e.getMessage() : e.toString();
        if (Strings.isNullOrEmpty(message)) {
            message = "Unhandled exception";
        }
        if (!message.endsWith(".")) {
            message += '.';
        }
        return message;
    }

    public Warning(@NotNull Throwable e, @Nullable WarningPosition position) {
        // Starts as V061 with the exception's text. The checks below run in order, and the first
        // matching type replaces the code; license and analyzer-failure exceptions get an empty
        // code.
        this("V061", messageFromException(e), WarningLevel.LEVEL_0, position);
        if (e instanceof PelsaTecCoreStartupException) {
            code = "V062";
        } else if (e instanceof PelsaTecTimeoutException) {
            code = "V063";
        } else if (e instanceof PelsaTecEmptyLicenseException) {
            code = "Trial";
        } else if (e instanceof PelsaTecLicenseException) {
            code = "";
        } else if (e instanceof PelsaTecAnalyzerFailedException) {
            code =  "";
        }
        addStacktrace(e);
    }

    public Warning(@NotNull Throwable e) {
        this(e, null);
    }

    public Warning addStacktrace(Throwable e) {
        // Holds throwables already visited, so a cause chain that loops back stops instead of
        // repeating forever.
        Map<Throwable, Boolean> exceptions = new HashMap<>(); // проверка рекурсии при анализе cause !
        // Replaces any earlier trace with the frames of e, then the frames of each cause in turn.
        // Each cause is preceded by a "caused by" line holding its toString.
        stacktrace = new ArrayList<>();
        Throwable exception = e;
        while (exception != null && !exceptions.containsKey(exception)) {
            exceptions.put(exception, true);
            for (StackTraceElement element: exception.getStackTrace()) {
                stacktrace.add(element.toString());
            }
            if (exception.getCause() != null) {
                stacktrace.add("caused by " + exception.getCause());
            }
            exception = exception.getCause();
        }
        return this;
    }

    /**
     * Renew, Update and Trial match exactly, with case, to fixed pages. Any other code with a
     * numeric part gives a page path holding that number padded to three digits, so V61 gives
     * v061. Codes without one give empty.
     */
    public Optional<String> getVivaUrl() {
        if (code.equals("Renew")) {
            return Optional.of("https://vendor.example/en/renewal/");
        }
        if (code.equals("Update")) {
            return Optional.of("https://vendor.example/en/docs/manual/0044/");
        }
        if (code.equals("Trial")) {
            return Optional.of("https://vendor.example/en/pvs-studio/download/#trial_form");
        }
        return getCode().map(c -> String.format("https://vendor.example/en/docs/warnings/v%03d/", c));
    }

    public Optional<String> getUrlCWE() {
        if (cwe == 0) {
            return Optional.empty();
        }
        return Optional.of("https://cwe.mitre.org/data/definitions/" + cwe + ".html");

    }

    /**
     * Accepts only "V" followed by digits: "V033" gives 33, while "V", "v033" or "Renew" give
     * empty, since isNumeric rejects an empty string.
     */
    public static Optional<Integer> getCode(@NotNull String name) {
        if (name.startsWith("V") && StringUtils.isNumeric(name.substring(1))) {
            return Optional.of(Integer.valueOf(name.substring(1)));
        }
        return Optional.empty();
    }

    public Optional<Integer> getCode() {
        return getCode(code);
    }

    public Optional<String> getAdditionalLinesString() {
        if (positions.size() <= 1) {
            return Optional.empty();
        }
        Function<WarningPosition, String> mapper;
        if (positions.stream().anyMatch(pos -> !Objects.equals(pos.file, positions.get(0).file))) {
            mapper = pos -> String.format("%s:%d", pos.file == null ? "" : new File(pos.file).getName(), pos.line);
        } else {
            mapper = pos -> String.valueOf(pos.line);
        }
        final String res = positions.stream()
                .map(mapper)
                .distinct()
                .collect(Collectors.joining(", "));
        return res.contains(",") ? Optional.of(res) : Optional.empty();
    }

    /**
     * One position or none counts as a single file; otherwise the first file must be non-null and
     * every position must name that same path.
     */
    public boolean isSameAdditionalLinesFile() {
        if (positions.size() <= 1) {
            return true;
        }
        String first = positions.get(0).file;
        return first != null && positions.stream().allMatch(pos -> first.equals(pos.file));
    }

    /**
     * The asserts run only with assertions enabled, and messageFromException output meets the
     * first one. The suffix follows one space: "Failed." plus "Retry." gives "Failed. Retry."
     */
    public Warning addSuffix(@NotNull String suffix) {
        assert message.endsWith(".");
        assert suffix.endsWith(".");
        message = String.format("%s %s", message, suffix);
        return this;
    }

    public Warning addSourcePosition(@NotNull WarningPosition warningPosition) {
        // An identity check that drops only the shared sentinel; every other position is appended,
        // repeats included.
        if (warningPosition != WarningPosition.INVALID_POSITION) {
            positions.add(warningPosition);
        }
        return this;
    }

    public Warning addSourcePositions(@NotNull Iterable<WarningPosition> warningPositions) {
        for (WarningPosition position: warningPositions) {
            addSourcePosition(position);
        }
        return this;
    }

    public Warning setLevel(WarningLevel l) {
        level = l;
        return this;
    }

    public Warning setCwe(int value) {
        cwe = value;
        return this;
    }

    public Warning setSastId(String value) {
        sastId = value;
        return this;
    }

    /**
     * Null when there are no positions or the first one has no file; otherwise the first file
     * resolved against the config root.
     */
    @Nullable
    public String getFile(@NotNull  AnalyzerConfig config) {
        if (positions.isEmpty()) {
            return null;
        }
        return positions.get(0).getFile(config);
    }

    /**
     * Same fold as getHashCodePVS, but only comments are removed first, so digits and space runs
     * still change the result.
     */
    public static int getHashCodePVSWithoutFixErrorString(@NotNull String msg) {
        msg = removeTrailingComments(msg);
        long sum = 0;
        for (int i = 0; i < msg.length(); i++) {
            char cur = msg.charAt(i);
            // isSpaceChar matches Unicode space separators, not tabs or line breaks, so tabs are
            // hashed.
            if (Character.isSpaceChar(cur)) {
                continue;
            }
            // Each character rotates the 32-bit sum left by one, with the bit leaving position 31
            // returning as bit 0, then XORs the character in. For "ab", 'a' gives 97, then 194 XOR
            // 98 = 160; "a b" also gives 160. The mask keeps 32 bits, and the final cast may turn
            // the value negative.
            boolean hiBit = (sum & 0x80000000L) != 0;
            sum <<= 1;
            sum ^= cur;
            if (hiBit) {
                sum ^= 1;
            }
            sum &= 0xFFFFFFFFL;
        }
        return (int)sum;
    }

    public static int getHashCodePVS(@NotNull String msg) {
        // Normalizes with fixErrorString first, so "x = 12;" and "x = 345;" hash alike.
        msg = removeTrailingComments(fixErrorString(msg));
        long sum = 0;
        for (int i = 0; i < msg.length(); i++) {
            char cur = msg.charAt(i);
            if (Character.isSpaceChar(cur)) {
                continue;
            }
            boolean hiBit = (sum & 0x80000000L) != 0;
            sum <<= 1;
            sum ^= cur;
            if (hiBit) {
                sum ^= 1;
            }
            sum &= 0xFFFFFFFFL;
        }
        return (int)sum;
    }

    @NotNull
    public static String removeTrailingComments(@NotNull String line) {
        //Removes trailing comments ("//...") which are outside of strings.
        boolean isInsideString = false;
        // Stops one short because a comment needs two characters. A quote flips the in-string
        // state unless a backslash comes just before it. For s = "a//b"; // c the quoted slashes
        // stay, and the result is s = "a//b"; followed by a space.
        for (int i = 0; i < line.length() - 1; i++) {
            if (line.charAt(i) == '\"' && (i == 0 || line.charAt(i - 1) != '\\')) {
                isInsideString = !isInsideString;
            } else {
                if (!isInsideString && line.charAt(i) == '/' && line.charAt(i + 1) == '/') {
                    return line.substring(0, i);
                }
            }
        }
        return line;
    }

    @NotNull
    public static String fixErrorString(@NotNull String line) {
        //Replaces each run of digits with '_' and collapses runs of spaces into one.
        StringBuilder res = new StringBuilder();
        for (int i = 0; i < line.length(); i++) {
            char cur = line.charAt(i);
            if (Character.isDigit(cur)) {
                // The inner loops move i to the last character of each run so the for-step passes
                // it. Comments are then cut and the ends trimmed, so "int a1 = 42;  // x" becomes
                // "int a_ = _;".
                while (i < line.length() - 1 && Character.isDigit(line.charAt(i + 1)))
                    i++;
                cur = '_';
            } else if (Character.isSpaceChar(cur)) {
                while (i < line.length() - 1 && Character.isSpaceChar(line.charAt(i + 1)))
                    i++;
                cur = ' ';
            }
            res.append(cur);
        }
        return removeTrailingComments(res.toString()).trim();
    }

    @NotNull
    public Optional<WarningPosition> getPosition() {
        return positions.stream().findFirst();
    }

    @NotNull
    public WarningGroup getGroup() {
        // Codes with no numeric part look up group 0.
        return WarningGroup.byCode(getCode().orElse(0));
    }

    @NotNull
    public static String getPositionsString(List<WarningPosition> positions) {
        // Positions without a file are left out. A negative line prints only the base name,
        // otherwise name(line), as in "A.java(12), B.java(3)".
        return positions.stream()
                .filter(pos -> pos.file != null)
                .map(pos -> pos.line < 0 ?
                        new File(pos.file).getName() :
                        String.format("%s(%d)", new File(pos.file).getName(), pos.line))
                .collect(Collectors.joining(", "));
    }
}
