package solnotra.zpe.zen;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import solnotra.ProgramRun;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ZENTest {

  private static final String PAGE = "<?yas $name = \"Ann\" print(\"<p>\" & $name & \"</p>\") ?>"
      + "<b>${ $name }</b> ${ 2 + 3 * 4 }<?yas exit() ?>after";

  @TempDir
  Path dir;

  @Test
  void webPageRunsItsBlocksAndFillsItsPlaceholders() throws Exception {
    Path page = Files.writeString(dir.resolve("page.ywp"), PAGE);
    String out = ProgramRun.zpe(dir.resolve("home"), null, "-w", page.toString()).out;
    assertTrue(out.contains("<p>Ann</p>" + System.lineSeparator() + "<b>Ann</b> 14"), out);
    assertFalse(out.contains("after") || out.contains("<?yas"), out);
  }

  @Test
  void apacheHandlerRendersOnlyPagesBelowTheRoot() throws Exception {
    Path root = Files.createDirectories(dir.resolve("root"));
    Files.writeString(root.resolve("page.ywp"), PAGE);
    Files.writeString(dir.resolve("secret.ywp"), "secret");
    String page = ProgramRun.run("ApacheHandler", dir.resolve("home"), null, root.toString(), "/page.ywp").out;
    assertTrue(page.contains("<b>Ann</b> 14"), page);
    String outside = ProgramRun.run("ApacheHandler", dir.resolve("home"), null, root.toString(), "/../secret.ywp").out;
    assertEquals("File not found or loaded correctly.", outside.trim());
  }

  @Test
  void exampleHostServesPagesThroughTheModule() throws Exception {
    Path root = Files.createDirectories(dir.resolve("root"));
    Files.writeString(root.resolve("hello.ywp"),
        "<?yas header(\"X-Greeting\", \"hi\") ?>Hello ${ $_GET[\"name\"] } from ${ $_SERVER[\"SCRIPT\"] }");
    int port = freePort();
    Process host = start("VelocityExampleHost", root.toString(), String.valueOf(port));
    try {
      waitForPort(port);
      HttpResponse<String> page = HttpClient.newHttpClient().send(
          HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/hello.ywp?name=Ann")).build(),
          HttpResponse.BodyHandlers.ofString());
      assertEquals(200, page.statusCode());
      assertEquals("Hello Ann from " + root.resolve("hello.ywp"), page.body());
      assertEquals("hi", page.headers().firstValue("X-Greeting").orElse(""));
      assertEquals("ZPE/YASS 1.13.5", page.headers().firstValue("X-Powered-By").orElse(""));
    } finally {
      host.destroy();
    }
  }

  @Test
  void serverAnswersOnlyClientsWithItsKey() throws Exception {
    String port = String.valueOf(freePort());
    Process server = start("solnotra.zpe.core.ZPEMain", "-n", port, "-k", "pw");
    try {
      waitForPort(Integer.parseInt(port));
      ProgramRun answer = ProgramRun.zpe(dir.resolve("home"), null, "-n", port, "-h", "localhost", "-k", "pw", "-r", "print(1+2)");
      assertEquals(0, answer.exitCode);
      assertTrue(answer.out.endsWith(System.lineSeparator() + "3" + System.lineSeparator()), answer.out);

      ProgramRun otherKey = ProgramRun.zpe(dir.resolve("home"), null, "-n", port, "-h", "localhost", "-k", "other", "-r", "print(1+2)");
      assertEquals(1, otherKey.exitCode);
      assertTrue(otherKey.out.endsWith("Failure." + System.lineSeparator()), otherKey.out);

      ProgramRun session = ProgramRun.zpe(dir.resolve("home"), "print(4)\nprint(5)\nexit()\n", "-n", port, "-h", "localhost", "-k", "pw");
      assertTrue(session.out.contains("zen > 4" + System.lineSeparator() + "zen > 5"), session.out);
    } finally {
      server.destroy();
    }
  }

  @Test
  void daemonKeepsOneRuntimeForItsClients() throws Exception {
    int port = freePort();
    Files.createDirectories(dir.resolve("home/zpe"));
    Files.writeString(dir.resolve("home/zpe/zpe.properties"), "daemon_port=" + port + System.lineSeparator());
    Process daemon = start("solnotra.zpe.core.ZPEMain", "-l");
    try {
      waitForPort(port);
      ProgramRun.zpe(dir.resolve("home"), null, "-n", "" + port, "-h", "localhost", "-r", "$x = 5");
      ProgramRun answer = ProgramRun.zpe(dir.resolve("home"), null, "-n", "" + port, "-h", "localhost", "-r", "print($x * 2)");
      assertTrue(answer.out.endsWith(System.lineSeparator() + "10" + System.lineSeparator()), answer.out);
    } finally {
      daemon.destroy();
    }
  }

  /** Starts a main class in a new JVM with a scratch home, leaving it running. */
  private Process start(String mainClass, String... args) throws IOException {
    List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
        "-cp", System.getProperty("java.class.path"), "-Djava.awt.headless=true", "-Duser.home=" + dir.resolve("home"), mainClass));
    cmd.addAll(List.of(args));
    Files.createDirectories(dir.resolve("home"));
    return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(dir.resolve("started.out").toFile()).start();
  }

  private static int freePort() throws IOException {
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }

  private static void waitForPort(int port) throws InterruptedException {
    for (int tries = 0; tries < 150; tries++) {
      try (Socket socket = new Socket("localhost", port)) {
        return;
      } catch (IOException e) {
        Thread.sleep(200);
      }
    }
  }
}
