/*
 * PortalStub: a stand-in for the labour portal's clmsweb web service, for running and
 * testing the app on this machine. All data is kept in memory and is lost when it stops.
 *
 * Run with: java stubs/server/clmsweb/PortalStub.java PORT   (JDK 17, no libraries)
 * It listens on 127.0.0.1:PORT and answers under /clmsweb/.
 */
package clmsweb;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PortalStub {

    // State code -> "districtId:name|..."; district id -> "blockId:name|...".
    private static final Map<String, String> DISTRICTS = Map.of(
            "20", "101:राँची|102:धनबाद|103:पलामू|104:दुमका",
            "10", "201:पटना|202:गया|203:मुजफ्फरपुर",
            "19", "301:कोलकाता|302:दार्जिलिंग");
    private static final Map<String, String> BLOCKS = Map.ofEntries(
            Map.entry("101", "1011:कांके|1012:नामकुम|1013:ओरमांझी"),
            Map.entry("102", "1021:गोविंदपुर|1022:बाघमारा|1023:तोपचांची"),
            Map.entry("103", "1031:चैनपुर|1032:लेस्लीगंज|1033:पाटन"),
            Map.entry("104", "1041:जामा|1042:जरमुंडी|1043:शिकारीपाड़ा"),
            Map.entry("201", "2011:फुलवारी|2012:दानापुर|2013:बिहटा"),
            Map.entry("202", "2021:बोधगया|2022:शेरघाटी"),
            Map.entry("203", "2031:कांटी|2032:मुशहरी|2033:साहेबगंज"),
            Map.entry("301", "3011:टॉलीगंज|3012:बेहाला"),
            Map.entry("302", "3021:कर्सियांग|3022:मिरिक|3023:सुखियापोखरी"));

    // Worker id -> registration fields; grievance id -> grievance fields.
    private static final Map<String, Map<String, String>> workers = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, String>> grievances = new ConcurrentHashMap<>();
    private static final AtomicInteger nextWorker = new AtomicInteger(1000001);
    private static final AtomicInteger nextGrievance = new AtomicInteger(1001);

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("clmsweb stub listening on http://127.0.0.1:" + args[0] + "/clmsweb/");
    }

    // Starts answering on 127.0.0.1:port; the data stays with the class across restarts.
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/clmsweb/", PortalStub::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/clmsweb/".length());
            String[] parts = path.split("/", 2);
            String name = parts[0];
            String arg = parts.length > 1 ? parts[1] : "";
            boolean get = ex.getRequestMethod().equals("GET");
            boolean post = ex.getRequestMethod().equals("POST");

            if (get && name.equals("getDateMinMax") && arg.isEmpty()) {
                LocalDate today = LocalDate.now();
                send(ex, 200, "{\"min_date\":\"" + today.minusYears(60) + "\",\"max_date\":\""
                        + today.minusYears(18) + "\"}");
            } else if (get && name.equals("fetchAddharAllreadyregisterOrNot") && !arg.isEmpty()) {
                send(ex, 200, isRegistered(arg) ? "1" : "0");
            } else if (get && name.equals("getDistrict") && !arg.isEmpty()) {
                send(ex, 200, table(DISTRICTS.get(arg), "district_id", "district_name"));
            } else if (get && name.equals("getBlockDetails") && !arg.isEmpty()) {
                send(ex, 200, table(BLOCKS.get(arg), "block_id", "block_name"));
            } else if (post && name.equals("jhmigwRegistration") && arg.isEmpty()) {
                send(ex, 200, reply(register(readBody(ex))));
            } else if (post && name.equals("jhmigwGrievance") && arg.isEmpty()) {
                String id = "MWC" + nextGrievance.getAndIncrement();
                grievances.put(id, readBody(ex));
                send(ex, 200, reply(id));
            } else if (post && name.equals("jhmigwUpdateSkill") && arg.isEmpty()) {
                send(ex, 200, reply(updateSkill(readBody(ex))));
            } else {
                send(ex, 404, "{\"error\":\"not found\"}");
            }
        } catch (RuntimeException e) { // malformed JSON body or similar
            send(ex, 400, "{\"error\":\"" + escape(String.valueOf(e.getMessage())) + "\"}");
        } finally {
            ex.close();
        }
    }

    private static boolean isRegistered(String aadhaar) {
        for (Map<String, String> w : workers.values()) {
            if (aadhaar.equals(w.get("aadhaar_no"))) return true;
        }
        return false;
    }

    // Synchronized so two requests with the same Aadhaar cannot both be stored.
    private static synchronized String register(Map<String, String> fields) {
        String aadhaar = fields.get("aadhaar_no");
        if (aadhaar == null || aadhaar.isBlank()) {
            return "पंजीकरण अस्वीकृत: आधार संख्या नहीं दी गई / Registration refused: Aadhaar number missing.";
        }
        if (isRegistered(aadhaar.trim())) {
            return "पंजीकरण अस्वीकृत: यह आधार पहले से पंजीकृत है / Registration refused: Aadhaar already registered.";
        }
        fields.put("aadhaar_no", aadhaar.trim());
        String id = "JHMIGW" + String.format("%07d", nextWorker.getAndIncrement());
        workers.put(id, new ConcurrentHashMap<>(fields));
        return id;
    }

    private static String updateSkill(Map<String, String> fields) {
        String id = fields.getOrDefault("mgr_worker_id", "");
        Map<String, String> worker = workers.get(id);
        if (worker == null) {
            return "श्रमिक नहीं मिला / Worker not found: " + id;
        }
        worker.put("skill", fields.getOrDefault("skill", ""));
        return "Updated Successfully.";
    }

    private static String reply(String text) {
        return "{\"responceString\":\"" + escape(text) + "\"}";
    }

    // Turns "id:name|id:name" into [{"idKey":"id","nameKey":"name"},...]; null gives [].
    private static String table(String rows, String idKey, String nameKey) {
        List<String> items = new ArrayList<>();
        if (rows != null) {
            for (String row : rows.split("\\|")) {
                String[] kv = row.split(":", 2);
                items.add("{\"" + idKey + "\":\"" + kv[0] + "\",\"" + nameKey + "\":\""
                        + escape(kv[1]) + "\"}");
            }
        }
        return "[" + String.join(",", items) + "]";
    }

    private static Map<String, String> readBody(HttpExchange ex) throws IOException {
        return parseFlatObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        return sb.toString();
    }

    // Parses a flat JSON object (string, number, true/false/null values) into a map of strings.
    // A JSON null is stored as a missing key. Malformed input throws a RuntimeException.
    private static Map<String, String> parseFlatObject(String json) {
        Map<String, String> map = new LinkedHashMap<>();
        int[] pos = {skip(json, 0)};
        expect(json, pos, '{');
        pos[0] = skip(json, pos[0]);
        if (pos[0] < json.length() && json.charAt(pos[0]) == '}') return map;
        while (true) {
            pos[0] = skip(json, pos[0]);
            String key = parseString(json, pos);
            pos[0] = skip(json, pos[0]);
            expect(json, pos, ':');
            pos[0] = skip(json, pos[0]);
            String value;
            if (json.charAt(pos[0]) == '"') {
                value = parseString(json, pos);
            } else {
                int start = pos[0];
                while (pos[0] < json.length() && ",} \t\r\n".indexOf(json.charAt(pos[0])) < 0) pos[0]++;
                value = json.substring(start, pos[0]);
                if (!value.matches("true|false|null|-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?")) {
                    throw new IllegalArgumentException("bad JSON value: " + value);
                }
                if (value.equals("null")) value = null;
            }
            if (value != null) map.put(key, value);
            pos[0] = skip(json, pos[0]);
            char c = json.charAt(pos[0]++);
            if (c == '}') return map;
            if (c != ',') throw new IllegalArgumentException("bad JSON at " + (pos[0] - 1));
        }
    }

    private static String parseString(String json, int[] pos) {
        expect(json, pos, '"');
        StringBuilder sb = new StringBuilder();
        while (true) {
            char c = json.charAt(pos[0]++);
            if (c == '"') return sb.toString();
            if (c != '\\') { sb.append(c); continue; }
            char e = json.charAt(pos[0]++);
            switch (e) {
                case 'n': sb.append('\n'); break;
                case 't': sb.append('\t'); break;
                case 'r': sb.append('\r'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'u':
                    sb.append((char) Integer.parseInt(json.substring(pos[0], pos[0] + 4), 16));
                    pos[0] += 4;
                    break;
                default: sb.append(e); // covers \" \\ and \/
            }
        }
    }

    private static void expect(String json, int[] pos, char c) {
        if (pos[0] >= json.length() || json.charAt(pos[0]) != c) {
            throw new IllegalArgumentException("expected '" + c + "' at " + pos[0]);
        }
        pos[0]++;
    }

    private static int skip(String json, int i) {
        while (i < json.length() && Character.isWhitespace(json.charAt(i))) i++;
        return i;
    }
}
