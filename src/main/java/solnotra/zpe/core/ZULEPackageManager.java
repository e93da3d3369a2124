package solnotra.zpe.core;

import solnotra.parsers.json.MalformedJSONException;

public class ZULEPackageManager {

  public static void install(String packageName) throws Exception {
    throw new UnsupportedOperationException("not written yet");
  }

  public static void list() throws MalformedJSONException {
    throw new UnsupportedOperationException("not written yet");
  }
}
