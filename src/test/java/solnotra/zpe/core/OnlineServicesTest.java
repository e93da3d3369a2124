/*
 * Tests the networked commands against a local HTTP server started from the stubs/online source,
 * which serves files written under the shared serve folder. The server is started once before all
 * tests and destroyed after them. Each test makes its own scratch home, whose zpe.properties
 * points the online, zule and update paths at that server. The tests list and fetch online files
 * with -o, install zule packages, check for and apply updates to an installed zpe.jar, and start a
 * ZEN server whose auto update replaces the jar.
 */
package solnotra.zpe.core;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import solnotra.ProgramRun;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.*;

/** -o, --zule, --update and the ZEN server's auto update against the stand-in in stubs/online. */
class OnlineServicesTest {

  @TempDir
  static Path dir;
  static Process server;
  static String address;

  @BeforeAll
  static void startStandIn() throws Exception {
    // Content for the server to serve: one online script, one zule package, a stable jar, and a
    // nightly jar with its version. The stable version.properties is written by each update test
    // itself.
    write("serve/online/greet.yas", "function greet($name)\n  return \"Hello \" & $name\nend function\n");
    write("serve/zule/maths.yas", "function twice($x)\n  return $x * 2\nend function\n");
    write("serve/update/stable/zpe.jar", "stable jar");
    write("serve/update/nightly/version.properties", "number=1.14.0.1\nname=Nightly One\n");
    write("serve/update/nightly/zpe.jar", "nightly jar");
    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    // Runs the .java source directly with the java launcher, passing the serve folder and 0 as the
    // port argument. The address actually used is read back from the server's first output line.
    server = new ProcessBuilder(java, Paths.get("stubs/online/OnlineStandIn.java").toAbsolutePath().toString(),
        dir.resolve("serve").toString(), "0").redirectErrorStream(true).start();
    String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
    address = line.substring(line.indexOf("http://"));
  }

  @AfterAll
  static void stopStandIn() {
    // The server is only signalled to stop; the test does not wait for it.
    server.destroy();
  }

  static Path write(String file, String text) throws Exception {
    Path path = dir.resolve(file);
    Files.createDirectories(path.getParent());
    return Files.writeString(path, text);
  }

  /** A scratch home whose settings point at the given address. */
  static Path home(String name, String at, String settings) throws Exception {
    // The extra settings text is added last, so it must carry its own trailing newline.
    // update_path asks for verbose=true in its query.
    write(name + "/zpe/zpe.properties", "online_path=" + at + "\nzule_path=" + at + "/zule\nupdate_path=" + at
        + "/version.php?verbose=true\n" + settings);
    return dir.resolve(name);
  }

  @Test
  void onlineListsDownloadsAndAProgramImportsTheFile() throws Exception {
    Path home = home("online", address, "");
    ProgramRun list = ProgramRun.zpe(home, null, "-o");
    // The listing shows each file as its name => a 40-character hex identifier, which is then used
    // to fetch that file.
    Matcher m = Pattern.compile("greet => ([0-9a-f]{40})").matcher(list.out);
    assertTrue(m.find(), list.out + list.err);
    String hash = m.group(1);

    // Fetching by identifier prints the source and saves it as libraries/greet in the home, where
    // import "greet" then finds it.
    assertTrue(ProgramRun.zpe(home, null, "-o", hash).out.contains("return \"Hello \" & $name"));
    assertTrue(Files.exists(home.resolve("zpe/libraries/greet")));
    // With -f the fetched source is not printed.
    assertFalse(ProgramRun.zpe(home, null, "-o", hash, "-f").out.contains("return \"Hello \""));
    assertTrue(ProgramRun.zpe(home, null, "-i", "import \"greet\"\nprint(greet(\"Ann\"))").out.contains("Hello Ann"));

    // This home points at a port that ProgramRun.freePort reported as free, so connecting fails
    // and the error goes to stderr.
    Path down = home("down", "http://localhost:" + ProgramRun.freePort(), "");
    assertTrue(ProgramRun.zpe(down, null, "-o").err.contains("There was an error connecting to ZPE Online."));
  }

  @Test
  void zuleListsAndInstallsAPackageThatAProgramUses() throws Exception {
    Path home = home("zule", address, "");
    // With --silent only package names are printed, so after dropping blank lines the output is
    // exactly the one package served.
    assertEquals(List.of("maths"), ProgramRun.zpe(home, null, "--zule", "list", "--silent").out.lines().filter(l -> !l.isBlank()).toList());

    ProgramRun install = ProgramRun.zpe(home, null, "--zule", "install", "maths");
    assertEquals(0, install.exitCode, install.err);
    assertTrue(ProgramRun.zpe(home, null, "-i", "import \"maths\"\nprint(twice(21))").out.contains("42"));

    // An unknown package gives exit code 1 and leaves no file in libraries.
    ProgramRun unknown = ProgramRun.zpe(home, null, "--zule", "install", "nothing");
    assertEquals(1, unknown.exitCode);
    assertFalse(Files.exists(home.resolve("zpe/libraries/nothing")));
  }

  @Test
  void updateAsksWhenNewerAndReplacesTheInstalledJar() throws Exception {
    write("serve/update/stable/version.properties", "number=1.13.5.100\nname=Older\n");
    Path home = home("update", address, "");
    Path jar = write("update/zpe/zpe.jar", "installed jar");

    ProgramRun none = ProgramRun.zpe(home, "y\n", "--update");
    assertTrue(none.out.contains("No updates are available at this time. The latest version is 1.13.5.100 (Older)."), none.out + none.err);
    assertEquals("installed jar", Files.readString(jar));

    // -f downloads the stable jar even though it is not newer, overwriting zpe.jar in the home's
    // zpe folder.
    ProgramRun forced = ProgramRun.zpe(home, "y\n", "--update", "-f");
    assertTrue(forced.out.contains("Version 1.13.5.100 (\"Older\") is available to download."), forced.out + forced.err);
    assertEquals("stable jar", Files.readString(jar));

    ProgramRun refused = ProgramRun.zpe(home, "n\n", "--update", "-n");
    assertTrue(refused.out.contains("Version 1.14.0.1 (\"Nightly One\") is now available"), refused.out + refused.err);
    assertEquals("stable jar", Files.readString(jar));

    assertTrue(ProgramRun.zpe(home, "y\n", "--update", "-n").out.contains("ZPE has been updated successfully."));
    assertEquals("nightly jar", Files.readString(jar));
  }

  @Test
  void zenServerWithAutoUpdateUpdatesBeforeItOpens() throws Exception {
    write("serve/update/stable/version.properties", "number=1.13.6.1\nname=Newer\n");
    Path home = home("zen", address, "server_auto_update=true\n");
    Path jar = write("zen/zpe/zpe.jar", "installed jar");
    int port = ProgramRun.freePort();
    // start returns the running process without waiting, since the ZEN server does not end on its
    // own.
    Process zen = ProgramRun.start("solnotra.zpe.core.ZPEMain", home, "-n", String.valueOf(port));
    // The result is only asserted after the process is stopped, so a failure can show the server's
    // output.
    boolean open = ProgramRun.waitForPort(port);
    // the server runs until it is stopped (through its handle, which leaves its output to read)
    zen.toHandle().destroy();
    // The process was destroyed first, so readAllBytes reaches end of stream instead of blocking
    // on a live server.
    String out = new String(zen.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertTrue(open, out + new String(zen.getErrorStream().readAllBytes(), StandardCharsets.UTF_8));
    assertTrue(out.contains("Opening ZENServer on port " + port));
    // The installed jar now holds the stable jar's text, so the auto update ran as the server
    // started.
    assertEquals("stable jar", Files.readString(jar));
  }
}
