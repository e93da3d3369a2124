/*
 * Command-line entry point that treats the first argument as a mode selector and dispatches to
 * compiling, running, inspecting, networking, configuring, updating or GUI features. main first
 * resolves the executable directory and loads startup settings, then builds an argument map. It
 * applies global flags (experimental mode, error level, silence, colour, permission level) to the
 * shared RunningInstance state. Only after that does it create the runtime environment that most
 * modes share. Most modes read their options from the argument map, and many end the process with
 * System.exit and a mode-specific status code. The static helpers print banners, help text,
 * install instructions and breakpoint variable dumps, and walk directory trees for multi-file
 * compiles.
 */
package solnotra.zpe.core;

import solnotra.HelperFunctions;
import solnotra.parsers.json.MalformedJSONException;
import solnotra.parsers.json.ZenithJSONParser;
import solnotra.zpe.daemon.ZPERuntimeDaemon;
import solnotra.zpe.editor.ZPEEditor;
import solnotra.zpe.exceptions.BreakPointHalt;
import solnotra.zpe.exceptions.CompileException;
import solnotra.zpe.exceptions.ExitHalt;
import solnotra.zpe.exceptions.NoEntryPointException;
import solnotra.zpe.exceptions.NonExecutableFileException;
import solnotra.zpe.exceptions.PasswordException;
import solnotra.zpe.exceptions.TranspilerNotFoundException;
import solnotra.zpe.exceptions.ZPERuntimeException;
import solnotra.zpe.gui.CommandWindow;
import solnotra.zpe.interfaces.ZPEException;
import solnotra.zpe.interfaces.ZPEInternalFunction;
import solnotra.zpe.interfaces.ZPESyntaxTranspiler;
import solnotra.zpe.interfaces.ZPEType;
import solnotra.zpe.types.ZPEBoolean;
import solnotra.zpe.types.ZPEList;
import solnotra.zpe.types.ZPEMap;
import solnotra.zpe.types.ZPENumber;
import solnotra.zpe.types.ZPEString;
import solnotra.zpe.zen.ZENClient;
import solnotra.zpe.zen.ZENServer;
import solnotra.zpe.zen.ZENWebParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

import lombok.SneakyThrows;
import org.fusesource.jansi.AnsiConsole;

/**
 * The main ZPE class.
 */
class ZPEMain {

    public static String getCopyrightInfo() {
        try {
            return HelperFunctions.getResource("/files/copyright.txt");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Only prints guidance and writes nothing; the real installation runs through a separate
     * helper when --do is given. The launcher line embeds the current executable directory, so the
     * printed command points at the jar this process was started from.
     */
    public static void createInstallScript() {
        ZPE.print();
        ZPE.print("To create an install script, follow these instructions:");
        ZPE.print();
        // Windows gets a batch file that forwards all arguments with %*. Mac and Unix get a shell
        // script that forwards "$@", so quoted arguments stay intact. On any other platform
        // neither block runs and only the surrounding lines print.
        if (HelperFunctions.isWindows()) {
            ZPE.print(" Put the following in a batch file called zpe.bat:");
            ZPE.print(" java -jar " + RunningInstance.EXECUTABLE_PATH + "/zpe.jar %*");
            ZPE.print(" Put the batch file in a folder on the system path. For example, the Windows directory in C:\\Windows");
            ZPE.print(" Run \"zpe -v\" to test that ZPE is working from the command line.");
        } else if (HelperFunctions.isMac() || HelperFunctions.isUnix()) {
            ZPE.print(" Put the following in a text file called zpe:");
            ZPE.print(" java -jar " + RunningInstance.EXECUTABLE_PATH + "/zpe.jar \"$@\"");
            ZPE.print(" Add the location of the text file to the PATH system variable.");
            ZPE.print(" Use nano to edit the file in ~/.profile and add to the PATH variable.");
            ZPE.print(" Use \"chmod +x zpe\" to set the executable permissions on the zpe file.");
            ZPE.print(" Run \"zpe -v\" to test that ZPE is working from the command line.");

        }

        ZPE.print();
        ZPE.print("Add --do at the end of the command here to create the script.");
        ZPE.print();
    }

    public static String getChangeLog() {
        try {
            return HelperFunctions.getResource("/files/changelog.txt");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Builds readable lines from a function's documentation map, recognising only the author, date
     * and doc keys and skipping any other key. Line order follows the map's iteration order, not a
     * fixed author/date/doc order. A function whose documentation map is null gets an empty list,
     * never null.
     */
    public static ArrayList<String> getFunctionDocumentation(ZPEFunction function) {
        ArrayList<String> output = new ArrayList<>();
        if (function.documentation != null) {
            HashMap<String, String> docs = function.documentation;

            // Each key is tested against all three labels, but map keys are unique, so at most one
            // line comes from each key; a map holding all three keys yields exactly three lines.
            for (String doc : docs.keySet()) {
                if (doc.equals("author")) {
                    output.add("Author: " + docs.get(doc));
                }

                if (doc.equals("date")) {
                    output.add("Date: " + docs.get(doc));
                }

                if (doc.equals("doc")) {
                    output.add("Documentation: " + docs.get(doc));
                }
            }

            return output;

        }

        return output;
    }

    /**
     * Get an array of all files in a directory and its children.
     * @param dir the parent ("root") file.
     * @return a list of all child files within the folder, including subfolders.
     */
    static Collection<File> listFileTree(File dir) {
        // A set holds the result, so each file appears at most once and the iteration order is
        // unspecified; callers that concatenate file contents get them in no fixed order.
        Set<File> fileTree = new HashSet<>();
        // listFiles returns null when the path is not a directory or cannot be read, so a plain
        // file or an unreadable folder passed here yields an empty set rather than the file
        // itself.
        if (dir == null || dir.listFiles() == null) {
            return fileTree;
        }
        // listFiles is called a second time here; requireNonNull turns a null from this call into
        // a NullPointerException instead of a silent skip.
        for (File entry : Objects.requireNonNull(dir.listFiles())) {
            if (entry.isFile()) {
                fileTree.add(entry);
            } else {
                // Directories are descended recursively and only regular files are collected, so
                // empty subfolders add nothing. Example: a root holding a.yas and lib/b.yas
                // returns both files.
                fileTree.addAll(listFileTree(entry));
            }
        }
        return fileTree;
    }


    /**
     * Print the ZPE logo.
     */
    static void PrintZPELogo() {
        // The logo resource is wrapped in the yellow console effect. If loading fails for any
        // reason, the plain word ZPE is printed instead, so startup still shows a banner.
        try {
            System.out.println(ZPEHelperFunctions.setConsoleEffectToYellow(HelperFunctions.getResource("/files/logo.txt")));
        } catch (Exception e) {
            System.out.println("ZPE");
        }
    }



    /**
     * Print the introduction text.
     */
    static void PrintIntroduction(String[] args) {

        // The banner is shown by default. It is suppressed when a -clear argument appears or when
        // the first argument does not start with a dash, which is how a script path is run
        // directly.
        boolean printIntro = true;

        /*Check if there is a clear command*/
        for (String arg : args) {
            // args[0] is read inside the loop, so the second test does not depend on the loop
            // variable. With an empty array the loop never runs and the banner always prints.
            // Example: {"app.yex"} suppresses it and {"-r","x"} shows it.
            if (arg.equals("-clear") || !args[0].startsWith("-")) {
                printIntro = false;
                break;
            }
        }

        if (printIntro) {
            // maxMemory reports the JVM heap ceiling in bytes; dividing twice by 1024 gives whole
            // megabytes, so 4294967296 bytes prints as 4096MB.
            long heap = Runtime.getRuntime().maxMemory();

            String output = "ZPE Programming Environment (ZPE) 1.13.5 build " + ZPE.getBuildVersion() + " (" + ZPE.VERSION_DATE + ")";
            System.out.println(ZPEHelperFunctions.setConsoleEffectToMagenta(output));
            System.out.println("ZPE CLI version 1.8.1 (YASS 25.5, ZEN 20X, LAME " + LAMEX2.VERSION + "), Zenith Parsing Engine version " + "1.4.3" + ", copyright (c) Alex Sample 2011 - 2025");
            System.out.println("Current maximum memory allocated to ZPE is " + heap / 1024 / 1024 + "MB.");
            System.out.println();
            System.out.println("Executable path: " + RunningInstance.EXECUTABLE_PATH);
            System.out.println();
            System.out.println("Information and contributions can be found at:");
            System.out.println("https://www.zpe-home.example/projects/zpe/");
            // main sets the experimental flag from --experimental before calling this method, so
            // the notice reflects the current run.
            if(RunningInstance.EXPERIMENTAL) {
                System.out.println("Running in experimental mode!");
            }
            System.out.println();
        }

    }

    /**
     * Command names in the usage listing are passed through the green console-effect helper so
     * they stand out from their descriptions.
     */
    private static void printTitle(String title) {
        System.out.println(ZPEHelperFunctions.setConsoleEffectToGreen(title));
    }

    /**
     * Returns a single tab, used to indent the path lines in the -h config output.
     */
    private static String indentText() {
        return "\t";
    }

    /**
     * Prints information to the console regarding the startup and the ZACs.
     */
    static void printStartupInformation() {
        // Passing an empty array means PrintIntroduction's suppression loop never runs, so the
        // banner always comes before the usage text.
        PrintIntroduction(new String[]{});
        PrintZPELogo();
        // main reaches this usage text only when no arguments are given and a console is attached,
        // and it exits with status 0 right after it returns.
        System.out.println(ZPEHelperFunctions.setConsoleEffectToRed("You must specify a run command."));
        System.out.println();
        System.out.println(ZPEHelperFunctions.setConsoleEffectToMagenta("The following ZPE Argument Commands (ZACs) are currently supported:"));
        System.out.println();
        printTitle("-a $filepath");
        System.out.println("   Analyses code. Checks if the code is well-formed and valid.");
        printTitle("-b $filepath [-v $verbose]");
        System.out.println("   Byte code view. Prints a byte code tokenisation of the program.");
        printTitle("-c $filepath [-o $outfile] [-k $key] [-optimise $optimise] [--library]");
        System.out.println("   Compile code. Compiles the code to a file for distribution.");
        printTitle("-d $filepath [-args $args]");
        System.out.println("   Debug mode. Allows you to debug the code to a breakpoint in the code.");
        printTitle("-e $filepath -o $outfile -t [$language] [-n $class_name]");
        System.out.println("   Export code. Exports code to another language.");
        printTitle("-g [$filepath]");
        System.out.println("   GUI mode. This mode features a basic GUI for editing and running code.");
        printTitle("-h [$opt]");
        System.out.println("   Help mode. A bunch of help commands for ZPE.");
        printTitle("-i [$code]");
        System.out.println("   Interactive mode. Interactive interpreter for commands from the command line or execute $code.");
        printTitle("-j $filepath");
        System.out.println("   JSON communication mode. Executes a command or script formatted in JSON.");
        printTitle("-n $port [-h $host [-k $key] [-level $permission]]");
        System.out.println("   Network mode. Opens a ZENServer or ZENClient. If -h is provided it runs as a ZENClient.");
        printTitle("-o [$hash]");
        System.out.println("   Online download. Lists all public downloads or downloads a public ZPE Online file.");
        printTitle("-p [-k $key [-v $value]]");
        System.out.println("   Properties mode. Allows viewing and editing of ZPE properties.");
        printTitle("-q");
        System.out.println("   Quickfire mode. A GUI single-line-read mode.");
        printTitle("-r $filepath [-args $args]");
        System.out.println("   Runtime mode. Compiles and runs code using the compiler and runtime.");
        printTitle("-s $filepath [-c $clean_up]");
        System.out.println("   String view. Prints a string tokenisation of the program.");
        printTitle("-t $filepath");
        System.out.println("   Tree view. Prints the code tree of the code from a file.");
        printTitle("-u $filepath [--html]");
        System.out.println("   YASS Unfold. Explains the code entered into the program.");
        printTitle("-w $filepath");
        System.out.println("   Web parser mode. Executes a HTML page with YASS code.");
        // A bare script path has no case of its own; the default branch of main's switch handles
        // it.
        printTitle("$filepath [$args...]");
        System.out.println("   Runs a compiled YASS script.");
        System.out.println();
        System.out.println("--configure : Configure mode. Reinstall the default ZPE settings files.");
        System.out.println("--copyright : Copyright information. Displays the full copyright information for ZPE");
        System.out.println("--install   : Install mode. Provides instructions and installs ZPE to the ~/zpe folder.");
        System.out.println("--man       : Manual mode. Searches internal documentation for an internal function, similar to Unix man pages.");
        System.out.println("--update    : Download the latest version of the ZPE and install it.");
        System.out.println("--version   : Version information. Prints the current version information to the console.");
        System.out.println("--zule      : ZULE download. Downloads a file from the ZPE Uploaded Library Extensions (ZULE) repository.");
        System.out.println();
        System.out.println("There is more at https://www.zpe-home.example/projects/zpe/documentation/getting-started/running-zpe/");
        System.out.println();
    }

    /**
     * Prints a breakpoint banner, then every variable that listAllVariables finds in the given
     * runtime, one per line. The -i mode calls this on a breakpoint halt; the -r/-d path calls a
     * similarly named helper in ZPEHelperFunctions instead.
     */
    public static void ThrowBreakPointException(ZPERuntimeEnvironment rt) {
        HelperFunctions.printBlankLines(2);
        System.out.println(ZPEHelperFunctions.setConsoleEffectToRed("YASS Program Breakpoint: "));
        HelperFunctions.printBlankLines(2);
        Map<String, ZPEHelperFunctions.VariableInformation> vars = ZPEHelperFunctions.listAllVariables(rt);
        // Each entry's func field gives the function that owns the variable, so each line has the
        // form name [function] -> value.
        for (String key : vars.keySet()) {
            System.out.println(key + " [" + vars.get(key).func.name + "] -> " + vars.get(key).value);
        }
    }

    /**
     * Main method. This will get any file, transpile it and then interpret it using ZPE. The
     * program can also act as a transpiler for source code.
     *
     * @param args A String array containing the ZAC that ZPE will use. 
     * @throws IOException IOExceptions can occur when reading or writing files.
     * @throws ExitHalt   ExitHalt occurs when the exit method is called.
     *
     */
    @SneakyThrows
    public static void main(String[] args) throws IOException, ExitHalt {
        // The working directory is set first as a fallback, then replaced with the location of the
        // code source (the jar or classes folder). If the URI conversion throws, the fallback
        // stays and the message is only logged. Because main carries Lombok's SneakyThrows,
        // checked exceptions not caught below leave main without being declared or wrapped.
        try {
            RunningInstance.EXECUTABLE_PATH = new File("").getAbsolutePath();
            RunningInstance.EXECUTABLE_PATH = new File(ZPE.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        } catch (Exception e) {
            ZPE.log(e.getMessage());
        }

        // Startup and loadSettings run before any mode reads RunningInstance fields, because the
        // switch below depends on the state they fill in, such as GUI_START, USE_ZPEC and the
        // permission level.
        RunningInstance.Startup();
        ZPEStartup.loadSettings();
        

        
        try {
            // Strips the last path component, turning the jar path into its folder, so
            // /opt/zpe/zpe.jar becomes /opt/zpe. If the path has no separator, lastIndexOf gives
            // -1, substring throws, and the path stays as it was with the error logged.
            RunningInstance.EXECUTABLE_PATH = RunningInstance.EXECUTABLE_PATH.substring(0, RunningInstance.EXECUTABLE_PATH.lastIndexOf(File.separator));
        } catch (Exception e) {
            ZPE.log(e.getMessage());
        }
        
        // Collects every argument after the first -args marker as the script's own parameters.
        // Example: -r app.yas -args one two gives [one, two]. Once the marker is seen, every later
        // argument is kept, including a repeated -args.
        ArrayList<String> program_arguments = new ArrayList<>();

        boolean found = false;
        for (String arg : args) {
            if (found) {
                program_arguments.add(arg);
            }
            if (arg.equals("-args")) {
                found = true;
            }
        }

        HashMap<String, String> argv;

        try {
            // The map from option names to values drives almost every mode below. A flag that
            // needs a value but has none is reported by the helper and rethrown unchecked, which
            // ends the program with that message.
            argv = HelperFunctions.generateArgumentMap(args);
        } catch (HelperFunctions.NoArgumentValueProvided e) {
            throw new RuntimeException(e.getMessage());
        }

        // With no arguments, the behaviour depends on whether a console is attached: without one a
        // GUI is opened, and with one the usage text is printed.
        if (args.length == 0) {

            // System.console() is null when the JVM is not attached to an interactive terminal.
            if (System.console() == null) {
                // The original error stream is saved here so the failure message below can still
                // be written to it after a failed GUI start.
                PrintStream err = System.err;
                if(ZPEHelperFunctions.isHeadless()) {
                    err.println("This application cannot be run because it is being run in a headless (non-GUI supporting) environment.");
                    System.exit(1);
                }

                try {

                    // GUI_START comes from the loaded settings: 0 opens the editor and 1 opens the
                    // command window. Any other value opens nothing, and main simply returns.
                    if (RunningInstance.GUI_START == 0) {
                        ZPEEditor.StartEditor();
                    } else if (RunningInstance.GUI_START == 1) {
                        CommandWindow window = new CommandWindow();
                        window.setVisible(true);
                    }
                }
                catch (Exception e) {
                    System.setErr(err);
                    err.println("Cannot initialise graphics device. Check that you have a display output and not just a command line.");
                    System.exit(1);
                }

            } else {
                printStartupInformation();
                System.exit(0);
            }

            return;
        }

        // The first argument selects the mode. If the argument map has a value for that key, it
        // becomes ZAC_value; otherwise ZAC_value stays null, which most modes treat as a request
        // to print their syntax.
        String ZAC = args[0];
        Object ZAC_value = null;

        if(argv.containsKey(ZAC)) {
            ZAC_value = argv.get(ZAC);
        }

        // Handle some global ZPE args
        if(argv.containsKey("--experimental")) {
            RunningInstance.EXPERIMENTAL = true;
            argv.remove("--experimental");
        }
        if(argv.containsKey("--error")) {
            RunningInstance.ERROR_LEVEL = HelperFunctions.stringToInteger(argv.get("--error"));
            argv.remove("--error");
        }
        // --version also counts as silent, so its output is not preceded by the banner. In both
        // cases SILENT is set, which later suppresses the compile prompts and the "Running code"
        // line.
        if(!argv.containsKey("--silent") && !ZAC.equals("--version")) {
            PrintIntroduction(args);
        } else {
            RunningInstance.SILENT = true;
            argv.remove("--silent");
        }
        if(argv.containsKey("--color")) {
            RunningInstance.USE_COLOR = true;
            argv.remove("--color");
        }

        // Installing the Jansi console wraps System.out and System.err so that ANSI colour
        // sequences are handled on terminals that need them translated. This happens only when
        // colour is on, from the settings or from --color.
        if(RunningInstance.USE_COLOR) {
            AnsiConsole.systemInstall();
        }

        // This runs before the runtime is built below, because the runtime takes the permission
        // level when it is constructed. A locked level ignores the flag with a message. A numeric
        // value is floored, so -level 2.9 gives 2, and a non-numeric value leaves the level
        // unchanged.
        if(argv.containsKey("-level")) {
            if(RunningInstance.PERMISSION_LEVEL_LOCKED) {
                System.err.println("The permission level is locked.");
            } else {
                String level = argv.get("-level");
                if(HelperFunctions.isNumeric(level)) {
                    RunningInstance.USER_DEFINED_PERMISSION_LEVEL = (int) Math.floor(HelperFunctions.stringToDouble(level));
                } else {
                    System.out.println("The $permission_level argument must be numeric.");
                }
            }
        }

        // Most modes that execute or inspect code share this one runtime; the -n client path
        // builds its own runtime instead.
        ZPERuntimeEnvironment runtime = new ZPERuntimeEnvironment(RunningInstance.USER_DEFINED_PERMISSION_LEVEL);

        switch (ZAC) {

            case "-i": {
                // A non-empty value is run once as code. Compile errors exit with -1, runtime
                // errors with 1, an exit() call exits with the status carried by the halt, and a
                // breakpoint dumps the variables. A missing or empty value starts the interactive
                // interpreter instead.
                if (ZAC_value != null && !ZAC_value.equals("")) {
                    if (!RunningInstance.SILENT) {
                        System.out.println("Running code: " + ZAC_value);
                    }

                    try {
                        runtime.runCode(ZAC_value.toString(), null);
                    } catch (CompileException e) {
                        ZPE.printCompileError(e.getMessage());
                        System.exit(-1);
                    } catch (ZPERuntimeException e) {
                        ZPE.printError(e.getMessage());
                        System.exit(1);
                    } catch (ExitHalt h) {
                        // The halt's message carries the exit status as text, which is parsed back
                        // to an integer here; every ExitHalt handler in main follows this pattern.
                        System.exit(HelperFunctions.stringToInteger(h.getMessage()));
                    } catch (BreakPointHalt h) {
                        ThrowBreakPointException(runtime);
                    }
                } else {
                    System.out.println("ZPE interactive shell");
                    System.out.println();


                    // The sandbox notice depends only on the loaded setting; nothing in this mode
                    // changes it.
                    if(RunningInstance.USE_FILE_SANDBOX) {
                        System.out.println("Running in file sandbox mode");
                    }
                    System.out.println("For help, type 'help()'");
                    System.out.println("Type 'exit()' to leave the interactive mode YASS interpreter. Permission level " + RunningInstance.USER_DEFINED_PERMISSION_LEVEL);

                    // Constructing the interpreter starts its read-evaluate loop; the instance is
                    // not kept.
                    new YASSInteractiveInterpreter();
                }

                break;
            }

            case "-r":
            // -r and -d share this path; -d only adds DEBUGGING, so a breakpoint halt prints the
            // variables instead of stopping silently.
            case "-d": {
                if (ZAC_value != null) {
                    String code = "";
                    String sha1 = "";
                    boolean useCache = false;

                    if (ZAC.equals("-d")) {
                        RunningInstance.DEBUGGING = true;
                    }

                    String filepath = ZAC_value.toString();
                    if (!(ZAC_value.toString().startsWith("http://") || ZAC_value.toString().startsWith("https://"))) {
                        File file = new File(ZAC_value.toString());
                        RunningInstance.SCRIPT_PATH = file;
                        RunningInstance.SCRIPT_DIRECTORY = file.getParent();

                        // A missing path or a directory exits with -1 before anything is read.
                        if (!file.exists() || file.isDirectory()) {
                            System.err.println("File not found.");
                            System.exit(-1);
                        }

                        // With the compile cache on, the cache key is the SHA-1 of the file's
                        // absolute path, so the same file always maps to the same .yex name. The
                        // cached file is reused only when its modification time equals the
                        // source's exactly; an edit that changes the source's time forces a
                        // recompile.
                        if (RunningInstance.USE_ZPEC) {
                            File f = new File(filepath);

                            try {
                                sha1 = HelperFunctions.sha1(f.getAbsolutePath());
                                if (new File(RunningInstance.getCacheDirectory() + sha1 + ".yex").exists() && new File(RunningInstance.getCacheDirectory() + sha1 + ".yex").lastModified() == f.lastModified()) {
                                    useCache = true;
                                } else {
                                    code = HelperFunctions.readFileAsString(filepath, "utf-8");
                                }
                            } catch (Exception e) {
                                // Any failure while hashing or checking the cache is turned into
                                // this unchecked error and ends the run.
                                throw new RuntimeException("ZPE Performance Enhanced Cache is not supported on this setup. Ensure you have the sha1 message digest algorithm installed.");
                            }

                        } else {
                            code = HelperFunctions.readFileAsString(filepath, "utf-8");
                        }
                    } else {
                        code = HelperFunctions.readString((ZAC_value.toString()));
                    }

                    // Each parameter is wrapped as a ZPEString, so every script argument arrives
                    // as text. Without an -args marker the array is empty.
                    ZPEString[] params = new ZPEString[program_arguments.size()];

                    for (int i = 0; i < program_arguments.size(); i++) {
                        params[i] = new ZPEString(program_arguments.get(i));
                    }

                    try {
                        ZPEType out;

                        // path is used only on the compile-cache branches; the plain interpreter
                        // branch ignores it.
                        String path = RunningInstance.getCacheDirectory() + sha1 + ".yex";
                        if(!useCache) {
                            if(RunningInstance.USE_ZPEC) {
                                YASSCompiler compiler = new YASSCompiler();
                                // After compiling into the cache, the .yex file's modification
                                // time is set to the source's. This makes the equality test above
                                // match on the next run, so the cache is reused.
                                compiler.compile(code, path, new YASSCompiler.CompileDetails(), true);
                                new File(path).setLastModified(new File(filepath).lastModified());
                                out = runtime.runApplication(path, params, null);
                            } else {
                                out = runtime.interpret(code, params);
                            }
                        } else {
                            out = runtime.runApplication(path, params, null);
                        }

                        // Only non-empty results are echoed, so a script that returns nothing or
                        // an empty string prints no "Returned:" line.
                        if (out != null && !out.toString().isEmpty()) {
                            System.out.println("Returned: " + out);
                        }
                    } catch (ExitHalt h) {
                        System.exit(HelperFunctions.stringToInteger(h.getMessage()));
                    } catch (BreakPointHalt h) {
                        // Outside debug mode a breakpoint halt ends execution without output.
                        if (RunningInstance.DEBUGGING) {
                            ZPEHelperFunctions.throwBreakPointException(runtime);
                        }

                    } catch (ZPERuntimeException e) {
                        // Runtime errors are printed as warnings without exiting, so the process
                        // ends normally after the switch. Compile errors, by contrast, exit with
                        // status 8.
                        ZPE.printWarning(e.getMessage());
                    } catch (CompileException e) {
                        ZPE.printCompileError(e.getMessage());
                        System.exit(8);
                    } catch (Exception e) {
                        // Any other exception prints its stack trace and then its message, and
                        // main continues past the switch.
                        e.printStackTrace();
                        System.err.println(e.getMessage());
                    }
                } else {
                    System.out.println("The " + ZAC + " ZAC has the following syntax:");
                    System.out.println(ZAC + " $filepath [-args $args]");
                }

                break;
            }

            case "-a": {
                // Validation only: nothing is run or written. A compile exception counts as
                // invalid, the same as a false result.
                if (ZAC_value != null) {
                    File file = new File(argv.get("-a"));

                    if (!file.exists() || file.isDirectory()) {
                        System.err.println("File not found.");
                        System.exit(-1);
                    }

                    String code = HelperFunctions.readFileAsString(argv.get("-a"), "utf-8");

                    boolean result;
                    try {
                        result = ZPEKit.validateCode(code);
                    } catch (CompileException e) {
                        result = false;
                    }

                    if (result) {
                        System.out.println("The provided code is valid code and would compile using the ZPE compiler.");
                        // Returns instead of breaking; nothing follows the switch, so the effect
                        // is the same.
                        return;
                    }
                    System.out.println("The provided code has errors and is not valid code.");

                } else {
                    System.out.println("The -a ZAC has the following syntax:");
                    System.out.println("-a $filepath");
                }

                break;
            }

            case "-b": {
                // Prints each byte of the parsed program as hex followed by a space. If hex
                // conversion throws, the signed decimal value of the byte is printed instead. With
                // -v the symbol name follows in parentheses.
                if (ZAC_value != null) {
                    // byte code output

                    File file = new File(ZAC_value.toString());

                    if (!file.exists() || file.isDirectory()) {
                        System.err.println("File not found.");
                        System.exit(-1);
                    }

                    // -v is checked only for presence; any value it carries is ignored.
                    boolean verbose = argv.containsKey("-v");

                    String code = HelperFunctions.readFileAsString(ZAC_value.toString(), "utf-8");

                    YASSByteCodes byteCodes = new YASSByteCodes();

                    for (byte symb : runtime.parseToBytes(code)) {
                        byte[] symbolBytes = {symb};

                        try {
                            System.out.print(HelperFunctions.getHexString(symbolBytes) + " ");
                        } catch (Exception e) {
                            System.out.print(symb + " ");
                        }

                        String symbol = byteCodes.symbolToString(symb);

                        if (verbose) {
                            System.out.print("(" + symbol + ") ");
                        }
                    }

                } else {
                    System.out.println("The -b ZAC has the following syntax:");
                    System.out.println("-b $filepath [-v $verbose]");
                }
                break;
            }

            case "-c": {
                // The source is collected in a StringBuilder so a directory compile can join
                // several files into one program.
                StringBuilder code = new StringBuilder();

                if (ZAC_value != null) {
                    // The output name defaults to out.yex. The suffix is added only when missing,
                    // so -o app gives app.yex and -o app.yex stays unchanged.
                    String filename = "out.yex";

                    if (argv.containsKey("-o")) {
                        filename = argv.get("-o");
                    }

                    if (!filename.endsWith(".yex")) {
                        filename = filename + ".yex";
                    }


                    // The path comes from the -c entry in the map, the same value as ZAC_value. A
                    // missing path exits with -1, while a directory is accepted.
                    File file = new File(argv.get("-c"));

                    if (!file.exists()) {
                        System.err.println("File not found.");
                        System.exit(-1);
                    }

                    // For a directory, every file under it, including those in subfolders and of
                    // any extension, is read and joined with line separators. The order comes from
                    // a HashSet, so it is not fixed.
                    if (file.isDirectory()) {
                        System.out.println("Compiling directory");
                        Collection<File> fileTree = listFileTree(file);
                        for (File f : fileTree) {
                            code.append(HelperFunctions.readFileAsString(f.getAbsolutePath(), "utf-8")).append(System.lineSeparator());
                        }
                    } else {
                        code = new StringBuilder(HelperFunctions.readFileAsString(argv.get("-c"), "utf-8"));
                    }

                    // The compiler receives !lib, so the flag passed is true for a normal
                    // executable and false when --library is given.
                    boolean lib = argv.containsKey("--library");

                    String passcode = null;

                    // The -k value becomes the passcode handed to the compiler; without -k it
                    // stays null.
                    if (argv.containsKey("-k")) {
                        passcode = argv.get("-k");
                    }

                    ArrayList<String> file_list = new ArrayList<>();

                    // -f names a directory whose direct entries are passed to the compiler as
                    // absolute paths; subfolders are not descended. requireNonNull throws if the
                    // path is not a readable directory.
                    if (argv.containsKey("-f")) {
                        File dir = new File(argv.get("-f"));

                        for (File f : Objects.requireNonNull(dir.listFiles())) {
                            file_list.add(f.getAbsolutePath());
                        }
                    }

                    // The compiler reads the optimisation setting from shared state, so it is
                    // stored in RunningInstance rather than in the compile details.
                    if (argv.containsKey("-optimise")) {
                        RunningInstance.OPTIMISE_COMPILES = ZPEHelperFunctions.ToBoolean(argv.get("-optimise"));
                    }

                    YASSCompiler compiler = new YASSCompiler();
                    YASSCompiler.CompileDetails details = new YASSCompiler.CompileDetails();
                    String name = "";

                    // The author defaults to the operating-system user name. In silent mode there
                    // are no prompts, so the script name stays empty and the author keeps this
                    // default.
                    String author = System.getProperty("user.name");

                    if(!RunningInstance.SILENT) {
                        name = ZPE.readLine("Please insert the script name for the compiled file.");
                        ZPE.print("Would you like to add the author as " + System.getProperty("user.name") + "? Type n to change it.");

                        String answer = ZPE.readLine();
                        // Only n or N changes the author; any other reply, including an empty
                        // line, keeps the default.
                        if(answer.equalsIgnoreCase("n")) {
                            author = ZPE.readLine("Please insert the name of the author for the compiled file.");
                        }
                    }

                    details.name = name;
                    details.author = author;
                    long startTime = Instant.now().toEpochMilli();

                    ZPE.print("Compiling code from " + argv.get("-c") + " using Zenith Parsing Engine " + "1.4.3" + " to " + filename + ".");

                    // The file list is copied into an array in the order listFiles returned the
                    // entries.
                    String[] fList = new String[file_list.size()];

                    int i = 0;

                    for (String s : file_list) {
                        fList[i] = s;
                        i++;
                    }

                    try {
                        // The status comes back as the name of the returned Pair and is compared
                        // as text: "0" means success, "1" a syntax failure, and "2" code without
                        // functions. Any other value prints only the timing line.
                        Pair result = compiler.compile(code.toString(), filename, details, !lib, passcode, fList);

                        if (result.getName().toString().equals("0")) {
                            ZPE.print("Status code: 0x00. Successful compile.");
                            ZPE.print("Compile output located at " + filename + ".");
                            ZPE.print();
                        }

                        if (result.getName().toString().equals("1")) {
                            ZPE.print("Status code: 0x01. Unsuccessful compile.");
                            ZPE.print("Please check syntax.");
                        }

                        if (result.getName().toString().equals("2")) {
                            ZPE.print("Status code: 0x02. Unsuccessful compile.");
                            ZPE.print("There are no functions within this code. Although ZPE can interpret this code using the -i ZAC, it cannot compile it to be run later.");
                        }

                        ZPE.print("Compiled in " + (Instant.now().toEpochMilli() - startTime) + "ms");

                    } catch (StackOverflowError e){
                        ZPE.print("Status code: 0x03. Stack overflow. ZPE out of memory.");
                    } catch (CompileException ex){
                        ZPE.print("Status code: 0x01. Unsuccessful compile.");
                        ZPE.print(ex.getMessage());
                    }

                } else {
                    System.out.println("The -c ZAC has the syntax:");
                    System.out.println("-c $filepath [-o $outfile] [-k $key] [-o $optimise] [--library]");
                }

                break;
            }

            case "-h": {
                // Each sub-command is matched by exact string equality on ZAC_value; a missing
                // sub-command prints the same option list as an unknown one.
                if (ZAC_value != null) {
                    if (ZAC_value.equals("changes")) {
                        System.out.println(getChangeLog());
                    } else if (ZAC_value.equals("log")) {
                        // The log is read from INSTALL_PATH joined with log.txt; when that file is
                        // absent, a message is printed instead.
                        String path = RunningInstance.INSTALL_PATH + "/log.txt";
                        if (new File(path).exists()) {
                            ZPE.print(HelperFunctions.readFileAsString(path));
                        } else {
                            ZPE.print("Log file not found. Ensure the log exists before trying to access it.");
                        }
                    } else if (ZAC_value.equals("bytes")) {
                        // Codes are right-aligned to width 3, so 7 prints as "  7 : name" and 120
                        // as "120 : name". Values with three or more digits are not padded.
                        for (int b : ZPEKit.getByteCodes().keySet()) {
                            StringBuilder paddedCode = new StringBuilder(b + "");
                            while (paddedCode.length() < 3) {
                                paddedCode.insert(0, " ");
                            }
                            ZPE.print(paddedCode + " : " + ZPEKit.getByteCodes().get(b));
                        }
                    } else if (ZAC_value.equals("commands")) {
                        Manual.printCommands();
                        System.out.println("You can find more information on all of the built-in commands at:");
                        System.out.println("https://www.zpe-home.example/projects/zpe/");
                    } else if (ZAC_value.equals("doc")) {
                        // The doc sub-command needs -f naming a compiled file; without it only the
                        // syntax is printed.
                        if (argv.containsKey("-f")) {
                            String file = argv.get("-f");

                            try {
                                // Load failures are ignored, so the listing below runs against
                                // whatever the runtime's global function already holds.
                                runtime.openCompiledFile(file, null);
                            } catch (Exception e) {
                                //no problem
                            }

                            System.out.println("All available function names for " + argv.get("-f") + ": ");
                            System.out.println();

                            for (String s : runtime.globalFunction.functionMap.keySet()) {
                                // Only functions whose scope equals YASSByteCodes.PUBLIC are
                                // listed, each followed by its documentation lines and a blank
                                // line.
                                if (runtime.globalFunction.functionMap.get(s).scope == YASSByteCodes.PUBLIC) {
                                    System.out.println("[+] " + s + ":");
                                    for (String doc : getFunctionDocumentation(runtime.globalFunction.functionMap.get(s))) {
                                        System.out.println(doc);
                                    }
                                    System.out.println();
                                }
                            }

                        } else {
                            System.out.println("The -h doc command has the syntax:");
                            System.out.println("-h doc -f $filepath");
                        }
                    } else if (ZAC_value.equals("config")) {
                        System.out.println();
                        System.out.println("The configuration file contains the following properties:");
                        System.out.println();
                        Properties p = ZPEStartup.loadProperties();
                        // longest starts at -1, so the first key always sets it. Each key is then
                        // padded to that width: with keys a and abc, a gets two spaces. Padding is
                        // counted on the uncoloured name, so the colour escape codes do not affect
                        // alignment.
                        int longest = -1;

                        for (Object prop : p.keySet()) {
                            if (prop.toString().length() > longest) {
                                longest = prop.toString().length();
                            }
                        }

                        for (Object prop : p.keySet()) {
                            StringBuilder output = new StringBuilder("  " + ZPEHelperFunctions.setConsoleEffectToGreen(prop.toString()));
                            for (int i = prop.toString().length(); i < longest; i++) {
                                output.append(" ");
                            }

                            output.append(" : ").append(p.get(prop));

                            System.out.println(output);
                        }

                        System.out.println();
                        System.out.println("The constants file contains the following constants:");
                        System.out.println();

                        // longest is reset, so the constants are aligned on their own widths,
                        // independent of the property keys.
                        longest = -1;

                        for (String constant : RunningInstance.CONSTANTS.keySet()) {
                            if (constant.length() > longest) {
                                longest = constant.length();
                            }
                        }

                        for (String constant : RunningInstance.CONSTANTS.keySet()) {
                            StringBuilder output = new StringBuilder("  " + ZPEHelperFunctions.setConsoleEffectToGreen(constant));
                            for (int i = constant.length(); i < longest; i++) {
                                output.append(" ");
                            }

                            // Constants are printed using their value field rather than the
                            // constant object itself.
                            output.append(" : ").append(RunningInstance.CONSTANTS.get(constant).value);

                            System.out.println(output);
                        }


                        System.out.println();
                        // Each location is printed as an absolute path, so relative settings are
                        // shown resolved against the working directory.
                        File exe = new File(RunningInstance.EXECUTABLE_PATH);
                        System.out.println("The executable location for the application can be found at:");
                        System.out.println(indentText() + exe.getAbsolutePath());

                        File config = new File(RunningInstance.CONFIGURATION_PATH);
                        System.out.println("The configuration file for the application can be found at:");
                        System.out.println(indentText() + config.getAbsolutePath());

                        File lib = new File(RunningInstance.LIBRARY_IMPORT_DIRECTORY);
                        System.out.println("The library directory for the application can be found at:");
                        System.out.println(indentText() + lib.getAbsolutePath());

                        File plugin = new File(RunningInstance.PLUGIN_DIRECTORY);
                        System.out.println("The plugin directory for the application can be found at:");
                        System.out.println(indentText() + plugin.getAbsolutePath());


                        System.out.println("The executable file for the application can be found at:");
                        System.out.println(indentText() + RunningInstance.getJarExecPath());

                    } else if (ZAC_value.equals("plugins")) {
                        System.out.println("All plugins are listed below:");
                        // Prints each entry of the collection that addPlugins returns, one per
                        // line.
                        for (String s : ZPEPluginManager.addPlugins()) {
                            System.out.println(s);
                        }

                    } else if (ZAC_value.equals("functions")) {
                        // For each predefined command, the implementing class is looked up, its
                        // manual header printed, and mainMethod called with null arguments.
                        // Exceptions are ignored, so one failing function does not stop the
                        // listing.
                        for (String s : YASSPredefinedFunctions.Commands) {
                            Class<? extends ZPEInternalFunction> fun = YASSPredefinedFunctions.getInternalMethod(s);
                            System.out.println(YASSPredefinedFunctions.getManualHeader(fun));
                            try {
                                YASSPredefinedFunctions.mainMethod(fun, null, null);
                            } catch (Exception e) {
                                //ignore
                            }
                        }
                    } else {
                        // An unrecognised sub-command prints the same option list as no
                        // sub-command.
                        System.out.println("You may use the following arguments to the -h ZAC:");
                        System.out.println("\"-h bytes\":     command to list all byte codes in this version of ZPE.");
                        System.out.println("\"-h changes\" :  command list all changes in the current ZPE version.");
                        System.out.println("\"-h commands\" : command to get all commands in this version of ZPE.");
                        System.out.println("\"-h config\"   : command to get a list of all properties set.");
                        System.out.println("\"-h doc\"      : command to get documentation on the contents of a file.");
                        System.out.println("\"-h log\"      : command to view the ZPE Log.");
                        System.out.println("\"-h plugins\"  : command to list all plugins available to ZPE.");
                    }
                } else {
                    System.out.println("You may use the following arguments to the -h ZAC:");
                    System.out.println("\"-h bytes\":     command to list all byte codes in this version of ZPE.");
                    System.out.println("\"-h changes\" :  command list all changes in the current ZPE version.");
                    System.out.println("\"-h commands\" : command to get all commands in this version of ZPE.");
                    System.out.println("\"-h config\"   : command to get a list of all properties set.");
                    System.out.println("\"-h doc\"      : command to get documentation on the contents of a file.");
                    System.out.println("\"-h log\"      : command to view the ZPE Log.");
                    System.out.println("\"-h plugins\"  : command to list all plugins available to ZPE.");
                }
                break;
            }

            case "-j": {
                // The JSON file is decoded and cast to a map. Decode errors are rethrown
                // unchecked, and a top-level value that is not an object fails at the cast.
                if (ZAC_value != null) {

                    String json = HelperFunctions.readFileAsString(ZAC_value.toString(), "utf-8");
                    ZenithJSONParser parser = new ZenithJSONParser();

                    ZPEMap json_props;
                    try {
                        json_props = (ZPEMap) parser.jsonDecode(json, false);
                    } catch (ZPERuntimeException | MalformedJSONException e) {
                        throw new RuntimeException(e);
                    }

                    // When a command key is present, only a message is printed; nothing runs and
                    // the file key is not consulted.
                    if (json_props.containsKey(new ZPEString("command"))) {
                        System.out.println("Insert a command to run it directly.");
                    } else {
                        if (json_props.containsKey(new ZPEString("file"))) {
                            String file = json_props.get(new ZPEString("file")).toString();

                            // Every ~ in the path is replaced with the home directory, so ~/a.yas
                            // resolves under the user's home.
                            file = file.replace("~", System.getProperty("user.home"));
                            String code = HelperFunctions.readFileAsString(file, "utf-8");

                            // params is optional and defaults to an empty list. Its elements are
                            // passed as-is, so they keep their JSON types, unlike -r where every
                            // argument becomes a string.
                            ZPEList paramList = json_props.containsKey(new ZPEString("params")) ? (ZPEList) json_props.get(new ZPEString("params")) : new ZPEList();

                            ZPEType[] params = new ZPEType[paramList.size()];

                            for (int i = 0; i < paramList.size(); i++) {
                                params[i] = paramList.get(i);
                            }

                            try {
                                ZPEType result = runtime.interpret(code, params);

                                // A null result writes nothing, even when an output path is given.
                                if (result != null) {
                                    if (json_props.containsKey(new ZPEString("output"))) {
                                        String output = json_props.get(new ZPEString("output")).toString().replace("~", System.getProperty("user.home"));

                                        //string, number, boolean or other?
                                        if (result instanceof ZPEString) {
                                            // Strings, numbers and booleans are written as their
                                            // text form; any other result is serialised with
                                            // toByteArray and written as raw bytes.
                                            HelperFunctions.writeFile(output, result.toString(), false);
                                        } else if (result instanceof ZPENumber) {
                                            HelperFunctions.writeFile(output, result.toString(), false);
                                        } else if (result instanceof ZPEBoolean) {
                                            HelperFunctions.writeFile(output, result.toString(), false);
                                        } else {
                                            // The stream is closed on both success and failure; a
                                            // write failure is dropped once the stream is closed.
                                            FileOutputStream fos = new FileOutputStream(output);
                                            try {
                                                fos.write(HelperFunctions.toByteArray(result));
                                                fos.close();
                                            } catch (Exception e) {
                                                fos.close();
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Any exception while interpreting or writing prints its message
                                // and exits with 1.
                                System.err.println(e.getMessage());
                                System.exit(1);
                            }
                        }
                    }

                } else {
                    // --info is checked only when -j has no value; it prints the expected JSON
                    // shape and exits 0.
                    if (argv.containsKey("--info")) {
                        System.out.println("The JSON file should have the following syntax:");
                        System.out.println("{file : \"filename\", output : \"where_to_put_result\", params : [\"program_arguments\"]}");
                        System.exit(0);
                    }

                    System.out.println("The -j ZAC has the following syntax:");
                    System.out.println("-j --info");
                    System.out.println("-j $filepath");
                }

                break;
            }
            case "-l": {
                // The daemon takes its permission level from the property accessor rather than
                // from the value parsed from -level, and this mode reads no other options.
                ZPERuntimeDaemon rd = new ZPERuntimeDaemon(RunningInstance.getUserDefinedPermissionLevelProperty());
                rd.start();
                break;
            }

            case "-o": {
                // Without a hash, all public files are listed one per line as name => hash; each
                // list item is cast to a map to read those two keys.
                if (ZAC_value == null) {
                    try {
                        ZPEList list = ZPEOnline.listAllFiles();
                        StringBuilder output = new StringBuilder();

                        for(Object item : list) {
                            ZPEMap map = (ZPEMap) item;
                            output.append(map.get(new ZPEString("name"))).append(" => ").append(map.get(new ZPEString("hash"))).append(System.lineSeparator());
                        }
                        System.out.println(output);
                    } catch (Exception e) {
                        System.err.println("There was an error connecting to ZPE Online.");
                    }
                }

                // With a hash, the file is downloaded and compiled, and its code is printed unless
                // -f is present. Any failure in either branch is reported as a connection error.
                if(ZAC_value != null) {
                    String hash = argv.get("-o");

                    try {
                        Map<String, String> output = ZPEOnline.downloadAndCompileLibraryFile(hash);

                        if(!argv.containsKey("-f")) {
                            System.out.println(output.get("code"));
                        }
                    } catch (Exception e) {
                        System.err.println("There was an error connecting to ZPE Online.");
                    }
                }

                break;
            }

            case "-p": {
                // A null properties object means no configuration file could be loaded; the mode
                // exits with 1 before touching anything.
                Properties p = ZPEStartup.loadProperties();

                if (p == null) {
                    System.err.println("Properties file does not exist. Please run ZPE configuration to create it.");
                    System.exit(1);
                }

                String key = "";

                // With neither -k nor -v, the configuration path and every property are listed.
                // Otherwise -k is required, and -v on its own exits with 1.
                if (!argv.containsKey("-k") && !argv.containsKey("-v")) {
                    System.out.println(RunningInstance.CONFIGURATION_PATH);
                    System.out.println("All set properties:");

                    System.out.println();

                    for (Object prop : p.keySet()) {
                        System.out.println(ZPEHelperFunctions.setConsoleEffectToGreen(prop.toString()) + " : " + p.get(prop));
                    }

                    System.out.println();

                } else {
                    if (argv.containsKey("-k")) {
                        key = argv.get("-k");
                    } else {
                        System.err.println("No -k argument given.");
                        System.exit(1);
                    }

                    String value;
                    if (argv.containsKey("-v")) {
                        value = argv.get("-v");
                    } else {
                        ZPE.print("Please insert a value for the property " + key + ".");
                        // Without -v the value is read as one line from standard input.
                        InputStreamReader converter = new InputStreamReader(System.in);
                        BufferedReader in = new BufferedReader(converter);
                        value = in.readLine();
                    }

                    // An empty value makes this a query instead of an update. Example: -p -k theme
                    // followed by a bare Enter prints the current value; an unset key prints as
                    // "null", because Properties.getProperty returns null for it.
                    if (!value.isEmpty()) {
                        p.setProperty(key, value);

                        try {
                            OutputStream output = new FileOutputStream(RunningInstance.CONFIGURATION_PATH);
                            // store writes the whole property set back to the configuration path,
                            // so every loaded property is rewritten along with the changed one.
                            p.store(output, null);

                            System.out.println("Value for " + key + " is set to " + value);
                        } catch (Exception e) {
                            System.err.println("Failed to write the properties file. Please ensure that " + RunningInstance.CONFIGURATION_PATH + " is writeable by ZPE.");
                            System.exit(1);
                        }
                    } else {
                        System.out.println("The value for the property \"" + key + "\" is \"" + p.getProperty(key) + "\"");
                    }
                }

                // Every path through this mode ends here with status 0 unless an earlier exit
                // fired; System.exit does not return, so the break is never reached.
                System.exit(0);

                break;
            }

            case "-s": {
                // A -c key selects the cleaned-up source as one string. Otherwise the tokens are
                // printed separated by spaces, with no trailing newline.
                if (ZAC_value != null) {
                    File file = new File(ZAC_value.toString());

                    if (!file.exists() || file.isDirectory()) {
                        System.err.println("File not found.");
                        System.exit(-1);
                    }

                    String code = HelperFunctions.readFileAsString(ZAC_value.toString(), "utf-8");

                    if(argv.containsKey("-c")) {
                        System.out.println(ZPEKit.cleanUpString(code));
                    } else {
                        for (String s : ZPEKit.parseToString(code)) {
                            System.out.print(s + " ");
                        }
                    }
                } else {
                    System.out.println("The -s ZAC has the following syntax:");
                    System.out.println("-s $filepath [-c $clean_up]");
                }
                break;
            }

            case "-t": {
                if (ZAC_value != null) {
                    File file = new File(ZAC_value.toString());

                    if (!file.exists() || file.isDirectory()) {
                        // The message reads args[1], which is the path when it is written directly
                        // after -t.
                        System.err.println("File " + args[1] + " not found.");
                        System.exit(-1);
                    }

                    String code = HelperFunctions.readFileAsString(ZAC_value.toString(), "utf-8");

                    try {
                        // Compile and runtime exceptions both yield the same generic message,
                        // without the underlying detail.
                        runtime.printCodeTree(code);
                    } catch (CompileException | ZPERuntimeException e) {
                        System.err.println("Compilation error when trying to compile the code. Tree could not be generated.");
                    }
                } else {
                    System.out.println("The -t ZAC has the following syntax:");
                    System.out.println("-t $filepath");
                }
                break;
            }

            case "-e": {
                // This mode checks for the -e and -t keys in the map rather than for ZAC_value, so
                // both must be present.
                if (argv.containsKey("-e") && argv.containsKey("-t")) {
                    File file = new File(argv.get("-e"));

                    if (!file.exists() || file.isDirectory()) {
                        System.err.println("File not found.");
                        System.exit(-1);
                    }

                    //Get the class name
                    String className = "output";

                    if (argv.containsKey("-n")) {
                        // The class name is the last path component with everything from the first
                        // dot removed, so src/My.Class.java gives My. Without -n it stays output.
                        className = new File(argv.get("-n")).getName();
                        className = className.replaceAll("\\..*", "");
                    }

                    //Read entire file into a string ready for parsing
                    String code = HelperFunctions.readFileAsString(argv.get("-e"), "utf-8");

                    //Get the syntax transpiler
                    ZPESyntaxTranspiler transpiler = ZPEPluginManager.getTranspiler(argv.get("-t"));

                    // s stays empty if the transpiler reports its own exception, and that empty
                    // string is still printed below.
                    String s = "";

                    // The inner try rethrows runtime exceptions unchecked, so they escape the
                    // outer handlers. Compile failures and a missing transpiler exit with -1,
                    // while any other ZPEException prints its message and continues.
                    try {
                        try {
                            s = ZPEKit.convertCode(code, className, transpiler);
                        } catch (ZPERuntimeException e) {
                            throw new RuntimeException(e);
                        }
                    } catch (CompileException e) {
                        System.out.println("Compile failed. It is possible the code is not valid.");
                        System.exit(-1);
                    } catch (TranspilerNotFoundException e) {
                        System.out.println("The specified transpiler was not found or did not start correctly.");
                        System.exit(-1);
                    } catch (ZPEException e) {
                        // Transpiler-specific exception
                        System.out.println(e.getMessage());

                    }
                    // The converted code is always echoed to the console, even when -o also writes
                    // it to a file.
                    System.out.println(s);

                    if (argv.containsKey("-o")) {

                        // try-with-resources closes the writer, and FileWriter with append false
                        // replaces any existing file.
                        try (PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(argv.get("-o"), false)))) {
                            out.print(s);
                        } catch (Exception e) {
                            System.out.println("Write failed...");
                        }
                    }

                } else {
                    System.out.println("The -e ZAC has the following syntax:");
                    System.out.println("-e $filepath -o $outfile -n $class_name -t $language");
                }

                break;
            }

            case "-n": {
                // The port comes from the -n value and falls back to 6001 when the map holds null
                // for it. The presence of -h selects client mode; otherwise a server is started.
                if (argv.containsKey("-n")) {
                    String port = argv.get("-n");
                    String file = null;

                    if (port == null) {
                        port = "6001";
                    }

                    boolean server = !argv.containsKey("-h");

                    if (server) {
                        String password = null;
                        int permission = RunningInstance.USER_DEFINED_PERMISSION_LEVEL;

                        // The server's permission starts from the global level already set from
                        // -level above, and is parsed again here with the same rules: floored if
                        // numeric, left unchanged otherwise.
                        if(argv.containsKey("-level") && !RunningInstance.PERMISSION_LEVEL_LOCKED) {
                            String level = argv.get("-level");
                            if(HelperFunctions.isNumeric(level)) {
                                permission = (int) Math.floor(HelperFunctions.stringToDouble(level));
                            } else {
                                System.out.println("The $permission_level argument must be numeric.");
                            }
                        }

                        if (argv.containsKey("-k")) {
                            password = argv.get("-k");
                        } else {
                            // Printing the warning can itself throw ZPERuntimeException. Its
                            // handler prints that the server will not start, but startup still
                            // continues below.
                            try {
                                ZPE.printWarning("You are opening a new ZENServer instance without a password. Any communication between ZENClients will be in plain text.");
                            } catch (ZPERuntimeException e) {
                                System.out.println("The server will not start as a result of this.");
                            }
                        }

                        // The -f file is used only if it exists; a missing path is ignored without
                        // a message.
                        if (argv.containsKey("-f")) {
                            if (new File(argv.get("-f")).exists()) {
                                file = argv.get("-f");

                                System.out.println("Prepending file " + file + " to server requests.");
                            }
                        }

                        // With auto-update on, any available update is installed before the server
                        // opens. Update failures are ignored, so the server still starts.
                        if(RunningInstance.SERVER_AUTO_UPDATE) {
                            ZPEUpdater updater = new ZPEUpdater();

                            if (updater.isUpdateAvailable()) {
                                try {
                                    updater.runUpdate(false);
                                } catch (Exception e) {
                                    // ignore
                                }
                            }
                        }

                        // InetAddress.getLocalHost can throw UnknownHostException, an IOException
                        // that main lets propagate.
                        System.out.println("Opening ZENServer on port " + port + " on " + InetAddress.getLocalHost());

                        ZENServer zenServer = new ZENServer();
                        zenServer.Start(HelperFunctions.stringToInteger(port), permission, password, file);
                    } else {
                        String host = argv.get("-h");
                        ZENClient client;

                        if (argv.containsKey("-k")) {
                            // The client gets its own new runtime at the user permission level.
                            // The presence of -k chooses the constructor that takes a key.
                            client = new ZENClient(host, argv.get("-k"), HelperFunctions.stringToInteger(port), new ZPERuntimeEnvironment(RunningInstance.USER_DEFINED_PERMISSION_LEVEL));
                        } else {
                            client = new ZENClient(host, HelperFunctions.stringToInteger(port), new ZPERuntimeEnvironment(RunningInstance.USER_DEFINED_PERMISSION_LEVEL));
                        }

                        // -r sends one command. An ExitHalt is thrown on purpose so that both
                        // outcomes reach one exit handler: a non-null result exits 0 and null
                        // exits 1. Any other failure prints its message and exits 1.
                        if (argv.containsKey("-r")) {
                            //send a single command
                            try {
                                String cmd = argv.get("-r");
                                client.openConnection();
                                Object result = client.sendZPECommand(cmd);
                                if (result != null) {
                                    System.out.println(result);
                                    throw new ExitHalt(0);
                                } else {
                                    System.out.println("Failure.");
                                    throw new ExitHalt(1);
                                }
                            } catch (ExitHalt h) {
                                System.exit(HelperFunctions.stringToInteger(h.getMessage()));
                            } catch (Exception e) {
                                System.err.println(e.getMessage());
                                System.exit(1);
                            }
                        } else {
                            // Without -r the client keeps an open connection for repeated
                            // commands.
                            client.openPersistentConnection();
                        }
                    }

                } else {
                    // The missing-port error goes to standard error, while the syntax lines go to
                    // standard output.
                    System.err.println("No port number specified.");
                    System.out.println("The -n ZAC has the following syntax:");
                    System.out.println("-n $port [-level $permissions] [-k $key]");
                    System.out.println("-n $port -h $host [-k $k]");
                }

                break;
            }

            case "--zule": {
                // With no value, the syntax is printed and the process exits 0.
                if (ZAC_value == null) {
                    System.out.println("The --zule ZAC has the following syntax:");
                    System.out.println("--zule list");
                    System.out.println("--zule install $file [-d $zpe_directory]");

                    System.exit(0);
                }

                String n = ZAC_value.toString();

                if (n.equals("install")) {
                    try {
                        // The package name is read by position from args[2], so --zule install pkg
                        // gives pkg. If it is missing, the array access throws, the message names
                        // install, and the exit status is 1.
                        n = args[2];
                        ZULEPackageManager.install(n);

                        System.exit(0);
                    } catch (Exception e) {
                        System.err.println("Error within vector " + n);
                        System.exit(1);
                    }
                }

                // The install branch always exits, so this test is reached only for other values.
                // Values other than install and list do nothing.
                if (n.equals("list")) {
                    try {
                        ZULEPackageManager.list();
                    } catch (ZPERuntimeException | MalformedJSONException e) {
                        System.err.println("ZULE Packages could not be listed.");
                    }
                    System.out.println();
                }

                break;
            }

            case "--install": {
                if (argv.containsKey("--do")) {
                    ZPEHelperFunctions.InstallZPE();
                } else {
                    createInstallScript();
                }

                break;
            }

            case "--copyright": {
                System.out.println(getCopyrightInfo());
                break;
            }

            case "--update": {
                // -f forces the prompt even without a newer version, and -n checks the nightly
                // channel. checkForUpdate must run before the availability and version getters
                // below are read.
                boolean force = argv.containsKey("-f");

                ZPEUpdater updater = new ZPEUpdater();

                boolean nightly = argv.containsKey("-n");

                updater.checkForUpdate(nightly);

                // If the run is not forced and no update is found, the latest version is reported
                // and the process exits 0.
                if(!force && !updater.isUpdateAvailable()) {
                    System.out.println("No updates are available at this time. The latest version is " + updater.getUpdateVersionNumber() + " (" + updater.getUpdateVersionName() + ").");
                    System.exit(0);
                } else {
                    if(force) {
                        String name = updater.getUpdateVersionName();
                        String number = updater.getUpdateVersionNumber();

                        // A non-empty version name is wrapped as (\"name\") after the number; an
                        // empty name adds nothing.
                        if (!name.isEmpty()) {
                            name = " (\"" + name + "\")";
                        }

                        System.out.println("Version " + number + name + " is available to download.");
                        System.out.println("Would you like to download this version of ZPE? Type y to update or anything else to quit.");
                    } else {
                        if (updater.isUpdateAvailable()) {
                            String name = updater.getUpdateVersionName();
                            String number = updater.getUpdateVersionNumber();

                            if (!name.isEmpty()) {
                                name = " (\"" + name + "\")";
                            }

                            System.out.println("There is an update available for ZPE. Version " + number + name + " is now available to download.");
                            System.out.println("You are currently running version 1.13.5." + ZPE.getBuildVersion() + " (" + ZPE.VERSION_NAME + ")" + ".");
                            System.out.println("Would you like to update? Type y to update or anything else to quit.");
                        }
                    }

                    InputStreamReader converter = new InputStreamReader(System.in);
                    BufferedReader in = new BufferedReader(converter);

                    String answer = in.readLine();

                    // Only an exact lowercase y starts the update. Any other reply falls through
                    // to the break without a message.
                    if (answer.equals("y")) {
                        try {
                            // On success the banner is printed again and the process exits 0. Any
                            // exception prints a status-page hint and its message, then exits 1.
                            updater.runUpdate(nightly);

                            System.out.println("ZPE has been updated successfully.");

                            PrintIntroduction(new String[]{});
                            System.exit(0);

                        } catch (Exception e) {
                            System.err.println("An error occurrences while trying to update. Please check https://www.zpe-home.example/system-status/to see if the ZPE Updater service is running and then try again later.");
                            System.out.println(e.getMessage());
                            System.exit(1);
                        }
                    }
                }


                break;
            }

            case "--version": {

                // The build number is parsed to an integer, so it appears in the JSON as a number
                // while every other field is a string. Unlike the plain text path, the JSON path
                // does not call System.exit.
                if (argv.containsKey("--json")) {
                    ZenithJSONParser parser = new ZenithJSONParser();
                    ZPEMap props = new ZPEMap();

                    props.put(new ZPEString("name"), new ZPEString(ZPE.getVersionName()));
                    props.put(new ZPEString("version"), new ZPEString(ZPE.getVersionNumber()));
                    props.put(new ZPEString("date"), new ZPEString(ZPE.VERSION_DATE));
                    props.put(new ZPEString("major_version"), new ZPEString(ZPE.VERSION_NUMBER_MAJOR));
                    props.put(new ZPEString("minor_version"), new ZPEString(ZPE.VERSION_NUMBER_MINOR));
                    props.put(new ZPEString("build"), new ZPENumber(Integer.valueOf(ZPE.getBuildVersion())));
                    props.put(new ZPEString("build_date"), new ZPEString(ZPE.getBuildDate()));
                    props.put(new ZPEString("build_time"), new ZPEString(ZPE.getBuildTime()));
                    props.put(new ZPEString("zpe_cli_version"), new ZPEString(ZPE.CLI_VERSION_NUMBER));
                    props.put(new ZPEString("yass_version"), new ZPEString(ZPE.YASS_VERSION_NAME));
                    props.put(new ZPEString("zen_version"), new ZPEString("20X"));

                    System.out.println(parser.jsonEncode(props));

                } else {
                    // Printed without a trailing newline; the blank lines printed afterwards end
                    // the line, whether or not --verbose is given.
                    System.out.print("ZPE Programming Environment version " + ZPEHelperFunctions.setConsoleEffectToCyan(ZPE.getVersionNumber()) + " \"" + ZPEHelperFunctions.setConsoleEffectToItalic(ZPE.getVersionName()) + "\" " + ZPE.getVersionDate() + " [" + ZPE.getBuildDate() + " @ " + ZPE.getBuildTime() + "]");


                    if (argv.containsKey("--verbose")) {
                        HelperFunctions.printBlankLines(2);
                        System.out.println("ZPE CLI version                        : 1.8.1");
                        System.out.println("YASS syntax version                    : YASS 25.5 (2025)");
                        System.out.println("LAME                                   : " + LAMEX2.VERSION);
                        System.out.println("Package version major                  : 1.13");
                        System.out.println("Package version minor                  : 5");
                        System.out.println("Package build version                  : " + ZPE.getBuildVersion());
                        System.out.println("Package build date/time                : " + ZPE.getBuildDate() + " @ " + ZPE.getBuildTime());
                        System.out.println("Runtime version name                   : Monkgate");
                        System.out.println("Runtime date                           : April 2025");
                        System.out.println("ZEN version                            : 20X");
                        System.out.println("Zenith Parsing Engine version          : 1.4.3");

                    }

                    HelperFunctions.printBlankLines(2);
                    System.exit(0);
                }

                break;
            }

            case "--man": {
                // --html returns the manual entry as HTML text for printing. Otherwise the console
                // manual is printed using the shared runtime.
                if (ZAC_value != null) {
                    String command = ZAC_value.toString();

                    if (argv.containsKey("--html")) {
                        System.out.println(ZPEKit.getFunctionManualEntryAsHtml(command));
                    } else {
                        Manual.getManualEntry(runtime, command);
                    }

                } else {
                    System.out.println("The --man ZAC has the following syntax:");
                    System.out.println("--man $command_name");
                }

                break;
            }

            case "-u": {
                // A missing file prints a message, but reading is still attempted. The read
                // failure that follows is caught, logged and reported as an unfold failure.
                if (ZAC_value != null) {
                    try {
                        boolean asHtml = argv.containsKey("--html");
                        File file = new File(ZAC_value.toString());

                        if (!file.exists()) {
                            System.err.println("File does not exist.");
                        }

                        String val = HelperFunctions.readFileAsString(ZAC_value.toString(), "utf-8");

                        ZPE.print(ZPEKit.unfold(val, asHtml));
                    } catch (Exception e) {
                        ZPE.log(e.getMessage());
                        System.err.println("YASS Unfold failure. Check that the file exists.");
                    }
                } else {
                    System.out.println("The -u ZAC has the following syntax:");
                    System.out.println("-u $filepath [--html]");
                }
                break;
            }


            case "-w": {
                if (ZAC_value != null) {
                    File file = new File(ZAC_value.toString());
                    // SCRIPT_PATH and SCRIPT_DIRECTORY are set before the existence check. The
                    // page is parsed with an empty map, and its output is printed.
                    RunningInstance.SCRIPT_PATH = file;
                    RunningInstance.SCRIPT_DIRECTORY = file.getParent();


                    if (!file.exists() || file.isDirectory()) {
                        System.err.println("File not found.");
                        System.exit(-1);
                    }

                    String code = HelperFunctions.readFileAsString(ZAC_value.toString(), "utf-8");
                    ZENWebParser parser = new ZENWebParser(RunningInstance.USER_DEFINED_PERMISSION_LEVEL);
                    try {
                        System.out.println(parser.parse(code, new HashMap<>()));
                    } catch (CompileException e) {
                        ZPE.printCompileError(e.getMessage());
                    } catch (ZPERuntimeException e) {
                        ZPE.printError(e.getMessage());
                    }
                } else {
                    System.out.println("The -w ZAC has the following syntax:");
                    System.out.println("-w $filepath");
                }

                // This mode always exits 0, whether the page parsed or errors were printed.
                System.exit(0);

                break;
            }

            case "-g": {
                // The original error stream is saved so the failure message below still reaches
                // it, even if editor startup replaced System.err.
                PrintStream err = System.err;
                if(ZPEHelperFunctions.isHeadless()) {
                    err.println("This application cannot be run because it is being run in a headless (non-GUI supporting) environment.");
                    System.exit(1);
                }

                try {
                    // When -g has a map entry, the path is opened in the editor; adding --console
                    // starts the console with the full argument array instead and returns. With no
                    // entry, an empty editor opens.
                    if (argv.containsKey("-g")) {

                        String filepath = argv.get("-g");

                        if (argv.containsKey("--console")) {
                            ZPE.startConsole(args);
                            return;
                        } else {
                            ZPEEditor.StartEditor(filepath);
                        }
                    } else {
                        ZPEEditor.StartEditor();
                    }
                } catch (Exception e) {
                    System.setErr(err);
                    err.println("Cannot initialise graphics device. Check that you have a display output and not just a command line.");
                    System.exit(1);
                }

                break;
            }

            case "-q": {
                // Like -g, headless environments exit 1 before any window is created.
                if(ZPEHelperFunctions.isHeadless()) {
                    System.err.println("This application cannot be run because it is being run in a headless (non-GUI supporting) environment.");
                    System.exit(1);
                }

                CommandWindow window = new CommandWindow();
                window.setVisible(true);

                break;
            }

            case "--configure": {
                // Rewrites the default properties file, reinstalling the default settings.
                ZPEStartup.writeDefaultProperties();

                break;
            }

            default: {
                // Any first argument not starting with a dash is treated as a script path. An
                // unknown dash-prefixed command also lands here and does nothing.
                if (!ZAC.startsWith("-")) {
                    File f = new File(ZAC);
                    RunningInstance.SCRIPT_PATH = f;
                    RunningInstance.SCRIPT_DIRECTORY = f.getParent();

                    if (f.exists() && !f.isDirectory()) {
                        // params_start counts the arguments that come before the script's own
                        // parameters: the path itself, plus 2 for a -k pair and 2 for a -level
                        // pair, which assumes those pairs follow the path directly. Example:
                        // app.yex -k pw a b gives 3 and parameters [a, b].
                        int params_start = 1;

                        String passcode = null;

                        if (argv.containsKey("-k")) {
                            params_start += 2;
                            passcode = argv.get("-k");
                        }

                        if (argv.containsKey("-level")) {
                            params_start += 2;
                        }

                        // --info reads only the compiled header, prints its metadata or a fallback
                        // line, and exits 0 without running anything.
                        if (argv.containsKey("--info")) {
                            YASSCompiler.YASSCompiledExecutable exe = runtime.readCompiledApplication(ZAC);

                            if (exe != null) {
                                ZPE.print("Compiled file path   : " + f.getAbsolutePath());
                                ZPE.print("Compiled file name   : " + exe.name);
                                ZPE.print("Compiled file author : " + exe.getAuthor());
                                ZPE.print("Compiler version     : " + exe.getCompilerVersion());
                                ZPE.print("Compiled timestamp   : " + new Date(exe.getCompiledTime()));
                            } else {
                                ZPE.print("Version could not be ascertained from the file.");
                            }

                            System.exit(0);
                        }


                        // params has one slot per argument from params_start on. allArgs is sized to
                        // the full args array, but only its indices from params_start up are
                        // filled.
                        ZPEString[] params = new ZPEString[args.length - params_start];
                        ZPEString[] allArgs = new ZPEString[args.length];

                        for (int i = params_start; i < args.length; i++) {
                            params[i - params_start] = new ZPEString(args[i]);
                            allArgs[i] = new ZPEString(args[i]);
                        }

                        // The copy places the same values the loop already stored, so params is
                        // unchanged by it.
                        System.arraycopy(allArgs, params_start, params, 0, args.length - params_start);

                        try {
                            // passcode is null unless -k was given. A result with an empty string
                            // form is not printed, and a successful run exits 0.
                            ZPEType out = runtime.runApplication(ZAC, params, passcode);

                            if (out != null && !out.toString().isEmpty()) {
                                System.out.println(out);
                            }

                            System.exit(0);
                        } catch (IOException e) {
                            // An IOException from opening the compiled file is reported as a
                            // missing file, with exit 1.
                            ZPE.print("File does not exist!");
                            System.exit(1);
                        } catch (PasswordException e) {
                            // The password prompt and retry happen only when no -k was given. The
                            // passcode is read without echo from the console, and the application
                            // is run once more. If -k was given, this handler prints nothing and
                            // main returns.
                            if (passcode == null) {
                                ZPE.print("Please insert the password for the compiled ZPE/YASS file " + ZAC + ".");

                                passcode = String.valueOf(System.console().readPassword());

                                try {
                                    ZPEType out = runtime.runApplication(ZAC, params, passcode);

                                    if (out != null && !out.toString().isEmpty()) {
                                        System.out.println(out);
                                    }
                                    System.exit(0);
                                } catch (NonExecutableFileException | IOException | NoEntryPointException | PasswordException p) {
                                    System.err.println(p.getMessage());
                                } catch (ExitHalt h) {
                                    System.exit(HelperFunctions.stringToInteger(h.getMessage()));
                                } catch (Exception p) {
                                    System.err.print("Could not open file. Check that password is correct and provided with the -k argument.");
                                }
                            }

                        } catch (NoEntryPointException e) {
                            // A file with no entry point exits with 7, and a breakpoint halt exits
                            // with 0 after printing its message.
                            System.err.println(e.getMessage());
                            System.exit(7);
                        } catch (BreakPointHalt ex) {
                            System.err.println(ex.getMessage());
                            System.exit(0);
                        } catch (NonExecutableFileException e) {
                            // A file that is not a compiled executable is read as source and
                            // interpreted with the same parameters. Compile errors exit with 8 and
                            // runtime errors with 9.
                            String code = HelperFunctions.readFileAsString(ZAC, "utf-8");

                            try {
                                Object out = runtime.interpret(code, params);

                                if (out != null && !out.toString().isEmpty()) {
                                    System.out.println("Returned: " + out);
                                }
                            } catch (CompileException ex) {
                                System.err.println(ex.getMessage());
                                System.exit(8);

                            } catch (ZPERuntimeException ex) {
                                System.err.println(ex.getMessage());
                                System.exit(9);

                            } catch (BreakPointHalt ex) {
                                System.err.println(ex.getMessage());
                                System.exit(0);
                            } catch (ExitHalt h) {
                                System.exit(HelperFunctions.stringToInteger(h.getMessage()));
                            }

                        } catch (ZPERuntimeException e) {
                            // Runtime errors from a compiled application also exit with 9,
                            // matching the source-interpretation path above.
                            System.err.println(e.getMessage());
                            System.exit(9);
                        } catch (ExitHalt h) {
                            System.exit(HelperFunctions.stringToInteger(h.getMessage()));
                        }

                    } else {
                        // A path that does not exist or is a directory exits with -1.
                        System.err.println("File could not be found");
                        System.exit(-1);
                    }

                }
            }
        }
    }


}
