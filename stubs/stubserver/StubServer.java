/*
 * Stand-in for the backend and the car sign-in/API servers: /a/b/c answers a_b_c_<deviceNo>.json,
 * a_b_c.json or the file a_b_c from a data folder; the sign-in page redirects to redirect_uri with a code.
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class StubServer {

    public static void main(String[] args) throws IOException {
        Path data = Paths.get(args[0]);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8090;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            System.out.println(exchange.getRequestMethod() + " " + path + " " + body.length);
            Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(params(new String(body, StandardCharsets.UTF_8)));
            }
            // Redirects at once with a random code and never checks code_challenge, unlike a real
            // OAuth authorization endpoint, which shows a sign-in page and binds the code to the
            // challenge.
            if (path.equals("/oauth2/v3/authorize")) {
                exchange.getResponseHeaders().add("Location", params.get("redirect_uri") + "?code=" + UUID.randomUUID());
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
                return;
            }
            String name = path.replaceAll("^/+|/+$", "").replace('/', '_');
            Path file = data.resolve(name + "_" + params.get("deviceNo") + ".json");
            if (!Files.isRegularFile(file)) file = data.resolve(name + ".json");
            if (!Files.isRegularFile(file)) file = data.resolve(name);
            boolean found = Files.isRegularFile(file);
            byte[] reply = found ? Files.readAllBytes(file) : "{\"code\":404,\"msg\":\"no data\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", found && !file.toString().endsWith(".json")
                    ? "application/octet-stream" : "application/json; charset=utf-8");
            exchange.sendResponseHeaders(found ? 200 : 404, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        System.out.println("stub server on http://127.0.0.1:" + port + "/ serving " + data.toAbsolutePath());
    }

    private static Map<String, String> params(String text) {
        Map<String, String> params = new HashMap<>();
        if (text == null || text.isEmpty()) return params;
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }
}
