package solnotra.zpe.core;

import solnotra.HelperFunctions;
import solnotra.zpe.os.windows.Windows;

import java.io.File;
import java.io.PrintStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JFrame;

/**
 * This class stores the necessary information that is required when running
 * ZPE.
 *
 */
public class RunningInstance {

    /**
     * Defines the standard TAB character.
     */
    public final static String TAB = "  ";

    /**
     * Resolved once at class load from an empty-path File, so this is the JVM working directory at
     * start-up, not the jar location; getJarExecPath gives the jar location.
     */
    static String EXECUTABLE_PATH = new File("").getAbsolutePath();

    /**
     * Every path below is built by plain concatenation onto this value at class initialisation, so
     * each one ends in "/" (or a file name) and must stay declared after INSTALL_PATH.
     */
    final static String INSTALL_PATH = System.getProperty("user.home") + "/zpe/";
    final static String PLUGIN_DIRECTORY = INSTALL_PATH + "native-plugins/";
    final static String TRANSPILERS_DIRECTORY = INSTALL_PATH + "transpilers/";
    final static String SANDBOX_DIR = INSTALL_PATH + "sandbox/";
    final static String LOG_PATH = INSTALL_PATH + "logs/";
    final static String CONFIGURATION_PATH = INSTALL_PATH + "zpe.properties";
    final static String BASE_SETTINGS_PATH = INSTALL_PATH + "zpe.settings";
    final static String ZPE_LIBRARY_IMPORT_DIRECTORY = INSTALL_PATH + "libraries/";
    /**
     * Resolves to the same directory as ZPE_LIBRARY_IMPORT_DIRECTORY.
     */
    final static String LIBRARY_IMPORT_DIRECTORY = INSTALL_PATH + "libraries/";
    final static String CACHE_DIRECTORY = INSTALL_PATH + ".cache/";

    /**
     * Stores the variable that is being used to output to the console. If the
     * user has redirected the output, the real stdout can be retrieved in this
     * variable.
     */
    final static PrintStream STD_OUT = System.out;
    /**
     * Captured at class load like STD_OUT, so it still holds the original stream after
     * System.setErr is called.
     */
    final static PrintStream STD_ERR = System.err;

    /**
     * Not assigned here; it reads as null until something sets it.
     */
    static Date StartTime;

    static boolean FORCE_DISABLE_COLOUR = false;
    static boolean ALLOW_COMPILER_INCLUDES = true;
    static boolean SHOW_COMPILE_COMPLETE_MESSAGE = true;
    static boolean EXPERIMENTAL = false;
    /**
     * Defaults to 1; setErrorLevel stores whatever int it is given.
     */
    static int ERROR_LEVEL = 1;
    static boolean SILENT = false;
    static boolean USE_COLOR = false;
    static boolean CASE_INSENSITIVE = false;
    /**
     * Defaults to 3.
     */
    static int USER_DEFINED_PERMISSION_LEVEL = 3;
    static boolean PERMISSION_LEVEL_LOCKED = false;
    static boolean SERVER_AUTO_UPDATE = false;
    static String SERVER_MESSAGE = "";
    static boolean USE_CAMEL_CASE = false;
    static boolean INDEX_SAFETY = false;
    static boolean USE_SHORT_IFS = true;
    /**
     * Empty arrays rather than null, so callers can iterate them without a null check.
     */
    static String[] DISABLED_COMMANDS = new String[]{};
    static String[] DISABLED_OBJECTS = new String[]{};
    static File SCRIPT_PATH = new File("");
    /**
     * The current directory of the script
     */
    static String SCRIPT_DIRECTORY = "";
    /**
     * The current working directory
     */
    static String CWD = new File("").getAbsoluteFile().getPath();
    static boolean ALLOW_SERVER_COMMANDS = false;
    static String DOCUMENT_ROOT = System.getProperty("user.home") + "/public_html/";
    /**
     * Both start as null; anything reading them before they are assigned gets null.
     */
    static Map<String, Class<? extends ZPEStructure>> BUILT_IN_STRUCTURES = null;
    static YASSPredefinedFunctions BUILT_IN_COMMANDS = null;
    static List<String> IMPORTED_YASS_LIBRARIES = new ArrayList<>();
    static Map<String, Class<?>> IMPORTED_ZPE_LIBRARY_OBJECTS = new HashMap<>();
    static boolean OPTIMISE_COMPILES = false;
    static String ONLINE_PATH = "https://online.zpe.example";
    static String ZULE_PATH = "https://zpe.example/zule";
    static String UPDATE_PATH = "https://www.zpe-project.example/projects/zpe/version.php?verbose=true";
    static boolean SUPRESS_ERRORS = true;

    static boolean USE_FILE_SANDBOX = false;

    static boolean OPTION_BASE_1 = true;
    static boolean ALLOW_UNBOUND_VARIABLES = true;

    static int GUI_START = 0;

    static int DAEMON_PORT = 6002;

    static boolean USE_ZPEC = false;

    static boolean REQUIRE_EXPLICIT_VARIABLE_DECLARATION = false;

    static boolean ALWAYS_BEAUTIFY_OUTPUT = false;

    /**
     * These three start as null, and their getters return null until they are set.
     */
    static String CHATGPT_URL = null;
    static String CHATGPT_KEY = null;
    static String CHATGPT_MODEL = null;

    static Map<String, YASSCompiler.CompilerConstant> CONSTANTS = new HashMap<>();

    static IAST AUTO_PREPEND = null;

    /**
     * Null until assigned, so setProp throws NullPointerException if it is called before the
     * properties are loaded.
     */
    static Properties MAIN_PROPERTIES = null;
    static Properties INTERNAL_ALIASES = null;
    static Windows WINDOWS_INSTANCE = null;

    static long lastemailsend = -1;

    static boolean INTERACTIVE = false;
    static boolean DEBUGGING = false;
    /**
     * Kept apart from CONSTANTS so constants defined at the interactive prompt live in their own
     * map.
     */
    static Map<String, YASSCompiler.CompilerConstant> INTERACTIVE_COMPILER_CONSTANTS = new HashMap<>();
    static boolean INTERACTIVE_LINE_COMPLETION = true;

    static JFrame CONSOLE_WINDOW_CONTROLLER = null;

    /**
     * Writes to the in-memory properties only; nothing here saves them to CONFIGURATION_PATH.
     */
    static void setProp(String prop, String value){
        RunningInstance.MAIN_PROPERTIES.setProperty(prop, value);
    }

    /**
     * Returns if the interpreter is in force disable colours mode.
     *
     * @return A boolean indicating whether the interpreter is in force disable
     *         colours mode.
     */
    public static boolean getForceDisableColourProperty() {
        return FORCE_DISABLE_COLOUR;
    }

    /**
     * Returns if compiler includes are allowed.
     *
     * @return A boolean indicating whether the interpreter is in ALLOW COMPILER
     *         INCLUDES mode.
     */
    public static boolean getAllowCompilerIncludesProperty() {
        return ALLOW_COMPILER_INCLUDES;
    }

    /**
     * Returns true if the compiler complete message is required to show, false
     * if it is suppressed.
     *
     * @return A boolean indicating whether the compile complete message is being
     *         shown.
     */
    public static boolean getShowCompilerCompleteMessageProperty() {
        return SHOW_COMPILE_COMPLETE_MESSAGE;
    }

    /**
     * Returns true if YASS experimental features are allowed.
     *
     * @return A boolean indicating whether experimental features are enabled.
     */
    public static boolean getExperimentalModeProperty() {
        return EXPERIMENTAL;
    }

    /**
     * Returns the current error level property.
     *
     * @return The error level.
     */
    public static int getErrorLevelProperty() {
        return ERROR_LEVEL;
    }

    /**
     * Getter for whether to use console colours or not.
     *
     * @return a boolean indicating if console colours should be used for text
     *         output.
     */
    public static boolean getUseColorProperty() {
        return USE_COLOR;
    }

    /**
     * Returns whether to case insensitive compile.
     *
     * @return a boolean indicating whether case-insensitive compilation is
     *         enabled.
     */
    public static boolean getCaseInsensitiveCompileProperty() {
        return CASE_INSENSITIVE;
    }

    /**
     * This property locks the permission level to a value.
     *
     * @return The state of the permission  level lock mode.
     */
    public static boolean getPermissionLevelLockedProperty() {
        return PERMISSION_LEVEL_LOCKED;
    }

    /**
     * Returns whether errors are suppressed.
     *
     * @return The state of the supress errors property.
     */
    public static boolean getSupressErrorsProperty() {
        return SUPRESS_ERRORS;
    }

    /**
     * The user permission level
     *
     * @return The permission level.
     */
    public static int getUserDefinedPermissionLevelProperty() {
        return USER_DEFINED_PERMISSION_LEVEL;
    }

    /**
     * The message that the server should show
     *
     * @return The server message property.
     */
    public static String getServerMessageProperty() {
        return SERVER_MESSAGE;
    }

    public static boolean getAllowServerCommandsProperty() {
        return ALLOW_SERVER_COMMANDS;
    }

    public static boolean getOptionBase1Property() {
        return OPTION_BASE_1;
    }

    public static boolean getIndexSafetyProperty() {
        return INDEX_SAFETY;
    }

    public static boolean getUseShortIfsProperty() {
        return USE_SHORT_IFS;
    }

    public static int getDaemonPortProperty() {
        return DAEMON_PORT;
    }

    public static String getOnlinePathProperty() {
        return ONLINE_PATH;
    }

    public static String getLogPath() {
        return LOG_PATH;
    }

    public static File getScriptPath() {
        return SCRIPT_PATH;
    }

    public static String getInstallPath() {
        return INSTALL_PATH;
    }

    public static void setErrorLevel(int level) {
        ERROR_LEVEL = level;
    }

    public static String getExecutablePath() {
        return EXECUTABLE_PATH;
    }

    public static String getCacheDirectory() {
        return CACHE_DIRECTORY;
    }

    /**
     * The Windows helper is only created on Windows, so WINDOWS_INSTANCE stays null on every other
     * platform and users must null-check it.
     */
    static void Startup() {
        if (HelperFunctions.isWindows()) {
            WINDOWS_INSTANCE = new Windows();
        }
    }

    /**
     * Location of the code source holding ZPE, such as the jar or a classes directory; URI.getPath
     * decodes escapes, so "file:/a%20b/zpe.jar" gives "/a b/zpe.jar". Returns "" when the URL is
     * not a valid URI.
     */
    public static String getJarExecPath() {
        URL u = ZPE.class.getProtectionDomain().getCodeSource().getLocation();
        try {
            return u.toURI().getPath();
        } catch (URISyntaxException ex) {
            return "";
        }
    }

    public static void setToInteractive(boolean interactive) {
        INTERACTIVE = interactive;
    }

    public static String getChatGPTURL (){
        return CHATGPT_URL;
    }

    public static String getChatGPTKey (){
        return CHATGPT_KEY;
    }

    public static String getChatGPTModel (){
        return CHATGPT_MODEL;
    }

}
