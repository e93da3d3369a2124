package solnotra.zpe.zen;

import solnotra.HelperFunctions;
import solnotra.zpe.core.ZPERuntimeEnvironment;
import solnotra.zpe.exceptions.BreakPointHalt;
import solnotra.zpe.exceptions.CompileException;
import solnotra.zpe.exceptions.ExitHalt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;

/**
 * A ZEN server: runs each command a client sends and answers with what the command printed.
 */
public class ZENServer {

  public ZENServer() {
  }

  /**
   * Serves on the port until the program ends. Each command runs in a new runtime at the permission
   * level, after the code of the prepended file.
   *
   * @param password the key both ends encrypt with, or null for plain text
   * @param prependFile a YASS file whose code goes before every command, or null
   */
  public void Start(int port, int permissionLevel, String password, String prependFile) throws IOException {
    // The file is read once, at start, so later edits to it never reach commands. The line
    // separator keeps the command off the file's last line.
    String prepend = prependFile == null ? "" : HelperFunctions.readFileAsString(prependFile, "utf-8") + System.lineSeparator();
    // Each command gets a fresh runtime, so no variable carries from one command to the next, even
    // on the same connection.
    serve(new ServerSocket(port), password, command -> answer(new ZPERuntimeEnvironment(permissionLevel), prepend + command));
  }

  /**
   * Answers the messages of every client that connects, each client in a thread of its own. A
   * message that cannot be read (another key) closes its connection without an answer.
   */
  public static void serve(ServerSocket server, String password, Function<String, String> commands) throws IOException {
    while (true) {
      Socket socket = server.accept();
      // Each connection gets its own thread. This method never returns, and accept blocks until
      // the next client.
      new Thread(() -> {
        try (ZENChannel channel = new ZENChannel(socket, password)) {
          String command;
          // A null from receive ends this client's loop and its thread.
          while ((command = channel.receive()) != null) {
            channel.send(commands.apply(command));
          }
        } catch (Exception e) {
          // The client gets no answer.
        }
      }).start();
    }
  }

  /**
   * Runs code and gives what it printed, without its last line break, followed by the message of
   * an error that stopped it.
   */
  public static String answer(ZPERuntimeEnvironment runtime, String code) {
    StringBuilder output = new StringBuilder();
    try {
      run(runtime, code, output);
    } catch (ExitHalt h) {
      // exit() ends the command.
    } catch (Exception e) {
      // The error's message follows whatever was printed before it.
      output.append(e.getMessage());
    }
    // Only one trailing line break of any kind is dropped: "a\nb\n\n" gives "a\nb\n".
    return output.toString().replaceFirst("\\R$", "");
  }

  /**
   * Runs code in the runtime and appends what it prints (to standard output or error) to output,
   * also when the run throws.
   */
  static synchronized void run(ZPERuntimeEnvironment runtime, String code, StringBuilder output) throws CompileException, ExitHalt, BreakPointHalt {
    // Synchronized because System.out and System.err belong to the whole process. Two runs at once
    // would print into each other's buffer, so commands from all clients run one at a time.
    PrintStream out = System.out;
    PrintStream err = System.err;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    // Autoflush writes each println into the buffer at once.
    PrintStream capture = new PrintStream(buffer, true, StandardCharsets.UTF_8);
    System.setOut(capture);
    System.setErr(capture);
    try {
      runtime.runCode(code, null);
    } finally {
      // Restoring the streams and keeping the output happens even when runCode throws, so printed
      // text before an error is kept.
      System.setOut(out);
      System.setErr(err);
      output.append(buffer.toString(StandardCharsets.UTF_8));
    }
  }
}
