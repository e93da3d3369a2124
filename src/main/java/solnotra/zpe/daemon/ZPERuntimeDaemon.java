package solnotra.zpe.daemon;

import solnotra.zpe.core.RunningInstance;
import solnotra.zpe.core.ZPERuntimeEnvironment;
import solnotra.zpe.zen.ZENServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Keeps one runtime running in the background and serves it to ZEN clients on a localhost port, so
 * the variables and functions of one command stay for the next.
 */
public class ZPERuntimeDaemon extends Thread {

  private final ZPERuntimeEnvironment runtime;

  public ZPERuntimeDaemon(int permissionLevel) {
    // Every client shares this one runtime, so one command's variables are there for the next.
    this.runtime = new ZPERuntimeEnvironment(permissionLevel);
  }

  @Override
  public void run() {
    int port = RunningInstance.getDaemonPortProperty();
    // Bound to the loopback address, so only clients on this machine can connect. 50 is the
    // connection backlog. The socket closes when serve returns or throws.
    try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
      System.out.println("ZPE runtime daemon listening on localhost port " + port);
      ZENServer.serve(server, null, command -> ZENServer.answer(runtime, command));
    } catch (IOException e) {
      // If the port cannot be opened, only the message is printed and the thread ends.
      System.err.println(e.getMessage());
    }
  }
}
