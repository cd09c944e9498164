/*
 * Stand-in for the app's sync web service (ApolloWSR), which cannot be had here.
 *
 *     java stubs/server/ApolloServer.java PORT stubs/server/data
 *
 * One source file on the JDK's own HTTP server, listening on 127.0.0.1. Under /ApolloWSR/wsr/ it
 * answers the calls of the app's sync tasks in the XML shapes of its domain classes: it checks the
 * user and password of every call against utenti.xml (HTTP 401 when they do not match), serves
 * the questionnaires and tables from the data folder, and keeps in memory, per user, what the app
 * uploads (interview rows, device rows and images), so that later calls return it.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ApolloServer {

    private static final String BASE = "/ApolloWSR/wsr/";

    /** The download calls, .../{user}/{password}/{lastsync}, and the data file that each serves. */
    private static final Map<String, String> TABLES = Map.ofEntries(
            Map.entry("quest/qst", "qst.xml"), Map.entry("quest/dmn", "dmn.xml"),
            Map.entry("quest/rsp", "rsp.xml"), Map.entry("quest/crn", "crn.xml"),
            Map.entry("quest/cnd", "cnd.xml"), Map.entry("quest/info", "info.xml"),
            Map.entry("quest/int", "int.xml"), Map.entry("quest/qstinint", "qstinint.xml"),
            Map.entry("anag/loc", "loc.xml"), Map.entry("anag/pro", "pro.xml"),
            Map.entry("anag/reg", "reg.xml"), Map.entry("anag/naz", "naz.xml"),
            Map.entry("anag/cfg", "cfg.xml"));

    /** The fields of an interview row (QuestType), in the order they are written back. */
    private static final String[] QUEST_FIELDS = {"Fonte", "FactQuestionarioID", "DataIntervista",
            "Qstid", "Dmnid", "Rspid", "Progressivo", "Formato", "Risposta", "Canceled"};

    private final Path data;
    private final Map<String, Map<String, String>> users = new HashMap<>();
    private final Set<String> questionnaires = new HashSet<>();
    private final Map<String, Map<String, Map<String, String>>> interviews = new HashMap<>();
    private final Map<String, List<Map<String, String>>> devices = new HashMap<>();
    private final Map<String, Map<String, byte[]>> images = new HashMap<>();

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/server/data");
        ApolloServer server = new ApolloServer(data);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext(BASE, server::handle);
        http.start();
        System.out.println("ApolloServer listening on http://127.0.0.1:" + http.getAddress().getPort() + BASE);
    }

    ApolloServer(Path data) throws Exception {
        this.data = data;
        for (Map<String, String> user : rows(parse(Files.readAllBytes(data.resolve("utenti.xml"))))) {
            users.put(user.get("Username"), user);
        }
        for (Map<String, String> qst : rows(parse(Files.readAllBytes(data.resolve("qst.xml"))))) {
            questionnaires.add(qst.get("Qstid"));
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String[] p = ex.getRequestURI().getRawPath().substring(BASE.length()).split("/");
            for (int i = 0; i < p.length; i++) {
                p[i] = URLDecoder.decode(p[i].replace("+", "%2B"), StandardCharsets.UTF_8);
            }
            String call = p.length >= 2 ? p[0] + "/" + p[1] : p[0];
            boolean get = "GET".equals(ex.getRequestMethod());
            if (p[0].equals("login") && get && p.length == 5) {
                login(ex, p[1], p[2]);
            } else if (p.length < 4 || !checkUser(p[2], p[3])) {
                send(ex, p.length < 4 ? 404 : 401, "text/plain", "");
            } else if (TABLES.containsKey(call) && get && p.length == 5) {
                if (!p[4].matches("\\d{14}")) {
                    send(ex, 400, "text/plain", "lastsync non valido");
                } else {
                    send(ex, 200, "application/xml", Files.readString(data.resolve(TABLES.get(call))));
                }
            } else if (call.equals("fact/quest") && get && p.length == 5) {
                sendInterviews(ex, p[2]);
            } else if (call.equals("fact/setqstlist") && !get) {
                StringBuilder xml = new StringBuilder("<QuestResponseList>");
                for (Map<String, String> row : rows(parse(ex.getRequestBody().readAllBytes()))) {
                    xml.append(response("data", row, store(p[2], row)));
                }
                send(ex, 200, "application/xml", xml.append("</QuestResponseList>").toString());
            } else if (call.equals("fact/setquest") && !get) {
                Map<String, String> row = fields(parse(ex.getRequestBody().readAllBytes()).getDocumentElement());
                send(ex, 200, "application/xml", response("QuestResponse", row, store(p[2], row)));
            } else if (call.equals("anag/setdsplist") && !get) {
                List<Map<String, String>> rows = rows(parse(ex.getRequestBody().readAllBytes()));
                devices.put(p[2], rows);
                send(ex, 200, "application/xml", "<DispositivoResponse><Retval>" + (rows.isEmpty() ? 0 : 1)
                        + "</Retval></DispositivoResponse>");
            } else if (call.equals("media/img") && !get) {
                uploadImage(ex, p[2]);
            } else if (call.equals("media/getimg") && get && p.length == 5) {
                byte[] img = images.getOrDefault(p[2], Map.of()).get(p[4]);
                sendBytes(ex, img == null ? 404 : 200, "application/octet-stream", img == null ? new byte[0] : img);
            } else {
                send(ex, 404, "text/plain", "");
            }
        } catch (Exception e) {
            send(ex, 400, "text/plain", String.valueOf(e.getMessage()));
        }
    }

    private void login(HttpExchange ex, String user, String password) throws IOException {
        StringBuilder xml = new StringBuilder("<LoginType>");
        if (checkUser(user, password)) {
            Map<String, String> u = users.get(user);
            for (String f : new String[]{"Utenteid", "Nome", "Cognome", "Scadenza"}) {
                xml.append(element(f, u.get(f)));
            }
        } else {
            xml.append("<Utenteid>-1</Utenteid><Cognome>-</Cognome><Scadenza>-</Scadenza>");
        }
        send(ex, 200, "application/xml", xml.append("</LoginType>").toString());
    }

    private boolean checkUser(String user, String password) {
        return users.containsKey(user) && users.get(user).get("Password").equals(password);
    }

    /** Keeps a posted interview row of a known questionnaire; 1 when stored, 0 when refused. */
    private int store(String user, Map<String, String> row) {
        String id = row.get("FactQuestionarioID");
        if (id == null || id.isEmpty() || !questionnaires.contains(row.get("Qstid"))) {
            return 0;
        }
        String key = id + "/" + row.get("Qstid") + "/" + row.get("Dmnid") + "/" + row.get("Rspid") + "/" + row.get("Progressivo");
        interviews.computeIfAbsent(user, k -> new LinkedHashMap<>()).put(key, row);
        return 1;
    }

    private static String response(String tag, Map<String, String> row, int retval) {
        return "<" + tag + ">" + element("FactQuestionarioID", row.getOrDefault("FactQuestionarioID", ""))
                + element("Qstid", row.get("Qstid")) + element("Dmnid", row.get("Dmnid"))
                + element("Rspid", row.get("Rspid")) + element("Progressivo", row.get("Progressivo"))
                + element("Retval", Integer.toString(retval)) + "</" + tag + ">";
    }

    private void sendInterviews(HttpExchange ex, String user) throws IOException {
        StringBuilder xml = new StringBuilder("<QuestList>");
        for (Map<String, String> row : interviews.getOrDefault(user, Map.of()).values()) {
            xml.append("<data>");
            for (String f : QUEST_FIELDS) {
                if (row.get(f) != null) {
                    xml.append(element(f, row.get(f)));
                }
            }
            xml.append("</data>");
        }
        send(ex, 200, "application/xml", xml.append("</QuestList>").toString());
    }

    /** Reads a multipart/form-data body with the parts "name" and "file"; answers the name. */
    private void uploadImage(HttpExchange ex, String user) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            send(ex, 400, "text/plain", "multipart atteso");
            return;
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        byte[] delimiter = ("--" + type.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        String name = null;
        byte[] file = null;
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int next = indexOf(body, delimiter, start + delimiter.length);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            if (head.contains("name=\"name\"")) {
                name = new String(content, StandardCharsets.UTF_8);
            } else if (head.contains("name=\"file\"")) {
                file = content;
            }
            start = next;
        }
        if (name == null || name.isEmpty() || file == null) {
            send(ex, 400, "text/plain", "parti name e file attese");
            return;
        }
        images.computeIfAbsent(user, k -> new HashMap<>()).put(name, file);
        send(ex, 200, "text/plain", name);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Document parse(byte[] xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new java.io.ByteArrayInputStream(xml));
    }

    /** The repeated <data> entries of a list, each as its element names and texts. */
    private static List<Map<String, String>> rows(Document doc) {
        List<Map<String, String>> rows = new ArrayList<>();
        NodeList entries = doc.getDocumentElement().getChildNodes();
        for (int i = 0; i < entries.getLength(); i++) {
            if (entries.item(i) instanceof Element && "data".equals(entries.item(i).getNodeName())) {
                rows.add(fields((Element) entries.item(i)));
            }
        }
        return rows;
    }

    private static Map<String, String> fields(Element entry) {
        Map<String, String> row = new LinkedHashMap<>();
        for (Node n = entry.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                row.put(n.getNodeName(), n.getTextContent());
            }
        }
        return row;
    }

    private static String element(String name, String value) {
        String text = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + text + "</" + name + ">";
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        sendBytes(ex, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
