// Replaces the app's back-end server, which can't be had: a small working server on 127.0.0.1 that
// answers the form POSTs of HttpManager2 and AppUpdateUtil from its data file (data.json beside it).
// What requests change (tokens, follows, settings, remarks) is kept in the instance for its run.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BackendServer {
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter QUERY_DATE =
            DateTimeFormatter.ofPattern("uuuu/M/d").withResolverStyle(ResolverStyle.STRICT);
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonObject data;
    private final LocalDate day = LocalDate.now();
    private final String apkName;
    private final byte[] apk;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();      // token -> user name
    private final Map<String, String> focus = new ConcurrentHashMap<>();       // imei -> "True"/"False"
    private final Map<String, String[]> settings = new ConcurrentHashMap<>();  // user -> {speed, time}
    private final Map<String, String> remarks = new ConcurrentHashMap<>();     // imei + starttime -> remark
    private final SecureRandom random = new SecureRandom();

    private BackendServer(int port, File dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        String version = software().get("version").getAsString();
        apkName = "locusmap-" + version + ".apk";
        apk = buildApk(version);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
    }

    public static BackendServer start(int port, File dataFile) throws IOException {
        BackendServer backend = new BackendServer(port, dataFile);
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.startsWith("/download/")) {
                if (!path.equals("/download/" + apkName)) {
                    send(exchange, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
                } else if (!method.equals("GET")) {
                    exchange.getResponseHeaders().set("Allow", "GET");
                    send(exchange, 405, "text/plain; charset=utf-8", "Method Not Allowed".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/vnd.android.package-archive", apk);
                }
                return;
            }
            if (!path.matches("/handler/(Login|CarGps|AddData|AddData2|AddData3|GetGpsInfo)\\.ashx")) {
                send(exchange, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!method.equals("POST")) {
                exchange.getResponseHeaders().set("Allow", "POST");
                send(exchange, 405, "text/plain; charset=utf-8", "Method Not Allowed".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> form = readForm(exchange.getRequestBody());
            JsonObject reply = answer(path.substring("/handler/".length()), form, exchange.getRequestHeaders().getFirst("Host"));
            send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private JsonObject answer(String handler, Map<String, String> form, String host) {
        String sign = form.get("_sign");
        if (sign == null || !form.containsKey("_timestamp") || !sign.equals(sign(form))) {
            return fail("签名错误");
        }
        String type = value(form, "type");
        if (handler.equals("Login.ashx")) {
            return login(value(form, "userName"), value(form, "userPassWd"));
        }
        if (handler.equals("AddData.ashx") && type.equals("GetNewSoftware")) {
            return newSoftware(value(form, "Edition"), host);
        }
        String user = tokens.get(value(form, "token"));
        if (user == null) {
            return fail("登录已失效，请重新登录");
        }
        if (handler.equals("CarGps.ashx")) {
            return ok(vehicles(user));
        } else if (handler.equals("GetGpsInfo.ashx")) {
            return track(user, form);
        } else if (handler.equals("AddData.ashx") && type.equals("GpsSetting")) {
            return setting(user, form);
        } else if (handler.equals("AddData2.ashx") && type.equals("GpsFocus")) {
            return follow(user, value(form, "imei"), value(form, "operating"));
        } else if (handler.equals("AddData3.ashx") && type.equals("GpsMark")) {
            return remark(user, form);
        }
        return fail("未知的请求类型");
    }

    private JsonObject login(String userName, String passwordHalf) {
        JsonObject user = user(userName);
        if (user == null || !md5(user.get("password").getAsString()).substring(8, 24).equals(passwordHalf)) {
            return fail("用户名或密码错误");
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String token = hex(bytes);
        tokens.put(token, userName);
        return ok(token);
    }

    private JsonArray vehicles(String user) {
        JsonArray list = new JsonArray();
        for (JsonElement element : user(user).getAsJsonArray("vehicles")) {
            JsonObject stored = element.getAsJsonObject();
            String imei = stored.get("imei").getAsString();
            JsonObject car = new JsonObject();
            for (String key : new String[]{"imei", "chehao", "lat", "lng", "speed", "state", "locationType"}) {
                car.add(key, stored.get(key));
            }
            car.addProperty("isFocus", focus.containsKey(imei) ? focus.get(imei) : stored.get("isFocus").getAsString());
            car.addProperty("currentLocationTime", stamp(stored.get("time").getAsString()));
            if (stored.has("location")) {
                car.add("location", stored.get("location"));
            }
            car.add("suichelianxiren", stored.get("suichelianxiren"));
            car.add("chezhushouji", stored.get("chezhushouji"));
            list.add(car);
        }
        return list;
    }

    private JsonObject follow(String user, String imei, String operating) {
        if (vehicle(user, imei) == null) {
            return fail("没有该车辆");
        }
        if (operating.equals("1")) {
            focus.put(imei, "True");
            return message("关注成功");
        } else if (operating.equals("0")) {
            focus.put(imei, "False");
            return message("已取消关注");
        }
        return fail("参数错误");
    }

    private JsonObject setting(String user, Map<String, String> form) {
        String operating = value(form, "operating");
        if (operating.equals("0")) {
            JsonObject defaults = data.getAsJsonObject("defaultSettings");
            String[] stored = settings.get(user);
            JsonObject result = new JsonObject();
            result.addProperty("speed", stored != null ? stored[0] : defaults.get("speed").getAsString());
            result.addProperty("time", stored != null ? stored[1] : defaults.get("time").getAsString());
            return ok(result);
        } else if (operating.equals("1")) {
            String speed = value(form, "value_speed");
            String time = value(form, "value_time");
            if (!speed.matches("\\d{1,6}") || !time.matches("\\d{1,6}")) {
                return fail("速度和时间须为整数");
            }
            settings.put(user, new String[]{String.valueOf(Integer.parseInt(speed)), String.valueOf(Integer.parseInt(time))});
            return message("保存成功");
        }
        return fail("参数错误");
    }

    private JsonObject remark(String user, Map<String, String> form) {
        String imei = value(form, "imei");
        String start = value(form, "starttime");
        String operating = value(form, "operating");
        if (vehicle(user, imei) == null) {
            return fail("没有该车辆");
        }
        if (start.isEmpty()) {
            return fail("参数错误");
        }
        if (operating.equals("get")) {
            String stored = remarks.get(imei + "\n" + start);
            return ok(stored == null ? "" : stored);
        } else if (operating.equals("add")) {
            String text = value(form, "remark");
            if (text.trim().isEmpty()) {
                return fail("备注不能为空");
            }
            remarks.put(imei + "\n" + start, text);
            return message("备注成功");
        }
        return fail("参数错误");
    }

    private JsonObject track(String user, Map<String, String> form) {
        String imei = value(form, "imei");
        if (vehicle(user, imei) == null) {
            return fail("没有该车辆");
        }
        LocalDateTime from, to;
        try {
            from = LocalDate.parse(value(form, "startTime"), QUERY_DATE).atStartOfDay();
            to = LocalDate.parse(value(form, "endTime"), QUERY_DATE).atTime(23, 59, 59);
        } catch (DateTimeParseException e) {
            return fail("日期格式错误");
        }
        List<JsonObject> points = new ArrayList<>();
        JsonArray stored = data.getAsJsonObject("tracks").getAsJsonArray(imei);
        for (JsonElement element : stored == null ? new JsonArray() : stored) {
            JsonObject p = element.getAsJsonObject();
            LocalDateTime time = day.atTime(LocalTime.parse(p.get("time").getAsString()));
            if (time.isBefore(from) || time.isAfter(to)) {
                continue;
            }
            JsonObject point = new JsonObject();
            point.add("id", p.get("id"));
            point.addProperty("imei", imei);
            for (String key : new String[]{"lat", "lng", "speed", "bearing", "type"}) {
                point.add(key, p.get(key));
            }
            point.addProperty("currentLocationTime", time.format(DATE_TIME));
            points.add(point);
        }
        points.sort(Comparator.comparing(point -> point.get("currentLocationTime").getAsString()));
        JsonArray list = new JsonArray();
        points.forEach(list::add);
        // The app draws nothing for an empty "data"; an empty array would reach its drawing code.
        return ok(points.isEmpty() ? "" : list);
    }

    private JsonObject newSoftware(String edition, String host) {
        JsonObject software = software();
        String version = software.get("version").getAsString();
        if (compareVersions(version, edition) <= 0) {
            JsonObject reply = new JsonObject();
            reply.addProperty("state", "0");
            reply.add("data", new JsonObject());
            return reply;
        }
        if (host == null || host.isEmpty()) {
            host = "127.0.0.1:" + server.getAddress().getPort();
        }
        JsonObject result = new JsonObject();
        result.addProperty("Name", version);
        result.addProperty("Link", "http://" + host + "/download/" + apkName);
        result.addProperty("UpdateContent", software.get("updateContent").getAsString());
        result.addProperty("Size", (apk.length + 1023) / 1024 + "KB");
        result.addProperty("IsUpdate", 1);
        result.addProperty("MD5", hex(digest(apk)));
        return ok(result);
    }

    /** Compares dotted versions part by part as numbers ("1.10" is newer than "1.9"). */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? number(x[i]) : 0, q = i < y.length ? number(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static long number(String part) {
        String digits = part.trim().replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits.length() > 18 ? digits.substring(0, 18) : digits);
    }

    private static byte[] buildApk(String version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(("LocusMap " + version + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private JsonObject software() {
        return data.getAsJsonObject("software");
    }

    private JsonObject user(String userName) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            if (element.getAsJsonObject().get("userName").getAsString().equals(userName)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject vehicle(String user, String imei) {
        for (JsonElement element : user(user).getAsJsonArray("vehicles")) {
            if (element.getAsJsonObject().get("imei").getAsString().equals(imei)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private String stamp(String timeOfDay) {
        return day.atTime(LocalTime.parse(timeOfDay)).format(DATE_TIME);
    }

    /** MD5 of the fields except _sign, sorted by key, joined as key=value with "&". */
    private static String sign(Map<String, String> form) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : new TreeMap<>(form).entrySet()) {
            if (!field.getKey().equals("_sign")) {
                text.append(text.length() == 0 ? "" : "&").append(field.getKey()).append('=').append(field.getValue());
            }
        }
        return md5(text.toString());
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        Map<String, String> form = new TreeMap<>();
        for (String pair : new String(body.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                form.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String value(Map<String, String> form, String key) {
        String value = form.get(key);
        return value == null ? "" : value;
    }

    private static JsonObject ok(Object data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("state", "1");
        reply.add("data", GSON.toJsonTree(data));
        return reply;
    }

    private static JsonObject message(String text) {
        JsonObject reply = new JsonObject();
        reply.addProperty("state", "1");
        reply.addProperty("message", text);
        return reply;
    }

    private static JsonObject fail(String text) {
        JsonObject reply = new JsonObject();
        reply.addProperty("state", "0");
        reply.addProperty("message", text);
        return reply;
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String md5(String text) {
        return hex(digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static byte[] digest(byte[] bytes) {
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
