package solnotra.zpe.daemon;

public class ZPERuntimeDaemon extends Thread {

  public ZPERuntimeDaemon(int permissionLevel) {
    throw new UnsupportedOperationException("not written yet");
  }
}
