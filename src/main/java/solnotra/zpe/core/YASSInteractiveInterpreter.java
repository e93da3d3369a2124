/*
 * Runs a read-eval shell for YASS code: each input line is compiled and run against one runtime
 * environment kept for the life of the shell. The compiler's global scope is carried from one line
 * to the next, so earlier declarations stay visible. The constructor does all the work, reading
 * lines through a JLine reader with command completion and saved history when one can be built, or
 * through a plain reader of standard input otherwise. Input goes to screen clearing, a variable
 * reset, the help loop in openHelp, or runCodeInteractively, which links any auto-prepended code
 * in ahead of the line and runs it.
 */
package solnotra.zpe.core;

import solnotra.HelperFunctions;
import solnotra.zpe.exceptions.BreakPointHalt;
import solnotra.zpe.exceptions.CompileException;
import solnotra.zpe.exceptions.ExitHalt;
import solnotra.zpe.exceptions.IncorrectDataTypeException;
import solnotra.zpe.exceptions.InternalException;
import solnotra.zpe.exceptions.ZPERuntimeException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

import org.jline.reader.EndOfFileException;
import org.jline.reader.LineReader;
import org.jline.reader.LineReaderBuilder;
import org.jline.reader.UserInterruptException;
import org.jline.reader.impl.completer.StringsCompleter;
import org.jline.terminal.Terminal;
import org.jline.terminal.TerminalBuilder;

/**
 * YASS interactive interpreter
 *
 *
 */
public class YASSInteractiveInterpreter {

    /**
     * Compiler global scope saved after each line that gets far enough and handed to the next
     * line's compiler; null until the first such line.
     */
    YASSCompiler.CompilerFunction interactiveGlobal = null;
    /**
     * One environment for the whole shell, so variables set by one line are still there for the
     * next, until -flush clears them.
     */
    ZPERuntimeEnvironment RT = new ZPERuntimeEnvironment();
    /**
     * Last node of the auto-prepend chain, found once here so each line's own code can be hung
     * after it.
     */
    IAST prependedFileLast;

    /**
     * Starts the interactive read-eval loop until exit() or end of input.
     */
    public YASSInteractiveInterpreter() {
        Terminal terminal = null;
        LineReader reader = null;
        if (RunningInstance.INTERACTIVE_LINE_COMPLETION) {
            try {
                int i = 0;
                // Completion words are every command name followed by every alias, so the array is
                // sized to both counts together.
                String[] funcs = new String[ZPEKit.getAllCommands().size() + ZPEKit.getAllAliases().size()];
                for (String e : ZPEKit.getAllCommands()) {
                    funcs[i] = e;
                    i++;
                }
                for (String e : ZPEKit.getAllAliases()) {
                    funcs[i] = e;
                    i++;
                }

                // If building the terminal or reader throws, reader stays null and the shell falls
                // back to the plain reader below with prompts printed by hand.
                terminal = TerminalBuilder.terminal();
                reader = LineReaderBuilder.builder()
                        .terminal(terminal)
                        .completer(new StringsCompleter(funcs))
                        .expander(null)
                        .build();
                // A failure to load history is only printed; the reader built above is still used.
                try {
                    ZPEHelperFunctions.readHistory(reader, "history.txt");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        String currentLine = "";
        // Created even when a line reader exists, since openHelp takes both and uses this one only
        // when reader is null.
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

        if (RunningInstance.AUTO_PREPEND != null) {
            prependedFileLast = IAST.getLast(RunningInstance.AUTO_PREPEND);
        }

        RunningInstance.INTERACTIVE = true;

        // A JLine reader prints its own prompt through readLine; without one the prompt must be
        // printed by hand, which is why every branch below repeats it when reader is null.
        if (reader == null) {
            ZPE.print(ZPEHelperFunctions.setConsoleEffectToGreen("zpe > "), true);
        }

        try {
            if (reader != null) {
                // The value readLine returns is not used; the line is taken from the parsed line
                // instead.
                reader.readLine(ZPEHelperFunctions.setConsoleEffectToGreen("zpe > "));
                currentLine = reader.getParsedLine().line();
            } else {
                currentLine = in.readLine();
            }

            // A null line means standard input has ended. The exit check is exact and untrimmed,
            // while the switch below matches trimmed text, so " exit()" with a leading space
            // reaches the default branch and is run as code.
            while (currentLine != null && !currentLine.equals("exit()")) {
                if (reader != null) {
                    // Every line, including ones that later fail, is added to history and the
                    // history file rewritten before it runs.
                    reader.getHistory().add(currentLine);
                    ZPEHelperFunctions.saveHistory(reader, "history.txt");
                }
                switch (currentLine.trim()) {
                    case "-clear" -> {
                        ZPEHelperFunctions.clearScreen();
                        if (reader == null) {
                            ZPE.print(ZPEHelperFunctions.setConsoleEffectToGreen("zpe > "), true);
                        }
                    }
                    case "-flush" -> {
                        // Only the runtime's global variables are cleared and the system variable
                        // restored; the compiler scope in interactiveGlobal is kept.
                        RT.globalFunction.variableMap.clear();
                        RT.addSystemVariable();
                        if (reader == null) {
                            ZPE.print(ZPEHelperFunctions.setConsoleEffectToGreen("zpe > "), true);
                        }
                    }
                    case "help()" -> {
                        openHelp(reader, in);
                        if (reader == null) {
                            ZPE.print(ZPEHelperFunctions.setConsoleEffectToGreen("zpe > "), true);
                        }
                    }
                    default -> {
                        try {
                            runCodeInteractively(currentLine);
                            if (reader == null) {
                                ZPE.print(ZPEHelperFunctions.setConsoleEffectToGreen("zpe > "), true);
                            }
                        } catch (Exception ex) {
                            // An index overrun gets a fixed message about unclosed strings; any
                            // other exception shows its own message, and either way the shell
                            // keeps going.
                            if (ex instanceof IndexOutOfBoundsException) {
                                ZPE.printError("Unclosed expression. Check that strings have been properly closed.", reader);
                            } else {
                                ZPE.printError(ex.getMessage(), reader);
                            }
                            // Pauses 200 milliseconds before the next prompt is printed.
                            HelperFunctions.delay(200);
                            if (reader == null) {
                                ZPE.print(ZPEHelperFunctions.setConsoleEffectToGreen("zpe > "), true);
                            }
                        }
                    }
                }


                if (reader != null) {
                    reader.readLine(ZPEHelperFunctions.setConsoleEffectToGreen("zpe > "));
                    currentLine = reader.getParsedLine().line();
                } else {
                    currentLine = in.readLine();
                }
            }
        } catch (UserInterruptException e) {
            // A user interrupt at a JLine prompt, such as Ctrl+C, ends the whole process with
            // status 0.
            System.err.println(ZPEHelperFunctions.setConsoleEffectToRed("Interrupt request fired."));
            System.exit(0);
        } catch (EndOfFileException e) {
            // End of input through the line reader, as null is without it.
        } catch (Exception e) {
            // Any other exception escaping the loop, including one thrown while in help, is
            // printed in red and ends the shell.
            System.err.println(ZPEHelperFunctions.setConsoleEffectToRed(e.getMessage()));
        }

        // Not reached on the System.exit paths, which end the process first.
        RunningInstance.INTERACTIVE = false;
    }

    void runCodeInteractively(String code) throws CompileException, ZPERuntimeException {
        // A fresh compiler for each line; only its global scope is shared, through
        // interactiveGlobal.
        YASSCompiler c = new YASSCompiler();


        if (interactiveGlobal != null) {
            c.global = interactiveGlobal;
        }

        IAST rootNode = c.compile(code);

        // Set before the linking below; since rootNode is the same object, the prepended nodes end
        // up in the code the global function runs.
        RT.globalFunction.code = rootNode;

        // For root R followed by line nodes A and B and a prepend chain P1 to Pn, the list becomes
        // R, P1 to Pn, A, B. The same prepend nodes are reused for every line, so the next link of
        // Pn is simply overwritten each time.
        if (RunningInstance.AUTO_PREPEND != null) {
            prependedFileLast.next = rootNode.next;
            rootNode.next = RunningInstance.AUTO_PREPEND;
        }

        // Re-added before every run so the system variable is present for each line, including the
        // first one after -flush.
        RT.addSystemVariable();

        try {
            RT.globalFunction.run();
        } catch (ExitHalt ex) {
            // An exit in the running code ends the whole process, with the status taken from the
            // exception message as an integer.
            System.exit(HelperFunctions.stringToInteger(ex.getMessage()));
        } catch (BreakPointHalt halt) {
            // A breakpoint stops the line and prints every variable with the name of the function
            // that holds it; the shell then continues.
            System.out.println("YASS Program Breakpoint: ");
            System.out.println();
            Map<String, ZPEHelperFunctions.VariableInformation> vars = ZPEHelperFunctions.listAllVariables(RT);
            for (String s : vars.keySet()) {
                System.out.println(s + " [" + vars.get(s).func.name + "] -> " + vars.get(s).value);
            }
        } catch (IncorrectDataTypeException | InternalException ex) {
            // Rethrown unchecked; the shell's generic catch then prints its message.
            throw new RuntimeException(ex);
        }

        // Reached after a normal run or a breakpoint; a compile or runtime exception skips it.
        interactiveGlobal = c.global;

    }

    /**
     * Loops until an exact "exit()" or the end of input. "-commands" lists every function, and any
     * other input is looked up as a manual entry. Without a line reader it reads the shell's own
     * reader, so no typed or piped line is lost between the two.
     */
    void openHelp(LineReader reader, BufferedReader in) {
        ZPE.print("Welcome to ZPE 1.13! This is the built-in help facility.");
        ZPE.print("From here you can enter the name of any predefined function within this version of ZPE, or the name of any library function that has been imported. For a full list of all of these functions, type -commands.");
        ZPE.print();
        ZPE.print("It is fully recommended that you visit the online documentation on the Internet at https://www.zpe-project.example/projects/zpe/documentation/ before using ZPE/YASS.");
        ZPE.print();
        ZPE.print("You may type 'exit()' at any time to leave this interactive help program and return to the main interactive interpreter.");

        // Starts empty rather than null so the loop body runs at least once.
        String currentLine = "";

        while (currentLine != null && !currentLine.equals("exit()")) {
            try {
                if (reader != null) {
                    // JLine interrupt and end-of-input exceptions are not caught here; they reach
                    // the shell's handlers, which exit the process or end the shell.
                    currentLine = reader.readLine(ZPEHelperFunctions.setConsoleEffectToGreen("help > "));
                } else {
                    ZPE.print(ZPEHelperFunctions.setConsoleEffectToGreen("help > "), true);
                    currentLine = in.readLine();
                }
                // Checked again after reading so that exit() or end of input is not looked up as a
                // manual entry.
                if (currentLine != null && !currentLine.equals("exit()")) {
                    if (currentLine.trim().equals("-commands")) {
                        Manual.printCommands();
                    } else {
                        Manual.getManualEntry(RT, currentLine.trim());
                    }
                }
            } catch (IOException e) {
                // A read failure is only logged, and the loop reads again.
                ZPE.log("Error in help in interactive intepreter. " + e.getMessage());
            }
        }

        ZPE.print("You are now leaving the interactive help program and will return to the main interactive interpreter.");
    }
}
