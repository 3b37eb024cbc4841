/*
 * A stand-in for the ad server, not the real one: a plain server on com.sun.net.httpserver that
 * lets the SDK run here. It serves, from its data file (adserver.json beside it), the access
 * config, each spot's delivery JSON (at /delivery/ad for the TCL plugin, at /huan with a cookie
 * for the Huan plugin) and the material files of this folder. In the data file, {{base}} stands
 * for this server's URL, {{md5:F}} and {{len:F}} for the MD5 and length of file F, and
 * {{fieldmd5:ID:F:KEY}} for the MD5 of ID, the length of F, its URL and KEY. Every request it
 * receives (PV, click and exception reports among them) is printed and kept for a test to read.
 *
 * Run: java stubs/AdServerStub.java PORT stubs/adserver.json
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdServerStub {
    private static final Pattern TOKEN = Pattern.compile("\\{\\{(\\w+)(?::([^:}]*))?(?::([^:}]*))?(?::([^:}]*))?}}");
    private final HttpServer server;
    private final Path dir;
    /** the access config that /adConfig/config serves */
    public volatile String config;
    /** each spot's delivery JSON, by spot id */
    public final Map<String, String> spots = new ConcurrentHashMap<>();
    private final List<String> received = new ArrayList<>();

    public AdServerStub(int port, Path dataFile) throws IOException {
        dir = dataFile.toAbsolutePath().getParent();
        Map<String, String> data = members(Files.readString(dataFile));
        config = data.get("config");
        spots.putAll(members(data.get("spots")));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        AdServerStub stub = new AdServerStub(Integer.parseInt(args[0]), Paths.get(args[1]));
        stub.start();
        System.out.println("ad server stand-in at " + stub.base());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** every request so far: "PATH?QUERY cookie=... ua=...", in the order received */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String line = exchange.getRequestURI() + " cookie=" + exchange.getRequestHeaders().getFirst("Cookie")
                + " ua=" + exchange.getRequestHeaders().getFirst("User-Agent");
        byte[] body;
        int code = 200;
        if (path.equals("/adConfig/config")) {
            body = config.getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/delivery/ad") || path.equals("/huan")) {
            String adId = param(query, "adId");
            String spot = spots.getOrDefault(adId, "{\"cycleRate\": 0, \"contents\": []}");
            String head = "{\"adId\": \"" + adId + "\", ";
            if (path.equals("/huan")) {
                String suv = UUID.randomUUID().toString();
                head += "\"cookie\": {\"suv\": \"" + suv + "\", \"cuv\": \"" + UUID.randomUUID() + "\"}, ";
                line += " issued=suv=" + suv;
            }
            body = fill(head + spot.substring(spot.indexOf('{') + 1)).getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/material/") && Files.isRegularFile(dir.resolve(path.substring(10)))) {
            body = Files.readAllBytes(dir.resolve(path.substring(10)));
        } else if (path.startsWith("/material/")) {
            code = 404;
            body = new byte[0];
        } else {
            body = "ok".getBytes(StandardCharsets.UTF_8);
        }
        synchronized (received) {
            received.add(line);
        }
        System.out.println("[ad server] " + code + " " + line);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String param(String query, String name) {
        for (String pair : (query == null ? "" : query).split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private String fill(String template) throws IOException {
        Matcher m = TOKEN.matcher(template);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String value;
            switch (m.group(1)) {
                case "base":
                    value = base();
                    break;
                case "md5":
                    value = md5(Files.readAllBytes(dir.resolve(m.group(2))));
                    break;
                case "len":
                    value = String.valueOf(Files.size(dir.resolve(m.group(2))));
                    break;
                default: // fieldmd5
                    String url = base() + "/material/" + m.group(3);
                    value = md5((m.group(2) + Files.size(dir.resolve(m.group(3))) + url + m.group(4))
                            .getBytes(StandardCharsets.UTF_8));
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        return m.appendTail(sb).toString();
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** the members of a JSON object, each as its raw JSON text */
    private static Map<String, String> members(String json) {
        Map<String, String> members = new ConcurrentHashMap<>();
        int i = json.indexOf('{') + 1;
        while (true) {
            i = skipSpace(json, i);
            if (json.charAt(i) == '}') {
                return members;
            }
            int keyEnd = skipValue(json, i);
            String key = json.substring(i + 1, keyEnd - 1);
            int start = skipSpace(json, skipSpace(json, keyEnd) + 1);
            int end = skipValue(json, start);
            members.put(key, json.substring(start, end));
            i = skipSpace(json, end);
            if (json.charAt(i) == ',') {
                i++;
            }
        }
    }

    private static int skipSpace(String json, int i) {
        while (Character.isWhitespace(json.charAt(i))) {
            i++;
        }
        return i;
    }

    /** the index just after the JSON value that starts at i */
    private static int skipValue(String json, int i) {
        int depth = 0;
        boolean inString = false;
        for (; i < json.length(); i++) {
            char c = json.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                    if (depth == 0) {
                        return i + 1;
                    }
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' || c == '[') {
                depth++;
            } else if (c == '}' || c == ']') {
                if (depth == 0) {
                    return i;
                }
                if (--depth == 0) {
                    return i + 1;
                }
            } else if (depth == 0 && (c == ',' || Character.isWhitespace(c))) {
                return i;
            }
        }
        return i;
    }
}
