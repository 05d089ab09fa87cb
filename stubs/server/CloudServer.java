/*
 * Stand-in for the cloud and on-premises server of the device mode (the real one can't be had
 * here). HTTPS on 127.0.0.1 only (see StubSupport); state in memory, seeded from cloud-data.json
 * beside this file. It serves POST /oauth/token, GET /health, POST /api/device/registerByToken and
 * every call of the app's DeviceControllerInterface under /api/device/, the control panel pages
 * /login, /controlpanel and /documentation/..., and, given a discovery port, UDP discovery.
 * API answers are the app's envelope {returnValue, statusCode, statusDescription}, HTTP 200 even
 * for errors.
 * Face matching is a plain stand-in (StubSupport.measure): a face belongs to the person whose stored
 * image scores highest, if that score reaches VERIFICATION_ACCURACY for the assigned user of a
 * personal device or RECOGNITION_ACCURACY among all persons; nobody with a stored image gives
 * NO_TEMPLATES_AVAILABLE, nobody close enough NO_MATCH_FOUND. Group photo rule: the photo is cut
 * into square cells side by side (width / height of them, at least one), and every cell that is
 * not nearly uniform is one face.
 * Start: mvn -q compile exec:java -Dexec.mainClass=server.CloudServer -Dexec.arguments=8443,35892
 * (HTTPS port, then any discovery ports); tests: CloudServer.start(0), then stop().
 */
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static server.StubSupport.JSON;

public class CloudServer extends StubServer {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] PERIODS = {"DAILY", "WEEKLY", "MONTHLY"};
    private static final String API = "/api/device/";
    private static final String LOGIN = "<html><body><h3>Control panel</h3><form method=post action=/login>"
            + "<input name=email placeholder=E-mail><input name=password type=password placeholder=Password>"
            + "<button>Log in</button></form><p>{note}</p>"
            + "<button onclick='callbackObj.redirectToApp()'>Back to the app</button></body></html>";
    private static final String PANEL = "<html><body><h3>{name}</h3>"
            + "<button onclick='callbackObj.captureFace()'>Capture face</button>"
            + "<button onclick='callbackObj.captureBarcode()'>Scan barcode</button>"
            + "<button onclick='callbackObj.captureRFID()'>Read RFID</button>"
            + "<button onclick='download()'>Download events</button>"
            + "<button onclick=\"callbackObj.openDocumentation('documentation/index.html')\">Documentation</button>"
            + "<button onclick='callbackObj.logout()'>Log out</button><p id=out></p><img id=img><script>"
            + "function show(text){document.getElementById('out').textContent=text;}"
            + "function readDataFromClientReturn(kind,value){show(kind+': '+value);}"
            + "function resultFunction(image){document.getElementById('img').src='data:image/jpeg;base64,'+image;show('face captured');}"
            + "function download(){var text={csv},bytes=[];for(var i=0;i<text.length;i++)bytes.push(text.charCodeAt(i));"
            + "show(callbackObj.downloadFromClient(bytes,'events.csv')?'saved events.csv':'download failed');}"
            + "</script></body></html>";

    /** A person of the data file; the face changes when one is enrolled. */
    public static final class Person {
        public final long id;
        public final String systemId, firstName, lastName, email, employeeCode;
        private final String password;
        private final boolean admin;
        private byte[] face;
        private double[] measure;

        private Person(JsonNode node) throws IOException {
            id = node.path("id").asLong();
            systemId = "SYS-" + id;
            firstName = node.path("firstName").asText();
            lastName = node.path("lastName").asText();
            email = node.path("email").asText();
            employeeCode = node.path("employeeCode").asText();
            password = node.path("password").asText();
            admin = node.path("admin").asBoolean();
            if (node.hasNonNull("face")) {
                byte[] image = StubSupport.readFile(node.get("face").asText());
                BufferedImage decoded = StubSupport.decode(image);
                setFace(image, decoded == null ? null : StubSupport.measure(decoded, 0, decoded.getWidth()));
            }
        }

        private void setFace(byte[] image, double[] faceMeasure) {
            face = image;
            measure = faceMeasure;
        }

        public byte[] face() {
            return face;
        }
    }

    /** A stored check-in or check-out; time is the device's local time, timezone its offset in seconds. */
    public static final class Event {
        public final long id, deviceId;
        public final Person person;
        public final String type, latitude, longitude, address, bypass;
        public final LocalDateTime time;
        public final int timezone;
        public byte[] image;

        private Event(long id, long deviceId, Person person, String type, LocalDateTime time, int timezone, double latitude, double longitude,
                      String address, String bypass, byte[] image) {
            this.id = id;
            this.deviceId = deviceId;
            this.person = person;
            this.type = type;
            this.time = time;
            this.timezone = timezone;
            this.latitude = String.valueOf(latitude);
            this.longitude = String.valueOf(longitude);
            this.address = address;
            this.bypass = bypass;
            this.image = image;
        }

        private long epochSecond() {
            return time.toEpochSecond(ZoneOffset.ofTotalSeconds(timezone));
        }
    }

    /** A stored unidentified event log (a failed identification, or one the device reports) and its image. */
    public static final class Unidentified {
        public final long id, deviceId;
        public final String errorType;
        public final LocalDateTime time;
        public final int timezone;
        public byte[] image;

        private Unidentified(long id, long deviceId, String errorType, LocalDateTime time, int timezone, byte[] image) {
            this.id = id;
            this.deviceId = deviceId;
            this.errorType = errorType;
            this.time = time;
            this.timezone = timezone;
            this.image = image;
        }
    }

    private static final class Token {
        private Person person;
        private int uses;
        private LocalDateTime expires;
        private JsonNode restricted;
    }

    private static final class Device {
        private long id;
        private String username, password;
        private ObjectNode json;
        private Token token;
        private Person user;
    }

    private static final class Match {
        private Person person;
        private int score;
        private String status;
    }

    private final String company, group;
    private final Map<String, String> settings = new LinkedHashMap<>();
    private final List<Person> persons = new ArrayList<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, Device> devices = new HashMap<>();
    private final Map<String, Device> bearers = new HashMap<>();
    private final Map<String, Long> bearerExpiry = new HashMap<>();
    private final Map<String, Person> sessions = new HashMap<>();
    private final List<Event> events = new ArrayList<>();
    private final List<Unidentified> unidentified = new ArrayList<>();
    // one counter for devices, peripherals, events and logs
    private long nextId = 1;

    private CloudServer(JsonNode data) throws IOException {
        company = data.path("company").asText();
        group = data.path("group").asText();
        data.path("settings").fields().forEachRemaining(setting -> settings.put(setting.getKey(), setting.getValue().asText()));
        for (JsonNode node : data.path("persons")) {
            persons.add(new Person(node));
        }
        for (JsonNode node : data.path("tokens")) {
            Token token = new Token();
            token.person = node.has("person") ? findPerson(node.get("person").asLong()) : null;
            token.uses = node.path("uses").asInt(1);
            token.expires = node.hasNonNull("expires") ? LocalDateTime.parse(node.get("expires").asText(), TIME) : null;
            token.restricted = node.has("restrictedLocations") ? node.get("restrictedLocations") : JSON.createArrayNode();
            tokens.put(node.path("token").asText(), token);
        }
    }

    /** Starts the server on 127.0.0.1:port (0 picks a free port), answering discovery on each discovery port. */
    public static CloudServer start(int port, int... discoveryPorts) throws Exception {
        CloudServer cloudServer = new CloudServer(StubSupport.readData("cloud-data.json"));
        cloudServer.listen(port, true, discoveryPorts);
        return cloudServer;
    }

    public static void main(String[] args) throws Exception {
        int[] ports = ports(args);
        CloudServer cloudServer = start(ports[0], Arrays.copyOfRange(ports, 1, ports.length));
        System.out.println("Cloud server stand-in on https://127.0.0.1:" + cloudServer.port() + ", discovery on udp 127.0.0.1 ports "
                + cloudServer.discoveryPorts());
        Thread.currentThread().join();
    }

    public synchronized List<Event> events() {
        return new ArrayList<>(events);
    }

    public synchronized List<Unidentified> unidentifiedLogs() {
        return new ArrayList<>(unidentified);
    }

    public synchronized List<Person> persons() {
        return new ArrayList<>(persons);
    }

    /** Sets a device setting that the server hands out. */
    public synchronized void setting(String key, String value) {
        settings.put(key, value);
    }

    /** Assigns every device to the group instead of its person, as an administrator does. */
    public synchronized void assignDevicesToGroup() {
        devices.values().forEach(device -> {
            device.user = null;
            update(device, device.json);
        });
    }

    @Override
    void handle(HttpExchange exchange) throws IOException {
        try {
            Object answer;
            synchronized (this) {
                answer = answer(exchange);
            }
            if (answer != null) {
                StubSupport.send(exchange, 200, "application/json", JSON.writeValueAsBytes(answer));
            }
        } catch (Exception e) {
            e.printStackTrace();
            StubSupport.send(exchange, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        }
    }

    /** The answer to send as JSON, or null when the request was answered here already. */
    private Object answer(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = StubSupport.params(exchange.getRequestURI().getRawQuery());
        byte[] body = StubSupport.body(exchange);
        if (path.equals("/health")) {
            return map("status", "UP");
        } else if (path.equals("/oauth/token")) {
            return token(exchange, StubSupport.params(new String(body, UTF_8)));
        } else if (path.equals("/login") || path.equals("/controlpanel") || path.startsWith("/documentation/")) {
            page(exchange, path, body);
            return null;
        } else if (path.equals(API + "registerByToken")) {
            return register(query.get("token"), (ObjectNode) JSON.readTree(body));
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        Device device = authorization == null || bearerExpiry.getOrDefault(authorization, 0L) < System.currentTimeMillis() ? null : bearers.get(authorization);
        if (device == null || !path.startsWith(API)) {
            StubSupport.send(exchange, path.startsWith(API) ? 401 : 404, "text/plain", new byte[0]);
            return null;
        }
        String[] call = path.substring(API.length()).split("/");
        switch (call[0]) {
            case "registerEvent":
                return registerEvent(device, JSON.readTree(body));
            case "cancelLastEvent":
                Event last = events.stream().filter(event -> event.deviceId == device.id).max(Comparator.comparingLong(event -> event.id)).orElse(null);
                events.remove(last);
                return last == null ? response(null, "EVENTLOG_NOT_AVAILABLE") : response(last.id, "SUCCESS");
            case "updateDevice":
                update(device, (ObjectNode) JSON.readTree(body));
                return response(view(device), "SUCCESS");
            case "getDevice":
                return response(device.json, "SUCCESS");
            case "userThumbnail":
                Person owner = persons.stream().filter(person -> person.systemId.equals(call[1])).findFirst().orElse(null);
                byte[] thumbnail = owner == null ? null : thumbnail(owner);
                return response(thumbnail == null ? null : Base64.getEncoder().encodeToString(thumbnail), owner == null ? "USER_NOT_AVAILABLE" : "SUCCESS");
            case "events":
                return events(Long.parseLong(call[1]), query);
            case "enrollBiometric":
                String enrolled = "FACE".equals(query.get("idDataSubType")) ? enroll(device.user, part(exchange, body)) : null;
                return enrolled == null ? response(null, "UNSUPPORTED_MODALITY") : response(enrolled, enrolled.equals("OK") ? "SUCCESS" : "ERROR");
            case "enrollBiometricFromUnidentified":
                Unidentified log = findLog(Long.parseLong(call[1]));
                return log == null ? response(null, "EVENTLOG_NOT_AVAILABLE") : response(enroll(device.user, log.image), "SUCCESS");
            case "groupUsers":
                List<Object> members = new ArrayList<>();
                persons.forEach(person -> members.add(person(person)));
                return response(page(members, query), "SUCCESS");
            case "identifyUsersInGroup":
                return identifyGroup(StubSupport.decode(part(exchange, body)));
            case "recordEventlog":
                Person person = findPerson(Long.parseLong(query.get("personId")));
                return person == null ? response(null, "USER_NOT_AVAILABLE")
                        : record(device, person, query.get("eventType"), LocalDateTime.parse(query.get("eventTime"), TIME), Integer.parseInt(query.get("timeZone")),
                        Double.parseDouble(query.get("latitude")), Double.parseDouble(query.get("longitude")), query.get("address"),
                        query.getOrDefault("externalId", ""), part(exchange, body));
            case "recordUnidentifiedEventlog":
                for (JsonNode data : JSON.readTree(body)) {
                    unidentified.add(new Unidentified(nextId++, device.id, query.getOrDefault("errorEventType", "UNIDENTIFIED"),
                            LocalDateTime.parse(query.get("eventTime"), TIME), Integer.parseInt(query.get("timeZone")), data.path("rawData").binaryValue()));
                }
                return response(null, "SUCCESS");
            case "unidentifiedIdData":
                Unidentified target = findLog(Long.parseLong(call[1]));
                if (target != null) {
                    target.image = JSON.readTree(body).path("rawData").binaryValue();
                }
                return response(null, target == null ? "EVENTLOG_NOT_AVAILABLE" : "SUCCESS");
            case "eventlogIdData":
                Event event = events.stream().filter(stored -> stored.id == Long.parseLong(call[1])).findFirst().orElse(null);
                if (event != null) {
                    event.image = JSON.readTree(body).path("rawData").binaryValue();
                }
                return response(null, event == null ? "EVENTLOG_NOT_AVAILABLE" : "SUCCESS");
            case "workedHourReport":
                return report(device, query);
            default:
                StubSupport.send(exchange, 404, "text/plain", new byte[0]);
                return null;
        }
    }

    private Object token(HttpExchange exchange, Map<String, String> form) throws IOException {
        Device device = devices.get(form.get("username"));
        if (!"password".equals(form.get("grant_type")) || device == null || !device.password.equals(form.get("password"))) {
            StubSupport.send(exchange, 400, "application/json", JSON.writeValueAsBytes(map("error", "invalid_grant")));
            return null;
        }
        String token = UUID.randomUUID().toString();
        bearers.put("Bearer " + token, device);
        bearerExpiry.put("Bearer " + token, System.currentTimeMillis() + 3600 * 1000L);
        return map("access_token", token, "token_type", "bearer", "expires_in", 3600);
    }

    private Object register(String text, ObjectNode sent) {
        Token token = text == null ? null : tokens.get(text);
        if (token == null) {
            return response(null, "INVALID_TOKEN");
        } else if (token.uses <= 0 || token.expires != null && token.expires.isBefore(LocalDateTime.now())) {
            return response(null, "TOKEN_EXPIRED");
        }
        token.uses--;
        Device device = new Device();
        device.id = nextId++;
        device.username = "device-" + device.id;
        device.password = UUID.randomUUID().toString();
        device.token = token;
        device.user = token.person;
        device.json = JSON.createObjectNode();
        update(device, sent);
        devices.put(device.username, device);
        return response(view(device), "SUCCESS");
    }

    /** Takes the device's own fields from what it sent, and keeps the server's id, owner and peripheral ids. */
    private void update(Device device, ObjectNode sent) {
        ObjectNode json = sent.deepCopy();
        for (JsonNode sentPeripheral : json.withArray("peripherals")) {
            ObjectNode peripheral = (ObjectNode) sentPeripheral;
            if (!peripheral.hasNonNull("peripheralId")) {
                long id = 0;
                for (JsonNode known : device.json.path("peripherals")) {
                    id = known.path("peripheralType").equals(peripheral.path("peripheralType")) ? known.path("peripheralId").asLong() : id;
                }
                peripheral.put("peripheralId", id == 0 ? nextId++ : id);
            }
        }
        json.put("deviceId", device.id);
        json.putPOJO("customer", map("company", company));
        json.putPOJO("assignedUser", device.user == null ? null : person(device.user));
        json.putPOJO("assignedGroup", device.user != null ? null : map("groupId", 1, "groupCode", group, "customer", map("company", company)));
        json.put("modifiedAt", TIME.format(LocalDateTime.now()));
        device.json = json;
    }

    private Map<String, Object> view(Device device) {
        List<Object> deviceSettings = new ArrayList<>();
        settings.forEach((key, value) -> deviceSettings.add(map("settingKey", key, "settingValue", value)));
        Event last = device.user == null ? null : last(device.user);
        return map("deviceUsername", device.username, "devicePassword", device.password, "device", device.json,
                "restrictedLocation", device.token.restricted, "deviceSettings", deviceSettings,
                "serviceInfo", map("databaseID", "stub-cloud-db", "serverVersion", "5.0"),
                "lastEventlog", last == null ? null : event(last), "personCurrentStatus", last == null ? null : last.type,
                "thumbnail", device.user == null ? null : thumbnail(device.user));
    }

    private Object registerEvent(Device device, JsonNode body) throws IOException {
        byte[] face = null;
        for (JsonNode data : body.path("registerEventIdData")) {
            face = "FACE".equals(data.path("idDataSubType").asText()) && data.hasNonNull("rawData") ? data.get("rawData").binaryValue() : face;
        }
        LocalDateTime time = LocalDateTime.parse(body.path("time").asText(), TIME);
        int timezone = body.path("timezone").asInt();
        String code = body.path("employeeCode").asText(null);
        Match match = new Match();
        match.status = "BAD_REQUEST";
        if (face != null) {
            BufferedImage image = StubSupport.decode(face);
            match = identify(device.user, image, 0, image == null ? 0 : image.getWidth());
        } else if (code != null || device.user != null) {
            match.person = persons.stream().filter(person -> (code == null || person.employeeCode.equals(code)) && (device.user == null || device.user == person)).findFirst().orElse(null);
            match.status = match.person == null ? "INVALID_EMPCODE" : "SUCCESS";
        }
        if (!match.status.equals("SUCCESS")) {
            return failure(device, match.status, match.score, time, timezone, face);
        }
        return record(device, match.person, body.path("eventType").asText(null), time, timezone, body.path("lat").asDouble(), body.path("lon").asDouble(),
                body.path("address").asText(null), body.path("bypass").asText(""), face);
    }

    /** Checks the location and time rules, decides check-in or check-out unless asked, and stores the event. */
    private Object record(Device device, Person person, String type, LocalDateTime time, int timezone, double latitude, double longitude,
                          String address, String bypass, byte[] image) {
        if (!allowedAt(device, latitude, longitude, bypass)) {
            return failure(device, "LOCATION_RESTRICTED", 0, time, timezone, image);
        }
        int second = time.toLocalTime().toSecondOfDay(), start = setting("SHIFT_START_TIME", 0), end = setting("SHIFT_END_TIME", 86399);
        if (start <= end ? second < start || second > end : second < start && second > end) {
            return response(null, "TASK_RESTRICTED");
        }
        Event last = last(person);
        if (type == null || !type.startsWith("CHECK")) {
            type = last != null && last.type.equals("CHECKIN") ? "CHECKOUT" : "CHECKIN";
        } else if (last != null && last.type.equals(type) && day(last.time).equals(day(time))) {
            return response(null, "ALREADY_" + type);
        }
        Event event = new Event(nextId++, device.id, person, type, time, timezone, latitude, longitude, address, bypass, image);
        events.add(event);
        return response(map("eventLog", event(event), "workHourSummary", summary(person, time), "errorEventId", -1), "SUCCESS");
    }

    /** A failed event; failed identifications and location refusals are kept as unidentified logs. */
    private Object failure(Device device, String status, int score, LocalDateTime time, int timezone, byte[] image) {
        String errorType = status.equals("NO_MATCH_FOUND") ? "UNIDENTIFIED"
                : List.of("FAILED_TO_EXTRACT", "NO_TEMPLATES_AVAILABLE", "LOCATION_RESTRICTED").contains(status) ? status : null;
        if (errorType == null) {
            return response(null, status);
        }
        Unidentified log = new Unidentified(nextId++, device.id, errorType, time, timezone, image);
        unidentified.add(log);
        return response(map("errorEventId", log.id, "unidentifiedEventlogView",
                map("errorEventType", errorType, "maxScore", score, "eventTime", TIME.format(time), "eventTimezone", timezone)), status);
    }

    /** Matches columns x0 to x1 of the image against the user, or against all persons when user is null. */
    private Match identify(Person user, BufferedImage image, int x0, int x1) {
        Match match = new Match();
        double[] measure = image == null ? null : StubSupport.measure(image, x0, x1);
        boolean templates = false;
        for (Person person : user != null ? List.of(user) : persons) {
            int score = StubSupport.score(measure, person.measure);
            templates |= person.measure != null;
            if (person.measure != null && (match.person == null || score > match.score)) {
                match.person = person;
                match.score = score;
            }
        }
        int needed = user != null ? setting("VERIFICATION_ACCURACY", 36) : setting("RECOGNITION_ACCURACY", 48);
        match.status = measure == null ? "FAILED_TO_EXTRACT" : !templates ? "NO_TEMPLATES_AVAILABLE" : match.score < needed ? "NO_MATCH_FOUND" : "SUCCESS";
        match.person = match.status.equals("SUCCESS") ? match.person : null;
        return match;
    }

    private Object identifyGroup(BufferedImage image) {
        if (image == null) {
            return response(null, "FAILED_TO_EXTRACT");
        } else if (persons.stream().allMatch(person -> person.measure == null)) {
            return response(null, "NO_TEMPLATES_AVAILABLE");
        }
        int cells = Math.max(1, Math.round((float) image.getWidth() / image.getHeight()));
        List<Object> faces = new ArrayList<>();
        for (int cell = 0; cell < cells; cell++) {
            Match match = identify(null, image, image.getWidth() * cell / cells, image.getWidth() * (cell + 1) / cells);
            if (!match.status.equals("FAILED_TO_EXTRACT")) {
                faces.add(map("person", match.person == null ? null : person(match.person), "score", match.score,
                        "left", 100f * cell / cells, "top", 0, "right", 100f * (cell + 1) / cells, "bottom", 100));
            }
        }
        return response(faces, "SUCCESS");
    }

    /** Enrols the image as the person's face unless it is no face or another person's; an AuthenticationError name. */
    private String enroll(Person person, byte[] image) {
        BufferedImage decoded = StubSupport.decode(image);
        double[] measure = decoded == null ? null : StubSupport.measure(decoded, 0, decoded.getWidth());
        if (person == null) {
            return "USER_NOT_FOUND";
        } else if (measure == null) {
            return "EXTRACTION_ERROR";
        }
        for (Person other : persons) {
            if (other != person && StubSupport.score(measure, other.measure) >= setting("ENROLLMENT_ACCURACY", 48)) {
                return "DUPLICATE_FOUND";
            }
        }
        person.setFace(image, measure);
        return "OK";
    }

    private boolean allowedAt(Device device, double latitude, double longitude, String bypass) {
        // 1000 and Double.MIN_VALUE are what the app sends without a position
        boolean known = Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180 && latitude != Double.MIN_VALUE;
        boolean bypassable = false;
        for (JsonNode area : device.token.restricted) {
            double dLat = Math.toRadians(area.path("latitude").asDouble() - latitude), dLon = Math.toRadians(area.path("longitude").asDouble() - longitude);
            double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(latitude)) * Math.cos(Math.toRadians(area.path("latitude").asDouble())) * Math.pow(Math.sin(dLon / 2), 2);
            if (known && 2 * 6371000 * Math.asin(Math.sqrt(a)) <= area.path("radius").asDouble()) {
                return true;
            }
            bypassable |= area.path("allowBypass").asBoolean();
        }
        return device.token.restricted.size() == 0 || bypassable && bypass != null && !bypass.isEmpty();
    }

    /** The person's events in time order. */
    private List<Event> history(Person person) {
        List<Event> history = new ArrayList<>();
        events.stream().filter(event -> event.person == person).sorted(Comparator.comparing(event -> event.time)).forEach(history::add);
        return history;
    }

    private Event last(Person person) {
        List<Event> history = history(person);
        return history.isEmpty() ? null : history.get(history.size() - 1);
    }

    /** Each check-in with the check-out that follows it. */
    private List<Event[]> pairs(Person person) {
        List<Event> history = history(person);
        List<Event[]> pairs = new ArrayList<>();
        for (int i = 0; i + 1 < history.size(); i++) {
            if (history.get(i).type.equals("CHECKIN") && history.get(i + 1).type.equals("CHECKOUT")) {
                pairs.add(new Event[]{history.get(i), history.get(i + 1)});
            }
        }
        return pairs;
    }

    /** The working day of a time: its date after DAY_START_TIME seconds are taken off. */
    private LocalDate day(LocalDateTime time) {
        return time.minusSeconds(setting("DAY_START_TIME", 0)).toLocalDate();
    }

    /** First day of the day, week (WEEK_START_DAY, 1 = Sunday) or month (MONTH_START_DATE) holding the day. */
    private LocalDate periodStart(LocalDate day, String period) {
        if (period.equals("WEEKLY")) {
            return day.minusDays((day.getDayOfWeek().getValue() % 7 + 1 - setting("WEEK_START_DAY", 2) + 7) % 7);
        } else if (period.equals("MONTHLY")) {
            LocalDate start = day.withDayOfMonth(Math.min(setting("MONTH_START_DATE", 1), 28));
            return start.isAfter(day) ? start.minusMonths(1) : start;
        }
        return day;
    }

    private LocalDate nextPeriod(LocalDate start, String period) {
        return period.equals("WEEKLY") ? start.plusWeeks(1) : period.equals("MONTHLY") ? start.plusMonths(1) : start.plusDays(1);
    }

    /** Worked seconds of the pairs whose check-in falls on from to before until (working days). */
    private long worked(List<Person> people, LocalDate from, LocalDate until) {
        long seconds = 0;
        for (Person person : people) {
            for (Event[] pair : pairs(person)) {
                LocalDate day = day(pair[0].time);
                seconds += !day.isBefore(from) && day.isBefore(until) ? pair[1].epochSecond() - pair[0].epochSecond() : 0;
            }
        }
        return seconds;
    }

    private Map<String, Object> summary(Person person, LocalDateTime time) {
        long[] seconds = new long[3];
        for (int i = 0; i < 3; i++) {
            LocalDate start = periodStart(day(time), PERIODS[i]);
            seconds[i] = worked(List.of(person), start, nextPeriod(start, PERIODS[i]));
        }
        return map("workedSecondsOfTheDay", seconds[0], "workedSecondsOfTheWeek", seconds[1], "workedSecondsOfTheMonth", seconds[2]);
    }

    /** The person's events from the day start up to the day end, which is exclusive unless it is start itself. */
    private Object events(long personId, Map<String, String> query) {
        LocalDate start = LocalDate.parse(query.get("start")), end = LocalDate.parse(query.get("end"));
        end = end.isAfter(start) ? end : start.plusDays(1);
        List<Object> found = new ArrayList<>();
        for (Event event : events.stream().sorted(Comparator.comparing(stored -> stored.time)).toArray(Event[]::new)) {
            if (event.person.id == personId && !day(event.time).isBefore(start) && day(event.time).isBefore(end)) {
                found.add(event(event));
            }
        }
        return response(page(found, query), "SUCCESS");
    }

    /** Worked time of the device's user (of all persons for a group device) per period from start to end, both included. */
    private Object report(Device device, Map<String, String> query) {
        LocalDate from = LocalDate.parse(query.get("start")), to = LocalDate.parse(query.get("end"));
        String period = query.getOrDefault("groupType", "DAILY");
        List<Person> people = device.user != null ? List.of(device.user) : persons;
        List<Object> rows = new ArrayList<>();
        for (LocalDate start = period.equals("CUSTOM") ? from : periodStart(from, period); !start.isAfter(to); ) {
            LocalDate next = period.equals("CUSTOM") ? to.plusDays(1) : nextPeriod(start, period);
            rows.add(map("period_start", TIME.format(start.atStartOfDay()), "period_end", TIME.format(next.minusDays(1).atStartOfDay()),
                    "workHours", worked(people, start.isBefore(from) ? from : start, next.isAfter(to) ? to.plusDays(1) : next)));
            start = next;
        }
        return response(page(rows, query), "SUCCESS");
    }

    private Map<String, Object> event(Event event) {
        List<Event> history = history(event.person);
        int index = history.indexOf(event);
        Event before = index > 0 ? history.get(index - 1) : null, after = index + 1 < history.size() ? history.get(index + 1) : null;
        boolean checkIn = event.type.equals("CHECKIN");
        boolean paired = checkIn ? after != null && after.type.equals("CHECKOUT") : before != null && before.type.equals("CHECKIN");
        return map("eventId", event.id, "eventType", event.type, "eventTime", TIME.format(event.time.minusSeconds(event.timezone)),
                "eventTimeLocal", TIME.format(event.time), "eventTimeZone", event.timezone, "latitude", event.latitude,
                "longitude", event.longitude, "address", event.address, "person", person(event.person),
                "workHours", paired && !checkIn ? event.epochSecond() - before.epochSecond() : 0,
                "eventlogStatus", paired ? "VALID" : checkIn ? "MISSING_CHECKOUT" : "MISSING_CHECKIN",
                "shiftStart", TIME.format(day(event.time).atStartOfDay().plusSeconds(setting("SHIFT_START_TIME", 0))),
                "shiftSpanSeconds", Math.floorMod(setting("SHIFT_END_TIME", 86399) - setting("SHIFT_START_TIME", 0), 86400));
    }

    private Map<String, Object> person(Person person) {
        return map("personId", person.id, "systemId", person.systemId, "employeeCode", person.employeeCode, "firstName", person.firstName,
                "lastName", person.lastName, "email", person.email, "admin", person.admin, "customer", map("company", company));
    }

    /** The stored face, scaled down to 128 pixels wide when larger. */
    private byte[] thumbnail(Person person) {
        BufferedImage image = StubSupport.decode(person.face);
        if (image == null || image.getWidth() <= 128) {
            return person.face;
        }
        BufferedImage small = new BufferedImage(128, Math.max(1, image.getHeight() * 128 / image.getWidth()), BufferedImage.TYPE_INT_RGB);
        small.createGraphics().drawImage(image, 0, 0, small.getWidth(), small.getHeight(), null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(small, "png", out);
        } catch (IOException e) {
            return person.face;
        }
        return out.toByteArray();
    }

    /** The control panel: login with a person's e-mail and password, then the page of buttons for the app's bridge. */
    private void page(HttpExchange exchange, String path, byte[] body) throws IOException {
        String cookie = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
        Person user = sessions.entrySet().stream().filter(session -> cookie.contains("SID=" + session.getKey())).map(Map.Entry::getValue).findFirst().orElse(null);
        String html;
        if (path.startsWith("/documentation/")) {
            html = "<html><body><h3>Documentation</h3><p>" + path.substring(15) + "</p></body></html>";
        } else if (path.equals("/login")) {
            Map<String, String> form = StubSupport.params(new String(body, UTF_8));
            user = persons.stream().filter(person -> person.email.equals(form.get("email")) && person.password.equals(form.get("password"))).findFirst().orElse(null);
            if (user != null && exchange.getRequestMethod().equals("POST")) {
                String session = UUID.randomUUID().toString();
                sessions.put(session, user);
                exchange.getResponseHeaders().add("Set-Cookie", "SID=" + session + "; Path=/");
                redirect(exchange, "/controlpanel");
                return;
            }
            html = LOGIN.replace("{note}", exchange.getRequestMethod().equals("POST") ? "Wrong e-mail or password" : "");
        } else if (user == null) {
            redirect(exchange, "/login");
            return;
        } else {
            StringBuilder csv = new StringBuilder("time,type\n");
            history(user).forEach(event -> csv.append(TIME.format(event.time)).append(',').append(event.type).append('\n'));
            html = PANEL.replace("{name}", user.firstName + " " + user.lastName).replace("{csv}", JSON.writeValueAsString(csv.toString()));
        }
        StubSupport.send(exchange, 200, "text/html; charset=utf-8", html.getBytes(UTF_8));
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    /** The multipart part named imagefile, as the app sends images. */
    private static byte[] part(HttpExchange exchange, byte[] body) {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, ISO_8859_1);
        for (String part : text.split(Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd > 0 && part.substring(0, headersEnd).contains("name=\"imagefile\"")) {
                return part.substring(headersEnd + 4, part.length() - 2).getBytes(ISO_8859_1);
            }
        }
        return null;
    }

    /** The page asked for (page from 1, size), or everything when size is not positive. */
    private static Map<String, Object> page(List<Object> rows, Map<String, String> query) {
        int size = Integer.parseInt(query.getOrDefault("size", "-1")), first = (Math.max(Integer.parseInt(query.getOrDefault("page", "1")), 1) - 1) * size;
        return map("data", size <= 0 ? rows : rows.subList(Math.min(first, rows.size()), Math.min(first + size, rows.size())));
    }

    private Person findPerson(long id) {
        return persons.stream().filter(person -> person.id == id).findFirst().orElse(null);
    }

    private Unidentified findLog(long id) {
        return unidentified.stream().filter(log -> log.id == id).findFirst().orElse(null);
    }

    private int setting(String key, int fallback) {
        try {
            return Integer.parseInt(settings.get(key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Map<String, Object> response(Object value, String status) {
        return map("returnValue", value, "statusCode", status, "statusDescription", status);
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }
}
