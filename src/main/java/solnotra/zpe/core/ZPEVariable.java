package solnotra.zpe.core;

import solnotra.zpe.exceptions.ZPERuntimeException;
import solnotra.zpe.interfaces.ZPEPropertyWrapper;
import solnotra.zpe.interfaces.ZPEType;

import java.io.Serializable;

/**
 * A named value held by a function or an object. A typed variable (type 119 to 125) only holds
 * values of its type; 118 (mixed) holds any value.
 */
public class ZPEVariable implements Serializable {

  public String id;
  public ZPEType value;
  public int scope;
  /**
   * Fixed when the variable is made; every later value is checked against it.
   */
  private final byte type;

  public ZPEVariable(String id, ZPEType value, int scope, int module, ZPEPropertyWrapper container, byte type) {
    this.id = id;
    this.scope = scope;
    this.type = type;
    // The first value is checked too, so a constructor given a value of another type throws.
    setValue(value);
  }

  /**
   * @throws ZPERuntimeException if the value is not of the variable's type
   */
  public void setValue(ZPEType value) {
    // null passes for every type.
    if (value != null && !ZPEHelperFunctions.checkType(value, type)) {
      throw new ZPERuntimeException("The " + ZPEHelperFunctions.typeByteToString(type) + " variable " + id + " cannot hold the " + ZPEHelperFunctions.getTypeString(value) + " " + value + ".");
    }
    this.value = value;
  }

  public ZPEType getValue() {
    return value;
  }

  public byte getAssignedType() {
    return type;
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }
}
