package solnotra;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import java.awt.Desktop;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * General helper functions shared by every program of the project.
 */
public class HelperFunctions {

  /**
   * Thrown when a command line argument that needs a value has none.
   */
  public static class NoArgumentValueProvided extends Exception {

    public NoArgumentValueProvided(String message) {
      super(message);
    }
  }

  /**
   * Maps each option (an argument starting with "-" that is not a number) to the argument after
   * it, or to null when the next argument is another option or there is none. Other arguments
   * are left out. Reading stops at "-args", which maps to its first value: what follows belongs to
   * the program being run.
   */
  public static HashMap<String, String> generateArgumentMap(String[] args) throws NoArgumentValueProvided {
    // Later copies of the same option replace earlier ones, since put overwrites.
    HashMap<String, String> map = new HashMap<>();
    for (int i = 0; i < args.length; i++) {
      if (!isOption(args[i])) {
        continue;
      }
      // A number after an option is taken as its value, so {"-n", "-5", "-v"} maps -n to "-5" and
      // -v to null.
      String value = i + 1 < args.length && !isOption(args[i + 1]) ? args[i + 1] : null;
      map.put(args[i], value);
      // -args is mapped before the loop stops, so it keeps its first value and nothing after it is
      // read as an option.
      if (args[i].equals("-args")) {
        break;
      }
    }
    return map;
  }

  private static boolean isOption(String arg) {
    // A lone "-" is not an option, so it can be the value of the option before it.
    return arg.startsWith("-") && arg.length() > 1 && !isNumeric(arg);
  }

  /** The whole number in the text (a decimal is cut to its whole part), or 0 if there is none. */
  public static int stringToInteger(String s) {
    // A long outside the int range keeps only its low 32 bits, so 4294967297 gives 1.
    return (int) stringToLong(s);
  }

  /** The number in the text, or 0 if there is none. */
  public static double stringToDouble(String s) {
    try {
      // Null text fails in trim and is caught like any other bad text, giving 0.
      // Double.parseDouble also accepts "NaN" and "Infinity".
      return Double.parseDouble(s.trim());
    } catch (RuntimeException e) {
      return 0;
    }
  }

  /** The whole number in the text (a decimal is cut to its whole part), or 0 if there is none. */
  public static long stringToLong(String s) {
    try {
      // Whole numbers are tried first so that large longs keep every digit instead of passing
      // through a double.
      return Long.parseLong(s.trim());
    } catch (RuntimeException e) {
      // The cast cuts toward zero, so "3.9" gives 3 and "-3.9" gives -3. A double past the long
      // range gives Long.MAX_VALUE or Long.MIN_VALUE.
      return (long) stringToDouble(s);
    }
  }

  /** True for text such as "42", "-3.5", ".5" and "1e10". */
  public static boolean isNumeric(String s) {
    // At least one digit must follow a decimal point, so "5." is not numeric. Spaces around the
    // text are ignored.
    return s != null && s.trim().matches("([+-]?\\d+)|([+-]?\\d*\\.?\\d+([eE][+-]?\\d+)?)");
  }

  public static String readFileAsString(String file, String charset) throws IOException {
    return Files.readString(Paths.get(file), Charset.forName(charset));
  }

  /** Reads a UTF-8 text file. */
  public static String readFileAsString(String file) throws IOException {
    return readFileAsString(file, "utf-8");
  }

  public static void writeFile(String file, String content, boolean append) throws IOException {
    try (FileWriter writer = new FileWriter(file, StandardCharsets.UTF_8, append)) {
      writer.write(content);
    }
  }

  /** Reads a text resource of the class path, such as "/files/logo.txt". */
  public static String getResource(String path) throws IOException {
    // A path without a leading "/" is looked up relative to this class's package.
    try (InputStream in = HelperFunctions.class.getResourceAsStream(path)) {
      if (in == null) {
        throw new IOException("Resource not found: " + path);
      }
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  /** Reads the text at a URL. */
  public static String readString(String url) throws IOException {
    try (InputStream in = new URL(url).openStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  /** The SHA-1 digest of the UTF-8 text, in hexadecimal. */
  public static String sha1(String s) {
    try {
      // Every Java platform must provide SHA-1, so the catch is not expected to run. The result is
      // always 40 hex digits.
      return getHexString(MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8)));
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Two lower-case hexadecimal digits for each byte. */
  public static String getHexString(byte[] bytes) {
    StringBuilder out = new StringBuilder();
    for (byte b : bytes) {
      // A negative byte prints as its unsigned value, so -1 gives "ff".
      out.append(String.format("%02x", b));
    }
    return out.toString();
  }

  public static void printBlankLines(int count) {
    for (int i = 0; i < count; i++) {
      System.out.println();
    }
  }

  /** The object in Java serialised form. */
  public static byte[] toByteArray(Object o) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // The stream is closed before the bytes are taken, which flushes what ObjectOutputStream still
    // holds.
    try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
      out.writeObject(o);
    }
    return bytes.toByteArray();
  }

  /** Posts the arguments as a form and returns the response text. */
  public static String makePOSTRequest(String url, Map<String, String> args) throws IOException {
    StringBuilder form = new StringBuilder();
    for (Map.Entry<String, String> entry : args.entrySet()) {
      // Keys and values are encoded separately, so {"a b": "1&2"} becomes a+b=1%262.
      form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8))
          .append("=").append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
    }
    Map<String, String> headers = new HashMap<>();
    headers.put("Content-Type", "application/x-www-form-urlencoded");
    return makePOSTRequest(url, form.toString(), headers);
  }

  /** Posts the body with the arguments as request headers and returns the response text. */
  public static String makePOSTRequest(String url, String body, Map<String, String> args) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    connection.setRequestMethod("POST");
    // Without this, getOutputStream throws a ProtocolException.
    connection.setDoOutput(true);
    args.forEach(connection::setRequestProperty);
    try (OutputStream out = connection.getOutputStream()) {
      out.write(body.getBytes(StandardCharsets.UTF_8));
    }
    // For a status of 400 or above, getInputStream throws an IOException and no body is returned.
    try (InputStream in = connection.getInputStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  public static void openWebsite(String url) throws URISyntaxException, IOException {
    Desktop.getDesktop().browse(new URI(url));
  }

  private static String osName() {
    return System.getProperty("os.name").toLowerCase();
  }

  public static boolean isMac() {
    return osName().contains("mac");
  }

  public static boolean isUnix() {
    return osName().contains("nix") || osName().contains("nux") || osName().contains("aix");
  }

  public static boolean isWindows() {
    return osName().contains("win");
  }

  public static boolean isSolaris() {
    return osName().contains("sunos");
  }

  /** True when macOS is set to its dark appearance. */
  public static boolean isDarkMode() {
    try {
      // isMac comes first, so the shell command only runs on macOS. Any output other than exactly
      // Dark, error text included, counts as not dark.
      return isMac() && shellExec("defaults read -g AppleInterfaceStyle").trim().equals("Dark");
    } catch (IOException e) {
      return false;
    }
  }

  public static void delay(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
      // The interrupt flag is restored so the caller can still see it; the delay then ends early.
      Thread.currentThread().interrupt();
    }
  }

  /** Runs r on a thread of its own, so that any delay in it does not hold the caller. */
  public static void concurrentDelay(Runnable r) {
    new Thread(r).start();
  }

  /** Plays a sine tone of the frequency (Hz) for the time (ms). */
  public static void systemBeep(double frequency, double ms) {
    float rate = 44100;
    // At 44100 samples a second, 250 ms gives 11025 samples.
    byte[] samples = new byte[(int) (rate * ms / 1000)];
    for (int i = 0; i < samples.length; i++) {
      // An amplitude of 100 stays within the signed 8-bit range of -128 to 127.
      samples[i] = (byte) (Math.sin(2 * Math.PI * frequency * i / rate) * 100);
    }
    AudioFormat format = new AudioFormat(rate, 8, 1, true, false);
    try (SourceDataLine line = AudioSystem.getSourceDataLine(format)) {
      line.open(format);
      line.start();
      line.write(samples, 0, samples.length);
      // drain waits until every sample has played, so closing the line does not cut the tone
      // short.
      line.drain();
    } catch (LineUnavailableException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Opens the sound file at the URL (or file path) as a clip ready to play. */
  public static Clip openAudioClip(String url) {
    try {
      Clip clip = AudioSystem.getClip();
      File file = new File(url);
      // An existing local file is preferred. Any other text is read as a URL, and a bad URL ends
      // in the IllegalStateException below.
      clip.open(file.exists() ? AudioSystem.getAudioInputStream(file) : AudioSystem.getAudioInputStream(new URL(url)));
      return clip;
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /** Runs the command in the system shell and returns what it printed (errors included). */
  public static String shellExec(String command) throws IOException {
    ProcessBuilder builder = isWindows() ? new ProcessBuilder("cmd", "/c", command) : new ProcessBuilder("sh", "-c", command);
    Process process = builder.redirectErrorStream(true).start();
    // All output is read before waiting, so a process that fills its output pipe is not left
    // blocked.
    String output = new String(process.getInputStream().readAllBytes(), Charset.defaultCharset());
    try {
      process.waitFor();
    } catch (InterruptedException e) {
      // On interrupt, the output already read is still returned. The exit code is never checked.
      Thread.currentThread().interrupt();
    }
    return output;
  }

  public static Properties readProperties(String file) {
    Properties properties = new Properties();
    try (InputStream in = new FileInputStream(file)) {
      properties.load(in);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return properties;
  }

  public static void saveProperties(Properties p, String path, String comment) {
    try (OutputStream out = new FileOutputStream(path)) {
      p.store(out, comment);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** Sends System.out and System.err to the end of the text area; returns the former System.out. */
  public static PrintStream redirectSystemOutput(JTextArea area) {
    PrintStream stream = new PrintStream(new OutputStream() {
      @Override
      public void write(int b) {
        write(new byte[]{(byte) b}, 0, 1);
      }

      @Override
      public void write(byte[] b, int off, int len) {
        // The bytes become a String here because the array may be reused once write returns.
        String text = new String(b, off, len, Charset.defaultCharset());
        // The area is changed only on the event dispatch thread, whatever thread printed.
        SwingUtilities.invokeLater(() -> area.append(text));
      }
    }, true);
    PrintStream former = System.out;
    System.setOut(stream);
    // System.err goes to the same area, but only the former System.out is returned.
    System.setErr(stream);
    return former;
  }

  /** Sends System.out to the stream; returns the former System.out. */
  public static PrintStream redirectSystemOutput(OutputStream out) {
    PrintStream former = System.out;
    System.setOut(new PrintStream(out, true));
    return former;
  }

  public static byte[] readFile(String file) {
    try {
      return Files.readAllBytes(Paths.get(file));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** Reads a date written in the SimpleDateFormat pattern. */
  public static Date stringToDate(String value, String format) {
    try {
      // Each call makes a new SimpleDateFormat, since one instance must not be shared between
      // threads. Parsing is lenient and uses the default time zone.
      return new SimpleDateFormat(format).parse(value);
    } catch (ParseException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /** The IP address of this machine. */
  public static String GetIP() {
    try {
      return InetAddress.getLocalHost().getHostAddress();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
