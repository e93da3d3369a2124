package solnotra.zpe.core;

import solnotra.zpe.types.ZPEMap;
import solnotra.zpe.types.ZPEString;

import java.net.URL;

/**
 * Checks the update service at RunningInstance.UPDATE_PATH for a newer ZPE and downloads it over
 * the installed jar (INSTALL_PATH/zpe.jar). The service answers with a JSON version description:
 * number, name and download (the jar's address, which may be relative to the service).
 */
public class ZPEUpdater {

  private boolean checked = false;
  private String number = "";
  private String name = "";
  private String download = null;

  public ZPEUpdater() {
  }

  /**
   * Reads the version description of the stable channel or, with nightly, of the nightly channel.
   * When the service cannot be reached, the message is printed and no update is available.
   */
  public void checkForUpdate(boolean nightly) {
    checked = true;
    try {
      // The flag is appended with &, so UPDATE_PATH must already hold a query string.
      ZPEMap description = (ZPEMap) ZPEHelperFunctions.urlToJson(RunningInstance.UPDATE_PATH + (nightly ? "&nightly=true" : ""));
      number = description.get(new ZPEString("number")).toString();
      name = description.get(new ZPEString("name")).toString();
      download = description.get(new ZPEString("download")).toString();
    } catch (Exception e) {
      // On failure the fields keep their earlier values; after a first failure number stays empty,
      // so no update is available.
      System.err.println("The ZPE update service could not be reached: " + e.getMessage());
    }
  }

  /**
   * Whether the served version number is higher than this version. The stable channel is checked
   * first if nothing has been checked yet.
   */
  public boolean isUpdateAvailable() {
    if (!checked) {
      checkForUpdate(false);
    }
    if (number.isEmpty()) {
      return false;
    }
    // Parts compare as numbers, and missing parts count as 0: 1.10 is newer than 1.9, and 1.2
    // equals 1.2.0. A part that is not a number throws NumberFormatException.
    String[] served = number.split("\\.");
    String[] running = ZPE.getVersionNumber().split("\\.");
    for (int i = 0; i < Math.max(served.length, running.length); i++) {
      int a = i < served.length ? Integer.parseInt(served[i]) : 0;
      int b = i < running.length ? Integer.parseInt(running[i]) : 0;
      if (a != b) {
        return a > b;
      }
    }
    return false;
  }

  public String getUpdateVersionNumber() {
    return number;
  }

  public String getUpdateVersionName() {
    return name;
  }

  /**
   * Downloads the latest version of the channel over the installed jar.
   */
  public void runUpdate(boolean nightly) throws Exception {
    // Checked again, so the download comes from the channel asked for.
    checkForUpdate(nightly);
    // A relative download is resolved against the service's address. An absolute one is used as it
    // is.
    ZPE.saveUrl(RunningInstance.INSTALL_PATH + "zpe.jar", new URL(new URL(RunningInstance.UPDATE_PATH), download).toString());
  }
}
