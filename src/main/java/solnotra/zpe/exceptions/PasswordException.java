/*
 * Checked exception carrying only the message given, nothing else.
 */
package solnotra.zpe.exceptions;

public class PasswordException extends Exception {

  public PasswordException(String message) {
    super(message);
  }
}
