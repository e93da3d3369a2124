package solnotra.zpe.core;

import solnotra.zpe.interfaces.ZPEPropertyWrapper;
import solnotra.zpe.interfaces.ZPEType;

import java.util.HashMap;
import java.util.Map;

public class ZPEObject implements ZPEType, ZPEPropertyWrapper {

  public Map<String, ZPEVariable> properties = new HashMap<>();

  public ZPEObject(ZPERuntimeEnvironment rt, ZPEPropertyWrapper parent, String name) {
    throw new UnsupportedOperationException("not written yet");
  }

  public String[] getProperties() {
    throw new UnsupportedOperationException("not written yet");
  }

  public Object getProperty(String name) {
    throw new UnsupportedOperationException("not written yet");
  }

  public void setProperty(String name, ZPEType value) {
    throw new UnsupportedOperationException("not written yet");
  }

  public void setRuntime(ZPERuntimeEnvironment rt) {
    throw new UnsupportedOperationException("not written yet");
  }

  public boolean hasVariable(String name) {
    throw new UnsupportedOperationException("not written yet");
  }

  public Object getVariable(String name) {
    throw new UnsupportedOperationException("not written yet");
  }

  public String getDefinition() {
    throw new UnsupportedOperationException("not written yet");
  }
}
