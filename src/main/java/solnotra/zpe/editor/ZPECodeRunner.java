package solnotra.zpe.editor;

import solnotra.HelperFunctions;
import solnotra.zpe.core.YASSCompiler;
import solnotra.zpe.core.ZPEHelperFunctions;
import solnotra.zpe.core.ZPEKit;
import solnotra.zpe.core.ZPERuntimeEnvironment;
import solnotra.zpe.exceptions.BreakPointHalt;
import solnotra.zpe.exceptions.CompileException;
import solnotra.zpe.exceptions.ExitHalt;
import solnotra.zpe.exceptions.ZPERuntimeException;

import java.io.PrintStream;

import javax.swing.JTextArea;

/**
 * Runs YASS text in a runtime and shows what it prints, or why it failed, in a text area. Shared by
 * the editor, the console window, the quickfire window and the macro editor.
 */
public class ZPECodeRunner {

  /**
   * Runs the code with the standard output sent to the area, then puts the output back. As a
   * program the code runs as runCode runs it (main is called when there is one); otherwise its
   * statements run in the global function, keeping the functions and variables already there.
   */
  public static void run(ZPERuntimeEnvironment runtime, String code, boolean asProgram, JTextArea output) {
    // Saved before the redirect, so finally can put them back even when the run throws.
    PrintStream out = System.out;
    PrintStream err = System.err;
    HelperFunctions.redirectSystemOutput(output);
    try {
      if (asProgram) {
        runtime.runCode(code, null);
      } else {
        // Not as a program, the code replaces the global code, $system is set again, and the
        // statements run with no call to main.
        runtime.globalFunction.code = new YASSCompiler().compile(code);
        runtime.addSystemVariable();
        runtime.globalFunction.run();
      }
    } catch (CompileException | ZPERuntimeException e) {
      // Printed while output is still redirected, so the message shows in the area.
      System.out.println(e.getMessage());
    } catch (ExitHalt e) {
      // exit() ends the run; the window stays open
    } catch (BreakPointHalt e) {
      // breakpoint() ends the run too; with debugging on it first lists the variables, as -d does
      if (ZPEKit.isDebugging()) {
        ZPEHelperFunctions.throwBreakPointException(runtime);
      }
    } finally {
      // Restored in finally, so later printing goes back to the console even after an exception
      // not caught here.
      System.setOut(out);
      System.setErr(err);
    }
  }
}
