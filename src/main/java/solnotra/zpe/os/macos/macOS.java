package solnotra.zpe.os.macos;

import java.awt.Desktop;

/**
 * Hooks into the macOS application menu.
 */
public class macOS {

  public macOS() {
  }

  /**
   * Makes the application menu's About item run the given action, where the desktop offers one.
   */
  public void addAboutDialog(Runnable showAbout) {
    // Where the About action is not offered, no handler is set and showAbout never runs.
    if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_ABOUT)) {
      Desktop.getDesktop().setAboutHandler(e -> showAbout.run());
    }
  }
}
