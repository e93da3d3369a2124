/*
 * Drives the ZPE command line end to end through ProgramRun, which runs ZPEMain with a scratch
 * home inside the per-test temporary directory. Tests compile .yas sources with -c into .yex
 * files, then run them, read them with --info, lock them with -k, cache them, import them and
 * document them. Each test checks captured output, exit codes and files on disk. The write and
 * path helpers resolve every file inside that directory, so each test starts from an empty folder
 * and a fresh home. One test starts its own JVM instead, so it can answer interactive prompts one
 * at a time.
 */
package solnotra.zpe.core;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import solnotra.ProgramRun;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import static org.junit.jupiter.api.Assertions.*;

/** Compiled programs and libraries: -c, running .yex files, the cache, import and -h doc, through ZPEMain. */
class CompiledProgramsTest {

  /**
   * Program whose main prints its first and second arguments after "Hello ". With arguments a and
   * b the expected output is Hello ab, which shows list indexes start at 1.
   */
  static final String APP = "function main($args)\n  print(\"Hello \" & $args[1] & $args[2])\nend function\n";

  /**
   * JUnit gives each test method a new empty directory here, so files from one test never reach
   * the next.
   */
  @TempDir
  Path dir;

  /**
   * Creates any missing parent folders first, so names like src/a.yas work, then writes the text
   * and returns the written file's path as a string ready to pass as an argument.
   */
  String write(String name, String text) throws Exception {
    Path file = dir.resolve(name);
    Files.createDirectories(file.getParent());
    return Files.writeString(file, text).toString();
  }

  /**
   * Only resolves the name and creates nothing. It is used for -o targets, where the compiler adds
   * .yex itself, so app becomes app.yex.
   */
  String path(String name) {
    return dir.resolve(name).toString();
  }

  /**
   * Every run in a test shares the same home folder, so settings written to home/zpe and libraries
   * compiled into home/zpe/libraries are seen by later runs. The input text, when not null, is
   * what the run reads as its answers.
   */
  ProgramRun zpe(String input, String... args) throws Exception {
    return ProgramRun.zpe(dir.resolve("home"), input, args);
  }

  @Test
  void compileGivesItsStatus() throws Exception {
    // With --silent the compile needs no input, unlike the prompted compile below. Success reports
    // status 0x00 and writes app.yex.
    ProgramRun ok = zpe(null, "-c", write("app.yas", APP), "-o", path("app"), "--silent");
    assertTrue(ok.out.contains("Status code: 0x00.") && Files.isRegularFile(dir.resolve("app.yex")), ok.out + ok.err);
    // A source with no main function is refused with status 0x02 and leaves no output file.
    ProgramRun none = zpe(null, "-c", write("none.yas", "print(1)\n"), "-o", path("none"), "--silent");
    assertTrue(none.out.contains("Status code: 0x02."), none.out);
    assertFalse(Files.exists(dir.resolve("none.yex")));
    ProgramRun bad = zpe(null, "-c", write("bad.yas", "function main($args)\n  print(\nend function\n"), "-o", path("bad"), "--silent");
    assertTrue(bad.out.contains("Status code: 0x01.") && bad.out.contains("line 3"), bad.out);
  }

  @Test
  void compileAsksForNameAndAuthorThatInfoPrints() throws Exception {
    // Starts ZPEMain in a separate JVM with the test's classpath, so each prompt can be read as it
    // appears. user.home points at the scratch home, and merging stderr into stdout lets prompts
    // on either stream be seen.
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
        "-Djava.awt.headless=true", "-Duser.home=" + path("home"), "solnotra.zpe.core.ZPEMain",
        "-c", write("app.yas", APP), "-o", path("app")).redirectErrorStream(true).start();
    // Each answer is typed once its question shows, as a user at a terminal types it.
    InputStream out = p.getInputStream();
    OutputStream in = p.getOutputStream();
    // Each pair is the text to wait for and the reply to send, in the order the compiler asks.
    for (String[] qa : new String[][]{{"script name", "My App"}, {"Type n", "n"}, {"name of the author", "Jo Bloggs"}}) {
      StringBuilder seen = new StringBuilder();
      // Reads one byte at a time until the prompt text appears. A read of -1 means the process
      // ended before asking, and the assert then fails showing everything seen so far.
      while (seen.indexOf(qa[0]) < 0) {
        int c = out.read();
        assertTrue(c >= 0, seen.toString());
        seen.append((char) c);
      }
      // The flush is needed because the process's stdin is buffered. Without it the answer may
      // never reach the compiler, and the next read would block.
      in.write((qa[1] + "\n").getBytes(StandardCharsets.UTF_8));
      in.flush();
    }
    // readAllBytes returns only when the process closes its output. waitFor then makes sure the
    // process has exited before --info reads app.yex.
    assertTrue(new String(out.readAllBytes(), StandardCharsets.UTF_8).contains("Status code: 0x00."));
    p.waitFor();

    // --info prints the header stored by the compile, including the compiler version from
    // ZPE.getVersionNumber and a timestamp whose value is not checked.
    ProgramRun info = zpe(null, path("app.yex"), "--info");
    assertTrue(info.out.contains("Compiled file name   : My App") && info.out.contains("Compiled file author : Jo Bloggs"), info.out);
    assertTrue(info.out.contains("Compiler version     : " + ZPE.getVersionNumber()) && info.out.contains("Compiled timestamp   : "), info.out);
  }

  @Test
  void compileReadsAnswersPipedAllAtOnce() throws Exception {
    // All three answers arrive at once, one per line, and are taken one line per question in the
    // same order as the interactive test.
    ProgramRun run = zpe("My App\nn\nJo Bloggs\n", "-c", write("app.yas", APP), "-o", path("app"));
    assertTrue(run.out.contains("Status code: 0x00."), run.out + run.err);
    ProgramRun info = zpe(null, path("app.yex"), "--info");
    assertTrue(info.out.contains("Compiled file name   : My App") && info.out.contains("Compiled file author : Jo Bloggs"), info.out);
  }

  @Test
  void compileFolderAndIncludedFiles() throws Exception {
    write("src/a.yas", "function main($args)\n  print(greet(\"dir\"))\nend function\n");
    write("src/b.yas", "function greet($n)\n  return \"hi \" & $n\nend function\n");
    // Compiling a folder puts every .yas file in it into one program, so main in a.yas can call
    // greet from b.yas.
    zpe(null, "-c", path("src"), "-o", path("folder"), "--silent");
    assertEquals("hi dir", zpe(null, path("folder.yex")).out.trim());

    write("inc/c.yas", "function helper()\n  return \"included\"\nend function\n");
    String app = write("uses.yas", "function main($args)\n  print(helper())\nend function\n");
    // -f adds the files of inc to the compile, which makes helper callable although uses.yas never
    // imports it.
    zpe(null, "-c", app, "-f", path("inc"), "-o", path("uses"), "--silent");
    assertEquals("included", zpe(null, path("uses.yex")).out.trim());
  }

  @Test
  void runCompiledFileWithArguments() throws Exception {
    zpe(null, "-c", write("app.yas", APP), "-o", path("app"), "--silent");
    // Arguments after the .yex path reach main as $args.
    ProgramRun run = zpe(null, path("app.yex"), "a", "b");
    assertEquals("Hello ab", run.out.trim(), run.err);
    assertEquals(0, run.exitCode);
    // exit(4) inside main becomes the process exit code.
    zpe(null, "-c", write("exit.yas", "function main($args)\n  exit(4)\nend function\n"), "-o", path("exit"), "--silent");
    assertEquals(4, zpe(null, path("exit.yex")).exitCode);
  }

  @Test
  void libraryAndSourceFilesAreNotRunAsPrograms() throws Exception {
    // --library makes the compiled file refuse to run. Running it gives exit code 7 and a no entry
    // point error instead of calling main.
    zpe(null, "-c", write("lib.yas", APP), "-o", path("lib"), "--library", "--silent");
    ProgramRun lib = zpe(null, path("lib.yex"), "a", "b");
    assertEquals(7, lib.exitCode);
    assertTrue(lib.err.contains("no entry point") && !lib.out.contains("Hello"), lib.out + lib.err);

    // A .yex file that holds plain source text is still run as source, so the extension alone does
    // not decide how a file is read.
    ProgramRun source = zpe(null, write("source.yex", APP + "function f()\nend function\n"), "x", "y");
    assertEquals("Hello xy", source.out.trim(), source.err);
  }

  @Test
  void passcodeProtectedFile() throws Exception {
    // -k encrypts the compiled body, so the literal Hello no longer appears in the bytes. The file
    // is read as ISO-8859-1, which maps every byte to a character, so reading cannot fail on
    // binary data.
    zpe(null, "-c", write("app.yas", APP), "-o", path("app"), "-k", "secret", "--silent");
    assertFalse(Files.readString(dir.resolve("app.yex"), StandardCharsets.ISO_8859_1).contains("Hello"));
    assertEquals("Hello ab", zpe(null, path("app.yex"), "-k", "secret", "a", "b").out.trim());
    // With a wrong key, only the absence of Hello is checked, not any particular error.
    ProgramRun wrong = zpe(null, path("app.yex"), "-k", "wrong", "a", "b");
    assertFalse(wrong.out.contains("Hello"), wrong.out);
    // Without -k the runner asks for the password. The test checks only that prompt and that Hello
    // is not printed.
    ProgramRun none = zpe("secret\n", path("app.yex"), "a", "b");
    assertTrue(none.out.contains("Please insert the password") && !none.out.contains("Hello"), none.out);
    assertTrue(zpe(null, path("app.yex"), "--info").out.contains("Compiled file name"), "the header is not encrypted");
  }

  @Test
  void cacheIsUsedUntilTheSourceChanges() throws Exception {
    // use_zpec=true in the scratch home's zpe.properties turns on the compiled cache for -r runs.
    write("home/zpe/zpe.properties", "use_zpec=true\n");
    String file = write("run.yas", "function main($args)\n  print(\"one\")\nend function\n");
    assertEquals("one", zpe(null, "-r", file, "--silent").out.trim());
    FileTime time = Files.getLastModifiedTime(Path.of(file));
    write("run.yas", "function main($args)\n  print(\"two\")\nend function\n");
    // Putting back the old modification time makes the edited file look unchanged. The next run
    // therefore shows the cache is checked by file time, not content, because it still prints one.
    Files.setLastModifiedTime(Path.of(file), time);
    assertEquals("one", zpe(null, "-r", file, "--silent").out.trim(), "an unchanged time reuses the cache");
    // Moving the time 5000 ms later makes the cache stale, so the source is rebuilt. The second
    // run confirms the rebuilt cache now holds two.
    Files.setLastModifiedTime(Path.of(file), FileTime.fromMillis(time.toMillis() + 5000));
    ProgramRun edited = zpe(null, "-r", file, "--silent");
    assertEquals("two", edited.out.trim(), edited.err);
    assertEquals("two", zpe(null, "-r", file, "--silent").out.trim());
    // Through the cache path a source without main is still run, printing three at top level. This
    // differs from -c, which refuses such a source.
    write("run.yas", "print(\"three\")\n");
    Files.setLastModifiedTime(Path.of(file), FileTime.fromMillis(time.toMillis() + 9000));
    ProgramRun noMain = zpe(null, "-r", file, "--silent");
    assertEquals("three", noMain.out.trim(), noMain.err);
  }

  @Test
  void importLibraryAndListItsDocumentation() throws Exception {
    String lib = write("lib.yas", "/** Doubles a number. @author Jo @date 2024 */\nfunction twice($n)\n  return $n * 2\nend function\n"
        + "private function hidden()\nend function\nfunction main($args)\n  print(\"library main\")\nend function\n");
    // Compiling into home/zpe/libraries lets import find maths.yex by name alone. The library also
    // has its own main.
    zpe(null, "-c", lib, "-o", path("home/zpe/libraries/maths"), "--library", "--silent");
    String app = write("app.yas", "import \"maths.yex\"\nfunction main($args)\n  print(twice(21))\nend function\n");
    // The library's main must not replace the program's, so the output is 42 and not library main.
    assertEquals("42", zpe(null, "-r", app, "--silent").out.trim(), "the program's main is kept");
    zpe(null, "-c", app, "-o", path("app"), "--silent");
    assertEquals("42", zpe(null, path("app.yex")).out.trim());
    // An import naming something absent from the libraries folder reports that name as not found.
    ProgramRun missing = zpe(null, "-r", write("missing.yas", "import \"nothing\"\nprint(1)\n"), "--silent");
    assertTrue(missing.out.contains("nothing could not be found"), missing.out);

    // -h doc lists the doc comment of each public function in the compiled library. The private
    // function hidden must not appear.
    ProgramRun doc = zpe(null, "-h", "doc", "-f", path("home/zpe/libraries/maths.yex"));
    assertTrue(doc.out.contains("[+] twice:") && doc.out.contains("Documentation: Doubles a number."), doc.out);
    assertTrue(doc.out.contains("Author: Jo") && !doc.out.contains("hidden"), doc.out);
  }
}
