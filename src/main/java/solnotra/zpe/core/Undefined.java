package solnotra.zpe.core;

import solnotra.zpe.interfaces.ZPEType;

/**
 * The value of something that has not been given one.
 */
public class Undefined implements ZPEType {

  public Undefined() {
  }

  @Override
  public String toString() {
    // No equals is defined, so two instances are equal only when they are the same object.
    return "undefined";
  }
}
