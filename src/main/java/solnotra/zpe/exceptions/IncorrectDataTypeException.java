/*
 * Unchecked ZPERuntimeException subclass carrying only the message given.
 */
package solnotra.zpe.exceptions;

public class IncorrectDataTypeException extends ZPERuntimeException {

  public IncorrectDataTypeException(String message) {
    super(message);
  }
}
