package solnotra.zpe.editor;

import solnotra.zpe.core.ZPEObject;
import solnotra.zpe.core.ZPERuntimeEnvironment;

import javax.swing.JFrame;

public class ZPEMacroInterface extends JFrame {

  public ZPEMacroInterface(ZPERuntimeEnvironment rt, ZPEObject table) {
    throw new UnsupportedOperationException("not written yet");
  }
}
