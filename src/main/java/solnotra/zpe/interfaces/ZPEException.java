package solnotra.zpe.interfaces;

/**
 * The base of the exceptions that ZPE's plug-ins, such as transpilers, throw.
 */
public class ZPEException extends Exception {

  /**
   * Checked; a transpiler's transpile may throw this or a subclass.
   */
  public ZPEException(String message) {
    super(message);
  }
}
