package solnotra.zpe.core;

import solnotra.zpe.interfaces.ZPEPropertyWrapper;
import solnotra.zpe.interfaces.ZPEType;

import java.io.Serializable;

public class ZPEVariable implements Serializable {

  public String id;
  public ZPEType value;
  public int scope;

  public ZPEVariable(String id, ZPEType value, int scope, int module, ZPEPropertyWrapper container, byte type) {
    throw new UnsupportedOperationException("not written yet");
  }

  public void setValue(ZPEType value) {
    throw new UnsupportedOperationException("not written yet");
  }

  public ZPEType getValue() {
    throw new UnsupportedOperationException("not written yet");
  }

  public byte getAssignedType() {
    throw new UnsupportedOperationException("not written yet");
  }
}
