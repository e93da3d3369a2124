/*
 * Holds fixed build date, time and build number strings.
 */
package solnotra.jbTAR;

class jbTARBuildInformation {
  static String date = "19-04-2025";
  static String time = "11:38:05";
  static String build = "1260";
}
