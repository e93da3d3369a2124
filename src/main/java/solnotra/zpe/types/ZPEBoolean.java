/*
 * Immutable wrapper of a Java boolean whose equals and hashCode follow the wrapped value, so two
 * instances holding true are equal map keys.
 */
package solnotra.zpe.types;

import solnotra.zpe.interfaces.ZPECoreType;
import solnotra.zpe.interfaces.ZPEType;

/**
 * Represents a boolean in ZPE.
 */
public class ZPEBoolean implements ZPECoreType {

  private static final long serialVersionUID = 2980414213853016347L;
  private final boolean value;

  public ZPEBoolean(boolean value) {
    this.value = value;
  }

  public boolean getValue() {
    return value;
  }

  @Override
  public ZPEType copyOfMe() {
    return new ZPEBoolean(value);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ZPEBoolean && ((ZPEBoolean) o).value == value;
  }

  @Override
  public int hashCode() {
    return Boolean.hashCode(value);
  }

  @Override
  public String toString() {
    // Prints as the bare word true or false.
    return value + "";
  }
}
