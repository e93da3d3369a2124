package solnotra.zpe.interfaces;

import solnotra.zpe.core.ZPEStructure;

import java.util.Map;

/**
 * A plug-in library: its functions and its objects. ZPE loads it from a lib_*.jar file whose class
 * Plugin (default package, public no-argument constructor) implements this interface.
 */
public interface ZPELibrary {

  String getName();

  /**
   * @return the functions YASS code may call, by name, or null for none
   */
  Map<String, ZPECustomFunction> getFunctions();

  /**
   * @return the objects YASS code may make with new NAME(), by name, or null for none; each class
   *         has a public constructor (ZPERuntimeEnvironment runtime, ZPEPropertyWrapper parent)
   */
  Map<String, Class<? extends ZPEStructure>> getObjects();
}
