/*
 * Checked ZPEException subclass that carries only the message given.
 */
package solnotra.zpe.exceptions;

import solnotra.zpe.interfaces.ZPEException;

public class CompileException extends ZPEException {

  public CompileException(String message) {
    super(message);
  }
}
