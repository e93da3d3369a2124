package solnotra.zpe.core;

public class UndefinedPath {

  public UndefinedPath() {
    throw new UnsupportedOperationException("not written yet");
  }
}
