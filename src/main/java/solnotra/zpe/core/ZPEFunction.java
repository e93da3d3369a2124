package solnotra.zpe.core;

import solnotra.zpe.exceptions.BreakPointHalt;
import solnotra.zpe.exceptions.ExitHalt;
import solnotra.zpe.interfaces.ZPEPropertyWrapper;
import solnotra.zpe.interfaces.ZPEType;

import java.util.HashMap;
import java.util.Map;

public class ZPEFunction implements ZPEType, ZPEPropertyWrapper {

  public String name;
  public int scope;
  public HashMap<String, String> documentation = new HashMap<>();
  public Map<String, ZPEFunction> functionMap = new HashMap<>();
  public Map<String, ZPEVariable> variableMap = new HashMap<>();
  public IAST code;

  public ZPEType run() throws ExitHalt, BreakPointHalt {
    throw new UnsupportedOperationException("not written yet");
  }

  public void setParent(ZPEPropertyWrapper parent) {
    throw new UnsupportedOperationException("not written yet");
  }
}
