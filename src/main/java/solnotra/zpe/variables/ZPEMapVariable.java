/*
 * Variable that holds a ZPEMap; it passes every argument unchanged to ZPEVariable and only narrows
 * the value's type.
 */
package solnotra.zpe.variables;

import solnotra.zpe.core.ZPEVariable;
import solnotra.zpe.types.ZPEMap;
import solnotra.zpe.interfaces.ZPEPropertyWrapper;

public class ZPEMapVariable extends ZPEVariable {

  public ZPEMapVariable(String id, ZPEMap value, int scope, int module, ZPEPropertyWrapper container, byte type) {
    super(id, value, scope, module, container, type);
  }
}
