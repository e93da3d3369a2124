package solnotra.zpe.zen;

import solnotra.zpe.core.ZPERuntimeEnvironment;

public class ZENClient {

  public ZENClient(String host, String key, int port, ZPERuntimeEnvironment rt) {
    throw new UnsupportedOperationException("not written yet");
  }

  public ZENClient(String host, int port, ZPERuntimeEnvironment rt) {
    throw new UnsupportedOperationException("not written yet");
  }

  public void openConnection() throws Exception {
    throw new UnsupportedOperationException("not written yet");
  }

  public Object sendZPECommand(String command) throws Exception {
    throw new UnsupportedOperationException("not written yet");
  }

  public void openPersistentConnection() throws Exception {
    throw new UnsupportedOperationException("not written yet");
  }
}
