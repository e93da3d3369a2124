package solnotra.zpe.zen;

public class ZENServer {

  public ZENServer() {
  }

  public void Start(int port, int permissionLevel, String password, String prependFile) {
    throw new UnsupportedOperationException("not written yet");
  }
}
