package solnotra.zpe.core;

import solnotra.parsers.json.ZenithJSONParser;
import solnotra.zpe.interfaces.ZPEPropertyWrapper;
import solnotra.zpe.interfaces.ZPEType;

import java.util.Map;

/**
 * An object: a named holder of properties, which are variables (functions included).
 */
public class ZPEObject extends SerialisableObject implements ZPEPropertyWrapper {

  /**
   * The properties of the object; the same map as the variables of SerialisableObject.
   */
  public Map<String, ZPEVariable> properties = variables;
  transient ZPERuntimeEnvironment runtime;

  public ZPEObject(ZPERuntimeEnvironment rt, ZPEPropertyWrapper parent, String name) {
    this.runtime = rt;
    this.name = name;
  }

  /**
   * @return the names of the properties
   */
  public String[] getProperties() {
    return properties.keySet().toArray(new String[0]);
  }

  /**
   * @return the value of a property, or null if there is none
   */
  public Object getProperty(String name) {
    // Lookups go through key, so with CASE_INSENSITIVE on, "Name" and "name" find the same
    // property.
    ZPEVariable v = properties.get(key(name));
    return v == null ? null : v.getValue();
  }

  public void setProperty(String name, ZPEType value) {
    ZPEVariable v = properties.get(key(name));
    if (v != null) {
      // An existing property keeps its assigned type, so setValue throws a ZPERuntimeException for
      // a value of another type.
      v.setValue(value);
    } else {
      // A new property is public and of mixed type, so it takes a value of any type.
      pushVariable(name, new ZPEVariable(name, value, YASSByteCodes.PUBLIC, 0, this, YASSByteCodes.MIXED_TYPE));
    }
  }

  public void setRuntime(ZPERuntimeEnvironment rt) {
    this.runtime = rt;
  }

  public boolean hasVariable(String name) {
    return properties.containsKey(key(name));
  }

  /**
   * @return the value of the member with this name: a property value, a function or a native method
   */
  public Object getVariable(String name) {
    return getProperty(name);
  }

  public String getDefinition() {
    return "object " + name;
  }

  @Override
  public String toString() {
    // The text form of an object is its JSON encoding.
    return new ZenithJSONParser().jsonEncode(this);
  }

  private static String key(String name) {
    return RunningInstance.CASE_INSENSITIVE ? name.toLowerCase() : name;
  }
}
