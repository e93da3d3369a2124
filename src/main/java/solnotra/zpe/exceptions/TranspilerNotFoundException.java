/*
 * Checked ZPEException subclass carrying only the message given.
 */
package solnotra.zpe.exceptions;

import solnotra.zpe.interfaces.ZPEException;

public class TranspilerNotFoundException extends ZPEException {

  public TranspilerNotFoundException(String message) {
    super(message);
  }
}
