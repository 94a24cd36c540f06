/*
 * A stand-in for the Sensr cloud's sign-in and camera API (api.sensr.net), not its code: HTTP on a
 * loopback address, with the three calls the app makes, at the paths of ApiConstant's SENSR_*
 * addresses (point those at url(...) after initLinkType):
 * - POST /oauth/access_token (grant_type=password, username, password): {"access_token":TOKEN,
 *   "token_type":"bearer"} for its account, else 401 {"error":"invalid_grant"}.
 * - GET /u/v3/cameras/owned.json?access_token=TOKEN: {"cameras":[{"camera":{"id","name",
 *   "accessibility","time_zone","credentials":{"ftp":{"host","username","password"}}}}]}.
 * - POST /u/v3/cameras/update[.json] (access_token, id, accessibility, time_zone): {"camera":{..}}
 *   as updated.
 * A request with an unknown token gets 401 {"error":"invalid_token"}.
 * Run: java standin.SensrStandIn EMAIL PASSWORD [PORT]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SensrStandIn {

    public static final String TOKEN = "sensr-token-0001";

    public final String email;
    public final String password;
    public final String cameraId = "1001";
    public volatile String cameraName = "Unieye Cam";
    public volatile String accessibility = "public";
    public volatile String timeZone = "UTC";
    public final List<String> commands = new CopyOnWriteArrayList<>();

    private final String address;
    private final int port;
    private HttpServer http;

    public SensrStandIn(String email, String password, int port) {
        this(email, password, "127.0.0.1", port);
    }

    public SensrStandIn(String email, String password, String address, int port) {
        this.email = email;
        this.password = password;
        this.address = address;
        this.port = port;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: SensrStandIn EMAIL PASSWORD [PORT]");
            System.exit(2);
        }
        SensrStandIn sensr = new SensrStandIn(args[0], args[1], args.length > 2 ? Integer.parseInt(args[2]) : 0);
        sensr.start();
        System.out.println("Sensr stand-in at " + sensr.url(""));
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(address), port), 8);
        http.createContext("/", exchange -> {
            try {
                handle(exchange);
            } finally {
                exchange.close();
            }
        });
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public String url(String path) {
        return "http://" + address + ":" + http.getAddress().getPort() + path;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        params.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        commands.add(path);
        if (path.equals("/oauth/access_token")) {
            if (email.equals(params.get("username")) && password.equals(params.get("password"))) {
                send(exchange, 200, "{\"access_token\":\"" + TOKEN + "\",\"token_type\":\"bearer\"}");
            } else {
                send(exchange, 401, "{\"error\":\"invalid_grant\"}");
            }
        } else if (!TOKEN.equals(params.get("access_token"))) {
            send(exchange, 401, "{\"error\":\"invalid_token\"}");
        } else if (path.equals("/u/v3/cameras/owned.json")) {
            send(exchange, 200, "{\"cameras\":[" + camera() + "]}");
        } else if (path.startsWith("/u/v3/cameras/update") && cameraId.equals(params.get("id"))) {
            accessibility = params.get("accessibility");
            timeZone = params.get("time_zone");
            send(exchange, 200, camera());
        } else {
            send(exchange, 404, "{\"error\":\"not_found\"}");
        }
    }

    private String camera() {
        return "{\"camera\":{\"id\":" + cameraId + ",\"name\":\"" + cameraName + "\",\"accessibility\":\""
                + accessibility + "\",\"time_zone\":\"" + timeZone + "\",\"credentials\":{\"ftp\":{\"host\":"
                + "\"ftp.sensr.example\",\"username\":\"cam" + cameraId + "\",\"password\":\"ftp-" + cameraId
                + "\"}}}}";
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String part : encoded.split("&")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
