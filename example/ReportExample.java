/*
 * Command-line sample that loads a JSON warnings report named by the first argument, prints how
 * many warnings it holds and whether any failure is among them, then writes them as an HTML page
 * to the second argument.
 */
import com.pelsatec.warnings.JsonFormat;
import com.pelsatec.warnings.SimpleHTMLOutput;
import com.pelsatec.warnings.WarningsSet;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.nio.file.Files;
import java.nio.file.Path;

/** Reads a JSON report and writes it as HTML: ReportExample REPORT.json OUT.html */
public class ReportExample {
    public static void main(String[] args) throws Exception {
        WarningsSet warnings;
        try (BufferedReader reader = Files.newBufferedReader(Path.of(args[0]))) {
            warnings = new JsonFormat().read(reader, (found, supported) ->
                    System.out.println("Report version " + found + " is newer than the supported " + supported));
        }
        // read calls the callback and returns null when the report's version is newer than
        // supported, so in that case nothing is printed or written.
        if (warnings == null) {
            return;
        }
        System.out.println("Read " + warnings.size() + " warnings; any failure: " + warnings.hasAnyFail());
        try (BufferedWriter writer = Files.newBufferedWriter(Path.of(args[1]))) {
            new SimpleHTMLOutput().write(null, warnings, writer);
        }
        System.out.println("Wrote " + args[1]);
    }
}
