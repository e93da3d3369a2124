/*
 * Variable that holds a ZPEObject; it passes every argument unchanged to ZPEVariable and only
 * narrows the value's type.
 */
package solnotra.zpe.variables;

import solnotra.zpe.core.ZPEVariable;
import solnotra.zpe.core.ZPEObject;
import solnotra.zpe.interfaces.ZPEPropertyWrapper;

public class ZPEObjectVariable extends ZPEVariable {

  public ZPEObjectVariable(String id, ZPEObject value, int scope, int module, ZPEPropertyWrapper container, byte type) {
    super(id, value, scope, module, container, type);
  }
}
