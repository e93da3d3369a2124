package solnotra.zpe.editor;

import javax.swing.JFrame;

public class ZPEEditorConsole extends JFrame {

  public ZPEEditorConsole(int permissionLevel, String file, boolean caseInsensitive) {
    throw new UnsupportedOperationException("not written yet");
  }
}
