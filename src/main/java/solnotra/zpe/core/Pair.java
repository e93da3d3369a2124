package solnotra.zpe.core;

public class Pair {

  public Object getName() {
    throw new UnsupportedOperationException("not written yet");
  }
}
