/*
 * Checked exception carrying only the message given, nothing else.
 */
package solnotra.zpe.exceptions;

public class NonExecutableFileException extends Exception {

  public NonExecutableFileException(String message) {
    super(message);
  }
}
