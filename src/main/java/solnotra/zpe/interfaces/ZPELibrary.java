package solnotra.zpe.interfaces;

import java.util.Map;

/**
 * A plug-in library: its functions and its objects.
 */
public interface ZPELibrary {

  String getName();

  Map<String, ZPECustomFunction> getFunctions();

  Map<String, Class<?>> getObjects();
}
