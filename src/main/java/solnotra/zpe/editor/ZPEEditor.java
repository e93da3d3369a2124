package solnotra.zpe.editor;

import javax.swing.JFrame;

public class ZPEEditor extends JFrame {

  public static void StartEditor() {
    throw new UnsupportedOperationException("not written yet");
  }
}
