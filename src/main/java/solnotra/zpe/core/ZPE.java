package solnotra.zpe.core;

import solnotra.HelperFunctions;
import solnotra.zpe.editor.ZPEEditorConsole;
import solnotra.zpe.exceptions.CompileException;
import solnotra.zpe.exceptions.ZPERuntimeException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.stream.IntStream;

import org.jline.reader.LineReader;

/**
 * This class is a utility class which provides meta and build information. It
 * can also print or return some values depending on the static properties in
 * the RunningInstance object.
 *
 *
 */
public class ZPE {

    /**
     * Major version number of ZPE.
     */
    public final static String VERSION_NUMBER_MAJOR = "1.13";
    /**
     * Minor version number of ZPE.
     */
    public final static String VERSION_NUMBER_MINOR = "5";
    /**
     * Version number of the ZPE CLI System.
     */
    public final static String CLI_VERSION_NUMBER = "1.8.1";
    /**
     * Version name of the YASS compiler.
     */
    public final static String YASS_VERSION_NAME = "YASS 25.5";
    /**
     * The year of the YASS version.
     */
    public final static String YASS_VERSION_YEAR = "2025";
    /**
     * The version name
     */
    public final static String VERSION_NAME = "Monkgate";
    /**
     * The version date
     */
    public final static String VERSION_DATE = "April 2025";
    /**
     * The level at which warnings are treated.
     */
    public final static int ERROR_WARNING_LEVEL = 1;

    /**
     * The level at which exceptions are treated.
     */
    public final static int ERROR_EXCEPTION_LEVEL = 2;

    /**
     * The level at which Java exceptions are also shown as outside of ZPE.
     */
    public final static int ERROR_JAVA_LEVEL = 3;

    /**
     * Can be used to specify that an object is undefined. Use in checks such as
     * `if(x == ZPE.UNDEFINED)`
     */
    public final static Undefined UNDEFINED = new Undefined();

    /**
     * Can be used to specify that a path is undefined. Use in checks such as
     * `if(x == ZPE.UNDEFINED_PATH)`
     */
    public final static UndefinedPath UNDEFINED_PATH = new UndefinedPath();

    /**
     * Returns the complete ZPE version number.
     *
     * @return String The full version string.
     */
    public static String getVersionNumber() {
        return VERSION_NUMBER_MAJOR + "." + VERSION_NUMBER_MINOR + "." + getBuildVersion();
    }

    /**
     * This method is used to get the CLI version number.
     *
     * @return String CLI version
     */
    public static String getCLIVersionNumber() {
        return CLI_VERSION_NUMBER;
    }

    /**
     * This method is used to return the version date.
     *
     * @return String The version date.
     */
    public static String getVersionDate() {
        return VERSION_DATE;
    }

    /**
     * This method returns the version name.
     *
     * @return String The version name.
     */
    public static String getVersionName() {
        return VERSION_NAME;
    }

    /**
     * This method is used to print a line to the terminal using STDOUT.
     */
    public static void print() {
        // print(String) adds the line separator.
        print("");
    }

    /**
     * This method is used to print an output to the terminal using STDOUT. In
     * this case, the method terminates with a new line.
     *
     * @param s The string to be printed.
     */
    public static void print(final String s) {
        System.out.print(s + System.lineSeparator());
    }

    /**
     * This method is used to print an output to the terminal using STDOUT. The
     * can also be added onto the same line without terminating with a newline
     * using the `same_line` argument.
     *
     * @param s The string to be printed.
     * @param same_line If true, does not print a newline..
     */
    public static void print(final String s, boolean same_line) {

        if (same_line) {
            System.out.print(s);
        } else {
            print(s);
        }

    }

    /**
     * The one reader of STDIN that every readLine call shares, so lines that one call reads ahead
     * are there for the next.
     */
    private static final BufferedReader STDIN = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));

    /**
     * This function reads a line from STDIN.
     *
     * @return The input string from STDIN.
     */
    public static String readLine() {
        return readLine("");
    }

    /**
     * This function reads a line from STDIN.
     *
     * @param out A prompt printed before reading, if not empty.
     * @return The input string from STDIN.
     */
    public static String readLine(final String out) {
        // out must be non-null. The prompt stays on the input line.
        if (!out.isEmpty()) {
            ZPE.print(out, true);
        }

        String line;
        // Decodes input as UTF-8 regardless of the platform charset. At end of input readLine
        // returns null. On an IOException the message goes to STDERR and "" is returned.
        try {
            line = STDIN.readLine();
        } catch (IOException e) {
            System.err.println(e.getMessage());
            line = "";
        }
        return line;
    }

    /**
     * Prints a warning to the terminal using STDOUT
     *
     * @param s The string to be written out.
     * @throws ZPERuntimeException This exception is thrown if the error level is at or above ERROR_EXCEPTION_LEVEL.
     */
    public static void printWarning(String s) throws ZPERuntimeException {
        // Level 1 only prints. Level 2 and above both prints and throws, so the message appears
        // twice: once printed and once in the exception.
        if (RunningInstance.getErrorLevelProperty() >= ERROR_WARNING_LEVEL) {
            print("ZPE WARNING : " + s);
        }
        if (RunningInstance.getErrorLevelProperty() >= ERROR_EXCEPTION_LEVEL) {
            throw new ZPERuntimeException("ZPE WARNING: " + s);
        }
    }

    /**
     * This method is used to report a program error to the user. This method
     * consults RunningInstance.getSupressErrorsProperty(), which when not true
     * will cause the ZPE error to be caught by the Java VM and forwarded to
     * Java Console.
     *
     * @param err The error string.
     * @throws ZPERuntimeException To get the erorr into Java.
     */
    public static void printError(final String err) throws ZPERuntimeException {
        printError(err, null);
    }

    /**
     * This method is used to report a program error to the user. This method
     * consults RunningInstance.getSupressErrorsProperty(), which when not true
     * will cause the ZPE error to be caught by the Java VM and forwarded to
     * Java Console.
     *
     * @param err The error string.
     * @param r An LineReader object that can be used to forward error messages to that console.
     *
     * @throws ZPERuntimeException To get the erorr into Java.
     */
    public static void printError(final String err, LineReader r) throws ZPERuntimeException {

        // With errors suppressed the message is only shown and nothing is thrown. A LineReader
        // gets it in red above its prompt, otherwise it goes to STDERR.
        if (RunningInstance.getSupressErrorsProperty()) {
            if (r != null) {
                r.printAbove(ZPEHelperFunctions.setConsoleEffectToRed(err));
            }
            else {
                System.err.println(err);
            }
            return;
        }

        throw new ZPERuntimeException(err);
    }

    /**
     * Prints a warning to the terminal
     *
     * @param s The string to be written out.
     * @throws CompileException This exception is thrown if the error level is at or above ERROR_EXCEPTION_LEVEL.
     */
    public static void PrintCompileWarning(String s) throws CompileException {
        // Same level rules as printWarning, but a CompileException is thrown.
        if (RunningInstance.getErrorLevelProperty() >= ERROR_WARNING_LEVEL) {
            print("ZPE WARNING : " + s);
        }
        if (RunningInstance.getErrorLevelProperty() >= ERROR_EXCEPTION_LEVEL) {
            throw new CompileException("ZPE WARNING: " + s);
        }
    }

    /**
     * This method is used to report a program error to the user. This method
     * consults RunningInstance.getSupressErrorsProperty(), which when not true
     * will cause the ZPE error to be caught by the Java VM and forwarded to
     * Java Console.
     * <p>
     * This method does not produce a line number for the error produce.
     *
     * @param err The error string
     * @throws CompileException To get the error into Java.
     */
    public static void printCompileError(String err) throws CompileException {
        // Same suppression rule as printError, but output always goes to STDERR.
        if (RunningInstance.getSupressErrorsProperty()) {
            System.err.println(err);
            return;
        }

        throw new CompileException(err);
    }

    /**
     * This is a function that converts an IAST into a text string.
     *
     * @param node The node to be converted into a string.
     * @param depth The depth at which the tree is converted.
     * @return A string reprsentation of the node in the IAST that is indented
     * by depth.
     */
    static String ASTtoString(final IAST node, final int depth) {
        // node and node.id must be non-null. A node with an empty id prints no line of its own,
        // but its children still print one level deeper. next siblings stay at the same depth, and
        // recursion goes one frame deeper per sibling.
        final YASSByteCodes byteCodes = new YASSByteCodes();
        final String symbol = byteCodes.symbolToString(node.type);

        String out = "";

        if (!node.id.isEmpty()) {
            out += tabulate(depth) + symbol + " : " + "{ID:" + node.id + "}" + "\n";
        }
        if (node.left != null) {
            out += ASTtoString(node.left, depth + 1);
        }
        if (node.middle != null) {
            out += ASTtoString(node.middle, depth + 1);
        }
        // value is descended into only when it holds an IAST.
        if (node.value instanceof IAST x) {
            out += ASTtoString(x, depth + 1);
        }
        if (node.next != null) {
            out += ASTtoString(node.next, depth);
        }

        return out;
    }

    /**
     * Inserts two spaces for each level of depth.
     *
     * @param depth is the number of indentation levels to insert.
     * @return A string of `depth` * two spaces
     */
    static String tabulate(final int depth) {
        // Depth 3 gives six spaces. Zero or a negative depth gives "".
        final StringBuilder out = new StringBuilder();
        IntStream.range(0, depth).forEach(i -> out.append("  "));
        return out.toString();
    }

    static void saveUrl(final String filename, final String urlString) throws IOException {
        // Any existing file is overwritten. Both streams are closed even when a read or write
        // throws, and the exception still propagates.
        try (BufferedInputStream in = new BufferedInputStream(new URL(urlString).openStream())) {
            try (FileOutputStream fout = new FileOutputStream(filename)) {
                final byte[] data = new byte[1024];
                int count;
                // Only count bytes are written, because the last read can fill the buffer partly.
                while ((count = in.read(data, 0, 1024)) != -1) {
                    fout.write(data, 0, count);
                }
            }
        }
    }

    /**
     * Returns the build version for the current ZPE release.
     *
     * @return Build version for current ZPE release.
     */
    public static int getBuildVersion() {
        return HelperFunctions.stringToInteger(ZPEBuildInformation.build);
    }

    /**
     * Returns the build date for the current ZPE release.
     *
     * @return Build date for current ZPE release.
     */
    public static String getBuildDate() {
        return ZPEBuildInformation.date;
    }

    /**
     * This function returns the build time for the current ZPE release.
     *
     * @return Build time for current ZPE release.
     */
    public static String getBuildTime() {
        return ZPEBuildInformation.time;
    }

    /**
     * Appends one line to log.txt in the install path. Any failure is swallowed, so logging never
     * throws.
     */
    public static void log(String s) {

        final String file_name = RunningInstance.getInstallPath() + "/log.txt";

        File f = new File(file_name);

        // Past 2,000,000 bytes the log is moved into the log path with a nanoTime suffix. If the
        // rename fails the file is deleted and its contents are lost. A missing file has length 0
        // and is left alone.
        if (f.length() > 2000000) {
            if (!new File(file_name).renameTo(new File(RunningInstance.getLogPath() + "/log-" + System.nanoTime() + ".txt"))) {
                new File(file_name).delete();
            }
        }

        File logDirectory = new File(RunningInstance.getLogPath());
        File[] files = logDirectory.listFiles();
        // Deletes only the single oldest file per call once the log path holds more than three
        // entries, so a larger surplus shrinks by one per call. listFiles gives null when the path
        // is not a directory, which skips this step.
        if (files != null && files.length > 3) {
            try {
                // Sort files by last modified date (oldest first)
                Arrays.sort(files, Comparator.comparingLong(File::lastModified));
                files[0].delete(); // Delete the oldest file
            }
            catch(Exception e) {}
        }                
        // Opening in append mode keeps earlier entries. Both writers are closed even when a write
        // throws.
        try (FileWriter fw = new FileWriter(file_name, true); //the true will append the new data
             BufferedWriter bw = new BufferedWriter(fw)) {
            bw.write(s);
            bw.newLine();           
        }
        catch(Exception err) {
            
        }        
    }

    public static void startConsole(String[] args) {
        HashMap<String, String> argv = null;

        try {
            // A flag given without a value stops startup with an unchecked exception.
            argv = HelperFunctions.generateArgumentMap(args);
        } catch (HelperFunctions.NoArgumentValueProvided e) {
            throw new RuntimeException(e);
        }

        // null when -g is absent, and passed on as such. The other flags count by presence only.
        final String file = argv.get("-g");
        boolean ci = false;

        if (argv.containsKey("--debugging")) {
            ZPEKit.setDebugging(true);
        }

        if (argv.containsKey("--case_insensitive")) {
            ci = true;
        }

        ZPEEditorConsole consoleWindow = new ZPEEditorConsole(5, file, ci);
        consoleWindow.setAlwaysOnTop(true);
    }

}
