package solnotra;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs a program of the project in a new JVM, as its users start it, with a scratch home folder.
 */
public class ProgramRun {

  public final int exitCode;
  public final String out;
  public final String err;

  private ProgramRun(int exitCode, String out, String err) {
    this.exitCode = exitCode;
    this.out = out;
    this.err = err;
  }

  /** Runs ZPE (ZPEMain) with the given arguments. */
  public static ProgramRun zpe(Path home, String input, String... args) throws Exception {
    return run("solnotra.zpe.core.ZPEMain", home, input, args);
  }

  /**
   * Runs a main class with a scratch home, typing input (or nothing) into its standard input, and
   * waits up to 60 seconds for it to end.
   */
  public static ProgramRun run(String mainClass, Path home, String input, String... args) throws Exception {
    Process p = start(mainClass, home, args);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    // Both output streams are drained on threads of their own, so a full pipe cannot stall the
    // program.
    Thread o = copy(p.getInputStream(), out);
    Thread e = copy(p.getErrorStream(), err);
    // Closing standard input after writing gives the program end of input, so a loop reading it
    // ends instead of waiting.
    try (OutputStream in = p.getOutputStream()) {
      if (input != null) {
        in.write(input.getBytes(StandardCharsets.UTF_8));
      }
    } catch (IOException ignored) {
      // the program ended before reading its input
    }
    if (!p.waitFor(60, TimeUnit.SECONDS)) {
      // A program still running at 60 seconds is killed, and its forced exit code is returned.
      p.destroyForcibly().waitFor();
    }
    // Joining after the process ends means out and err hold everything it printed.
    o.join();
    e.join();
    return new ProgramRun(p.exitValue(), out.toString(StandardCharsets.UTF_8), err.toString(StandardCharsets.UTF_8));
  }

  /** Starts a main class in a new JVM with a scratch home, as run does, and leaves it running. */
  public static Process start(String mainClass, Path home, String... args) throws IOException {
    List<String> cmd = new ArrayList<>();
    // Using the same java and class path as the tests lets the child find the test classes, such
    // as drivers.
    cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
    cmd.add("-cp");
    cmd.add(System.getProperty("java.class.path"));
    // Headless, so no window can open. Code that tries to open one throws HeadlessException
    // instead.
    cmd.add("-Djava.awt.headless=true");
    // Files the program keeps in the home folder land in the scratch folder.
    cmd.add("-Duser.home=" + home.toAbsolutePath());
    cmd.add(mainClass);
    cmd.addAll(List.of(args));
    // The working folder must exist before the process can start in it.
    Files.createDirectories(home);
    // The scratch folder is also the working folder, for programs that keep files in the current
    // folder.
    return new ProcessBuilder(cmd).directory(home.toFile()).start();
  }

  /** A port on which nothing listens now. */
  public static int freePort() throws IOException {
    // Port 0 lets the system choose. The socket is closed before returning, so another process may
    // take the port before it is used.
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }

  /** Waits up to 30 seconds for a server to listen on the localhost port; true when one does. */
  public static boolean waitForPort(int port) throws InterruptedException {
    // 150 tries, 200 ms apart: 150 × 0.2 s = 30 s.
    for (int tries = 0; tries < 150; tries++) {
      try (Socket socket = new Socket("localhost", port)) {
        return true;
      } catch (IOException e) {
        Thread.sleep(200);
      }
    }
    return false;
  }

  private static Thread copy(InputStream from, OutputStream to) {
    Thread t = new Thread(() -> {
      try {
        from.transferTo(to);
      } catch (IOException ignored) {
        // the stream closed with the process
      }
    });
    t.start();
    return t;
  }
}
