package solnotra.zpe.core;

import solnotra.HelperFunctions;

import java.io.File;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Properties;

/**
 * Reads the ZPE settings from the properties file (RunningInstance.CONFIGURATION_PATH) into
 * RunningInstance at start-up, and writes the default properties file.
 */
public class ZPEStartup {

  /**
   * Every property ZPE reads, with its default: the RunningInstance values as they stand when this
   * class is first used, which is the loadSettings call at start-up before it changes them.
   */
  private static final Properties DEFAULT_PROPERTIES = new Properties();

  static {
    // These read RunningInstance when the class is initialised, so they hold the built-in values
    // only if that happens before loadSettings assigns the fields.
    DEFAULT_PROPERTIES.setProperty("permission_level", String.valueOf(RunningInstance.USER_DEFINED_PERMISSION_LEVEL));
    DEFAULT_PROPERTIES.setProperty("permission_level_locked", String.valueOf(RunningInstance.PERMISSION_LEVEL_LOCKED));
    DEFAULT_PROPERTIES.setProperty("error_level", String.valueOf(RunningInstance.ERROR_LEVEL));
    DEFAULT_PROPERTIES.setProperty("suppress_errors", String.valueOf(RunningInstance.SUPRESS_ERRORS));
    DEFAULT_PROPERTIES.setProperty("experimental", String.valueOf(RunningInstance.EXPERIMENTAL));
    DEFAULT_PROPERTIES.setProperty("use_color", String.valueOf(RunningInstance.USE_COLOR));
    DEFAULT_PROPERTIES.setProperty("force_disable_colour", String.valueOf(RunningInstance.FORCE_DISABLE_COLOUR));
    DEFAULT_PROPERTIES.setProperty("case_insensitive", String.valueOf(RunningInstance.CASE_INSENSITIVE));
    DEFAULT_PROPERTIES.setProperty("option_base_1", String.valueOf(RunningInstance.OPTION_BASE_1));
    DEFAULT_PROPERTIES.setProperty("allow_unbound_variables", String.valueOf(RunningInstance.ALLOW_UNBOUND_VARIABLES));
    DEFAULT_PROPERTIES.setProperty("disabled_commands", String.join(",", RunningInstance.DISABLED_COMMANDS));
    DEFAULT_PROPERTIES.setProperty("disabled_objects", String.join(",", RunningInstance.DISABLED_OBJECTS));
    // auto_prepend has no RunningInstance value; empty means no file.
    DEFAULT_PROPERTIES.setProperty("auto_prepend", "");
    DEFAULT_PROPERTIES.setProperty("always_beautify_output", String.valueOf(RunningInstance.ALWAYS_BEAUTIFY_OUTPUT));
    DEFAULT_PROPERTIES.setProperty("daemon_port", String.valueOf(RunningInstance.DAEMON_PORT));
    DEFAULT_PROPERTIES.setProperty("gui_start", String.valueOf(RunningInstance.GUI_START));
    DEFAULT_PROPERTIES.setProperty("use_zpec", String.valueOf(RunningInstance.USE_ZPEC));
    DEFAULT_PROPERTIES.setProperty("use_file_sandbox", String.valueOf(RunningInstance.USE_FILE_SANDBOX));
    DEFAULT_PROPERTIES.setProperty("server_auto_update", String.valueOf(RunningInstance.SERVER_AUTO_UPDATE));
    DEFAULT_PROPERTIES.setProperty("interactive_line_completion", String.valueOf(RunningInstance.INTERACTIVE_LINE_COMPLETION));
    DEFAULT_PROPERTIES.setProperty("online_path", RunningInstance.ONLINE_PATH);
    DEFAULT_PROPERTIES.setProperty("zule_path", RunningInstance.ZULE_PATH);
    DEFAULT_PROPERTIES.setProperty("update_path", RunningInstance.UPDATE_PATH);
  }

  /**
   * Fills RunningInstance from the properties file; a property the file lacks keeps its default.
   * When there is no file yet, the defaults are written to it.
   */
  public static void loadSettings() {
    // Reset on every call, so the plug-ins added at the end start from an empty set.
    RunningInstance.BUILT_IN_STRUCTURES = new HashMap<>();
    RunningInstance.INTERNAL_ALIASES = new Properties();

    // Keys missing from settings fall back to DEFAULT_PROPERTIES, so every key read below has a
    // value.
    Properties settings = new Properties(DEFAULT_PROPERTIES);
    Properties saved = loadProperties();
    if (saved != null) {
      // Saved values override the defaults. Keys ZPE does not read are kept in MAIN_PROPERTIES
      // too.
      settings.putAll(saved);
    } else {
      // The first start writes the default properties file; if it cannot, ZPE runs on the defaults.
      try {
        saveDefaultProperties();
      } catch (UncheckedIOException e) {
        // Only an UncheckedIOException is caught; the settings then come from the defaults alone.
        ZPE.log(e.getMessage());
      }
    }
    RunningInstance.MAIN_PROPERTIES = settings;

    RunningInstance.USER_DEFINED_PERMISSION_LEVEL = getInteger(settings, "permission_level");
    RunningInstance.PERMISSION_LEVEL_LOCKED = getBoolean(settings, "permission_level_locked");
    RunningInstance.ERROR_LEVEL = getInteger(settings, "error_level");
    // getBoolean gives true only for "true" in any case; "yes" or "1" gives false, not the
    // default.
    RunningInstance.SUPRESS_ERRORS = getBoolean(settings, "suppress_errors");
    RunningInstance.EXPERIMENTAL = getBoolean(settings, "experimental");
    RunningInstance.USE_COLOR = getBoolean(settings, "use_color");
    RunningInstance.FORCE_DISABLE_COLOUR = getBoolean(settings, "force_disable_colour");
    RunningInstance.CASE_INSENSITIVE = getBoolean(settings, "case_insensitive");
    RunningInstance.OPTION_BASE_1 = getBoolean(settings, "option_base_1");
    RunningInstance.ALLOW_UNBOUND_VARIABLES = getBoolean(settings, "allow_unbound_variables");
    RunningInstance.DISABLED_COMMANDS = getList(settings, "disabled_commands");
    RunningInstance.DISABLED_OBJECTS = getList(settings, "disabled_objects");
    RunningInstance.ALWAYS_BEAUTIFY_OUTPUT = getBoolean(settings, "always_beautify_output");
    RunningInstance.DAEMON_PORT = getInteger(settings, "daemon_port");
    RunningInstance.GUI_START = getInteger(settings, "gui_start");
    RunningInstance.USE_ZPEC = getBoolean(settings, "use_zpec");
    RunningInstance.USE_FILE_SANDBOX = getBoolean(settings, "use_file_sandbox");
    RunningInstance.SERVER_AUTO_UPDATE = getBoolean(settings, "server_auto_update");
    RunningInstance.INTERACTIVE_LINE_COMPLETION = getBoolean(settings, "interactive_line_completion");
    // The three paths are taken as written, without trimming.
    RunningInstance.ONLINE_PATH = settings.getProperty("online_path");
    RunningInstance.ZULE_PATH = settings.getProperty("zule_path");
    RunningInstance.UPDATE_PATH = settings.getProperty("update_path");

    // The statements of the auto_prepend file run before each line of the interactive shell.
    String prepend = settings.getProperty("auto_prepend").trim();
    if (!prepend.isEmpty()) {
      try {
        // next skips the tree's head node and keeps the statements after it.
        RunningInstance.AUTO_PREPEND = new YASSCompiler().compile(HelperFunctions.readFileAsString(prepend, "utf-8")).next;
      } catch (Exception e) {
        // A failed read or compile leaves AUTO_PREPEND as it was, and start-up carries on.
        System.err.println("The auto_prepend file " + prepend + " could not be read or compiled: " + e.getMessage());
      }
    }

    // The plug-in libraries' functions and objects (BUILT_IN_STRUCTURES) join the runtime.
    ZPEPluginManager.addPlugins();
  }

  /**
   * Returns the properties saved in the properties file, or null when there is no such file.
   */
  public static Properties loadProperties() {
    // exists is true for a folder too; readProperties is then given the path of a folder.
    if (!new File(RunningInstance.CONFIGURATION_PATH).exists()) {
      return null;
    }
    return HelperFunctions.readProperties(RunningInstance.CONFIGURATION_PATH);
  }

  /**
   * Writes every property with its default value to the properties file (--configure).
   */
  public static void writeDefaultProperties() {
    saveDefaultProperties();
    System.out.println("The default properties have been written to " + RunningInstance.CONFIGURATION_PATH);
  }

  private static void saveDefaultProperties() {
    // Makes the install folder first, so the file can be written on the very first start.
    new File(RunningInstance.INSTALL_PATH).mkdirs();
    HelperFunctions.saveProperties(DEFAULT_PROPERTIES, RunningInstance.CONFIGURATION_PATH, "ZPE properties");
  }

  /**
   * A value that is not a whole number gives the default, so a mistyped value cannot stop ZPE
   * from starting.
   */
  private static int getInteger(Properties settings, String key) {
    try {
      // trim lets " 8080 " parse as 8080.
      return Integer.parseInt(settings.getProperty(key).trim());
    } catch (NumberFormatException e) {
      // "80a" gives the default instead; the default is always a whole number.
      return Integer.parseInt(DEFAULT_PROPERTIES.getProperty(key));
    }
  }

  /**
   * A comma-separated list of names; an empty value gives an empty array.
   */
  private static String[] getList(Properties settings, String key) {
    String value = settings.getProperty(key).trim();
    // " a , b,c" gives ["a", "b", "c"]; "a,,b" gives ["a", "", "b"]; trailing commas add nothing.
    return value.isEmpty() ? new String[]{} : value.split("\\s*,\\s*");
  }

  private static boolean getBoolean(Properties settings, String key) {
    return Boolean.parseBoolean(settings.getProperty(key).trim());
  }
}
