/*
 * Unchecked RuntimeException subclass carrying only the message given.
 */
package solnotra.zpe.exceptions;

public class InternalException extends RuntimeException {

  public InternalException(String message) {
    super(message);
  }
}
