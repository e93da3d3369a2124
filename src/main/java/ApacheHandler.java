/*
 * Joins a request path onto a document root, refuses paths that normalize outside that root, reads
 * the file as UTF-8 and returns whatever a ZENWebParser produces from it with an empty variable
 * map. A parse failure or an out-of-root path returns the not-found text, and an exception before
 * parsing returns the 500 text.
 */
import solnotra.HelperFunctions;
import solnotra.zpe.interfaces.ZPEType;
import solnotra.zpe.zen.ZENWebParser;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;

public class ApacheHandler {

  public static String handleRequest(String document_root, String filepath){
    try{
      // No separator is added, so filepath must begin with one unless document_root ends with one.
      String file = document_root + filepath;

      if (!isWithinRoot(document_root, file)) {
        return "File not found or loaded correctly.";
      }

      ZENWebParser interpreter = new ZENWebParser(5);

      String fileContent = HelperFunctions.readFileAsString(file, "utf-8");
      
      ZENWebParser parser = new ZENWebParser(5);
      HashMap<String, ZPEType> variables = new HashMap<String, ZPEType>();

      try{
        return parser.parse(fileContent, variables);
      }catch(Exception ex){ }

      return "File not found or loaded correctly.";

    }catch(Exception ex){ }
    return "500 Internal Server Error";

  }

  private static boolean isWithinRoot(String document_root, String file) {
    // A null or empty root skips the check, so any path is accepted.
    if (document_root == null || document_root.isEmpty()) {
      return true;
    }
    Path root = Paths.get(document_root).toAbsolutePath().normalize();
    Path target = Paths.get(file).toAbsolutePath().normalize();
    // startsWith compares whole path elements: with root /srv/www, /srv/www/a.ywp passes while
    // /srv/www/../etc normalizes to /srv/etc and fails.
    return target.startsWith(root);
  }
  
  public static void main(String [] args){
    System.out.println(handleRequest(args[0], args[1]));
  }
}
