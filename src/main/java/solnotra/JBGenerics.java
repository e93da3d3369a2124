package solnotra;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class JBGenerics {

  public static JPanel generateCustomTitleBar(JFrame frame, String title, Runnable onMaximise) {
    throw new UnsupportedOperationException("not written yet");
  }

  public static JDialog generateAboutDialog(String message, JButton extraButton) {
    throw new UnsupportedOperationException("not written yet");
  }
}
