/*
 * Talks to the online service by POSTing form arguments to public.php under
 * RunningInstance.ONLINE_PATH and parsing the JSON reply. Text replies carry a URL-encoded
 * "string" field, which is decoded and given real line breaks. downloadAndCompileLibraryFile takes
 * getPublicFile's result, checks that its name stays inside the library import directory, then
 * compiles the code there.
 */
package solnotra.zpe.core;

import solnotra.HelperFunctions;
import solnotra.parsers.json.ZenithJSONParser;
import solnotra.zpe.types.ZPEList;
import solnotra.zpe.types.ZPEMap;

import java.net.URLDecoder;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class ZPEOnline {

  public static Map<String, String> getPublicFile(String hash) throws Exception {
    Map<String, String> arguments = new HashMap<>();
    arguments.put("hash", hash);

    String json = HelperFunctions.makePOSTRequest(RunningInstance.ONLINE_PATH + "/public.php?type=file&version=10", arguments);

    ZenithJSONParser p = new ZenithJSONParser();
    ZPEMap results = (ZPEMap) p.jsonDecode(json, false);
    String code = URLDecoder.decode(results.get("string").toString(), "UTF-8");
    // Matches the two-character text backslash-n, not real newlines, and turns each one into the
    // platform line separator.
    code = code.replace("\\n", System.lineSeparator());

    Map<String, String> result = new HashMap<>();
    result.put("code", code);
    result.put("name", results.get("name").toString());

    return result;
  }

  public static Map<String, String> downloadAndCompileLibraryFile(String hash) throws Exception {
    Map<String, String> output = getPublicFile(hash);
    // The server-supplied name becomes the output path, so a name such as "../x" is rejected
    // before anything is compiled.
    if (!isInsideDirectory(RunningInstance.LIBRARY_IMPORT_DIRECTORY, output.get("name"))) {
      throw new Exception("Invalid library file name: " + output.get("name"));
    }
    ZPEKit.compile(output.get("code"), RunningInstance.LIBRARY_IMPORT_DIRECTORY + "/" + output.get("name"), "", "", false);

    return output;
  }

  private static boolean isInsideDirectory(String directory, String name) {
    if (name == null || name.isEmpty()) {
      return false;
    }
    Path base = Paths.get(directory == null ? "" : directory).toAbsolutePath().normalize();
    // Normalising folds away ".." segments: with base /app/lib, "sub/a" gives /app/lib/sub/a and
    // passes, "../a" gives /app/a and fails, and "." gives the base itself, which also fails.
    Path target = base.resolve(name).toAbsolutePath().normalize();
    return target.startsWith(base) && !target.equals(base);
  }

  public static ZPEList listAllFiles() throws Exception {
    Map<String, String> arguments = new HashMap<>();
    String json = HelperFunctions.makePOSTRequest(RunningInstance.ONLINE_PATH + "/public.php?type=list&version=10", arguments);

    ZenithJSONParser p = new ZenithJSONParser();
    ZPEMap results = (ZPEMap) p.jsonDecode(json, false);
    return (ZPEList) results.get("list");

  }

  public static String getCloudVariable(String id) throws Exception {
    Map<String, String> arguments = new HashMap<>();
    arguments.put("variable_id", id);

    // Uses the same endpoint as getPublicFile, keyed by variable_id instead of hash.
    String json = HelperFunctions.makePOSTRequest(RunningInstance.ONLINE_PATH + "/public.php?type=file&version=10", arguments);

    ZenithJSONParser p = new ZenithJSONParser();
    ZPEMap results = (ZPEMap) p.jsonDecode(json, false);
    String code = URLDecoder.decode(results.get("string").toString(), "UTF-8");
    code = code.replace("\\n", System.lineSeparator());

    return code;
  }

}
