/*
 * Checked exception carrying only the message given, nothing else.
 */
package solnotra.zpe.exceptions;

public class NoEntryPointException extends Exception {

  public NoEntryPointException(String message) {
    super(message);
  }
}
