package solnotra.zpe.core;

public class ZPEUpdater {

  public ZPEUpdater() {
  }

  public void checkForUpdate(boolean nightly) {
    throw new UnsupportedOperationException("not written yet");
  }

  public boolean isUpdateAvailable() {
    throw new UnsupportedOperationException("not written yet");
  }

  public String getUpdateVersionNumber() {
    throw new UnsupportedOperationException("not written yet");
  }

  public String getUpdateVersionName() {
    throw new UnsupportedOperationException("not written yet");
  }

  public void runUpdate(boolean nightly) throws Exception {
    throw new UnsupportedOperationException("not written yet");
  }
}
