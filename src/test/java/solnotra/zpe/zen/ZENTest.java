/*
 * Checks the ways ZPE serves YASS code beyond a single command: rendering a web page with -w, the
 * ApacheHandler entry point, the VelocityExampleHost HTTP host, and the ZEN network server and
 * daemon started with -n and -l. Server tests start a separate process on a free port and wait
 * until it accepts connections. They then talk to it through ProgramRun.zpe clients or the JDK
 * HttpClient, and destroy the process in finally so no server outlives its test. Every run uses a
 * home folder inside the temporary directory, so properties written there, such as a locked
 * permission level or the daemon port, apply only to that test.
 */
package solnotra.zpe.zen;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import solnotra.ProgramRun;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ZENTest {

  /**
   * The code block prints <p>Ann</p> and leaves $name set for the placeholders that follow, and 2
   * + 3 * 4 renders as 14, showing precedence. exit() stops the page, so the trailing text "after"
   * never appears.
   */
  private static final String PAGE = "<?yas $name = \"Ann\" print(\"<p>\" & $name & \"</p>\") ?>"
      + "<b>${ $name }</b> ${ 2 + 3 * 4 }<?yas exit() ?>after";

  @TempDir
  Path dir;

  @Test
  void webPageRunsItsBlocksAndFillsItsPlaceholders() throws Exception {
    Path page = Files.writeString(dir.resolve("page.ywp"), PAGE);
    String out = ProgramRun.zpe(dir.resolve("home"), null, "-w", page.toString()).out;
    // print ends its text with a line separator, then the page text continues with the filled
    // placeholders.
    assertTrue(out.contains("<p>Ann</p>" + System.lineSeparator() + "<b>Ann</b> 14"), out);
    assertFalse(out.contains("after") || out.contains("<?yas"), out);
    Path bad = Files.writeString(dir.resolve("bad.ywp"), "<p>${ 1 }</p><?yas nofunc() ?>");
    // When a code block fails, standard error holds only the error message.
    assertEquals("The function nofunc does not exist.", ProgramRun.zpe(dir.resolve("home"), null, "-w", bad.toString()).err.trim());
  }

  @Test
  void apacheHandlerRendersOnlyPagesBelowTheRoot() throws Exception {
    Path root = Files.createDirectories(dir.resolve("root"));
    Files.writeString(root.resolve("page.ywp"), PAGE);
    Files.writeString(dir.resolve("secret.ywp"), "secret");
    // ApacheHandler takes the document root and a request path. /../secret.ywp resolves outside
    // the root, so the answer is the not-found text rather than the file's content.
    String page = ProgramRun.run("ApacheHandler", dir.resolve("home"), null, root.toString(), "/page.ywp").out;
    assertTrue(page.contains("<b>Ann</b> 14"), page);
    String outside = ProgramRun.run("ApacheHandler", dir.resolve("home"), null, root.toString(), "/../secret.ywp").out;
    assertEquals("File not found or loaded correctly.", outside.trim());
  }

  @Test
  void exampleHostServesPagesThroughTheModule() throws Exception {
    Path root = Files.createDirectories(dir.resolve("root"));
    // The page sets a response header from code and reads the query and its own script path.
    // X-Powered-By is added by the host itself.
    Files.writeString(root.resolve("hello.ywp"),
        "<?yas header(\"X-Greeting\", \"hi\") ?>Hello ${ $_GET[\"name\"] } from ${ $_SERVER[\"SCRIPT\"] }");
    Files.writeString(root.resolve("flag.ywp"), "[${ $_GET[\"flag\"] }]${ $_GET[\"name\"] }");
    Files.writeString(root.resolve("bad.ywp"), "<?yas nofunc() ?>");
    // ProgramRun.waitForPort blocks until the host is listening, so the first request does not
    // race its start-up.
    int port = ProgramRun.freePort();
    Process host = ProgramRun.start("VelocityExampleHost", dir.resolve("home"), root.toString(), String.valueOf(port));
    try {
      ProgramRun.waitForPort(port);
      HttpResponse<String> page = HttpClient.newHttpClient().send(
          HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/hello.ywp?name=Ann")).build(),
          HttpResponse.BodyHandlers.ofString());
      assertEquals(200, page.statusCode());
      assertEquals("Hello Ann from " + root.resolve("hello.ywp"), page.body());
      assertEquals("hi", page.headers().firstValue("X-Greeting").orElse(""));
      assertEquals("ZPE/YASS 1.13.5", page.headers().firstValue("X-Powered-By").orElse(""));

      // A query key without = (flag) gets an empty value, so the page renders [] before the name.
      HttpResponse<String> flag = HttpClient.newHttpClient().send(
          HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/flag.ywp?flag&name=Ann")).build(),
          HttpResponse.BodyHandlers.ofString());
      assertEquals("[]Ann", flag.body());
      HttpResponse<String> bad = HttpClient.newHttpClient().send(
          HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/bad.ywp")).build(),
          HttpResponse.BodyHandlers.ofString());
      // A failing page is answered with status 500, with the error message in the body.
      assertEquals(500, bad.statusCode());
      assertTrue(bad.body().contains("The function nofunc does not exist."), bad.body());
    } finally {
      host.destroy();
    }
  }

  @Test
  void serverAnswersOnlyClientsWithItsKey() throws Exception {
    String port = String.valueOf(ProgramRun.freePort());
    // The server is given a port and the key pw. Only clients sending the same key get their code
    // run.
    Process server = ProgramRun.start("solnotra.zpe.core.ZPEMain", dir.resolve("home"), "-n", port, "-k", "pw");
    try {
      ProgramRun.waitForPort(Integer.parseInt(port));
      ProgramRun answer = ProgramRun.zpe(dir.resolve("home"), null, "-n", port, "-h", "localhost", "-k", "pw", "-r", "print(1+2)");
      assertEquals(0, answer.exitCode);
      // The client's output ends with the program's 3 on its own line, after whatever the client
      // prints first.
      assertTrue(answer.out.endsWith(System.lineSeparator() + "3" + System.lineSeparator()), answer.out);

      // A client with a different key ends with exit code 1 and Failure. as its last line.
      ProgramRun otherKey = ProgramRun.zpe(dir.resolve("home"), null, "-n", port, "-h", "localhost", "-k", "other", "-r", "print(1+2)");
      assertEquals(1, otherKey.exitCode);
      assertTrue(otherKey.out.endsWith("Failure." + System.lineSeparator()), otherKey.out);

      // Without -r, the client sends lines from standard input as a session, each answer following
      // a "zen > " prompt, until exit().
      ProgramRun session = ProgramRun.zpe(dir.resolve("home"), "print(4)\nprint(5)\nexit()\n", "-n", port, "-h", "localhost", "-k", "pw");
      assertTrue(session.out.contains("zen > 4" + System.lineSeparator() + "zen > 5"), session.out);
    } finally {
      server.destroy();
    }
  }

  @Test
  void serverKeepsALockedPermissionLevel() throws Exception {
    String port = String.valueOf(ProgramRun.freePort());
    Files.createDirectories(dir.resolve("home/zpe"));
    // The locked level 0 in the properties outweighs -level 5 given to the server, so exit(),
    // which needs level 2, is denied.
    Files.writeString(dir.resolve("home/zpe/zpe.properties"), "permission_level=0\npermission_level_locked=true\n");
    Process server = ProgramRun.start("solnotra.zpe.core.ZPEMain", dir.resolve("home"), "-n", port, "-k", "pw", "-level", "5");
    try {
      ProgramRun.waitForPort(Integer.parseInt(port));
      ProgramRun answer = ProgramRun.zpe(dir.resolve("home"), null, "-n", port, "-h", "localhost", "-k", "pw", "-r", "exit()");
      assertTrue(answer.out.contains("Permission denied: exit needs permission level 2 but this runtime has level 0."), answer.out);
    } finally {
      server.destroy();
    }
  }

  @Test
  void daemonKeepsOneRuntimeForItsClients() throws Exception {
    int port = ProgramRun.freePort();
    Files.createDirectories(dir.resolve("home/zpe"));
    // The daemon started with -l gets no port argument and uses daemon_port from the properties.
    // The first client sets $x and the second prints $x * 2 = 10, showing both connections share
    // one runtime.
    Files.writeString(dir.resolve("home/zpe/zpe.properties"), "daemon_port=" + port + System.lineSeparator());
    Process daemon = ProgramRun.start("solnotra.zpe.core.ZPEMain", dir.resolve("home"), "-l");
    try {
      ProgramRun.waitForPort(port);
      ProgramRun.zpe(dir.resolve("home"), null, "-n", "" + port, "-h", "localhost", "-r", "$x = 5");
      ProgramRun answer = ProgramRun.zpe(dir.resolve("home"), null, "-n", "" + port, "-h", "localhost", "-r", "print($x * 2)");
      assertTrue(answer.out.endsWith(System.lineSeparator() + "10" + System.lineSeparator()), answer.out);
    } finally {
      daemon.destroy();
    }
  }
}
