// Stand-in for deltaDNA's collect server (the analytics server is not rebuilt): an HTTP server on
// 127.0.0.1 that answers 200 to each request, prints its path and body and keeps the bodies.
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CollectServer {
  public final List<String> bodies = new CopyOnWriteArrayList<>();
  private final HttpServer server;

  /** Starts at once on the given port, 0 for any free one. */
  public CollectServer(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", exchange -> {
      String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      System.out.println("collect " + exchange.getRequestURI().getPath() + " " + body);
      bodies.add(body);
      exchange.sendResponseHeaders(200, -1);
      exchange.close();
    });
    server.start();
  }

  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }
}
