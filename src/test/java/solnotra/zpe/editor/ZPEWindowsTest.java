/*
 * Exercises the logic the editor, console, quickfire and macro windows use, without opening any
 * window. ZPECodeRunner.run and ZPEMacroInterface.runMacro write their results into a JTextArea,
 * and each test flushes the Swing event queue before reading it. A runtime given to several runs
 * keeps its variables and functions between them, as a console session does. Global switches on
 * ZPEKit are turned back off in finally blocks, so a failing assertion cannot leave them set for
 * other tests.
 */
package solnotra.zpe.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import solnotra.ProgramRun;
import solnotra.jbTAR.reporting.TableObject;
import solnotra.zpe.core.ZPEKit;
import solnotra.zpe.core.ZPERuntimeEnvironment;

import java.io.PrintStream;
import java.nio.file.Path;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The logic behind the editor, console, quickfire and macro windows, run headless.
 */
class ZPEWindowsTest {

  /** Runs code as the windows do and returns what the output area shows. */
  static String run(ZPERuntimeEnvironment runtime, String code, boolean asProgram) throws Exception {
    JTextArea area = new JTextArea();
    ZPECodeRunner.run(runtime, code, asProgram, area);
    // invokeAndWait runs the empty task only after the updates queued before it, so once it
    // returns the area holds all the output.
    SwingUtilities.invokeAndWait(() -> { });
    return area.getText();
  }

  @Test
  void runShowsOutputAndErrorsAndPutsTheOutputBack() throws Exception {
    // System.out is compared by identity after a successful run and after a syntax error, showing
    // that the runner puts the original stream back in both cases.
    PrintStream out = System.out;
    // Run as a program, main is called, so print(1 + 2) shows 3 followed by the platform line
    // separator.
    assertEquals("3" + System.lineSeparator(), run(new ZPERuntimeEnvironment(), "function main($a)\n print(1 + 2)\nend function", true));
    assertSame(out, System.out);
    assertTrue(run(new ZPERuntimeEnvironment(), "print(\"a\"", true).length() > 0);
    assertSame(out, System.out);
  }

  @Test
  void consoleLinesRunAfterTheLoadedFileWithoutCallingItsMain() throws Exception {
    ZPERuntimeEnvironment runtime = new ZPERuntimeEnvironment(5);
    String file = "$n = 2\nfunction twice($x)\n return $x * 2\nend function\nfunction main($a)\n print(\"main\")\nend function";
    // Run as a file rather than as a program, the top-level code and functions are loaded but main
    // is not called, so nothing is shown. The next run on the same runtime computes twice(2 * 2) =
    // 8.
    assertEquals("", run(runtime, file, false));
    assertEquals("8" + System.lineSeparator(), run(runtime, "print(twice($n * 2))", false));
    // Upper-case IF and END IF parse only while case-insensitive compiling is on.
    ZPEKit.setCaseInsensitiveCompile(true);
    try {
      assertEquals("2" + System.lineSeparator(), run(runtime, "IF ($n == 2)\n print($n)\nEND IF", false));
    } finally {
      ZPEKit.setCaseInsensitiveCompile(false);
    }
  }

  @Test
  void breakpointListsTheVariablesOnlyWithDebugging() throws Exception {
    ZPERuntimeEnvironment runtime = new ZPERuntimeEnvironment(5);
    // breakpoint() shows nothing while debugging is off. Once it is on, the variables kept from
    // earlier runs on the runtime are listed, e.g. $beta with the value xy.
    assertEquals("", run(runtime, "$beta = \"xy\"\nbreakpoint()", false));
    ZPEKit.setDebugging(true);
    try {
      String shown = run(runtime, "breakpoint()", false);
      assertTrue(shown.contains("$beta [") && shown.contains("] -> xy"), shown);
    } finally {
      ZPEKit.setDebugging(false);
    }
  }

  @Test
  void macroChangesTheTableAndIsRefusedAboveLevelOne() throws Exception {
    DefaultTableModel model = new DefaultTableModel(new Object[][]{{"a", "b"}, {"c", "d"}}, new Object[]{"x", "y"});
    ZPERuntimeEnvironment runtime = new ZPERuntimeEnvironment(1);
    TableObject table = new TableObject(runtime, ZPEKit.getGlobalFunction(runtime), new JTable(model)) { };
    JTextArea area = new JTextArea();
    // The macro reads cell (0, 0), "a", and the row count, 2, then writes their concatenation "a2"
    // to cell (1, 1). It prints nothing, so the area stays empty.
    ZPEMacroInterface.runMacro(runtime, table, "$table->write_cell(1, 1, $table->read_cell(0, 0) & $table->row_count())", area);
    SwingUtilities.invokeAndWait(() -> { });
    assertEquals("", area.getText());
    assertEquals("a2", model.getValueAt(1, 1).toString());

    // exit needs level 2
    ZPEMacroInterface.runMacro(runtime, table, "exit(0)", area);
    SwingUtilities.invokeAndWait(() -> { });
    assertTrue(area.getText().contains("level"), area.getText());
  }

  @Test
  void headlessGuiStartsSayItAndExit1(@TempDir Path home) throws Exception {
    // With no arguments, -g or -q in a headless JVM, ZPE exits 1 and names the headless state on
    // standard error.
    for (String[] args : new String[][]{{}, {"-g"}, {"-q"}}) {
      ProgramRun run = ProgramRun.zpe(home, null, args);
      assertEquals(1, run.exitCode);
      assertTrue(run.err.contains("headless"), run.err);
    }
  }
}
