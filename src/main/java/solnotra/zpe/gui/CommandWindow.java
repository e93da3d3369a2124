package solnotra.zpe.gui;

import javax.swing.JFrame;

public class CommandWindow extends JFrame {

  public CommandWindow() {
    throw new UnsupportedOperationException("not written yet");
  }
}
