package solnotra.zpe.core;

import solnotra.zpe.interfaces.ZPEInternalFunction;

public class YASSPredefinedFunctions {

  public static String[] Commands = {};

  public static Class<? extends ZPEInternalFunction> getInternalMethod(String name) {
    throw new UnsupportedOperationException("not written yet");
  }

  public static String getManualHeader(Class<? extends ZPEInternalFunction> f) {
    throw new UnsupportedOperationException("not written yet");
  }

  public static Object mainMethod(Class<? extends ZPEInternalFunction> f, ZPERuntimeEnvironment rt, Object parameters) {
    throw new UnsupportedOperationException("not written yet");
  }
}
