/*
 * Checked exception carrying a message; internal functions may throw it.
 */
package solnotra.zpe.exceptions;

public class BreakPointHalt extends Exception {

  public BreakPointHalt(String message) {
    super(message);
  }
}
