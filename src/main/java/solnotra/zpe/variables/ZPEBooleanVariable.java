/*
 * Variable that holds a ZPEBoolean; it passes every argument unchanged to ZPEVariable and only
 * narrows the value's type.
 */
package solnotra.zpe.variables;

import solnotra.zpe.core.ZPEVariable;
import solnotra.zpe.types.ZPEBoolean;
import solnotra.zpe.interfaces.ZPEPropertyWrapper;

public class ZPEBooleanVariable extends ZPEVariable {

  public ZPEBooleanVariable(String id, ZPEBoolean value, int scope, int module, ZPEPropertyWrapper container, byte type) {
    super(id, value, scope, module, container, type);
  }
}
