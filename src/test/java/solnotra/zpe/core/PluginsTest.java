/*
 * Builds two example jars from the stubs folder before any test: a plug-in library in the home's
 * native-plugins folder and a transpiler in its transpilers folder. ZPEMain is then run against
 * that home. The tests call a plug-in function and object from inline code and list the plug-ins.
 * They also export a program to Python and check refusals for an unknown language, bad code, low
 * permission and bad arguments.
 */
package solnotra.zpe.core;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import solnotra.ProgramRun;

import javax.tools.ToolProvider;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.*;

/** Plug-in libraries and transpilers, with the example jars built from stubs/ into a scratch home. */
class PluginsTest {

  @TempDir
  static Path dir;
  static Path home;

  @BeforeAll
  static void buildExamples() throws Exception {
    home = dir.resolve("home");
    // The plug-in list shows this jar by its file name, lib_example.jar. -t Python is answered by
    // the jar placed at python.jar.
    buildJar("stubs/plugin/Plugin.java", home.resolve("zpe/native-plugins/lib_example.jar"));
    buildJar("stubs/transpiler/Transpiler.java", home.resolve("zpe/transpilers/python.jar"));
  }

  /** Compiles a stub against ZPE's classes and puts its classes into a jar. */
  static void buildJar(String source, Path jar) throws Exception {
    Path classes = Files.createTempDirectory(dir, "classes");
    // Compiles with the test's own classpath so the stub can use ZPE's classes. run returns 0 only
    // on success, and the null streams send compiler messages to the standard ones.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
        "-cp", System.getProperty("java.class.path"), "-d", classes.toString(), source));
    Files.createDirectories(jar.getParent());
    try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar)); Stream<Path> files = Files.list(classes)) {
      // Only the top level of the classes folder is copied, each entry named by file name alone.
      // The classes therefore sit at the jar root, which fits classes declared without a package.
      for (Path c : files.toList()) {
        out.putNextEntry(new JarEntry(c.getFileName().toString()));
        Files.copy(c, out);
      }
    }
  }

  @Test
  void pluginFunctionAndObjectRunFromYassAndAreListed() throws Exception {
    // The counter keeps a running total, so adding 2 then 3 prints 5. This comes after
    // reverse_text prints cba.
    ProgramRun run = ProgramRun.zpe(home, null, "-i",
        "print(reverse_text(\"abc\"))\n$c = new counter()\n$c->add(2)\nprint($c->add(3))");
    assertTrue(run.out.contains("cba\n5"), run.out + run.err);
    assertTrue(ProgramRun.zpe(home, null, "-h", "plugins").out.contains("lib_example.jar"));
  }

  @Test
  void exportWritesTheProgramInPython() throws Exception {
    // With base-1 indexes, $xs[2] = 4 replaces the 5, and the loop from 1 to 2 prints n7 and n9,
    // that is (3*2)+1 and (4*2)+1.
    Files.writeString(dir.resolve("app.yas"), "function main()\n  $xs = [3, 5]\n  $xs[2] = 4\n  for ($i = 1 to 2)\n"
        + "    print(\"n\" & $xs[$i] * 2 + 1)\n  end for\nend function\n");
    ProgramRun run = ProgramRun.zpe(home, null, "-e", dir.resolve("app.yas").toString(), "-t", "Python",
        "-o", dir.resolve("app.py").toString(), "-n", "App");
    String python = Files.readString(dir.resolve("app.py"));
    assertTrue(python.contains("# App: written from YASS\n"), python);
    // Indexing goes through the _put and _item helpers. The inclusive YASS loop becomes range(1, 2
    // + 1), because Python's range leaves out its end value.
    assertTrue(python.contains("def main():\n    xs = [3, 5]\n    _put(xs, 2, 4)\n    for i in range(1, 2 + 1):\n"
        + "        print(str(\"n\") + str(((_item(xs, i) * 2) + 1)))\n"), python);
    assertTrue(python.endsWith("    main()\n"), python);
    // The written program is also echoed to standard output.
    assertTrue(run.out.contains(python.trim()), run.out);
    try {
      // Running the output with python3 must give the same n7 and n9. If python3 is missing, start
      // throws IOException and only this check is skipped.
      Process p = new ProcessBuilder("python3", dir.resolve("app.py").toString()).redirectErrorStream(true).start();
      assertEquals("n7\nn9\n", new String(p.getInputStream().readAllBytes()));
    } catch (IOException noPython) {
      // without python3 the written program is not run
    }
  }

  @Test
  void unknownLanguageBadCodeAndLowPermissionAreRefused() throws Exception {
    // The same unclosed function header serves both the unknown-language case and the
    // compile-failure case.
    Path app = Files.writeString(dir.resolve("bad.yas"), "function main(\n");
    // No jar in transpilers answers to Cobol.
    assertTrue(ProgramRun.zpe(home, null, "-e", app.toString(), "-t", "Cobol").out
        .contains("The specified transpiler was not found"));
    assertTrue(ProgramRun.zpe(home, null, "-e", app.toString(), "-t", "Python").out
        .contains("Compile failed"));
    // -level 0 is below the level 1 that reverse_text needs, so the call is refused and cba never
    // prints.
    ProgramRun low = ProgramRun.zpe(home, null, "-i", "print(reverse_text(\"abc\"))", "-level", "0");
    assertTrue((low.out + low.err).contains("reverse_text needs permission level 1"), low.out + low.err);
    assertFalse(low.out.contains("cba"));
    // Plug-in argument errors reach stderr as the Java exception's message. No argument gives an
    // index error, and a non-number given to add gives a number-parse error.
    ProgramRun wrong = ProgramRun.zpe(home, null, "-i", "print(reverse_text())", "--silent");
    assertEquals("Index 0 out of bounds for length 0", wrong.err.trim());
    wrong = ProgramRun.zpe(home, null, "-i", "$c = new counter()\n$c->add(\"x\")", "--silent");
    assertEquals("For input string: \"x\"", wrong.err.trim());
  }
}
