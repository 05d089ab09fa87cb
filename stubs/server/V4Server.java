/*
 * Stand-in for the on-premises V4 server of the personal device (the real one can't be had here).
 * HTTPS on 127.0.0.1 only (see StubSupport); state in memory, seeded from v4-data.json beside this
 * file: users (login name, password, name, face image, status, password login, restricted
 * locations), their devices and past events. It serves every call of the app's UserService under
 * /ncheck/IAdministratorService/ in XML: each answer holds Code and ReturnValue, directly under the
 * root for GET calls and one element deeper (the operation's result) for PUT calls.
 * HTTP Basic authentication: isVersionSupported takes a user's login name and password, or a
 * device; PutDeviceByUser the login name of the user it registers, whose passwords (the Basic one
 * and the hashed one in the body) decide its task state; every other call a device: "user" and the
 * device code, the client key that registration hands out. Anything else, such as the default
 * "user"/"user", is 401.
 * Face verification is a plain stand-in (StubSupport.measure), which no served package does: the
 * image matches when its score against the user's stored face reaches verificationAccuracy.
 * Event times are the device's local times as it sends them; 1 is a check-in, 2 a check-out. Worked
 * time sums each check-in and the check-out after it, by the check-in's day, week (from Monday) and
 * month.
 * Start: mvn -q compile exec:java -Dexec.mainClass=server.V4Server -Dexec.arguments=8443,35891
 * (HTTPS port, then any discovery ports); tests: V4Server.start(0), then stop().
 */
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_8;

public class V4Server extends StubServer {

    private static final String API = "/ncheck/IAdministratorService/";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    public static final class User {
        public final long id;
        public final String loginName, firstName, lastName, email;
        public final boolean blocked, passwordDisabled;
        private final String password;
        private final byte[] face;
        private final double[] measure;
        private final JsonNode locations;

        private User(JsonNode node) throws IOException {
            id = node.path("id").asLong();
            loginName = node.path("loginName").asText();
            password = node.path("password").asText();
            firstName = node.path("firstName").asText();
            lastName = node.path("lastName").asText();
            email = node.path("email").asText();
            blocked = node.path("status").asText().equals("Blocked");
            passwordDisabled = node.path("disablePassword").asBoolean();
            face = node.hasNonNull("face") ? StubSupport.readFile(node.get("face").asText()) : null;
            measure = measure(face);
            locations = node.path("restrictedLocations");
        }
    }

    public static final class Device {
        public final long id;
        public final String code, description;
        public final User user;
        public final boolean blocked;
        public final LocalDateTime created = LocalDateTime.now().withNano(0);

        private Device(long id, String code, String description, User user, boolean blocked) {
            this.id = id;
            this.code = code;
            this.description = description;
            this.user = user;
            this.blocked = blocked;
        }
    }

    public static final class EventLog {
        public final long id, eventId;
        public final User user;
        public final Device device;
        public final LocalDateTime time;
        public final String latitude, longitude, address;
        public String description;

        private EventLog(long id, User user, Device device, long eventId, LocalDateTime time, String latitude, String longitude, String address) {
            this.id = id;
            this.user = user;
            this.device = device;
            this.eventId = eventId;
            this.time = time;
            this.latitude = latitude;
            this.longitude = longitude;
            this.address = address;
            description = eventId == 1 ? "Check-In" : "Check-Out";
        }
    }

    private final String minimumVersion;
    private final int accuracy;
    private final List<User> users = new ArrayList<>();
    private final Map<String, Device> devices = new HashMap<>();
    private final List<EventLog> events = new ArrayList<>();
    // one counter for devices and event logs
    private long nextId = 1;

    private V4Server(JsonNode data) throws IOException {
        minimumVersion = data.path("minimumVersion").asText();
        accuracy = data.path("verificationAccuracy").asInt();
        for (JsonNode node : data.path("users")) {
            users.add(new User(node));
        }
        for (JsonNode node : data.path("devices")) {
            devices.put(node.path("code").asText(), new Device(nextId++, node.path("code").asText(), node.path("description").asText(),
                    findUser(node.path("user").asText()), node.path("status").asText().equals("Blocked")));
        }
        for (JsonNode node : data.path("events")) {
            events.add(new EventLog(nextId++, findUser(node.path("user").asText()), devices.get(node.path("device").asText()),
                    node.path("eventId").asLong(), LocalDateTime.parse(node.path("time").asText(), TIME), "0", "0", ""));
        }
    }

    /** Starts the server on 127.0.0.1:port (0 picks a free port), answering discovery on each discovery port. */
    public static V4Server start(int port, int... discoveryPorts) throws Exception {
        V4Server v4Server = new V4Server(StubSupport.readData("v4-data.json"));
        v4Server.listen(port, false, discoveryPorts);
        return v4Server;
    }

    public static void main(String[] args) throws Exception {
        int[] ports = ports(args);
        V4Server v4Server = start(ports[0], Arrays.copyOfRange(ports, 1, ports.length));
        System.out.println("V4 server stand-in on https://127.0.0.1:" + v4Server.port() + ", discovery on udp 127.0.0.1 ports "
                + v4Server.discoveryPorts());
        Thread.currentThread().join();
    }

    public synchronized List<User> users() {
        return new ArrayList<>(users);
    }

    public synchronized List<Device> devices() {
        return new ArrayList<>(devices.values());
    }

    public synchronized List<EventLog> events() {
        return new ArrayList<>(events);
    }

    @Override
    void handle(HttpExchange exchange) throws IOException {
        try {
            String answer;
            synchronized (this) {
                answer = answer(exchange);
            }
            if (answer != null && !answer.isEmpty()) {
                StubSupport.send(exchange, 200, "application/xml; charset=utf-8", answer.getBytes(UTF_8));
            } else if (answer == null) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"IAdministratorService\"");
                StubSupport.send(exchange, 401, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            StubSupport.send(exchange, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        }
    }

    /** The XML answer, null when the caller is not authorized, or "" when no such call was answered with 404. */
    private String answer(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if (!path.startsWith(API)) {
            StubSupport.send(exchange, 404, "text/plain", new byte[0]);
            return "";
        }
        String call = exchange.getRequestMethod() + " " + path.substring(API.length());
        Map<String, String> query = StubSupport.params(exchange.getRequestURI().getRawQuery());
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        String decoded = header == null || !header.startsWith("Basic ") ? ":" : new String(Base64.getDecoder().decode(header.substring(6).trim()), UTF_8);
        String[] basic = {decoded.substring(0, Math.max(decoded.indexOf(':'), 0)), decoded.substring(decoded.indexOf(':') + 1)};
        Element body = exchange.getRequestMethod().equals("PUT") ? parse(StubSupport.body(exchange)) : null;
        Device device = basic[0].equals("user") ? devices.get(basic[1]) : null;
        User login = findUser(basic[0]);
        if (call.equals("GET version/isVersionSupported")) {
            return device == null && (login == null || !login.password.equals(basic[1])) ? null
                    : bare("Ok", String.valueOf(compare(query.get("version"), minimumVersion) >= 0));
        } else if (call.startsWith("PUT userdevices/")) {
            return basic[0].equals(text(body, "loginName")) ? register(login, basic[1], body) : null;
        } else if (device == null) {
            return null;
        } else if (device.blocked && !call.equals("PUT VerifyUser")) {
            return call.startsWith("PUT") ? wrapped("UpdateEventLog", "DeviceNotActivated", null) : bare("DeviceNotActivated", null);
        } else if (call.equals("GET users/info/params")) {
            return !device.code.equals(query.get("deviceCode")) ? bare("DeviceNotFound", null)
                    : !device.user.loginName.equals(query.get("userName")) ? bare("UserNotFound", null) : bare("Ok", userView(device.user));
        } else if (call.equals("PUT VerifyUser")) {
            return verify(device, body);
        } else if (call.equals("PUT eventLogs/update")) {
            EventLog log = findLog(device, text(child(body, "log"), "EventLogId"));
            if (log != null) {
                log.description = text(child(body, "log"), "Description");
            }
            return wrapped("UpdateEventLog", log == null ? "EVENTLOG_NOT_AVAILABLE" : "Ok", log == null ? null : el("InsertedId", log.id) + el("Status", "Success"));
        } else if (call.startsWith("GET eventLogs/")) {
            EventLog log = findLog(device, path.substring(path.lastIndexOf('/') + 1));
            return log == null ? bare("EVENTLOG_NOT_AVAILABLE", null) : bare("Ok", eventLog(log, false));
        } else if (call.equals("GET raweventLogviews/rangefortask")) {
            return device.user.id != Long.parseLong(query.get("userId")) ? bare("UserNotFound", null) : bare("Ok", range(device.user, query));
        }
        StubSupport.send(exchange, 404, "text/plain", new byte[0]);
        return "";
    }

    /** PutDeviceByUser: registers the entity's device code for the user when the passwords are right. */
    private String register(User user, String basicPassword, Element body) throws Exception {
        String code = text(child(body, "entity"), "DeviceCode"), state;
        byte[] hash = MessageDigest.getInstance("MD5").digest(user == null ? new byte[0] : user.password.getBytes(US_ASCII));
        for (int i = 0; i < hash.length; i++) {
            // the app passes the digest through a US-ASCII string, which turns every byte above 127 into '?'
            hash[i] = hash[i] < 0 ? (byte) '?' : hash[i];
        }
        Device device = null;
        if (user == null) {
            state = "UserNotFound";
        } else if (user.passwordDisabled) {
            state = "PasswordLoginDisabled";
        } else if (!user.password.equals(basicPassword) || !Arrays.equals(hash, Base64.getMimeDecoder().decode(String.valueOf(text(body, "password"))))) {
            state = "VerificationFailed";
        } else if (user.blocked) {
            state = "UserBlocked";
        } else if (code == null || code.isEmpty()) {
            state = "Error";
        } else {
            device = new Device(nextId++, code, text(child(body, "entity"), "Description"), user, false);
            devices.put(code, device);
            state = "Success";
        }
        String value = device == null ? "" : el("CreatedDate", TIME.format(device.created)) + el("CustomerId", 1) + el("Description", device.description)
                + el("DeviceCode", device.code) + el("DeviceId", device.id) + el("DeviceType", "Client") + el("ModifiedDate", TIME.format(device.created))
                + el("Status", "Active");
        return wrapped("PutDeviceByUser", "Ok", value + el("TaskState", state));
    }

    /** VerifyUser: checks the device, user, face and location, then records the user's next event. */
    private String verify(Device device, Element body) {
        User user = device.user;
        Element pair = find(body, "IdentificationTypeValuePair");
        String image = text(pair, "IdentificationValue") != null ? text(pair, "IdentificationValue") : text(pair, "ImageValue");
        double[] measure = image == null ? null : measure(Base64.getMimeDecoder().decode(image));
        LocalDateTime time = LocalDateTime.parse(text(body, "timeStamp"), TIME);
        List<EventLog> history = history(user);
        EventLog last = history.isEmpty() ? null : history.get(history.size() - 1);
        String latitude = text(body, "locLat"), longitude = text(body, "locLon"), status;
        if (!device.code.equals(text(body, "deviceCode"))) {
            status = "DeviceNotFound";
        } else if (device.blocked) {
            status = "DeviceNotActivated";
        } else if (!user.loginName.equals(text(child(body, "knownUserData"), "LoginName"))) {
            status = "UserNotFound";
        } else if (user.blocked) {
            status = "UserBlocked";
        } else if (StubSupport.score(measure, user.measure) < accuracy) {
            status = "VerificationFailed";
        } else if (!allowedAt(user, number(latitude), number(longitude))) {
            status = "LocationRestricted";
        } else if (last != null && time.isBefore(last.time)) {
            status = "InvalidOrderOfTimeStamps";
        } else {
            last = new EventLog(nextId++, user, device, last != null && last.eventId == 1 ? 2 : 1, time, latitude, longitude, text(body, "address"));
            events.add(last);
            LocalDate day = time.toLocalDate(), week = day.minusDays(day.getDayOfWeek().getValue() - 1), month = day.withDayOfMonth(1);
            return wrapped("VerifyUser", "Ok", el("DailyWork", duration(worked(user, day, day.plusDays(1))))
                    + "<Events><Event>" + el("Description", last.description) + el("EventId", last.eventId) + "</Event></Events>"
                    + el("InsertedId", last.id) + el("LoginName", user.loginName) + el("MonthlyWork", duration(worked(user, month, month.plusMonths(1))))
                    + el("Photo", user.face == null ? null : Base64.getEncoder().encodeToString(user.face)) + el("Status", "EnrolledForEvent")
                    + el("TimeStamp", TIME.format(time)) + el("WeeklyWork", duration(worked(user, week, week.plusDays(7))))
                    + el("UserId", user.id) + el("UserName", user.firstName + " " + user.lastName));
        }
        return wrapped("VerifyUser", "Ok", el("Status", status));
    }

    /** Inside one of the user's restricted locations, or outside all while one of them allows a bypass, or none set. */
    private static boolean allowedAt(User user, double latitude, double longitude) {
        boolean bypass = user.locations.size() == 0;
        for (JsonNode area : user.locations) {
            double lat = area.path("latitude").asDouble(), dLat = Math.toRadians(lat - latitude), dLon = Math.toRadians(area.path("longitude").asDouble() - longitude);
            double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(latitude)) * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin(dLon / 2), 2);
            if (Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180 && 2 * 6371000 * Math.asin(Math.sqrt(a)) <= area.path("radius").asDouble()) {
                return true;
            }
            bypass |= area.path("allowBypass").asBoolean();
        }
        return bypass;
    }

    /** The user's event logs from the day of from to the day of to, both included, from startIndex, at most count. */
    private String range(User user, Map<String, String> query) {
        LocalDate from = LocalDate.parse(query.get("from").substring(0, 10)), to = LocalDate.parse(query.get("to").substring(0, 10));
        List<EventLog> found = new ArrayList<>();
        history(user).stream().filter(log -> !log.time.toLocalDate().isBefore(from) && !log.time.toLocalDate().isAfter(to)).forEach(found::add);
        int start = Math.min(Math.max(Integer.parseInt(query.getOrDefault("startIndex", "0")), 0), found.size());
        int count = Integer.parseInt(query.getOrDefault("count", "0"));
        StringBuilder xml = new StringBuilder();
        found.subList(start, count > 0 ? Math.min(start + count, found.size()) : found.size()).forEach(log -> xml.append(eventLog(log, true)));
        return xml.toString();
    }

    private String userView(User user) {
        StringBuilder areas = new StringBuilder("<AllRestrictedLocations>");
        for (JsonNode area : user.locations) {
            areas.append("<GeoLocation>").append(el("AllowBypass", area.path("allowBypass").asBoolean())).append(el("Description", area.path("description").asText()))
                    .append(el("Lat", area.path("latitude").asDouble())).append(el("LocationId", area.path("id").asLong()))
                    .append(el("Lon", area.path("longitude").asDouble())).append(el("RestrictedRadius", area.path("radius").asInt())).append("</GeoLocation>");
        }
        List<EventLog> history = history(user);
        EventLog last = history.isEmpty() ? null : history.get(history.size() - 1);
        return areas + "</AllRestrictedLocations>" + el("CustomerId", 1) + el("DisablePassword", user.passwordDisabled)
                + el("EmailAddress", user.email) + el("FirstName", user.firstName) + el("_isOnline", last != null && last.eventId == 1)
                + el("LastEventDescrition", last == null ? null : last.description) + el("LastEventId", last == null ? 0 : last.eventId)
                + el("LastLogTime", last == null ? "0001-01-01T00:00:00" : TIME.format(last.time)) + el("LastName", user.lastName) + el("LoginName", user.loginName)
                + el("Photo", user.face == null ? null : Base64.getEncoder().encodeToString(user.face))
                + el("Status", user.blocked ? "Blocked" : "Active") + el("TaskId", 0) + el("UserId", user.id);
    }

    /** An EventLog, or with view an EventLogView, with its neighbours in the user's history and its worked time. */
    private String eventLog(EventLog log, boolean view) {
        List<EventLog> history = history(log.user);
        int index = history.indexOf(log);
        EventLog before = index > 0 ? history.get(index - 1) : null, after = index + 1 < history.size() ? history.get(index + 1) : null;
        boolean paired = log.eventId == 1 ? after != null && after.eventId == 2 : before != null && before.eventId == 1;
        String xml = el("Address", log.address) + el("CreatedDate", TIME.format(log.time)) + el("CustomerId", 1) + el("Description", log.description)
                + el("DeviceId", log.device == null ? 0 : log.device.id) + el("EventId", log.eventId) + el("EventLogId", log.id) + el("IsDeleted", false)
                + el("Lat", number(log.latitude)) + el("LogType", "Self") + el("Lon", number(log.longitude)) + el("ModifiedDate", TIME.format(log.time))
                + el("NextEventLogId", after == null ? 0 : after.id) + el("PreviousEventLogId", before == null ? 0 : before.id) + el("TaskId", 0)
                + el("TimeStamp", TIME.format(log.time)) + el("UserId", log.user.id)
                + el("WorkTimeInSeconds", paired && log.eventId == 2 ? Duration.between(before.time, log.time).getSeconds() : 0);
        return !view ? xml : "<EventLogView>" + xml + el("DeviceDescription", log.device == null ? null : log.device.description)
                + el("LoginName", log.user.loginName) + el("TaskInstanceStatus", paired ? "Valid" : log.eventId == 1 && after == null ? "CheckedIn" : "SequenceNotFollowed")
                + el("UserName", log.user.firstName + " " + log.user.lastName) + "</EventLogView>";
    }

    /** The user's events in time order. */
    private List<EventLog> history(User user) {
        List<EventLog> history = new ArrayList<>();
        events.stream().filter(log -> log.user == user).sorted(Comparator.comparing(log -> log.time)).forEach(history::add);
        return history;
    }

    /** Seconds from each check-in on from to before until to the check-out after it. */
    private long worked(User user, LocalDate from, LocalDate until) {
        List<EventLog> history = history(user);
        long seconds = 0;
        for (int i = 0; i + 1 < history.size(); i++) {
            LocalDate day = history.get(i).time.toLocalDate();
            if (history.get(i).eventId == 1 && history.get(i + 1).eventId == 2 && !day.isBefore(from) && day.isBefore(until)) {
                seconds += Duration.between(history.get(i).time, history.get(i + 1).time).getSeconds();
            }
        }
        return seconds;
    }

    private User findUser(String loginName) {
        return users.stream().filter(user -> user.loginName.equals(loginName)).findFirst().orElse(null);
    }

    /** The event log of that id when it is the device user's. */
    private EventLog findLog(Device device, String id) {
        return events.stream().filter(log -> String.valueOf(log.id).equals(id) && log.user == device.user).findFirst().orElse(null);
    }

    private static double[] measure(byte[] image) {
        BufferedImage decoded = StubSupport.decode(image);
        return decoded == null ? null : StubSupport.measure(decoded, 0, decoded.getWidth());
    }

    private static int compare(String version, String other) {
        String[] a = String.valueOf(version).split("\\."), b = other.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int difference = (i < a.length ? Integer.parseInt(a[i]) : 0) - (i < b.length ? Integer.parseInt(b[i]) : 0);
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    /** 1000 (what the app sends without a position) for text that is no number. */
    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (RuntimeException e) {
            return 1000;
        }
    }

    /** A duration the way the app reads it (DateUtils.parseDurationMillis). */
    private static String duration(long seconds) {
        return "PT" + seconds / 3600 + "H" + seconds / 60 % 60 + "M" + seconds % 60 + "S";
    }

    private static Element parse(byte[] xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
    }

    private static String localName(Node node) {
        return node.getNodeName().substring(node.getNodeName().indexOf(':') + 1);
    }

    private static Element child(Element parent, String name) {
        NodeList nodes = parent == null ? null : parent.getChildNodes();
        for (int i = 0; nodes != null && i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element && localName(nodes.item(i)).equals(name)) {
                return (Element) nodes.item(i);
            }
        }
        return null;
    }

    private static Element find(Element parent, String name) {
        NodeList nodes = parent.getElementsByTagName("*");
        for (int i = 0; i < nodes.getLength(); i++) {
            if (localName(nodes.item(i)).equals(name)) {
                return (Element) nodes.item(i);
            }
        }
        return null;
    }

    private static String text(Element parent, String name) {
        Element element = child(parent, name);
        return element == null ? null : element.getTextContent().trim();
    }

    private static String el(String name, Object value) {
        return value == null ? "" : "<" + name + ">" + String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;") + "</" + name + ">";
    }

    /** The answer of a GET call: Code and ReturnValue under the root. */
    private static String bare(String code, String value) {
        return "<NCheckServiceObject>" + el("Code", code) + (value == null ? "" : "<ReturnValue>" + value + "</ReturnValue>") + "</NCheckServiceObject>";
    }

    /** The answer of a PUT call: Code and ReturnValue under the operation's result. */
    private static String wrapped(String operation, String code, String value) {
        return "<" + operation + "Response><" + operation + "Result>" + el("Code", code) + (value == null ? "" : "<ReturnValue>" + value + "</ReturnValue>")
                + "</" + operation + "Result></" + operation + "Response>";
    }
}
