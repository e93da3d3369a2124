/*
 * Static helpers for the ZPE runtime. They cover value typing, console output, network and file
 * I/O, REPL history, installation and turning description markup into HTML. The type-byte helpers
 * translate between YASSByteCodes type constants and the ZPE value classes, and callers use them
 * together to check, convert and wrap values in typed variables. Many methods are thin wrappers
 * over HelperFunctions, and several of those turn a failure into a default result instead of
 * throwing. The only shared mutable state is the feedback timestamp, which sendFeedback reads and
 * rewrites. readHistory and saveHistory work as a pair on the same file under
 * RunningInstance.INSTALL_PATH.
 */
package solnotra.zpe.core;

import solnotra.HelperFunctions;
import solnotra.generic.BinarySearchTree;
import solnotra.parsers.json.MalformedJSONException;
import solnotra.parsers.json.ZenithJSONParser;
import solnotra.zpe.exceptions.BreakPointHalt;
import solnotra.zpe.exceptions.ExitHalt;
import solnotra.zpe.exceptions.ZPERuntimeException;
import solnotra.zpe.interfaces.ZPEObjectNativeMethod;
import solnotra.zpe.interfaces.ZPEPropertyWrapper;
import solnotra.zpe.interfaces.ZPEType;
import solnotra.zpe.types.ZPEBoolean;
import solnotra.zpe.types.ZPEList;
import solnotra.zpe.types.ZPEMap;
import solnotra.zpe.types.ZPENumber;
import solnotra.zpe.types.ZPERecord;
import solnotra.zpe.types.ZPEString;
import solnotra.zpe.variables.ZPEBooleanVariable;
import solnotra.zpe.variables.ZPEFunctionVariable;
import solnotra.zpe.variables.ZPEListVariable;
import solnotra.zpe.variables.ZPEMapVariable;
import solnotra.zpe.variables.ZPENumberVariable;
import solnotra.zpe.variables.ZPEObjectVariable;
import solnotra.zpe.variables.ZPEStringVariable;

import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;

import javax.sound.sampled.Clip;
import javax.swing.JTextArea;

import org.fusesource.jansi.Ansi;
import org.jline.reader.LineReader;

public class ZPEHelperFunctions {

    /**
     * Time of the last feedback attempt in epoch milliseconds. It starts at -1, so the first call
     * sees an elapsed time larger than the current clock and is never throttled.
     */
    static long lastemailsend = -1;

    /**
     * Sends the ANSI sequences for cursor home and clear screen, then flushes so they take effect
     * at once. On any platform other than Mac or Unix it does nothing.
     */
    public static void clearScreen() {
        if (HelperFunctions.isMac() || HelperFunctions.isUnix()) {
            System.out.print("\033[H\033[2J");
            System.out.flush();
        }
    }

    /**
     * Describes one visible variable: its name, its variable object and the call-stack frame whose
     * variable map holds it.
     */
    public static class VariableInformation {

        public String name = "";
        public ZPEVariable value = null;
        public ZPEFunction func = null;
    }

    /**
     * Flattens every frame's variable map into a single map keyed by name. The frames are walked
     * from the highest index down to zero and later puts overwrite earlier ones, so a
     * lower-indexed frame wins a name clash. For example, if "x" is in frames 2 and 0, the entry
     * from frame 0 is kept.
     */
    public static Map<String, VariableInformation> listAllVariables(ZPERuntimeEnvironment rt) {
        int i = rt.callStack.size() - 1;
        Map<String, VariableInformation> output = new HashMap<>();
        for (; i >= 0; i--) {
            for (String v : rt.callStack.get(i).variableMap.keySet()) {
                VariableInformation var = new VariableInformation();
                var.name = v;
                var.value = rt.callStack.get(i).variableMap.get(v);
                var.func = rt.callStack.get(i);
                output.put(v, var);
            }
        }

        return output;
    }

    // Type bytes: 118 mixed, 119 string, 120 number, 121 boolean, 122 list, 123 map, 124 function, 125 object
    public static ZPEType typeCast(Object value, byte type) {
        // Only the string, number and boolean targets convert; number parsing goes through
        // stringToDouble on the value's text. Every other type byte returns the value unchanged by
        // casting it, so a value that is not a ZPEType throws ClassCastException.
        switch (type) {
            case YASSByteCodes.STRING_TYPE:
                return new ZPEString(value.toString());
            case YASSByteCodes.NUMBER_TYPE:
                return new ZPENumber(HelperFunctions.stringToDouble(value.toString()));
            case YASSByteCodes.BOOLEAN_TYPE:
                return new ZPEBoolean(ToBoolean(value));
            default:
                return (ZPEType) value;
        }
    }

    /**
     * Mixed accepts anything, including null. For the other listed type bytes, null fails the
     * instanceof test and returns false.
     */
    public static boolean checkType(Object value, byte type) {
        if (type == YASSByteCodes.MIXED_TYPE) {
            return true;
        }
        if (type == YASSByteCodes.STRING_TYPE) {
            return value instanceof ZPEString;
        }
        if (type == YASSByteCodes.NUMBER_TYPE) {
            return value instanceof ZPENumber;
        }
        if (type == YASSByteCodes.BOOLEAN_TYPE) {
            return value instanceof ZPEBoolean;
        }
        if (type == YASSByteCodes.LIST_TYPE) {
            return value instanceof ZPEList;
        }
        if (type == YASSByteCodes.MAP_TYPE) {
            return value instanceof ZPEMap;
        }
        if (type == YASSByteCodes.OBJECT_TYPE) {
            return value instanceof ZPEObject;
        }
        if (type == YASSByteCodes.FUNCTION_TYPE) {
            return value instanceof ZPEFunction;
        }

        // Any type byte not listed above, such as the null or undefined type codes, fails the
        // check.
        return false;
    }

    /**
     * Parses a MAC address written as twelve hex digits, in either case and with any separators
     * between them. For example, "01:23:45:67:89:AB" yields six bytes. Each odd-numbered digit is
     * combined with the one before it, so "0A" gives 0*16+10 = 10.
     */
    public static void wol(String MAC) throws IOException, IllegalArgumentException {
        byte[] bMAC = new byte[6];
        int m, i, h, n;
        MAC = MAC.toUpperCase();
        m = 0;
        i = 0;
        h = 0;

        // Non-hex characters advance m without advancing i, so they act as separators. Once i
        // reaches 12, the loop stops even if characters remain.
        while (m < MAC.length() && i < 12) {
            n = "0123456789ABCDEF".indexOf(MAC.charAt(m));
            if (n >= 0) {
                if (i % 2 == 0) {
                    h = n;
                } else {
                    // i/2 maps digit pairs (0,1), (2,3) and so on to bytes 0 through 5.
                    bMAC[i / 2] = (byte) (h * 16 + n);
                }
                i++;
            }
            m++;
        }
        // Any character left after the twelfth hex digit, including a trailing separator, makes
        // the address invalid, and so do fewer than twelve hex digits.
        if (m < MAC.length() || i < 12) {
            throw new IllegalArgumentException("MAC Address must be 12 Hex digits exactly");
        }

        wol(bMAC);
    }

    /**
     * Builds a Wake-on-LAN magic packet and broadcasts it over UDP. The address must be exactly
     * six bytes.
     */
    public static void wol(byte[] MAC) throws IOException {
        if (MAC == null || MAC.length != 6) {
            throw new IllegalArgumentException("MAC array must be present and 6 bytes long");
        }

        int packetLength = (6 + (16 * 6)); // Magic packet is 6 times 'FF' +
        // 16 times MAC (6 bytes)
        byte[] packetData = new byte[packetLength];
        int m, i;

        m = 0;
        // six times 'FF'
        for (i = 0; i < 6; i++) {
            packetData[m++] = (byte) 0xFF;
        }
        // replicate MAC for other 16 entries
        for (i = 0; i < (6 * 16); i++) {
            // m begins at 6 after the header, and 6 % 6 is 0. MAC[m % 6] therefore walks bytes 0
            // to 5 again for each of the sixteen repetitions, filling positions 6 through 101.
            packetData[m] = MAC[m % 6];
            m++;
        }

        try (DatagramSocket socket = new DatagramSocket()) {
            InetSocketAddress address = new InetSocketAddress("255.255.255.255", 2304);

            DatagramPacket datagram = new DatagramPacket(packetData, packetLength, address);

            // Broadcast must be enabled on the socket before sending to the limited broadcast
            // address, or the send is refused.
            socket.setBroadcast(true);
            socket.send(datagram);
        }
    }

    /**
     * Picks the variable subclass that matches the declared type byte and casts the value to it. A
     * value of the wrong class throws ClassCastException, while a null value passes the cast.
     */
    public static ZPEVariable createTypedVariable(String id, ZPEType value, int scope, int module, ZPEPropertyWrapper container, byte type) throws ZPERuntimeException {

        if (type == YASSByteCodes.MIXED_TYPE) {
            return new ZPEVariable(id, value, scope, module, container, type);
        } else if (type == YASSByteCodes.STRING_TYPE) {
            return new ZPEStringVariable(id, (ZPEString) value, scope, module, container, type);
        } else if (type == YASSByteCodes.NUMBER_TYPE) {
            return new ZPENumberVariable(id, (ZPENumber) value, scope, module, container, type);
        } else if (type == YASSByteCodes.BOOLEAN_TYPE) {
            return new ZPEBooleanVariable(id, (ZPEBoolean) value, scope, module, container, type);
        } else if (type == YASSByteCodes.LIST_TYPE) {
            return new ZPEListVariable(id, (ZPEList) value, scope, module, container, type);
        } else if (type == YASSByteCodes.MAP_TYPE) {
            return new ZPEMapVariable(id, (ZPEMap) value, scope, module, container, type);
        } else if (type == YASSByteCodes.OBJECT_TYPE) {
            return new ZPEObjectVariable(id, (ZPEObject) value, scope, module, container, type);
        } else if (type == YASSByteCodes.FUNCTION_TYPE) {
            return new ZPEFunctionVariable(id, (ZPEFunction) value, scope, module, container, type);
        }

        // Type bytes with no variable subclass, such as the null type, produce null rather than an
        // exception.
        return null;
    }

    public static boolean isUndefined(Object out) {
        return out instanceof Undefined;
    }

    /**
     * Reads the whole response body as UTF-8 text, one line at a time. readLine strips the
     * original line endings.
     */
    public static String readStringFromURL(String url) throws IOException {
        URL website = new URL(url);
        URLConnection connection = website.openConnection();
        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));

        StringBuilder content = new StringBuilder();
        String inputLine;
        try {
            while ((inputLine = in.readLine()) != null) {
                // Each line, including the last, is followed by the platform line separator, so
                // the result always ends with one when the body is non-empty.
                content.append(inputLine).append(System.lineSeparator());
            }
        } finally {
            in.close();
        }

        return content.toString();
    }

    /**
     * Fetches a URL and decodes its body as JSON. The lines are joined with no separator, which
     * JSON tolerates because line breaks are only whitespace.
     */
    public static Object urlToJson(String url) throws IOException, ZPERuntimeException, MalformedJSONException {
        URL website = new URL(url);
        URLConnection connection = website.openConnection();
        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));

        StringBuilder content = new StringBuilder();
        String inputLine;
        try {
            while ((inputLine = in.readLine()) != null) {
                // Unlike readStringFromURL, no separator is appended. A string literal split
                // across lines would therefore have its halves joined directly.
                content.append(inputLine);
            }
        } finally {
            in.close();
        }

        String json = content.toString();
        ZenithJSONParser parser = new ZenithJSONParser();
        return parser.jsonDecode(json, false);
    }

    /**
     * Probes for the AWT toolkit class so callers can avoid touching AWT on runtimes that lack it.
     */
    public static boolean awtExists() {
        try {
            Class.forName("java.awt.Toolkit");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reports headless when AWT is absent.
     */
    public static boolean isHeadless() {
        if (!awtExists()) {
            return true;
        }

        try {
            return GraphicsEnvironment.isHeadless();
        } catch (Exception e) {
            // If the AWT query itself fails, the environment is treated as having a display.
            return false;
        }
    }

    /**
     * Builds a word of len letters, each offset from 'a' by ZPERandomizer.generate(0, 26). A
     * negative len throws NegativeArraySizeException when the array is created.
     */
    public static String generateRandomWord(int len) {
        char[] word = new char[len];

        for (int j = 0; j < word.length; j++) {
            word[j] = (char) ('a' + ZPERandomizer.generate(0, 26));
        }

        return new String(word);
    }


    /**
     * The first matching instanceof test decides the result. Any non-null value that matches none
     * of them, such as a ZPERecord, is reported as the string type.
     */
    public static byte getDataType(ZPEType v) {
        if (v == null) {
            return YASSByteCodes.NULL_TYPE;
        }

        if (v instanceof ZPEList) {
            return YASSByteCodes.LIST_TYPE;
        }
        if (v instanceof ZPEFunction) {
            return YASSByteCodes.FUNCTION_TYPE;
        }
        if (v instanceof ZPEMap) {
            return YASSByteCodes.MAP_TYPE;
        }
        if (v instanceof ZPEBoolean) {
            return YASSByteCodes.BOOLEAN_TYPE;
        }
        if (v instanceof ZPEObject) {
            return YASSByteCodes.OBJECT_TYPE;
        }
        if (v instanceof Undefined) {
            return YASSByteCodes.UNDEFINED;
        }
        if (v instanceof ZPENumber) {
            return YASSByteCodes.NUMBER_TYPE;
        } else {
            return YASSByteCodes.STRING_TYPE;
        }
    }

    /**
     * Colours each character in turn, cycling through six colours by index. Unshuffled, character
     * 7 gets colours.get(7 % 6), which is yellow. With colour disabled, the text is returned
     * untouched.
     */
    public static String createRainbow(String str, boolean shuffle) {

        if (!RunningInstance.USE_COLOR || RunningInstance.FORCE_DISABLE_COLOUR) {
            return str;
        }

        ArrayList<Ansi.Color> colours = new ArrayList<>();
        colours.add(Ansi.Color.RED);
        colours.add(Ansi.Color.YELLOW);
        colours.add(Ansi.Color.GREEN);
        colours.add(Ansi.Color.BLUE);
        colours.add(Ansi.Color.CYAN);
        colours.add(Ansi.Color.MAGENTA);
        if (shuffle) {
            // Shuffling changes only which colour starts the cycle and the order that follows; the
            // cycle length stays six.
            Collections.shuffle(colours);
        }

        StringBuilder out = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            // Each character is wrapped in its own colour code and reset, so the output is several
            // times longer than the input.
            out.append(Ansi.ansi().fg(colours.get(i % colours.size()))).append(str.charAt(i)).append(Ansi.ansi().reset());
        }
        return out.toString();
    }

    /**
     * This and the following colour and italic helpers apply the effect only when USE_COLOR is on
     * and FORCE_DISABLE_COLOUR is off; otherwise they return the text as given.
     */
    public static String setConsoleEffectToGreen(String str) {
        return RunningInstance.USE_COLOR && !RunningInstance.FORCE_DISABLE_COLOUR ? Ansi.ansi().fg(Ansi.Color.GREEN) + str + Ansi.ansi().reset() : str;
    }

    public static String setConsoleEffectToBlue(String str) {
        return RunningInstance.USE_COLOR && !RunningInstance.FORCE_DISABLE_COLOUR ? Ansi.ansi().fg(Ansi.Color.BLUE) + str + Ansi.ansi().reset() : str;
    }

    public static String setConsoleEffectToRed(String str) {
        return RunningInstance.USE_COLOR && !RunningInstance.FORCE_DISABLE_COLOUR ? Ansi.ansi().fg(Ansi.Color.RED) + str + Ansi.ansi().reset() : str;
    }

    public static String setConsoleEffectToCyan(String str) {
        return RunningInstance.USE_COLOR && !RunningInstance.FORCE_DISABLE_COLOUR ? Ansi.ansi().fg(Ansi.Color.CYAN) + str + Ansi.ansi().reset() : str;
    }

    public static String setConsoleEffectToMagenta(String str) {
        return RunningInstance.USE_COLOR && !RunningInstance.FORCE_DISABLE_COLOUR ? Ansi.ansi().fg(Ansi.Color.MAGENTA) + str + Ansi.ansi().reset() : str;
    }

    public static String setConsoleEffectToYellow(String str) {
        return RunningInstance.USE_COLOR && !RunningInstance.FORCE_DISABLE_COLOUR ? Ansi.ansi().fg(Ansi.Color.YELLOW) + str + Ansi.ansi().reset() : str;
    }

    public static String setConsoleEffectToItalic(String str) {
        return RunningInstance.USE_COLOR && !RunningInstance.FORCE_DISABLE_COLOUR ? Ansi.ansi().a(Ansi.Attribute.ITALIC) + str + Ansi.ansi().reset() : str;
    }

    /**
     * Pretty-prints a value recursively using indent spaces. Maps, lists and objects open on a new
     * line, and strings are wrapped in double quotes without escaping. Map and list children
     * recurse at indent+1, object properties at indent+2.
     */
    public static String beautify(ZPEType o, int indent) throws ZPERuntimeException, ExitHalt, BreakPointHalt {
        StringBuilder s = new StringBuilder();
        StringBuilder spaces = new StringBuilder();

        for (int i = 0; i < indent; i++) {
            spaces.append(" ");
        }

        if (o instanceof ZPEMap) {
            ZPEMap arr = (ZPEMap) o;
            // The leading spaces come before the line break, and the bracket sits on the next line
            // at the same indent.
            s.append(spaces).append(System.lineSeparator()).append(spaces).append("[");
            int keyCount = arr.keySet().size();
            int i = 0;
            for (ZPEType k : arr.keySet()) {
                s.append(System.lineSeparator()).append(spaces).append("  ").append(beautify(k, indent + 1)).append(" => ").append(beautify(arr.get(k), indent + 1));

                // The comma is written after every entry except the last, judged by comparing i to
                // the key count taken before the loop.
                if (i < keyCount - 1) {
                    s.append(",");
                }
                i++;
            }
            s.append(System.lineSeparator()).append(spaces).append("]");

            return s.toString();
        } else if (o instanceof ZPEList) {
            ZPEList arr = (ZPEList) o;
            int keyCount = arr.size();
            int i = 0;
            s.append(spaces).append(System.lineSeparator()).append(spaces).append("[");
            for (ZPEType k : arr) {
                s.append(System.lineSeparator()).append(spaces).append("  ").append(beautify(k, indent + 1));

                if (i < keyCount - 1) {
                    s.append(",");
                }
                i++;
            }
            s.append(System.lineSeparator()).append(spaces).append("]");

            return s.toString();
        } else if (o instanceof ZPEObject) {
            ZPEObject obj = (ZPEObject) o;

            // Objects without a _beautify member are printed as their definition followed by
            // braces holding their non-private properties.
            if (!obj.hasVariable("_beautify")) {

                s.append(spaces).append(obj.getDefinition()).append(System.lineSeparator()).append(spaces).append("{");

                int keyCount = 0;
                int i = 0;
                // Properties with scope 1 are left out
                for (ZPEVariable k : obj.properties.values()) {
                    if (k.scope != YASSByteCodes.PRIVATE) {
                        keyCount++;
                    }
                }

                // The first pass counted the non-private properties so that this second pass knows
                // which one is last and leaves its comma off.
                for (ZPEVariable k : obj.properties.values()) {
                    if (k.scope != YASSByteCodes.PRIVATE) {
                        s.append(System.lineSeparator()).append(spaces).append("  ").append(beautify(new ZPEString(k.id), indent + 2)).append(" : ").append(beautify(k.value, indent + 2));
                        if (i < keyCount - 1) {
                            s.append(",");
                        }
                        i++;
                    }
                }
                s.append(System.lineSeparator()).append(spaces).append("}");
                return s.toString();
            } else {
                // A _beautify member overrides the layout. A script function is run with no
                // arguments, and a native method is called with an empty argument tree and the
                // object. If the member is neither, control falls through to toString below.
                Object var = obj.getVariable("_beautify");

                if (var instanceof ZPEFunction) {
                    ZPEFunction f = (ZPEFunction) var;
                    return f.run().toString();
                } else if (var instanceof ZPEObjectNativeMethod) {
                    ZPEObjectNativeMethod m = (ZPEObjectNativeMethod) var;

                    return m.MainMethod(new BinarySearchTree<>(), obj).toString();
                }

            }
        } else if (o instanceof ZPEString) {
            // Only the surrounding quotes are added, so a quote inside the text is not escaped.
            return new StringBuilder("\"").append(o).append("\"").toString();
        }

        return o.toString();
    }

    public static boolean isFunction(Object v) {
        return v instanceof ZPEFunction;
    }

    public static boolean isObject(Object v) {
        return v instanceof ZPEObject;
    }

    public static boolean isMap(Object s) {
        return s instanceof ZPEMap;
    }

    public static boolean isList(Object s) {
        return s instanceof ZPEList;
    }

    /**
     * Falsy values are null, undefined, and anything whose text is exactly "false" or "0".
     * Everything else is true, including "0.0", "FALSE" and the empty string.
     */
    public static boolean ToBoolean(Object value) {
        return !(value == null
                || value instanceof Undefined
                || value.toString().equals("false")
                || value.toString().equals("0"));
    }

    /**
     * Unlike getDataType, this recognises records, and it reports unmatched values as "unknown"
     * instead of string.
     */
    public static String getTypeString(Object v) {
        if (v == null) {
            return "null";
        }
        if (v instanceof ZPEList) {
            return "list";
        }
        if (v instanceof ZPEFunction) {
            return "function";
        }
        if (v instanceof ZPEMap) {
            return "map";
        }
        if (v instanceof ZPEBoolean) {
            return "boolean";
        }
        if (v instanceof ZPEObject) {
            return "object";
        }
        if (v instanceof ZPERecord) {
            return "record";
        }
        if (v instanceof ZPEString) {
            return "string";
        }
        if (v instanceof Undefined) {
            return "undefined";
        }
        if (v instanceof ZPENumber) {
            return "number";
        } else {
            return "unknown";
        }
    }

    /**
     * Maps a declared type byte to its script-facing name. The null and undefined type codes
     * return "unknown".
     */
    public static String typeByteToString(byte type) {
        if (type == YASSByteCodes.STRING_TYPE) {
            return "string";
        }
        if (type == YASSByteCodes.NUMBER_TYPE) {
            return "number";
        }
        if (type == YASSByteCodes.BOOLEAN_TYPE) {
            return "boolean";
        }
        if (type == YASSByteCodes.OBJECT_TYPE) {
            return "object";
        }
        if (type == YASSByteCodes.LIST_TYPE) {
            return "list";
        }
        if (type == YASSByteCodes.MAP_TYPE) {
            return "map";
        }
        if (type == YASSByteCodes.FUNCTION_TYPE) {
            return "function";
        }
        if (type == YASSByteCodes.MIXED_TYPE) {
            return "mixed";
        } else {
            return "unknown";
        }
    }

    public static void SystemBeep(double freq, double millis) throws Exception {
        HelperFunctions.systemBeep(freq, millis);
    }

    public static Clip OpenAudioClip(String url) throws Exception {
        return HelperFunctions.openAudioClip(url);
    }

    /**
     * On failure, the exception message is returned in place of command output, so callers get a
     * string either way.
     */
    public static String ShellExec(String cmd) {
        try {
            return HelperFunctions.shellExec(cmd);
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    /**
     * Any failure to read gives an empty Properties object rather than an exception.
     */
    public static Properties ReadProperties(String filename) {
        try {
            return HelperFunctions.readProperties(filename);
        } catch (Exception e) {
            return new Properties();
        }
    }

    public static void throwBreakPointException(ZPERuntimeEnvironment runtime) {
        ZPEMain.ThrowBreakPointException(runtime);
    }

    /**
     * Save failures are silently ignored.
     */
    public static void saveProperties(Properties p, String path, String comment) {
        try {
            HelperFunctions.saveProperties(p, path, comment);
        } catch (Exception e) {
        }
    }

    public static void RedirectSystemOutput(JTextArea j) {
        HelperFunctions.redirectSystemOutput(j);
    }

    /**
     * Clamps i into [min, max]. For example, limitInteger(15, 0, 10) returns 10. Because the min
     * test runs last, min wins when min exceeds max.
     */
    public static double limitInteger(double i, int min, int max) {
        double out = i;

        if (i > max) {
            out = max;
        }

        if (i < min) {
            out = min;
        }

        return out;
    }

    public static PrintStream RedirectSystemOutput(OutputStream outputstream) {
        return HelperFunctions.redirectSystemOutput(outputstream);
    }

    /**
     * Rounds toward negative infinity, so "-2.5" gives -3 and "2.9" gives 2.
     */
    public static long StringToLong(String s) {
        return (long) (Math.floor(HelperFunctions.stringToDouble(s)));
    }

    /**
     * Accepts optional signs, integers, decimals with or without a leading digit, and exponents.
     * For example, "-3", ".5" and "1e5" match, but "5." and "" do not. The value is tested through
     * its toString text.
     */
    public static boolean IsNumeric(Object s) {
        if (s == null) {
            return false;
        }
        return s.toString().matches("([+-]?\\d+)|([+-]?\\d*\\.?\\d+([eE][+-]?\\d+)?)");
    }

    /**
     * Any read failure yields an empty array, so the declared IOException is never actually thrown
     * from here.
     */
    public static byte[] ReadFile(String fileName) throws IOException {
        try {
            return HelperFunctions.readFile(fileName);
        } catch (Exception e) {
            return new byte[0];
        }
    }

    public static String ReadFileAsString(String fileName, String charsetName) throws IOException {
        return HelperFunctions.readFileAsString(fileName, charsetName);
    }

    public static boolean isUnix() {
        return HelperFunctions.isUnix();
    }

    public static boolean isSolaris() {
        return HelperFunctions.isSolaris();
    }

    public static void ConcurrentDelay(Runnable r) {
        HelperFunctions.concurrentDelay(r);
    }

    public static String MakePOSTRequest(String path, Map<String, String> arguments) throws Exception {
        return HelperFunctions.makePOSTRequest(path, arguments);
    }

    public static String MakePOSTRequest(String path, String body, Map<String, String> arguments) throws Exception {
        return HelperFunctions.makePOSTRequest(path, body, arguments);
    }

    public static Date StringToDate(String str, String str_format) throws Exception {
        return HelperFunctions.stringToDate(str, str_format);
    }

    public static String GetIP() throws Exception {
        return HelperFunctions.GetIP();
    }

    public static String GetResource(String r) throws IOException {
        return HelperFunctions.getResource(r);
    }

    public static boolean IsDarkMode() {
        return HelperFunctions.isDarkMode();
    }

    public static void Delay(long t) {
        HelperFunctions.delay(t);
    }

    public static byte[] toByteArray(Object obj) throws IOException {
        return HelperFunctions.toByteArray(obj);
    }

    /**
     * Copies a file byte for byte. Both streams are closed by try-with-resources, even when a read
     * or write fails.
     */
    public static void copyFileUsingStream(File source, File dest) throws IOException {
        try (InputStream is = new FileInputStream(source); OutputStream os = new FileOutputStream(dest)) {
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream; the loop exits on that value.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        }
    }

    /**
     * The negated chain of inequalities is true exactly when the byte equals one of the six
     * arithmetic operator codes.
     */
    public static boolean isMathsOperatorByte(int symbol) {
        return !(symbol != YASSByteCodes.PLUS
                && symbol != YASSByteCodes.MINUS
                && symbol != YASSByteCodes.MULTIPLY
                && symbol != YASSByteCodes.DIVIDE
                && symbol != YASSByteCodes.MODULO
                && symbol != YASSByteCodes.POWER);
    }

    public static boolean isComparatorSymbolByte(int s) {
        return !(s != YASSByteCodes.EQUAL
                && s != YASSByteCodes.LESS_OR_GREATER
                && s != YASSByteCodes.NOT_EQUAL
                && s != YASSByteCodes.LESS_THAN
                && s != YASSByteCodes.GREATER_THAN
                && s != YASSByteCodes.LESS_THAN_OR_EQUAL
                && s != YASSByteCodes.GREATER_THAN_OR_EQUAL);
    }

    public static boolean isLogicalOperatorByte(int s) {
        return !(s != YASSByteCodes.AND
                && s != YASSByteCodes.OR);
    }

    public static boolean isTypeByte(byte sy) {
        return !(sy != YASSByteCodes.STRING_TYPE
                && sy != YASSByteCodes.NUMBER_TYPE
                && sy != YASSByteCodes.BOOLEAN_TYPE
                && sy != YASSByteCodes.LIST_TYPE
                && sy != YASSByteCodes.MAP_TYPE
                && sy != YASSByteCodes.FUNCTION_TYPE
                && sy != YASSByteCodes.OBJECT_TYPE
                && sy != YASSByteCodes.MIXED_TYPE);
    }

    public static boolean isValueByte(byte sy) {
        return !(sy != YASSByteCodes.NUMBER
                && sy != YASSByteCodes.BOOLEAN
                && sy != YASSByteCodes.STRING
                && sy != YASSByteCodes.NULL);

    }

    /**
     * Public and private always count as scopes; global counts only when acceptsGlobal is true.
     */
    public static boolean isScopeByte(byte sy, boolean acceptsGlobal) {
        return !(sy != YASSByteCodes.PUBLIC
                && sy != YASSByteCodes.PRIVATE
                && (!acceptsGlobal
                || sy != YASSByteCodes.GLOBAL));
    }

    /**
     * Word-wraps on single spaces so each line's words fit within length characters, not counting
     * the space added after the last word. For example, "aa bb cc" with length 5 gives "aa bb "
     * then "cc ". Every word keeps a trailing space.
     */
    public static String smartSplit(String str, int length) {
        String[] split = str.split(" ");
        StringBuilder output = new StringBuilder();
        StringBuilder line = new StringBuilder();
        for (String s : split) {
            if ((new StringBuilder()).append(line).append(s).length() <= length) {
                line.append(s).append(" ");
            } else {
                // If the first word alone exceeds length, this emits an empty line before it,
                // since line is still empty at that point. A word longer than length is never
                // broken.
                output.append(line).append(System.lineSeparator());
                line = new StringBuilder();
                line.append(s).append(" ");
            }
        }

        output.append(line);

        return output.toString();
    }

    /**
     * Upper-cases only the first character. An empty string throws
     * StringIndexOutOfBoundsException.
     */
    public static String capitalize(String str) {
        return (new StringBuilder(str.substring(0, 1).toUpperCase())).append(str.substring(1)).toString();
    }

    /**
     * Writes the reader's history to INSTALL_PATH/hFile, replacing its contents. Empty entries are
     * skipped. A null reader writes nothing.
     */
    public static void saveHistory(LineReader reader, String hFile) throws IOException {
        if (reader == null) {
            return;
        }

        BufferedWriter writer = new BufferedWriter(new FileWriter(RunningInstance.INSTALL_PATH + "/" + hFile));

        int i = 0;
        for (i = 0; i < reader.getHistory().size(); i++) {
            if (reader.getHistory().get(i).isEmpty()) {
                continue;
            }

            writer.write(reader.getHistory().get(i));
            // The newline is written only when another entry follows by index, so the file has no
            // trailing separator unless the final entry was empty.
            if (i < reader.getHistory().size() - 1) {
                writer.write("\n");
            }
        }
        writer.close();
    }

    /**
     * Posts a feedback message as form data and reports success only when the reply text starts
     * with "1". A returnEmail, when given, is URL-encoded into the query; otherwise a fixed
     * default address is used.
     */
    public static boolean sendFeedback(String message, String returnEmail) throws ZPERuntimeException {
        long timesince = (System.currentTimeMillis() - lastemailsend);
        // The timestamp is updated before the check, so every call, even a refused one, restarts
        // the one-hour window.
        lastemailsend = System.currentTimeMillis();

        // 3600 * 1000 is one hour in milliseconds.
        if (timesince < 3600 * 1000) {
            ZPE.printError("You can only send feedback once every hour.");
            return false;
        }
        String addon = "&email=feedback@mail.example";
        String path = "https://feedback.example/assets/actions/send_email.php/?sending_by_get=true";
        try {
            // URLEncoder.encode can throw for an unsupported charset name; that case is reported
            // as a failed send.
            if (returnEmail != null) {
                addon = (new StringBuilder("&email=")).append(URLEncoder.encode(returnEmail, "UTF-8")).toString();
            }

            path = path + "&subject=" + "ZPE%20feedback" + "&name=" + "ZPE%20Feedback%20Agent" + addon;
        } catch (Exception e) {
            ZPE.print("Your feedback could not be sent at this time.");
            return false;
        }
        Map<String, String> args = new HashMap<>();
        args.put("message", message);

        String returnvalue;

        try {
            returnvalue = HelperFunctions.makePOSTRequest(path, args);
        } catch (Exception e) {
            ZPE.print("Your feedback could not be sent at this time.");
            return false;
        }

        // Any other reply, including an empty one, counts as failure.
        return returnvalue.startsWith("1");
    }

    /**
     * Loads history lines from INSTALL_PATH/hFile into the reader, oldest first. A missing file
     * adds nothing, and a read error is rethrown unchecked.
     */
    public static void readHistory(LineReader reader, String hFile) {
        if (reader == null) {
            return;
        }
        Stack<String> data = new Stack<>();

        if ((new File(RunningInstance.INSTALL_PATH + "/" + hFile)).exists()) {
            try (BufferedReader freader = new BufferedReader(new FileReader(
                    RunningInstance.INSTALL_PATH + "/" + hFile))) {
                String line = freader.readLine();
                while (line != null) {
                    data.add(line);
                    line = freader.readLine();
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        // Keep only the latest 50 entries
        while (data.size() > 50) {
            data.remove(0);
        }

        // The Stack is used as a list read from index 0, so entries are added in file order rather
        // than popped in reverse.
        while (!data.isEmpty()) {
            reader.getHistory().add(data.get(0));
            data.remove(0);
        }
    }

    /**
     * Splits on ". " and capitalises each piece, then appends ". " after every piece, including
     * the last. For example, "a. b" becomes "A. B. ". An empty piece throws inside capitalize.
     */
    public static String capitalizeSentences(String str) {
        String[] split = str.split("\\. ");
        StringBuilder output = new StringBuilder();
        for (String s : split) {
            output.append(capitalize(s)).append(". ");
        }

        return output.toString();
    }


    /**
     * Installs launcher scripts and copies the running jar into INSTALL_PATH. On Mac or Unix it
     * also writes and runs an install script. The launcher text comes from a resource with {PATH}
     * replaced by the jar's absolute path.
     */
    static void InstallZPE() throws IOException {
        String out = HelperFunctions.getResource("/files/zpe_script.txt");
        String path = new File(RunningInstance.INSTALL_PATH + "/zpe.jar").getAbsolutePath();
        String filename;
        if (HelperFunctions.isWindows()) {
            // On Windows, " %*" is appended so the batch file passes all of its arguments through
            // to the jar.
            out = out.replace("{PATH}", path + " %*");
            filename = new File(RunningInstance.INSTALL_PATH + "zpe.bat").getAbsolutePath();
            HelperFunctions.writeFile(filename, out, false);
        } else {
            ZPE.print(setConsoleEffectToRed("Make sure you are running this command as the root user or using sudo."));
            out = out.replace("{PATH}", path);
            filename = new File(RunningInstance.INSTALL_PATH + "zpe").getAbsolutePath();
            HelperFunctions.writeFile(filename, out, false);

            // The script is made executable and then moved into /usr/bin/; both shell results are
            // printed.
            String cmd = (new StringBuilder("chmod +x ")).append(RunningInstance.INSTALL_PATH).append("zpe").toString();
            System.out.println(HelperFunctions.shellExec(cmd));


            cmd = (new StringBuilder("mv ")).append(RunningInstance.INSTALL_PATH).append("zpe /usr/bin/").toString();
            System.out.println(HelperFunctions.shellExec(cmd));

        }

        File app = new File(RunningInstance.EXECUTABLE_PATH + "/zpe.jar");
        try {
            // A failed copy is reported on stderr, but installation continues.
            copyFileUsingStream(app, new File(path));
        } catch (Exception e) {
            System.err.println("Failed to move " + app.getAbsolutePath() + " to " + path);
        }

        if (HelperFunctions.isMac() || HelperFunctions.isUnix()) {
            ZPE.print("Running install scripts...");
            String script = HelperFunctions.getResource("/files/install.txt");
            String manual = HelperFunctions.getResource("/files/manual.txt");
            String profiles = "";

            String home = System.getProperty("user.home");

            // One resource snippet is appended for each shell profile file that exists in the
            // user's home directory, each followed by CRLF.
            if ((new File(home + "/.profile")).exists()) {
                profiles += HelperFunctions.getResource("/files/profiles/profile") + "\r\n";
            }

            if ((new File(home + "/.bash_profile")).exists()) {
                profiles += HelperFunctions.getResource("/files/profiles/bash_profile") + "\r\n";
            }

            if ((new File(home + "/.bash_rc")).exists()) {
                profiles += HelperFunctions.getResource("/files/profiles/bash_rc") + "\r\n";
            }

            if ((new File(home + "/.zprofile")).exists()) {
                profiles += HelperFunctions.getResource("/files/profiles/zprofile") + "\r\n";
            }

            if ((new File(home + "/.zshrc")).exists()) {
                profiles += HelperFunctions.getResource("/files/profiles/zshrc") + "\r\n";
            }

            // The profile snippets follow the base script, so they run after it in install.sh.
            script += System.lineSeparator() + profiles;

            File installer = new File((new File(RunningInstance.INSTALL_PATH)).getAbsolutePath() + "/install.sh");

            HelperFunctions.writeFile(installer.getAbsolutePath(), script, false);
            HelperFunctions.writeFile((new File(RunningInstance.INSTALL_PATH)).getAbsolutePath() + "/manual.txt", manual, false);
            System.out.println((new File(RunningInstance.INSTALL_PATH)).getAbsolutePath());

            String cmd = "sh " + (new File(RunningInstance.INSTALL_PATH)).getAbsolutePath() + "/install.sh";
            System.out.println(cmd);
            System.out.println("Welcome to the installer");

            // The script runs through shellExec, and the installer is deleted once that call
            // returns.
            HelperFunctions.shellExec(cmd);

            System.out.println("Done. Now run source on your Bash, ZSH, or Bash RC profile");
            System.out.println(installer.delete() ? "Successfully deleted the installer" : "Failed to delete the installer");
        }
        System.out.println((new StringBuilder("Startup file successfully created at ")).append(filename).toString());
    }

    /**
     * Converts description markup to HTML. Paired "**", "__" and "~~" toggle code, emphasis and
     * function spans, and a double-quoted run becomes a string span. After that, symbol words and
     * line breaks are replaced with HTML entities and tags.
     */
    static String processDescriptionToHtml(String description) {
        StringBuilder output = new StringBuilder();
        boolean inCode = false;
        boolean inItalic = false;
        boolean inFunction = false;
        // Each toggle consumes two characters, so pos is advanced once more inside the branch. An
        // unmatched marker leaves its tag open.
        for (int pos = 0; pos < description.length(); pos++) {
            if (description.charAt(pos) == '*'
                    && pos + 1 < description.length()
                    && description.charAt(pos + 1) == '*') {
                if (inCode) {
                    output.append("</code>");
                } else {
                    output.append("<code>");
                }
                inCode = !inCode;
                pos++;
            } else if (description.charAt(pos) == '_'
                    && pos + 1 < description.length()
                    && description.charAt(pos + 1) == '_') {
                if (inItalic) {
                    output.append("</em>");
                } else {
                    output.append("<em>");
                }
                inItalic = !inItalic;
                pos++;
            } else if (description.charAt(pos) == '~'
                    && pos + 1 < description.length()
                    && description.charAt(pos + 1) == '~') {
                if (inFunction) {
                    output.append("</span>");
                } else {
                    output.append("<span class='function'>");
                }
                inFunction = !inFunction;
                pos++;
            } else if (description.charAt(pos) == '"') {
                output.append("<span class='string'>").append('"');
                pos++;
                // The loop stops on the closing quote, and the for loop's increment then skips it.
                // An unterminated quote consumes the rest of the text, yet the closing quote and
                // span are still written.
                while (pos < description.length()) {
                    if (description.charAt(pos) == '"') {
                        break;
                    }
                    output.append(description.charAt(pos));
                    pos++;
                }
                // The closing quote is written here, so it appears even when the input had none.
                output.append("\"</span>");
            } else {
                output.append(description.charAt(pos));
            }
        }

        String outStr = output.toString();
        // Ampersands must be escaped before the entity replacements below; reversing the order
        // would turn "&cap;" into "&amp;cap;". Tags added by the loop above contain no "&", so
        // they pass through unchanged.
        outStr = outStr.replace("&", "&amp;");
        outStr = outStr.replace("INTERSECTS", "&cap;");
        outStr = outStr.replace("UNION", "&cup;");
        outStr = outStr.replace("DIFFERENCE", "\\");
        outStr = outStr.replace("->", "&rarr;");
        outStr = outStr.replace(" AND ", " &and; ");
        outStr = outStr.replace(" OR ", " &or; ");
        outStr = outStr.replace("\u2265", "&ge;");
        outStr = outStr.replace("\u2264", "&le;");
        // Only the platform line separator becomes "<br>". A bare "\n" inside text that uses
        // "\r\n" separators is left as it is.
        outStr = outStr.replace(System.lineSeparator(), "<br>");

        return outStr;
    }
}
