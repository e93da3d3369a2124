/*
 * Variable that holds a ZPEFunction; it passes every argument unchanged to ZPEVariable and only
 * narrows the value's type.
 */
package solnotra.zpe.variables;

import solnotra.zpe.core.ZPEVariable;
import solnotra.zpe.core.ZPEFunction;
import solnotra.zpe.interfaces.ZPEPropertyWrapper;

public class ZPEFunctionVariable extends ZPEVariable {

  public ZPEFunctionVariable(String id, ZPEFunction value, int scope, int module, ZPEPropertyWrapper container, byte type) {
    super(id, value, scope, module, container, type);
  }
}
