// Stand-in for the Velocity web server, which no registry serves: a short example host that serves
// HTTP on localhost and hands every request for a file with the module's extension (".ywp") to
// VelocityWebServerModule.handle.
// Run: java -cp target/zpe.jar VelocityExampleHost <document_root> <port>
// (port 0 picks a free one; the first line printed gives the address).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import solnotra.velocity.VelocityHandlerData;
import solnotra.velocity.VelocityRequestHandler;
import solnotra.velocity.VelocityServerResponse;
import solnotra.zpe.types.ZPEMap;
import solnotra.zpe.types.ZPEString;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

public class VelocityExampleHost {

  public static void main(String[] args) throws Exception {
    String documentRoot = Paths.get(args[0]).toAbsolutePath().normalize().toString();
    VelocityRequestHandler module = new VelocityWebServerModule();

    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[1])), 0);
    server.createContext("/", exchange -> answer(exchange, module, documentRoot));
    server.start();
    System.out.println("Serving " + documentRoot + " on http://localhost:" + server.getAddress().getPort() + "/");
  }

  private static void answer(HttpExchange exchange, VelocityRequestHandler module, String documentRoot) throws IOException {
    Path file = Paths.get(documentRoot, exchange.getRequestURI().getPath()).normalize();
    if (!file.startsWith(documentRoot) || !file.toString().endsWith(module.getExtension()) || !file.toFile().isFile()) {
      send(exchange, 404, Map.of(), "404 Not Found");
      return;
    }

    ZPEMap headers = new ZPEMap();
    for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
      headers.put(new ZPEString(header.getKey()), new ZPEString(header.getValue().get(0)));
    }
    String query = exchange.getRequestURI().getRawQuery();
    String post = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);

    VelocityHandlerData result = module.handle(new VelocityServerResponse(file.toString(),
        exchange.getRemoteAddress().getAddress().getHostAddress(), headers, query == null ? "" : query, post), documentRoot, null);

    // A module that gives no result gets a plain 500.
    if (result == null) {
      send(exchange, 500, Map.of(), "500 Internal Server Error");
    } else {
      send(exchange, result.getStatus(), result.getHeaders(), result.getContent());
    }
  }

  private static void send(HttpExchange exchange, int status, Map<String, String> headers, String content) throws IOException {
    byte[] body = content.getBytes(StandardCharsets.UTF_8);
    headers.forEach((name, value) -> exchange.getResponseHeaders().set(name, value));
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }
}
