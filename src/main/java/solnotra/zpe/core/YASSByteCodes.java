package solnotra.zpe.core;

public class YASSByteCodes {

  public YASSByteCodes() {
  }

  public String symbolToString(int symbol) {
    throw new UnsupportedOperationException("not written yet");
  }
}
