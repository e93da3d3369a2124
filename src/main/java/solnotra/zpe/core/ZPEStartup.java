package solnotra.zpe.core;

import java.util.Properties;

public class ZPEStartup {

  public static void loadSettings() {
    throw new UnsupportedOperationException("not written yet");
  }

  public static Properties loadProperties() {
    throw new UnsupportedOperationException("not written yet");
  }

  public static void writeDefaultProperties() {
    throw new UnsupportedOperationException("not written yet");
  }
}
