// Stand-in for the company's DataServices.asmx SOAP web service and its photo server, which can't be
// had here. From the project root: java stubs/server/DataServices.java [port]  (127.0.0.1:8045 by default).
// It answers the app's seven operations from the tab-separated files beside it (read at start; attendance
// days are counted back from today) and serves the pictures in photos/.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DataServices {

    static final Path DIR = Path.of("stubs", "server");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.US);

    // users: ID NAME DESIGNATION CODE EMP_ID COMPANY_ID COMPANY PhotoPath Password ApprMessage News
    final List<String[]> users = read("users.tsv");
    // attendance: UserID DaysAgo InTime OutTime Status Comments
    final List<String[]> attendance = read("attendance.tsv");
    // salary: UserID Description Amount; payslips: UserID Year Month Description Amount
    final List<String[]> salary = read("salary.tsv");
    final List<String[]> payslips = read("payslips.tsv");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8045;
        start(port);
        System.out.println("DataServices stand-in on http://127.0.0.1:" + port + "/Services/DataServices.asmx");
    }

    public static HttpServer start(int port) throws IOException {
        DataServices services = new DataServices();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/Services/DataServices.asmx", services::soap);
        server.createContext("/photos/", services::photo);
        server.start();
        return server;
    }

    static List<String[]> read(String name) {
        try {
            return Files.readAllLines(DIR.resolve(name)).stream().skip(1).filter(line -> !line.isBlank())
                    .map(line -> line.split("\t", -1)).collect(Collectors.toList());
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + DIR.resolve(name), e);
        }
    }

    void soap(HttpExchange exchange) throws IOException {
        String operation = "";
        try {
            Element body = (Element) document(exchange.getRequestBody().readAllBytes())
                    .getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0);
            Element request = children(body).get(0);
            operation = request.getLocalName();
            Map<String, String> parameters = new LinkedHashMap<>();
            for (Element parameter : children(request)) {
                parameters.put(parameter.getLocalName(), parameter.getTextContent());
            }
            String result = answer(operation, parameters);
            reply(exchange, 200, "<" + operation + "Response xmlns=\"http://tempuri.org/\"><" + operation + "Result>"
                    + xml(result) + "</" + operation + "Result></" + operation + "Response>");
        } catch (Exception e) {
            reply(exchange, 500, "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
                    + xml(operation + ": " + e) + "</faultstring></soap:Fault>");
        }
    }

    String answer(String operation, Map<String, String> p) {
        switch (operation) {
            case "GetUserInfo":
                for (String[] u : users) {
                    if (u[4].equals(p.get("sUserID")) && u[8].equals(p.get("sPassword"))) {
                        return "[" + json("ID", u[0], "NAME", u[1], "DESIGNATION", u[2], "CODE", u[3], "EMP_ID", u[4],
                                "COMPANY_ID", u[5], "COMPANY", u[6], "PhotoPath", u[7]) + "]";
                    }
                }
                return "";
            case "GetMyAttendance": {
                LocalDate from = LocalDate.parse(p.get("FromDate"), DAY), to = LocalDate.parse(p.get("ToDate"), DAY);
                List<String> days = new ArrayList<>();
                attendance.stream().filter(a -> a[0].equals(p.get("UserId")))
                        .sorted(Comparator.comparingInt((String[] a) -> Integer.parseInt(a[1])).reversed())
                        .forEach(a -> {
                            LocalDate day = LocalDate.now().minusDays(Integer.parseInt(a[1]));
                            if (!day.isBefore(from) && !day.isAfter(to)) {
                                days.add(json("AttnDate", DAY.format(day), "ActualInTime", a[2], "ActualOutTime", a[3],
                                        "Status", a[4], "Comments", a[5]));
                            }
                        });
                return "{\"Attendance\":[" + String.join(",", days) + "]}";
            }
            case "GetSubordinate": {
                LocalDate day = LocalDate.parse(p.get("sFromDate"));
                List<String> staff = new ArrayList<>();
                for (String[] u : users) {
                    if (!u[1].toLowerCase(Locale.US).contains(p.get("sSearch").toLowerCase(Locale.US))) {
                        continue;
                    }
                    String[] times = {"", ""};
                    for (String[] a : attendance) {
                        if (a[0].equals(userId(u)) && LocalDate.now().minusDays(Integer.parseInt(a[1])).equals(day)) {
                            times = new String[] {a[2], a[3]};
                        }
                    }
                    staff.add(json("PayrollCode", userId(u), "Name", u[1], "Designation", u[2], "CompanyName", u[6],
                            "filePath", u[7], "ActualInTime", times[0], "ActualOutTime", times[1]));
                }
                return "{\"AttnforChairman\":[" + String.join(",", staff) + "]}";
            }
            case "GetPaySlip":
                return "{\"PaySlip\":[" + payslips.stream()
                        .filter(s -> s[0].equals(p.get("UserId")) && s[1].equals(p.get("Year")) && s[2].equals(p.get("Month")))
                        .map(s -> json("Description", s[3], "Amount", s[4])).collect(Collectors.joining(",")) + "]}";
            case "GetSalaryDetails":
                return "{\"SalaryDetails\":[" + salary.stream().filter(s -> s[0].equals(p.get("UserID")))
                        .map(s -> json("Description", s[1], "Amount", s[2])).collect(Collectors.joining(",")) + "]}";
            case "GetAppriazalMessage":
                return message(p.get("UserID"), 9, "ApprMessage");
            case "GetPrividentFund":
                return message(p.get("UserId"), 10, "News");
            default:
                throw new IllegalArgumentException("unknown operation");
        }
    }

    String message(String userId, int column, String key) {
        for (String[] u : users) {
            if (userId(u).equals(userId)) {
                return "[" + json(key, u[column]) + "]";
            }
        }
        return "";
    }

    static String userId(String[] user) {
        return user[5] + user[3];
    }

    void photo(HttpExchange exchange) throws IOException {
        Path file = DIR.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        boolean found = file.startsWith(DIR.resolve("photos")) && Files.isRegularFile(file);
        byte[] bytes = found ? Files.readAllBytes(file) : new byte[0];
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(found ? 200 : 404, found ? bytes.length : -1);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static List<Element> children(Node parent) {
        List<Element> elements = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                elements.add((Element) node);
            }
        }
        return elements;
    }

    static String json(String... keysAndValues) {
        StringBuilder out = new StringBuilder("{");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            out.append(i == 0 ? "" : ",").append('"').append(keysAndValues[i]).append("\":\"");
            for (char c : keysAndValues[i + 1].toCharArray()) {
                out.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
            out.append('"');
        }
        return out.append('}').toString();
    }

    static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static Document document(byte[] bytes) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(bytes));
    }
}
