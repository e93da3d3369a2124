/*
 * Holds a parsed AST and writes it to a file or reads it back from one through Java object
 * serialisation.
 */
package solnotra.zpe.core;

import solnotra.zpe.exceptions.ZPERuntimeException;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ZPEPerformanceEnhancedCache implements Serializable {

  /**
   * The code - in AST form - to be saved
   */
  public IAST code;

  /**
   * Opens a ZPE Cache
   */
  public static ZPEPerformanceEnhancedCache open(String file) {
    ObjectInputStream reader = null;
    try (FileInputStream fileIn = new FileInputStream(file)) {
      reader = new ObjectInputStream(fileIn);
      // Throws ClassCastException if the file holds some other serialised object, which is handled
      // below like any other failure.
      ZPEPerformanceEnhancedCache cache = (ZPEPerformanceEnhancedCache) reader.readObject();
      reader.close();
      return cache;
    } catch (Exception e) {
      try {
        if (reader != null) {
          reader.close();
        }
      } catch (IOException e1) {
        ZPE.log("Map file could not be opened. " + e.getMessage());
      }
      // Any failure, including a missing file, yields an empty cache whose code is null. The
      // message is logged only if closing the stream also fails.
      return new ZPEPerformanceEnhancedCache();
    }
  }

  /**
   * Saves a ZPE Cache
   */
  public static void save(String file, ZPEPerformanceEnhancedCache cache) throws ZPERuntimeException {
    try (FileOutputStream fileOut = new FileOutputStream(file)) {
      ObjectOutputStream oos = new ObjectOutputStream(fileOut);
      oos.writeObject(cache);
      oos.close();
    } catch (Exception e) {
      ZPE.printWarning(e.getMessage());
    }
  }
}
