/*
 * Runs ZPEMain as a separate program for each job a user can ask of the runtime, and checks its
 * output, error text and exit code. The jobs are inline code with -i, the interactive shell fed
 * from stdin, and running files with -r or as the bare command. They also include the -d
 * breakpoint, -j JSON jobs that write a result file, and the built-in manual. Every test uses a
 * home folder inside the per-test temporary directory.
 */
package solnotra.zpe.core;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import solnotra.ProgramRun;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The runtime's jobs, run through ZPEMain as a user runs them. */
class RuntimeJobsTest {

  @TempDir
  Path dir;

  /**
   * Writes straight into the temp dir without creating parents, so names must not contain folders.
   */
  Path write(String name, String text) throws Exception {
    return Files.writeString(dir.resolve(name), text);
  }

  @Test
  void inlineCode() throws Exception {
    // + binds tighter than &, so 1 + 2 becomes 3 before ! is joined on.
    ProgramRun run = ProgramRun.zpe(dir.resolve("home"), null, "-i", "print(1 + 2 & \"!\")", "--silent");
    assertEquals("3!", run.out.trim());
    assertEquals(0, run.exitCode);
  }

  @Test
  void shellKeepsStateAndGoesOnAfterAnError() throws Exception {
    // Each line is one shell input, and the final empty string makes the text end in a newline so
    // the last line is read. Lines after help() go to the help prompt until the first exit().
    // -flush then drops $x, so print($x) shows undefined, and the second exit() ends the shell
    // before print(99).
    String input = String.join("\n", "$x = 4", "/** Doubles a number. @author Jo */ function twice($v) return $v * 2 end function",
        "print(twice($x))", "print(nope())", "help()", "-commands", "print", "twice", "exit()", "-clear", "-flush", "print($x)",
        "exit()", "print(99)", "");
    ProgramRun run = ProgramRun.zpe(dir.resolve("home"), input, "-i", "--silent");
    String all = run.out + run.err;
    // 8 is twice($x) with $x = 4. The later checks pass only if the shell kept going after
    // print(nope()) failed.
    assertTrue(run.out.contains("8"), all);
    assertTrue(all.contains("The function nope does not exist."), all);
    assertTrue(run.out.contains("  breakpoint()") && run.out.contains("exit([number status])"), all);
    assertTrue(run.out.contains("Prints the text of each value") && run.out.contains("Permission level: 0"), all);
    assertTrue(run.out.contains("Author: Jo") && run.out.contains("Documentation: Doubles a number."), all);
    assertTrue(run.out.contains("undefined"), "-flush forgets $x: " + all);
    assertFalse(run.out.contains("99"), "exit() ends the shell: " + all);
    assertEquals(0, run.exitCode);
  }

  @Test
  void runFileWithArguments() throws Exception {
    Path file = write("app.yas", "function main($args)\n  print($args)\n  return $args[2] & \"!\"\nend function\n");
    // Arguments after -args become main's list. A returned value is printed after Returned:.
    ProgramRun run = ProgramRun.zpe(dir.resolve("home"), null, "-r", file.toString(), "--silent", "-args", "a", "b");
    // Carriage returns are dropped so the comparison holds with CRLF line ends.
    assertEquals("[a, b]\nReturned: b!", run.out.trim().replace("\r", ""), run.err);
  }

  @Test
  void sourceFileGivenAsTheCommand() throws Exception {
    Path home = dir.resolve("home");
    Path app = write("app.yas", "function main($args)\n  print($args)\n  return $args[1] * 2\nend function\n");
    // Giving the file as the command passes the remaining words as arguments. $args[1] is 4, so
    // main returns 8.
    ProgramRun run = ProgramRun.zpe(home, null, app.toString(), "4", "b");
    assertTrue(run.out.contains("[4, b]") && run.out.contains("Returned: 8"), run.out + run.err);
    assertEquals(0, run.exitCode);
    Path broken = write("broken.yas", "function main($args)\n  print(1\nend function\n");
    // A syntax error in a file run as the command gives exit code 8.
    assertEquals(8, ProgramRun.zpe(home, null, broken.toString()).exitCode);
    // x cannot be doubled, so this runtime error gives exit code 9 with the not-a-number message.
    run = ProgramRun.zpe(home, null, app.toString(), "x");
    assertEquals(9, run.exitCode);
    assertTrue(run.err.contains("The value x is not a number."), run.err);
    // A file without main runs top to bottom, and exit(4) sets the exit code.
    assertEquals(4, ProgramRun.zpe(home, null, write("exit.yas", "print(1)\nexit(4)\n").toString()).exitCode);
  }

  @Test
  void errorsAreReportedAsTheirMessages() throws Exception {
    Path home = dir.resolve("home");
    ProgramRun compile = ProgramRun.zpe(home, null, "-i", "print(\"a\"", "--silent");
    assertTrue(compile.err.contains("Syntax error on line 1: expected ')'"), compile.err);
    assertNotEquals(0, compile.exitCode);
    ProgramRun runtime = ProgramRun.zpe(home, null, "-i", "nofunc(1)", "--silent");
    assertEquals("The function nofunc does not exist.", runtime.err.trim());
    ProgramRun file = ProgramRun.zpe(home, null, "-r", write("bad.yas", "print(1)\n$x = foo\n\nprint(2)\n").toString(), "--silent");
    assertEquals("Syntax error on line 2: unknown word 'foo'.", file.err.trim());
    assertEquals(8, file.exitCode);
  }

  @Test
  void debugRunListsVariablesAtBreakpoint() throws Exception {
    // main sets $x to 5 and calls f(2). f sets $z to twice its $y and recurses to f(1), which
    // reaches breakpoint(). The listing therefore shows $x in main and the innermost f's $y as 1
    // and $z as 2.
    Path file = write("debug.yas", "$y = 100\nfunction main($args)\n  $x = 5\n  f(2)\n  print(\"not reached\")\nend function\n"
        + "function f(number $y)\n  $z = $y * 2\n  if ($y == 1)\n    breakpoint()\n  end if\n  f($y - 1)\nend function\n");
    // -d runs the file with debugging, and stopping at the breakpoint means print("not reached")
    // never runs.
    ProgramRun run = ProgramRun.zpe(dir.resolve("home"), null, "-d", file.toString(), "--silent");
    assertTrue(run.out.contains("YASS Program Breakpoint"), run.out);
    assertTrue(run.out.contains("$x [main] -> 5") && run.out.contains("$z [f] -> 2") && run.out.contains("$y [f] -> 1"), run.out);
    assertFalse(run.out.contains("not reached"), run.out);
  }

  @Test
  void jsonModeWritesTheResult() throws Exception {
    Path code = write("sum.yas", "function main($args)\n  return $args[1] + $args[2]\nend function\n");
    Path out = dir.resolve("sum.out");
    // The job names the code file, the values passed to main and the file the result goes to. 2 +
    // 5 is written as 7.
    Path json = write("job.json", "{\"file\": \"" + code + "\", \"params\": [2, 5], \"output\": \"" + out + "\"}");
    ProgramRun run = ProgramRun.zpe(dir.resolve("home"), null, "-j", json.toString(), "--silent");
    assertEquals(0, run.exitCode, run.err);
    assertEquals("7", Files.readString(out));
    // With no params, a file without main still runs, and its top-level return value ran is
    // written.
    Path noParams = write("none.json", "{\"file\": \"" + write("ran.yas", "return \"ran\"\n") + "\", \"output\": \"" + out + "\"}");
    ProgramRun none = ProgramRun.zpe(dir.resolve("home"), null, "-j", noParams.toString(), "--silent");
    assertEquals(0, none.exitCode, none.err);
    assertEquals("ran", Files.readString(out));
  }

  @Test
  void manualOfTheBuiltIns() throws Exception {
    Path home = dir.resolve("home");
    // -h functions and -h commands print built-in signatures. --man gives one entry, with its
    // permission level, and --html turns that entry into HTML.
    String functions = ProgramRun.zpe(home, null, "-h", "functions", "--silent").out;
    assertTrue(functions.contains("print(mixed value, ...)") && functions.contains("header(string name, string value)"), functions);
    String commands = ProgramRun.zpe(home, null, "-h", "commands", "--silent").out;
    assertTrue(commands.contains("  exit([number status])") && commands.contains("built-in commands"), commands);
    String man = ProgramRun.zpe(home, null, "--man", "exit", "--silent").out;
    assertTrue(man.contains("Ends the program with the exit status") && man.contains("Permission level: 2"), man);
    String html = ProgramRun.zpe(home, null, "--man", "print", "--html", "--silent").out;
    assertTrue(html.contains("<h2>print(mixed value, ...)</h2>") && html.contains("<em>value</em>") && html.contains("<code>"), html);
  }
}
