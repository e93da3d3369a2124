/*
 * Variable that holds a ZPEString; it passes every argument unchanged to ZPEVariable and only
 * narrows the value's type.
 */
package solnotra.zpe.variables;

import solnotra.zpe.core.ZPEVariable;
import solnotra.zpe.types.ZPEString;
import solnotra.zpe.interfaces.ZPEPropertyWrapper;

public class ZPEStringVariable extends ZPEVariable {

  public ZPEStringVariable(String id, ZPEString value, int scope, int module, ZPEPropertyWrapper container, byte type) {
    super(id, value, scope, module, container, type);
  }
}
