package solnotra.zpe.core;

/**
 * Stands for a path that has not been given (ZPE.UNDEFINED_PATH).
 */
public class UndefinedPath {

  /**
   * It holds no state; only its type tells it apart.
   */
  public UndefinedPath() {
  }
}
