/*
 * Keeps named values in a serialisable map that is saved to and loaded from a file as one object.
 * Before a ZPEObject is stored, its runtime and its function properties' parents are cleared, so
 * the stored graph no longer reaches them. Loading never throws: a missing or unreadable file
 * gives an empty map.
 */
package solnotra.zpe.core;

import solnotra.zpe.exceptions.ZPERuntimeException;
import solnotra.zpe.types.ZPEList;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

class ZPESerialisedPropertyFile implements Serializable {
  /**
   * Fixed so that files saved earlier still deserialise after compatible changes to this class.
   */
  private static final long serialVersionUID = -9167608254655483283L;

  Map<String, Object> values = new HashMap<String, Object>();

  public void put(String name, Object value) {
    if (value instanceof ZPEObject) {
      ZPEObject o = (ZPEObject) value;
      // This changes the caller's object in place, not a copy.
      o.setRuntime(null);

      for (Object prop : o.getProperties()) {
        if (o.getProperty(prop.toString()) instanceof ZPEFunction) {
          ZPEFunction f = (ZPEFunction) o.getProperty(prop.toString());
          f.setParent(null);
        }
      }
    }
    // Other values are stored as given, and saveMap can only write them if they are Serializable.
    values.put(name, value);
  }

  public Object get(String name) {
    return values.get(name);
  }

  public static ZPESerialisedPropertyFile openMap(String file) {
    ObjectInputStream reader = null;
    try (FileInputStream fileIn = new FileInputStream(file)) {
      reader = new ObjectInputStream(fileIn);
      ZPESerialisedPropertyFile map = (ZPESerialisedPropertyFile) reader.readObject();
      reader.close();
      return map;
    } catch (Exception e) {
      ZPE.log("Map file could not be opened. " + e.getMessage());
      try {
        if (reader != null) {
          reader.close();
        }
      } catch (IOException e1) {
      }
      return new ZPESerialisedPropertyFile();
    }
  }

  public static void saveMap(String file, ZPESerialisedPropertyFile m) throws ZPERuntimeException {
    try (FileOutputStream fileOut = new FileOutputStream(file)) {
      ObjectOutputStream oos = new ObjectOutputStream(fileOut);
      oos.writeObject(m);
      oos.close();
    } catch (Exception e) {
      ZPE.printWarning(e.getMessage());
    }

  }

  public static ZPEList getKeys(String file) {
    ZPEList keys = new ZPEList();
    // Reads the whole file on every call, and a missing file gives an empty list.
    keys.addAll(openMap(file).values.keySet());

    return keys;

  }
}
