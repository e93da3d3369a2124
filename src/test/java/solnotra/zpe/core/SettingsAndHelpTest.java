package solnotra.zpe.core;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import solnotra.HelperFunctions;
import solnotra.ProgramRun;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/** Settings (--configure, -p), help (-h), --version, --copyright, --install and the global flags. */
class SettingsAndHelpTest {

  /**
   * A new folder for each test, passed to ZPE as the user home so the settings and logs it writes
   * under zpe/ stay out of the real home and are not carried from one test to the next.
   */
  @TempDir
  Path home;

  /** Runs ZPE inside a terminal (script), as from a console; returns its output. */
  String inTerminal(String... args) throws Exception {
    // The test is skipped rather than failed where the script utility is absent, since without it
    // there is no pseudo-terminal for the child.
    assumeTrue(new File("/usr/bin/script").exists());
    // The child runs on the same Java runtime and class path as the test JVM, and headless mode
    // keeps it from opening windows. Each piece is wrapped in single quotes because script -c
    // hands the whole line to a shell, so a path with spaces stays one word.
    StringBuilder cmd = new StringBuilder("'" + System.getProperty("java.home") + "/bin/java' -Djava.awt.headless=true");
    cmd.append(" -cp '").append(System.getProperty("java.class.path")).append("' -Duser.home='").append(home).append("'");
    cmd.append(" solnotra.zpe.core.ZPEMain");
    for (String arg : args) {
      cmd.append(" '").append(arg).append("'");
    }
    // script -q -c runs the command under a pseudo-terminal, so ZPE sees a console. The typescript
    // goes to /dev/null, and standard error is merged so the returned text holds both streams.
    Process p = new ProcessBuilder("/usr/bin/script", "-qc", cmd.toString(), "/dev/null").redirectErrorStream(true).start();
    // Closing the child's input at once gives it end of input, so it does not sit waiting for
    // keys.
    p.getOutputStream().close();
    // Reading all output before waitFor drains the pipe, so the child cannot block on a full
    // buffer. readAllBytes returns only once the child's output is closed.
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    // Fails the test if the child has not ended within a minute.
    assertTrue(p.waitFor(60, TimeUnit.SECONDS));
    return out;
  }

  @Test
  void noArgumentsFromATerminalPrintsTheUsageAndTheLogo() throws Exception {
    // With no arguments and a console attached, the list of ZACs and the ASCII logo are expected.
    String out = inTerminal();
    assertTrue(out.contains("The following ZPE Argument Commands (ZACs) are currently supported:"), out);
    assertTrue(out.contains("--configure : Configure mode."), out);
    assertTrue(out.contains(" #####   ####    #####"), out);
  }

  @Test
  void propertiesAreWrittenListedSetAndReadByTheNextRun() throws Exception {
    // the first start writes the defaults
    ProgramRun run = ProgramRun.zpe(home, null, "-p");
    // On an empty home the first -p run both writes the defaults and lists them, so the default
    // online_path entry is already present.
    assertTrue(run.out.contains("All set properties:") && run.out.contains("online_path : https://online.zpe.example"), run.out);

    // -k names the property and -v gives its new value. Without -v, the next run reads the value
    // back.
    run = ProgramRun.zpe(home, null, "-p", "-k", "experimental", "-v", "true");
    assertTrue(run.out.contains("Value for experimental is set to true"), run.out);
    run = ProgramRun.zpe(home, "\n", "-p", "-k", "experimental");
    assertTrue(run.out.contains("The value for the property \"experimental\" is \"true\""), run.out);
    // the next run reads the value: the banner says experimental mode is on
    assertTrue(ProgramRun.zpe(home, null, "-h").out.contains("Running in experimental mode!"));

    // --configure writes the defaults again, so experimental is back to false, and this is checked
    // in the file on disk.
    run = ProgramRun.zpe(home, null, "--configure");
    assertTrue(run.out.contains("The default properties have been written to"), run.out);
    assertTrue(Files.readString(home.resolve("zpe/zpe.properties")).contains("experimental=false"));

    // -v without -k is refused with exit code 1 and a message on standard error.
    run = ProgramRun.zpe(home, null, "-p", "-v", "x");
    assertEquals(1, run.exitCode);
    assertTrue(run.err.contains("No -k argument given."), run.err);
  }

  @Test
  void aLockedPermissionLevelIsNotChangedByLevel() throws Exception {
    // An unlocked permission_level in the file is overridden by -level. Once it is locked, -level
    // is reported as refused and the file's level 2 stays. exit() on standard input ends each
    // interactive session.
    Files.createDirectories(home.resolve("zpe"));
    Files.writeString(home.resolve("zpe/zpe.properties"), "permission_level=2\n");
    ProgramRun run = ProgramRun.zpe(home, "exit()\n", "-i", "-level", "4");
    assertTrue(run.out.contains("Permission level 4"), run.out);

    Files.writeString(home.resolve("zpe/zpe.properties"), "permission_level=2\npermission_level_locked=true\n");
    run = ProgramRun.zpe(home, "exit()\n", "-i", "-level", "4");
    assertTrue(run.err.contains("The permission level is locked."), run.err);
    assertTrue(run.out.contains("Permission level 2"), run.out);
  }

  @Test
  void helpListsTheSettingsTheChangesTheLogAndItsCommands() throws Exception {
    // The help for config also prints the full path of the properties file under the temporary
    // home.
    String out = ProgramRun.zpe(home, null, "-h", "config").out;
    assertTrue(out.contains("permission_level") && out.contains("The constants file contains"), out);
    assertTrue(out.contains(home.resolve("zpe/zpe.properties").toString()), out);

    assertTrue(ProgramRun.zpe(home, null, "-h", "changes").out.contains("Changes in ZPE 1.13.5 \"Monkgate\""));
    // Before log.txt exists, -h log reports it missing. After the file is written, its contents
    // are printed.
    assertTrue(ProgramRun.zpe(home, null, "-h", "log").out.contains("Log file not found."));
    Files.writeString(home.resolve("zpe/log.txt"), "a logged line\n");
    assertTrue(ProgramRun.zpe(home, null, "-h", "log").out.contains("a logged line"));
    assertTrue(ProgramRun.zpe(home, null, "-h").out.contains("\"-h config\"   : command to get a list of all properties set."));
  }

  @Test
  void versionAndCopyright() throws Exception {
    // --version starts its output with the version line and exits 0. --verbose adds an aligned
    // table, and --json gives an object with name and zen_version fields.
    ProgramRun run = ProgramRun.zpe(home, null, "--version");
    assertTrue(run.out.startsWith("ZPE Programming Environment version 1.13.5."), run.out);
    assertEquals(0, run.exitCode);
    assertTrue(ProgramRun.zpe(home, null, "--version", "--verbose").out.contains("Runtime version name                   : Monkgate"));
    String json = ProgramRun.zpe(home, null, "--version", "--json").out;
    assertTrue(json.contains("\"name\"") && json.contains("Monkgate") && json.contains("\"zen_version\""), json);
    assertTrue(ProgramRun.zpe(home, null, "--copyright").out.contains("Copyright (c) Alex Sample 2011 - 2025"));
  }

  @Test
  void installPrintsTheInstructionsAndItsScriptsExist() throws Exception {
    // --install on its own only prints instructions that mention --do. The test then checks the
    // bundled resources that --do reads: the script template, which must contain the {PATH}
    // placeholder, and the install, manual and shell profile files, which must be non-empty.
    String out = ProgramRun.zpe(home, null, "--install").out;
    assertTrue(out.contains("To create an install script") && out.contains("--do"), out);
    // what --install --do reads
    assertTrue(HelperFunctions.getResource("/files/zpe_script.txt").contains("{PATH}"));
    for (String file : new String[]{"install.txt", "manual.txt", "profiles/profile", "profiles/bash_profile",
        "profiles/bash_rc", "profiles/zprofile", "profiles/zshrc"}) {
      assertFalse(HelperFunctions.getResource("/files/" + file).isEmpty(), file);
    }
  }

  @Test
  void globalFlags() throws Exception {
    assertTrue(ProgramRun.zpe(home, null, "-h").out.contains("ZPE Programming Environment (ZPE) 1.13.5"));
    // --silent suppresses the banner that -h otherwise prints.
    assertFalse(ProgramRun.zpe(home, null, "-h", "--silent").out.contains("ZPE Programming Environment (ZPE)"));

    // ANSI escape sequences (ESC followed by [) appear only when --color is given, even though
    // both runs have a terminal.
    assertTrue(inTerminal("--version", "--color").contains("\u001b["));
    assertFalse(inTerminal("--version").contains("\u001b["));

    // Calling an unknown function gives a ZPE WARNING and exit code 0 by default. With --error 2,
    // the same script ends with a nonzero code.
    Path code = Files.writeString(home.resolve("bad.yas"), "no_such_function()\n");
    ProgramRun run = ProgramRun.zpe(home, null, "-r", code.toString());
    assertEquals(0, run.exitCode, run.err);
    assertTrue(run.out.contains("ZPE WARNING"), run.out);
    assertNotEquals(0, ProgramRun.zpe(home, null, "-r", code.toString(), "--error", "2").exitCode);
  }
}
