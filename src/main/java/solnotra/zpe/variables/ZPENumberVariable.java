/*
 * Variable that holds a ZPENumber; it passes every argument unchanged to ZPEVariable and only
 * narrows the value's type.
 */
package solnotra.zpe.variables;

import solnotra.zpe.core.ZPEVariable;
import solnotra.zpe.types.ZPENumber;
import solnotra.zpe.interfaces.ZPEPropertyWrapper;

public class ZPENumberVariable extends ZPEVariable {

  public ZPENumberVariable(String id, ZPENumber value, int scope, int module, ZPEPropertyWrapper container, byte type) {
    super(id, value, scope, module, container, type);
  }
}
