package solnotra;

import javax.sound.sampled.Clip;
import javax.swing.JTextArea;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URISyntaxException;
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

  public static HashMap<String, String> generateArgumentMap(String[] args) throws NoArgumentValueProvided {
    throw new UnsupportedOperationException("not written yet");
  }

  public static int stringToInteger(String s) {
    throw new UnsupportedOperationException("not written yet");
  }

  public static double stringToDouble(String s) {
    throw new UnsupportedOperationException("not written yet");
  }

  public static long stringToLong(String s) {
    throw new UnsupportedOperationException("not written yet");
  }

  public static boolean isNumeric(String s) {
    throw new UnsupportedOperationException("not written yet");
  }

  public static String readFileAsString(String file, String charset) throws IOException {
    throw new UnsupportedOperationException("not written yet");
  }

  public static String readFileAsString(String file) throws IOException {
    throw new UnsupportedOperationException("not written yet");
  }

  public static void writeFile(String file, String content, boolean append) throws IOException {
    throw new UnsupportedOperationException("not written yet");
  }

  public static String getResource(String path) throws IOException {
    throw new UnsupportedOperationException("not written yet");
  }

  public static String readString(String url) throws IOException {
    throw new UnsupportedOperationException("not written yet");
  }

  public static String sha1(String s) {
    throw new UnsupportedOperationException("not written yet");
  }

  public static String getHexString(byte[] bytes) {
    throw new UnsupportedOperationException("not written yet");
  }

  public static void printBlankLines(int count) {
    throw new UnsupportedOperationException("not written yet");
  }

  public static byte[] toByteArray(Object o) throws IOException {
    throw new UnsupportedOperationException("not written yet");
  }

  public static String makePOSTRequest(String url, Map<String, String> args) throws IOException {
    throw new UnsupportedOperationException("not written yet");
  }

  public static String makePOSTRequest(String url, String body, Map<String, String> args) throws IOException {
    throw new UnsupportedOperationException("not written yet");
  }

  public static void openWebsite(String url) throws URISyntaxException, IOException {
    throw new UnsupportedOperationException("not written yet");
  }

  public static boolean isMac() {
    throw new UnsupportedOperationException("not written yet");
  }

  public static boolean isUnix() {
    throw new UnsupportedOperationException("not written yet");
  }

  public static boolean isWindows() {
    throw new UnsupportedOperationException("not written yet");
  }

  public static boolean isSolaris() {
    throw new UnsupportedOperationException("not written yet");
  }

  public static boolean isDarkMode() {
    throw new UnsupportedOperationException("not written yet");
  }

  public static void delay(long ms) {
    throw new UnsupportedOperationException("not written yet");
  }

  public static void concurrentDelay(Runnable r) {
    throw new UnsupportedOperationException("not written yet");
  }

  public static void systemBeep(double frequency, double ms) {
    throw new UnsupportedOperationException("not written yet");
  }

  public static Clip openAudioClip(String url) {
    throw new UnsupportedOperationException("not written yet");
  }

  public static String shellExec(String command) throws IOException {
    throw new UnsupportedOperationException("not written yet");
  }

  public static Properties readProperties(String file) {
    throw new UnsupportedOperationException("not written yet");
  }

  public static void saveProperties(Properties p, String path, String comment) {
    throw new UnsupportedOperationException("not written yet");
  }

  public static PrintStream redirectSystemOutput(JTextArea area) {
    throw new UnsupportedOperationException("not written yet");
  }

  public static PrintStream redirectSystemOutput(OutputStream out) {
    throw new UnsupportedOperationException("not written yet");
  }

  public static byte[] readFile(String file) {
    throw new UnsupportedOperationException("not written yet");
  }

  public static Date stringToDate(String value, String format) {
    throw new UnsupportedOperationException("not written yet");
  }

  public static String GetIP() {
    throw new UnsupportedOperationException("not written yet");
  }
}
