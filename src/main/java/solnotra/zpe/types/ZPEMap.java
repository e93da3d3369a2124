package solnotra.zpe.types;

import solnotra.zpe.interfaces.ZPECoreType;
import solnotra.zpe.interfaces.ZPEType;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Represents a map (associative array) in ZPE.
 */
public class ZPEMap extends AbstractMap<ZPEType, ZPEType> implements ZPECoreType {

  private static final long serialVersionUID = 4235307744393218834L;

  /** The entries of the map; a null key is allowed. */
  protected HashMap<ZPEType, ZPEType> values = new HashMap<>();

  public ZPEMap() {
  }

  @Override
  public ZPEType put(ZPEType key, ZPEType value) {
    // Keys are stored as given; only get, containsKey and remove wrap String and Number keys.
    return values.put(key, value);
  }

  /**
   * Adds all the entries of another map to this one.
   */
  public void putAll(ZPEMap map) {
    for (ZPEType key : map.keySet()) {
      // Values are shared, not copied, so copyOfMe gives a shallow copy.
      put(key, map.get(key));
    }
  }

  /**
   * Gets a value by its key; a plain Java String or Number key is looked up as a ZPE value.
   */
  @Override
  public ZPEType get(Object key) {
    return values.get(wrap(key));
  }

  @Override
  public boolean containsKey(Object key) {
    return values.containsKey(wrap(key));
  }

  @Override
  public ZPEType remove(Object key) {
    return values.remove(wrap(key));
  }

  @Override
  public Set<Map.Entry<ZPEType, ZPEType>> entrySet() {
    // AbstractMap builds size, iteration and equals on this view, so it must stay the live entry
    // set of values.
    return values.entrySet();
  }

  /** A live view of the values; clearing it empties the map. */
  @Override
  public Collection<ZPEType> values() {
    return values.values();
  }

  @Override
  public ZPEType copyOfMe() {
    ZPEMap copy = new ZPEMap();
    copy.putAll(this);
    return copy;
  }

  /**
   * Returns a string representation of the map in the form of [a=>1, b=>2]
   */
  @Override
  public String toString() {
    StringBuilder out = new StringBuilder("[");
    for (Map.Entry<ZPEType, ZPEType> e : values.entrySet()) {
      if (out.length() > 1) {
        out.append(", ");
      }
      out.append(e.getKey()).append("=>").append(e.getValue());
    }
    if (values.isEmpty()) {
      // An empty map prints as [=>], unlike an empty ZPEList, which prints [].
      out.append("=>");
    }
    return out.append("]").toString();
  }

  private static Object wrap(Object key) {
    if (key instanceof String) {
      // A wrapped key finds an entry only if ZPEString and ZPENumber compare equal by value.
      return new ZPEString((String) key);
    }
    if (key instanceof Number) {
      return new ZPENumber((Number) key);
    }
    return key;
  }
}
