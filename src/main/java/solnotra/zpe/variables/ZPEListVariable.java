/*
 * Variable that holds a ZPEList; it passes every argument unchanged to ZPEVariable and only
 * narrows the value's type.
 */
package solnotra.zpe.variables;

import solnotra.zpe.core.ZPEVariable;
import solnotra.zpe.types.ZPEList;
import solnotra.zpe.interfaces.ZPEPropertyWrapper;

public class ZPEListVariable extends ZPEVariable {

  public ZPEListVariable(String id, ZPEList value, int scope, int module, ZPEPropertyWrapper container, byte type) {
    super(id, value, scope, module, container, type);
  }
}
