package solnotra.zpe.os.windows;

public class Windows {

  public Windows() {
  }
}
