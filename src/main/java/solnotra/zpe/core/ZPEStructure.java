package solnotra.zpe.core;

import solnotra.zpe.interfaces.ZPEObjectNativeMethod;
import solnotra.zpe.interfaces.ZPEPropertyWrapper;

public class ZPEStructure extends ZPEObject {

  protected ZPEStructure(ZPERuntimeEnvironment rt, ZPEPropertyWrapper parent, String name) {
    super(rt, parent, name);
  }

  public void setId(String id) {
    throw new UnsupportedOperationException("not written yet");
  }

  public void addNativeMethod(String name, ZPEObjectNativeMethod m) {
    throw new UnsupportedOperationException("not written yet");
  }
}
