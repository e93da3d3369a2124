package solnotra.zpe.zen;

import solnotra.zpe.core.ZPERuntimeEnvironment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.security.GeneralSecurityException;

/**
 * A ZEN client: sends commands to a ZEN server and gives back its answers.
 */
public class ZENClient {

  private final String host;
  private final String key;
  private final int port;
  private ZENChannel channel;

  /**
   * @param key the key the server was started with; every message is encrypted with it
   * @param runtime not used: the commands run on the server
   */
  public ZENClient(String host, String key, int port, ZPERuntimeEnvironment runtime) {
    this.host = host;
    this.key = key;
    this.port = port;
  }

  /**
   * A client that talks plain text, to a server started without a key.
   */
  public ZENClient(String host, int port, ZPERuntimeEnvironment runtime) {
    this(host, null, port, runtime);
  }

  public void openConnection() throws IOException, GeneralSecurityException {
    // A null key makes the channel plain text, which is what the constructor without a key passes.
    channel = new ZENChannel(new Socket(host, port), key);
  }

  /**
   * Sends a command over the open connection.
   *
   * @return what the command printed, or null when no answer comes (as when the keys differ)
   */
  public Object sendZPECommand(String command) {
    try {
      channel.send(command);
      return channel.receive();
    } catch (IOException | GeneralSecurityException | IllegalArgumentException e) {
      return null;
    }
  }

  /**
   * Opens a connection and sends each line typed until exit() or the end of the input.
   */
  public void openPersistentConnection() throws IOException, GeneralSecurityException {
    openConnection();
    BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
    System.out.print("zen > ");
    String line;
    // The loop ends at end of input, when readLine gives null, or at exit() with surrounding
    // spaces ignored. exit() itself is never sent.
    while ((line = input.readLine()) != null && !line.trim().equals("exit()")) {
      Object answer = sendZPECommand(line);
      if (answer == null) {
        System.out.println("Failure.");
        // A null answer ends the session, and the channel is still closed below.
        break;
      }
      System.out.println(answer);
      System.out.print("zen > ");
    }
    channel.close();
  }
}
