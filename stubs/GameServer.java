/*
 * Stand-in for the game's server, which is not part of this project. It listens on 127.0.0.1:8090,
 * the address in src/main/res/values/settings.xml (the *_debug urls are the same paths under
 * /debug):
 *   .../product  the shop config: groupIndex and inAppProductInfo, the product array of
 *                GameServer-products.json (beside this file) as a JSON string;
 *   .../order    keeps the posted orders in memory, by orderId, and answers 200;
 *   .../own      answers which of the posted orderIds it holds from .../order.
 * Start it from the project root: java stubs/GameServer.java [products file]
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameServer {
    public static final int PORT = 8090;
    public static final String GROUP_INDEX = "1";
    static final Pattern ORDER_ID = Pattern.compile("\"orderId\"\\s*:\\s*\"([^\"]*)\"");
    static final Pattern ORDER_IDS = Pattern.compile("\"orderIds\"\\s*:\\s*\\[([^\\]]*)\\]");
    static final Pattern STRING = Pattern.compile("\"([^\"]*)\"");
    /** Each posted order's id with the text of the post that brought it. */
    static final Map<String, String> orders = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        Path products = Path.of(args.length > 0 ? args[0] : "stubs/GameServer-products.json");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            String answer = null;
            if (path.endsWith("/product")) {
                answer = "{\"groupIndex\": " + quote(GROUP_INDEX) + ", \"inAppProductInfo\": "
                        + quote(Files.readString(products)) + "}";
            } else if (path.endsWith("/order")) {
                for (Matcher m = ORDER_ID.matcher(body); m.find(); ) {
                    orders.put(m.group(1), body);
                }
                answer = "{\"code\": 0}";
            } else if (path.endsWith("/own")) {
                List<String> held = new ArrayList<>();
                Matcher ids = ORDER_IDS.matcher(body);
                for (Matcher m = STRING.matcher(ids.find() ? ids.group(1) : ""); m.find(); ) {
                    if (orders.containsKey(m.group(1))) {
                        held.add(quote(m.group(1)));
                    }
                }
                answer = "{\"orderIds\": [" + String.join(", ", held) + "]}";
            }
            System.out.println(exchange.getRequestMethod() + " " + path + " " + body + " -> " + answer);
            byte[] bytes = (answer == null ? "not found" : answer).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.out.println("game server stand-in on http://127.0.0.1:" + PORT + ", products from " + products);
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")
                .replace("\r", "\\r").replace("\t", "\\t") + "\"";
    }
}
