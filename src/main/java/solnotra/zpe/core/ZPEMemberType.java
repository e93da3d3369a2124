package solnotra.zpe.core;

import solnotra.zpe.exceptions.ZPERuntimeException;
import solnotra.zpe.interfaces.ZPEReferenceMethod;
import solnotra.zpe.interfaces.ZPEType;

import java.util.HashMap;

/**
 * A value type with methods that YASS code calls through ->, such as a string's length.
 */
public class ZPEMemberType implements ZPEType {

  private static final long serialVersionUID = -6015262766405151467L;
  private HashMap<String, ZPEReferenceMethod> methods;

  /**
   * The map is made on the first addMethod, so a type with no methods holds none; adding under a
   * name already present replaces that method.
   */
  protected void addMethod(String name, ZPEReferenceMethod m) {
    if (methods == null) {
      methods = new HashMap<>();
    }
    methods.put(name, m);
  }

  public boolean hasMethod(String name) {
    return methods != null && methods.containsKey(name);
  }

  /**
   * Calls a member method by its name.
   */
  public ZPEType callMethod(String name, ZPEType[] arguments) {
    if (!hasMethod(name)) {
      throw new ZPERuntimeException("The method " + name + " does not exist.");
    }
    // The method is given this value as its receiver, ahead of the call's arguments.
    return methods.get(name).MainMethod(this, arguments);
  }

  /**
   * This gives the same instance, not a copy.
   */
  public ZPEType copyOfMe() {
    return this;
  }

  public ZPEType copy() {
    return copyOfMe();
  }
}
