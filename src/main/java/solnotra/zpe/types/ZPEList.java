/*
 * List of ZPE values that turns plain Java strings and numbers into ZPEString and ZPENumber when
 * added in bulk, and prints as [a, b].
 */
package solnotra.zpe.types;

import solnotra.zpe.interfaces.ZPECoreType;
import solnotra.zpe.interfaces.ZPEType;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Represents a list in ZPE.
 */
public class ZPEList extends ArrayList<ZPEType> implements ZPECoreType {

  private static final long serialVersionUID = -1754139327207451718L;

  public ZPEList() {
  }

  /**
   * Adds every item of a collection; plain Java strings and numbers become ZPE values.
   */
  @Override
  @SuppressWarnings({"rawtypes", "unchecked"})
  public boolean addAll(Collection c) {
    // An item that is not a String, Number or ZPEType throws ClassCastException at add, with the
    // earlier items already added.
    for (Object o : c) {
      if (o instanceof String) {
        o = new ZPEString((String) o);
      } else if (o instanceof Number) {
        o = new ZPENumber((Number) o);
      }
      add((ZPEType) o);
    }
    // True for any non-empty collection, false only when it is empty.
    return !c.isEmpty();
  }

  @Override
  public ZPEType copyOfMe() {
    ZPEList copy = new ZPEList();
    for (ZPEType t : this) {
      // Core-type items are copied through copyOfMe, so nested lists are copied too; other items
      // are shared with the original.
      copy.add(t instanceof ZPECoreType ? ((ZPECoreType) t).copyOfMe() : t);
    }
    return copy;
  }

  @Override
  public String toString() {
    StringBuilder out = new StringBuilder("[");
    for (int i = 0; i < size(); i++) {
      // A separator goes before every item but the first: items 1 and 2 give [1, 2].
      out.append(i > 0 ? ", " : "").append(get(i));
    }
    return out.append("]").toString();
  }
}
