// Stand-in for the ZPE online services (ZPE Online, the ZULE repository and the ZPE update
// service), whose real servers cannot be reached. It serves on localhost, and works out every
// answer from a folder:
//   <folder>/online/                 YASS files, public.php as ZPE Online (name = file name without extension)
//   <folder>/zule/                   YASS packages, zule/list.php and zule/package.php?name=…
//   <folder>/update/stable|nightly/  version.properties (number, name) and zpe.jar, version.php[?…&nightly=true]
// Run: java stubs/online/OnlineStandIn.java <folder> <port>   (port 0 picks a free one; the first
// line printed gives the address). Settings: online path http://localhost:<port>, ZULE path
// http://localhost:<port>/zule, update path http://localhost:<port>/version.php?verbose=true

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class OnlineStandIn {

  public static void main(String[] args) throws Exception {
    Path folder = Paths.get(args[0]).toAbsolutePath();
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[1])), 0);
    server.createContext("/public.php", e -> answer(e, () -> online(e, folder.resolve("online"))));
    server.createContext("/zule/", e -> answer(e, () -> zule(e, folder.resolve("zule"))));
    server.createContext("/version.php", e -> answer(e, () -> version(e, folder.resolve("update"))));
    server.createContext("/update/", e -> answer(e, () -> jar(e, folder.resolve("update"))));
    server.start();
    System.out.println("Online services stand-in serving " + folder + " on http://localhost:" + server.getAddress().getPort());
  }

  interface Reply {
    byte[] body() throws Exception;
  }

  /** Sends the reply, or 404 when it is null. */
  static void answer(HttpExchange e, Reply reply) throws IOException {
    byte[] body;
    int status = 200;
    try {
      body = reply.body();
      if (body == null) {
        status = 404;
        body = "not found".getBytes(StandardCharsets.UTF_8);
      }
    } catch (Exception ex) {
      status = 500;
      body = String.valueOf(ex).getBytes(StandardCharsets.UTF_8);
    }
    e.sendResponseHeaders(status, body.length);
    try (OutputStream out = e.getResponseBody()) {
      out.write(body);
    }
  }

  /** public.php?type=list gives {"list": [{"name", "hash"}…]}; type=file with the posted hash gives {"name", "string"}. */
  static byte[] online(HttpExchange e, Path dir) throws Exception {
    Map<String, String> query = form(e.getRequestURI().getRawQuery());
    StringBuilder json = new StringBuilder();
    if ("list".equals(query.get("type"))) {
      for (File f : files(dir)) {
        json.append(json.length() == 0 ? "" : ", ").append("{\"name\": ").append(quote(baseName(f))).append(", \"hash\": ").append(quote(sha1(f))).append("}");
      }
      return utf8("{\"list\": [" + json + "]}");
    }
    String hash = form(new String(e.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("hash");
    for (File f : files(dir)) {
      if (sha1(f).equals(hash)) {
        String code = URLEncoder.encode(Files.readString(f.toPath()), StandardCharsets.UTF_8);
        return utf8("{\"name\": " + quote(baseName(f)) + ", \"string\": " + quote(code) + "}");
      }
    }
    return null;
  }

  /** zule/list.php gives the package names as a JSON list; zule/package.php?name=… the package's code. */
  static byte[] zule(HttpExchange e, Path dir) throws Exception {
    String path = e.getRequestURI().getPath();
    if (path.equals("/zule/list.php")) {
      List<String> names = new ArrayList<>();
      for (File f : files(dir)) {
        names.add(quote(baseName(f)));
      }
      return utf8("[" + String.join(", ", names) + "]");
    }
    if (path.equals("/zule/package.php")) {
      String name = form(e.getRequestURI().getRawQuery()).get("name");
      for (File f : files(dir)) {
        if (baseName(f).equals(name)) {
          return Files.readAllBytes(f.toPath());
        }
      }
    }
    return null;
  }

  /** version.php gives {"number", "name", "download"} of the stable channel, or with nightly=true of the nightly one. */
  static byte[] version(HttpExchange e, Path dir) throws Exception {
    String channel = "true".equals(form(e.getRequestURI().getRawQuery()).get("nightly")) ? "nightly" : "stable";
    Path description = dir.resolve(channel).resolve("version.properties");
    if (!Files.exists(description)) {
      return null;
    }
    Properties p = new Properties();
    try (Reader in = Files.newBufferedReader(description)) {
      p.load(in);
    }
    return utf8("{\"number\": " + quote(p.getProperty("number", "")) + ", \"name\": " + quote(p.getProperty("name", ""))
        + ", \"download\": " + quote("update/" + channel + "/zpe.jar") + "}");
  }

  /** update/stable/zpe.jar and update/nightly/zpe.jar give the jar of that channel. */
  static byte[] jar(HttpExchange e, Path dir) throws Exception {
    String path = e.getRequestURI().getPath();
    for (String channel : new String[]{"stable", "nightly"}) {
      Path jar = dir.resolve(channel).resolve("zpe.jar");
      if (path.equals("/update/" + channel + "/zpe.jar") && Files.exists(jar)) {
        return Files.readAllBytes(jar);
      }
    }
    return null;
  }

  static File[] files(Path dir) {
    File[] files = dir.toFile().listFiles(File::isFile);
    if (files == null) {
      return new File[0];
    }
    Arrays.sort(files);
    return files;
  }

  static String baseName(File f) {
    String name = f.getName();
    return name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
  }

  static String sha1(File f) throws Exception {
    StringBuilder hex = new StringBuilder();
    for (byte b : MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(f.toPath()))) {
      hex.append(String.format("%02x", b));
    }
    return hex.toString();
  }

  static Map<String, String> form(String text) {
    Map<String, String> values = new HashMap<>();
    if (text != null) {
      for (String pair : text.split("&")) {
        String[] kv = pair.split("=", 2);
        values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
      }
    }
    return values;
  }

  static String quote(String s) {
    return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }

  static byte[] utf8(String s) {
    return s.getBytes(StandardCharsets.UTF_8);
  }
}
