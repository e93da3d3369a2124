package solnotra.zpe.types;

import solnotra.zpe.interfaces.ZPEType;

import java.util.ArrayList;
import java.util.Set;

public class ZPEOrderedAssociativeArray extends ZPEMap {

  private static final long serialVersionUID = 9107496415773122898L;

  /** Records the order of keys. */
  private final ArrayList<Object> keys;

  /**
   * Constructs a new ordered associative array.
   */
  public ZPEOrderedAssociativeArray() {
    super();
    keys = new ArrayList<Object>();
  }

  /**
   * A copy constructor
   * @param c the original array to copy
   */
  public ZPEOrderedAssociativeArray(ZPEOrderedAssociativeArray c) {
    // The keys here are read from c's own order list, so the copy keeps insertion order.
    super();
    keys = new ArrayList<Object>();

    for (Object key : c.keys()) {
      Object value = c.get(key);

      // Raw Number or String keys are wrapped so that the cast to ZPEType below succeeds.
      if (key instanceof Number) {
        key = new ZPENumber((Number) key);
      }

      if (key instanceof String) {
        key = new ZPEString((String) key);
      }

      put((ZPEType) key, (ZPEType) value);
    }
  }

  @Override
  public ZPEType put(ZPEType key, ZPEType value) {
    if (key != null) {
      // A key joins the order list only on its first insertion, so overwriting a value keeps its
      // original position.
      if (!values.containsKey(key)) {
        keys.add(key);
      }
      return values.put(key, value);
    } else {
      if (!values.containsKey(null)) {
        keys.add(null);
      }
      return values.put(null, value);
    }
  }

  /**
   * Adds all the objects from another collection to this hash map.
   */
  @Override
  public void putAll(ZPEMap map) {
    // The order follows the other map's keySet, which need not be insertion order.
    for (ZPEType key : map.keySet()) {
      put(key, map.get(key));
    }
  }

  /**
   * A list of all the keys used within the ordered associative array.
   */
  public Object[] keys() {
    return keys.toArray();
  }

  @Override
  public Set<ZPEType> keySet() {
    return super.keySet();
  }

  /**
   * Returns a string representation of the map in the form of [a=>1, b=>2]
   */
  @Override
  public String toString() {
    StringBuilder out = new StringBuilder("[");
    int i = 0;
    int count = values.keySet().size();

    // An empty map prints as "[=>]".
    if(count > 0) {
      for (Object key : keys) {
        // The last entry takes no trailing separator; count comes from the map, so it matches the
        // order list only while both hold the same keys.
        if (i == count - 1) {
          out.append(key).append("=>").append(values.get(key));
        } else {
          out.append(key).append("=>").append(values.get(key)).append(", ");
        }
        i++;
      }
    }
    else {
      out.append("=>");
    }
    out.append("]");
    return out.toString();
  }

  /**
   * Removes an object from the ordered associative array.
   */
  @Override
  public ZPEType remove(Object key) {
    // Removes the first matching key from the order list before removing the entry from the map.
    keys.remove(key);
    return super.remove(key);
  }

  /**
   * Clears the ordered associative array.
   */
  @Override
  public void clear() {
    keys.clear();
    values().clear();
  }

  /**
   * Copies this ordered associative array to another object in memory.
   */
  @Override
  public ZPEType copyOfMe() {
    return new ZPEOrderedAssociativeArray(this);
  }
}
