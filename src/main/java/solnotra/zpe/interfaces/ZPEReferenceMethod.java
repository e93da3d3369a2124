package solnotra.zpe.interfaces;

import solnotra.zpe.core.ZPEMemberType;

import java.io.Serializable;

/**
 * A method of a built-in value type, called through ->.
 */
public interface ZPEReferenceMethod extends Serializable {

  /**
   * owner is the value the method is called on through ->.
   */
  ZPEType MainMethod(ZPEMemberType owner, ZPEType[] arguments);
}
