package solnotra.zpe.os.macos;

public class macOS {

  public macOS() {
  }

  public void addAboutDialog(Runnable showAbout) {
    throw new UnsupportedOperationException("not written yet");
  }
}
