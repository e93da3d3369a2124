package solnotra.zpe.core;

import solnotra.zpe.interfaces.ZPECustomFunction;
import solnotra.zpe.interfaces.ZPELibrary;
import solnotra.zpe.interfaces.ZPESyntaxTranspiler;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class ZPEPluginManager {

  /**
   * A list of <code>ZPECustomFunction</code> objects imported from various plugin libraries.
   */
  static Map<String, ZPECustomFunction> IMPORTED_CUSTOM_COMMANDS = null;
  /**
   * A list of <code>ZPELibrary</code> objects imported from various plugin libraries.
   */
  static Map<String, ZPELibrary> IMPORTED_PLUGINS = null;
  static ArrayList<String> loadedPlugins = null;

  static void traverseDirectory(String directory) {
    File dir = new File(directory);
    if (dir.exists()) {
      File[] directoryListing = dir.listFiles();
      if (directoryListing != null) {
        for (File child : directoryListing) {
          // Only files named lib_*.jar are loaded. The path is recorded even if loading failed,
          // because loadLibrary logs its errors and never throws.
          if (child.getName().startsWith("lib_") && child.getName().endsWith(".jar")) {
            loadLibrary(child);
            loadedPlugins.add(child.getAbsolutePath());
          }
        }
      }
    }
  }

  /**
   * Loads the plugin libraries if not yet loaded and returns the paths of all plugin files found
   */
  static String[] addPlugins() {
    if (loadedPlugins == null) {
      loadedPlugins = new ArrayList<>();
    }

    // The plugin map must exist before any library is registered
    boolean pluginsLoaded = IMPORTED_PLUGINS != null;
    if (!pluginsLoaded) {
      IMPORTED_PLUGINS = new HashMap<>();
    }

    // loadLibrary writes into both maps, so both must exist before any traversal. The library
    // import directory is scanned before the plugin directory, so a plugin-directory entry with
    // the same name replaces the earlier one.
    if (IMPORTED_CUSTOM_COMMANDS == null) {
      IMPORTED_CUSTOM_COMMANDS = new HashMap<>();
      traverseDirectory(RunningInstance.LIBRARY_IMPORT_DIRECTORY);
    }

    // pluginsLoaded was captured before the map was created, so the plugin directory is scanned
    // only on the first call.
    if (!pluginsLoaded) {
      traverseDirectory(RunningInstance.PLUGIN_DIRECTORY);
    }

    // Returns every path recorded so far, including those from earlier calls.
    String[] output = new String[loadedPlugins.size()];
    int i = 0;
    for (String s : loadedPlugins) {
      output[i] = s;
      i++;
    }

    return output;

  }

  /**
   * Iterates through the transpilers directory searching
   * for transpilers. It returns a list of all transpilers available
   *
   * @return an array list of strings, which is the names of the transpilers
   */
  public static ArrayList<String> listTranspilerNames() {
    ArrayList<String> output = new ArrayList<String>();

    File dir = new File(RunningInstance.TRANSPILERS_DIRECTORY);
    if (dir.exists()) {
      File[] directoryListing = dir.listFiles();
      if (directoryListing != null) {
        for (File child : directoryListing) {
          if (child.toString().endsWith(".jar")) {
            try (URLClassLoader classLoader = URLClassLoader.newInstance(new URL[]{child.toURI().toURL()})) {
              // Each jar must hold a class named "Transpiler" with a no-argument constructor. Its
              // loader is closed once the language name has been read.
              Class<?> plug = classLoader.loadClass("Transpiler");
              ZPESyntaxTranspiler lib = (ZPESyntaxTranspiler) plug.getDeclaredConstructor().newInstance();
              output.add(lib.getLanguageName());
            } catch (Exception e) {
              ZPE.log("Plugin " + child.getName() + " could not be loaded.");
            }
          }
        }
      }
    }

    return output;
  }

  /**
   * Returns the transpiler for a particular language.
   *
   * @param language_name The name of the language of which the parser to return.
   * @return if the parser is found, an instance of that class runs and returns a parser.
   * If the parser is not found, `null` is returned.
   */
  public static ZPESyntaxTranspiler getTranspiler(String language_name) {
    ZPESyntaxTranspiler lib = null;
    File dir = new File(RunningInstance.TRANSPILERS_DIRECTORY);
    if (!dir.exists()) {
      return null;
    }

    File[] directoryListing = dir.listFiles();
    if (directoryListing == null) {
      return null;
    }

    // The first jar whose language name matches exactly wins. That jar's class loader is left
    // open, since the returned instance still depends on it.
    for (File child : directoryListing) {
      if (child.toString().endsWith(".jar")) {
        try {
          URLClassLoader classLoader = URLClassLoader.newInstance(new URL[]{child.toURI().toURL()});
          Class<?> plug = classLoader.loadClass("Transpiler");
          lib = (ZPESyntaxTranspiler) plug.getDeclaredConstructor().newInstance();

          if (lib.getLanguageName().equals(language_name)) {
            return lib;
          }
          classLoader.close();
        } catch (Exception e) {
          ZPE.log("The transpiler found at " + child + " could not be added.");
        }


      }
    }
    return null;
  }

  /**
   * Expects a class named "Plugin". Both imported maps must already exist, so call this only after
   * addPlugins has created them. Later names overwrite earlier ones, and failures are logged
   * instead of thrown.
   */
  public static void loadLibrary(File child) {
    try {
      URLClassLoader classLoader = URLClassLoader.newInstance(new URL[]{child.toURI().toURL()});
      Class<?> plug = classLoader.loadClass("Plugin");

      Object p = plug.getDeclaredConstructor().newInstance();
      if (p instanceof ZPELibrary) {
        ZPELibrary lib = (ZPELibrary) p;
        IMPORTED_PLUGINS.put(lib.getName(), lib);

        if (lib.getFunctions() != null) {
          for (String c : lib.getFunctions().keySet()) {
            IMPORTED_CUSTOM_COMMANDS.put(c, lib.getFunctions().get(c));
          }
        }

        if (lib.getObjects() != null) {
          for (String n : lib.getObjects().keySet()) {
            // Objects are added to the global structure table, not to a per-plugin map.
            RunningInstance.BUILT_IN_STRUCTURES.put(n, lib.getObjects().get(n));
          }
        }
      } else {
        ZPE.log("The plugin " + child.getName() + " is not a valid plugin library");
      }
    } catch (Exception e) {
      ZPE.log("The plugin " + child.getName() + " is not a valid plugin library");
    }
  }
}
