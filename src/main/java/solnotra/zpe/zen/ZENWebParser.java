package solnotra.zpe.zen;

import solnotra.zpe.interfaces.ZPEType;

import java.util.HashMap;
import java.util.Map;

public class ZENWebParser {

  public ZENWebParser(int permissionLevel) {
    throw new UnsupportedOperationException("not written yet");
  }

  public String parse(String page, Map<String, ZPEType> variables) {
    throw new UnsupportedOperationException("not written yet");
  }

  public HashMap<String, String> getHeaders() {
    throw new UnsupportedOperationException("not written yet");
  }
}
