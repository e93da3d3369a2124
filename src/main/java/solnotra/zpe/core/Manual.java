package solnotra.zpe.core;

public class Manual {

  public static void printCommands() {
    throw new UnsupportedOperationException("not written yet");
  }

  public static void getManualEntry(ZPERuntimeEnvironment rt, String name) {
    throw new UnsupportedOperationException("not written yet");
  }
}
