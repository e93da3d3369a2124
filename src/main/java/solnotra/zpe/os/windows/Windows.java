package solnotra.zpe.os.windows;

/**
 * The Windows helper that RunningInstance.Startup creates when ZPE runs on Windows.
 */
public class Windows {

  /**
   * Holds no state; creating it does nothing of its own.
   */
  public Windows() {
  }
}
