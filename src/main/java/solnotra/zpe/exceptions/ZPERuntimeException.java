/*
 * Unchecked exception with a message; IncorrectDataTypeException extends it.
 */
package solnotra.zpe.exceptions;

public class ZPERuntimeException extends RuntimeException {

  public ZPERuntimeException(String message) {
    super(message);
  }
}
