/*
 * Writes a warnings set as one HTML page holding a single table. write first sorts the warnings
 * into three buckets by group, GA, OWASP and all others, then printTableBody prints them as
 * sections in the order Fails/Info, General Analysis, OWASP, each under a red caption row. Every
 * row has five cells: location, code linked to its page, CWE link, SAST id and message, with text
 * from the warnings passed through EscapeHtml.
 */
package com.pelsatec.warnings;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SimpleHTMLOutput implements WarningsOutput {
    @NotNull
    @Override
    public String[] names() {
        return new String[]{"html"};
    }

    @NotNull
    @Override
    public String[] extensions() {
        return new String[]{"html"};
    }

    private final int DEFAULT_CWE_COLUMN_WIDTH = 6;
    private final int DEFAULT_OWASP_COLUMN_WIDTH = 9;
    private final int DEFAULT_MESSAGE_COLUMN_WIDTH = 65;

    /**
     * These buckets are instance fields, emptied at the start of each write, so a report shows
     * only the warnings it was given.
     */
    private final WarningsSet mInfo = new WarningsSet();
    private final WarningsSet mGA = new WarningsSet();
    private final WarningsSet mOWASP = new WarningsSet();

    /**
     * Replaces & first, since doing it later would turn the entities just produced back into text,
     * so "<" would end as "&amp;lt;". None of the four characters is special in a regex, so
     * replaceAll matches them literally; null becomes an empty string.
     */
    private String EscapeHtml(@Nullable String src) {
        if (src == null) {
            return "";
        }

        return src
                .replaceAll("&", "&amp;")
                .replaceAll("\"", "&quot;")
                .replaceAll("<", "&lt;")
                .replaceAll(">", "&gt;");
    }

    /**
     * Writes the caption and the header row; its widths come from the constants above, but rows
     * compute their own message width.
     */
    private void printTableCaption(@NotNull BufferedWriter writer) throws IOException {
        writer.write(String.format("%s%n%s%n%s%n%s%n%s%n%s%n%s%n%s",
                "    <caption style=\"font-weight: bold;background: #fff;color: #000;border: none !important;\">MESSAGES</caption>",
                "    <tr style=\"background: black; color: white;\">",
                "      <th style=\"width: 30%;\">Location</th>",
                "      <th style=\"width: 5%;\">Code</th>",
                String.format("      <th style=\"width: %d%%;\">CWE</th>", DEFAULT_CWE_COLUMN_WIDTH),
                String.format("      <th style=\"width: %d%%;\">SAST</th>", DEFAULT_OWASP_COLUMN_WIDTH),
                String.format("      <th style=\"width: %d%%;\">Message</th>", DEFAULT_MESSAGE_COLUMN_WIDTH),
                "    </tr>"));
    }

    /**
     * An empty bucket prints nothing, not even its caption row; caption is inserted without
     * escaping, so callers pass plain text.
     */
    void printMessages(@NotNull BufferedWriter writer, @NotNull WarningsSet warnings, @NotNull String caption) throws IOException {
        if (warnings.isEmpty())
            return;

        writer.write(String.format("%s%n%s%n%s%n",
                "    <tr style='background: lightcyan;'>",
                String.format("      <td colspan='5' style='color: red; text-align: center; font-size:1.2em;'>%s</td>", caption),
                "    </tr>"));

        for (Warning w : warnings) {
            WarningPosition wp = null;
            if (w.getPosition().isPresent()) {
                wp = w.getPosition().get();
            }
            StringBuilder warning_str = new StringBuilder(String.format("%s%n%s%n%s%n",
                    "    <tr>",
                    String.format("      <td style='width: 30%%;'><div title=\"%s\">%s %s</div></td>",
                            wp != null ? EscapeHtml(wp.file) : "File Not Found!",
                            wp != null && wp.file != null ? EscapeHtml(new File(wp.file).getName()) : "",
                            wp != null ? "(" + wp.line + ')' : ""),
                    String.format("      <td style='width: 5%%;'><a target=\"_blank\" href='%s'>%s</a></td>",
                            w.getVivaUrl().isPresent() ? w.getVivaUrl().get() : "Page Not Found!",
                            EscapeHtml(w.code))));

            // A cwe of 0 means none, and an empty cell still keeps five cells per row; cwe 476
            // gives a link reading "CWE-476".
            if (w.cwe != 0) {
                warning_str.append(String.format("      <td style='width: %d%%;'><a target=\"_blank\" href='%s'>%s</a></td>%n",
                        DEFAULT_CWE_COLUMN_WIDTH,
                        w.getUrlCWE().isPresent() ? w.getUrlCWE().get() : "Page Not Found!",
                        String.format("CWE-%d", w.cwe)));
            } else {
                warning_str.append(String.format("      <th style=\"width: %d%%;\"></th>%n", DEFAULT_CWE_COLUMN_WIDTH));
            }

            // isBlank treats null, empty and whitespace-only ids alike, each giving an empty cell.
            if (!StringUtils.isBlank(w.sastId)) {
                warning_str.append(String.format("      <td style='width: %d%%;'>%s</td>",
                        DEFAULT_OWASP_COLUMN_WIDTH,
                        EscapeHtml(w.sastId)));
            } else {
                warning_str.append(String.format("      <th style=\"width: %d%%;\"></th>%n", DEFAULT_OWASP_COLUMN_WIDTH));
            }


            warning_str.append(String.format("%s%n%s%n",
                    String.format("      <td style='width: %d%%;'>%s</td>",
                            DEFAULT_MESSAGE_COLUMN_WIDTH - DEFAULT_OWASP_COLUMN_WIDTH,
                            EscapeHtml(w.message)),
                    "    </tr>"));

            writer.write(warning_str.toString());
        }
    }

    /**
     * Section order is fixed here; write must fill the buckets first.
     */
    void printTableBody(@NotNull BufferedWriter writer) throws IOException {
        printMessages(writer, mInfo, "Fails/Info");
        printMessages(writer, mGA, "General Analysis (GA)");
        printMessages(writer, mOWASP, "OWASP");
    }

    @Override
    public void write(@Nullable String projectPath,
                      @NotNull WarningsSet warnings, @NotNull BufferedWriter writer) throws IOException {
        writer.write(String.format("%s%n%s%n%s%n%s%n%s%n%s%n%s%n%s%n%s%n%s%n%s%n%s%n%s%n%s%n%s%n%s%n%s%n%s%n%s%n%s%n%s%n",
                "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">",
                "<html xmlns=\"http://www.w3.org/1999/xhtml\" lang=\"en\">",
                "<head>",
                "  <title>Messages</title>",
                "  <meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />",
                "  <style type=\"text/css\">",
                "    td {",
                "      padding: 0;",
                "      text-align: left;",
                "      vertical-align: top;",
                "    }",
                "",
                "    legend {",
                "      color: blue;",
                "      font: 1.2em bold Comic Sans MS Verdana;",
                "      text-align: center;",
                "    }",
                "  </style>",
                "</head>",
                "<body>",
                "  <table style=\"width: 100%; font: 12pt normal Century Gothic;\">"));


        // With no warnings the page says "No messages generated" with no header row, and the
        // buckets are left untouched.
        if (warnings.isEmpty()) {
            writer.write(String.format("No messages generated%n"));
        } else {
            mInfo.clear();
            mGA.clear();
            mOWASP.clear();
            for (Warning w : warnings) {
                // Any group other than GA or OWASP lands in the Fails/Info bucket.
                switch (w.getGroup()) {
                    case GA: mGA.add(w); break;
                    case OWASP: mOWASP.add(w); break;
                    default:mInfo.add(w);
                }
            }

            printTableCaption(writer);
            printTableBody(writer);
        }
        writer.write(String.format("%s%n%s%n%s%n",
                "  </table>",
                "</body>",
                "</html>"));
    }
}
