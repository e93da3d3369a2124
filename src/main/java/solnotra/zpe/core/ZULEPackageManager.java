package solnotra.zpe.core;

import solnotra.parsers.json.MalformedJSONException;
import solnotra.zpe.exceptions.ZPERuntimeException;
import solnotra.zpe.types.ZPEList;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * The ZPE Uploaded Library Extensions (ZULE) package manager. The repository is at
 * RunningInstance.ZULE_PATH: list.php gives the package names as a JSON list and
 * package.php?name=… the YASS code of one package.
 */
public class ZULEPackageManager {

  /**
   * Downloads a package and compiles it as a library into the library folder, where a program
   * imports it by the package name.
   */
  public static void install(String packageName) throws Exception {
    // The name is URL-encoded, so spaces or & stay inside the one query parameter.
    String code = ZPEHelperFunctions.readStringFromURL(RunningInstance.ZULE_PATH + "/package.php?name=" + URLEncoder.encode(packageName, "UTF-8"));
    ZPEKit.compile(code, RunningInstance.LIBRARY_IMPORT_DIRECTORY + packageName, "", "", false);
    System.out.println("Installed ZULE package " + packageName + " to " + RunningInstance.LIBRARY_IMPORT_DIRECTORY + packageName);
  }

  /**
   * Prints the name of every package in the repository, one a line. A repository that cannot be
   * reached gives a ZPERuntimeException.
   */
  public static void list() throws MalformedJSONException {
    ZPEList packages;
    try {
      // The answer must be a JSON list, or the cast throws ClassCastException. Only IOException is
      // turned into a ZPERuntimeException; MalformedJSONException goes to the caller.
      packages = (ZPEList) ZPEHelperFunctions.urlToJson(RunningInstance.ZULE_PATH + "/list.php");
    } catch (IOException e) {
      throw new ZPERuntimeException("ZULE could not be reached: " + e.getMessage());
    }
    for (Object name : packages) {
      System.out.println(name);
    }
  }
}
