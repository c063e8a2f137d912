/*
 * Stand-in for the HOS web service the app talks to (webServices.WebServiceControl): the SOAP
 * operations posted to HOSWebService.asmx, the JSON calls /HOSDriver/ChangePassword and
 * .../ELDServerConfiguration/GetELDServerConfiguration2, the ELD file submission (Submit, posted
 * to ELDSubmissionService.svc) and the file URLs it hands out (/files/...).
 * It keeps carriers, home bases, drivers, support users, assets, events, violations, shipments,
 * documents, fuel receipts, DVIR reports, server transfers, files, sent ELD files and e-mails in
 * memory, starting from seed.json beside this class, and answers from them in the app's own JSON
 * keys (l1.., d1.., a1.., e1..). Test code only: main(port) or start(port)/stop() on 127.0.0.1.
 */
package stubs.hos;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import utils.Core;
import utils.Core.TransferMotive;
import utils.Core.TransferSubMotive;

public class HosServer {
    private static final Pattern LEAF = Pattern.compile("<(?:\\w+:)?(\\w+)(?:\\s[^>]*)?>(<!\\[CDATA\\[[\\s\\S]*?]]>|[^<]*)</(?:\\w+:)?\\1>");
    private static final Pattern OPERATION = Pattern.compile("<(?:\\w+:)?Body[^>]*>\\s*<(?:\\w+:)?(\\w+)");
    private static final Pattern ENTITY = Pattern.compile("&(#x?[0-9a-fA-F]+|\\w+);");
    private static final String BAD_LOGIN = "Invalid user name or password";

    private static HttpServer server;
    private static JsonObject db;
    private static final Map<String, byte[]> files = new HashMap<>();
    private static int nextId = 1000;
    private static String base;

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }

    /** Starts on 127.0.0.1 (port 0 = a free one) with the seed data and returns the base URL "http://127.0.0.1:PORT/". */
    public static synchronized String start(int port) throws IOException {
        stop();
        InputStream in = HosServer.class.getResourceAsStream("seed.json");
        if (in == null) in = new FileInputStream(System.getProperty("hos.seed", "stubs/server/stubs/hos/seed.json"));
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            db = JsonParser.parseReader(reader).getAsJsonObject();
        }
        files.clear();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", HosServer::handle);
        // Requests run on their own threads: stop() holds this class's lock while HttpServer.stop joins
        // the dispatcher, which would wait forever on that lock if it ran a request that came in meanwhile.
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return base;
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** The live store, for tests to read or to add to (e.g. a carrier edit in "hosTransfers"). */
    public static JsonObject store() {
        return db;
    }

    private static synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = "text/xml; charset=utf-8", text = null;
        byte[] out = null;
        int status = 200;
        try {
            if (path.startsWith("/files/")) {
                out = files.get(path.substring(7));
                type = "application/octet-stream";
                if (out == null) status = 404;
            } else if (path.endsWith("/HOSDriver/ChangePassword")) {
                text = changePassword(JsonParser.parseString(body).getAsJsonObject()).toString();
                type = "application/json";
            } else if (path.endsWith("/ELDServerConfiguration/GetELDServerConfiguration2")) {
                text = serverConfig(JsonParser.parseString(body).getAsJsonObject()).toString();
                type = "application/json";
            } else if (path.endsWith("ELDSubmissionService.svc")) {
                text = submit(params(body));
                type = "application/soap+xml; charset=utf-8";
            } else if (path.endsWith("HOSWebService.asmx")) {
                Matcher m = OPERATION.matcher(body);
                String op = m.find() ? m.group(1) : "";
                String result = soap(op, params(body));
                text = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><"
                        + op + "Response xmlns=\"http://tempuri.org/\"><" + op + "Result>" + esc(result) + "</" + op + "Result></" + op
                        + "Response></soap:Body></soap:Envelope>";
            } else {
                status = 404;
            }
        } catch (Exception e) {
            status = 500;
            text = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
                    + esc(String.valueOf(e)) + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
        }
        if (text != null) out = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out == null || out.length == 0 ? -1 : out.length);
        if (out != null && out.length > 0) ex.getResponseBody().write(out);
        ex.close();
    }

    // ---- SOAP operations of HOSWebService.asmx; each returns the text of its <XResult>, "" when refused

    private static String soap(String op, Map<String, String> p) {
        switch (op) {
            case "LogInMOA2":
            case "LogInForDVIRMOA":
                return login(p).toString();
            case "LogInForAppSupportUser":
                return supportLogin(p).toString();
            case "GetDataByHOSDriver":
                return loginData(JsonParser.parseString(p.get("HOSDriver")).getAsJsonObject());
            case "GetEventsByELD": {
                List<JsonObject> events = where("events", e -> s(e, "e2").equals(p.get("MobileId")));
                JsonObject r = new JsonObject();
                r.add("events", sorted(events, "e24"));
                r.addProperty("lastSequenceId", events.stream().mapToInt(e -> i(e, "e24")).max().orElse(0));
                return r.toString();
            }
            case "ExecuteJson":
                return execute(p).toString();
            case "Logout":
                return first("drivers", "d1", num(p.get("HOSDriverId"))) != null ? "true" : "false";
            case "GetLastDVIRReportByTractor":
                return lastReport(p).toString();
            case "UploadDVIRReportWithDefects3":
                return String.valueOf(uploadReport(JsonParser.parseString(p.get("Report")).getAsJsonObject()));
            case "UploadFullDVIRReport2": {
                JsonObject report = first("dvirReports", "r20", num(p.get("DVIRReportId")));
                if (report == null || p.getOrDefault("File", "").isEmpty()) return "false";
                files.put("dvir/" + p.get("PDFFileName"), decode(p.get("File")));
                report.addProperty("r10", p.get("PDFFileName"));
                return "true";
            }
            case "DownloadDVIRReportFileUrl":
                return files.containsKey("dvir/" + p.get("PDFFileName")) ? url("dvir/" + p.get("PDFFileName")) : "";
            case "UploadDriverDoc":
                return upload("documents", "d", JsonParser.parseString(p.get("Doc")).getAsJsonObject()).toString();
            case "UploadDriverFuelReceipt":
                return upload("fuelReceipts", "fr", JsonParser.parseString(p.get("Doc")).getAsJsonObject()).toString();
            case "DeleteDriverDoc": {
                JsonObject doc = first("documents", "d1", num(p.get("HOSDriverDocId")));
                if (doc == null || i(doc, "d2") != num(p.get("HOSDriverId")) || i(doc, "d16") == 1) return "0";
                doc.addProperty("d16", 1);
                doc.addProperty("d15", System.currentTimeMillis());
                files.remove("d/" + i(doc, "d1"));
                return "1";
            }
            case "DeleteDriverFuelReceipt": {
                JsonObject fuel = first("fuelReceipts", "fr1", num(p.get("HOSFuelReceiptId")));
                if (fuel == null || i(fuel, "fr5") != num(p.get("HOSDriverId"))) return "0";
                list("fuelReceipts").remove(fuel);
                files.remove("fr/" + i(fuel, "fr1"));
                return "1";
            }
            case "GetDriverDocFileUrl": {
                JsonObject doc = first("documents", "d1", num(p.get("HOSDriverDocId")));
                return doc != null && i(doc, "d2") == num(p.get("HOSDriverId")) && files.containsKey("d/" + i(doc, "d1")) ? url("d/" + i(doc, "d1")) : "";
            }
            case "GetHOSFuelReceiptFileUrl":
                return files.containsKey("fr/" + num(p.get("hosFuelReceiptId"))) ? url("fr/" + num(p.get("hosFuelReceiptId"))) : "";
            case "SendEmail": {
                boolean ok = p.getOrDefault("Destinations", "").contains("@");
                if (ok) mail(p.get("Destinations"), p.get("Subject"), p.get("Body"), p.get("FileName"), decode(p.getOrDefault("File", "")));
                return "{\"result\":\"" + (ok ? 1 : 0) + "\"}";
            }
            case "SendEldExportEmailToCanadaNew": {
                JsonObject req = JsonParser.parseString(p.get("Request")).getAsJsonObject();
                String to = s(req, "Destinations");
                JsonObject r = new JsonObject();
                JsonArray messages = new JsonArray();
                if (to.contains("@") && req.has("Files")) {
                    for (JsonElement f : req.getAsJsonArray("Files")) {
                        String name = s(f.getAsJsonObject(), "FileName");
                        mail(to, s(req, "FileComment"), "ELD " + s(req, "ELDIdentifier") + " / " + s(req, "HOSUserName"), name, decode(s(f.getAsJsonObject(), "DataFile")));
                        messages.add(name + " sent to " + to);
                    }
                }
                r.addProperty("code", messages.size() > 0 ? 1 : 0);
                r.add("data", messages);
                return r.toString();
            }
            default:
                throw new IllegalArgumentException("unknown operation " + op);
        }
    }

    private static JsonObject login(Map<String, String> p) {
        JsonObject r = new JsonObject(), d = driver(p.get("HOSUserName"), p.get("Password"));
        if (d == null || num(p.get("AppVersion")) < i(db, "minAppVersion")) {
            r.addProperty("l1", d == null ? 0 : Core.LoginCodeType.LOGIN_ERROR_REQUIRED_UPDATE.getCode());
            r.addProperty("l2", d == null ? BAD_LOGIN : "This version of the app is no longer supported, please update it");
            return r;
        }
        int id = i(d, "d1"), client = i(d, "d23");
        r.addProperty("l1", Core.LoginCodeType.LOGIN_SUCCESS.getCode());
        r.addProperty("l2", "");
        r.add("l3", publicDriver(d));
        r.add("l4", arr(where("assets", a -> i(a, "a2") == client)));
        JsonObject acum = first("driverAcums", "da1", id);
        if (acum != null) r.add("l5", acum);
        r.add("l6", arr(where("shipments", s -> i(s, "e5") == id)));
        r.add("l7", arr(where("clients", c -> i(c, "c1") == client)));
        r.add("l8", arr(where("homeBases", h -> i(h, "hosClientId") == client)));
        return r;
    }

    private static JsonObject supportLogin(Map<String, String> p) {
        JsonObject r = new JsonObject(), u = null;
        for (JsonObject o : where("supportUsers", o -> s(o, "user").equalsIgnoreCase(p.get("SupportUserName")) && s(o, "password").equals(p.get("SupportPassword"))))
            u = o;
        r.addProperty("l1", u == null ? 0 : Core.LoginCodeType.LOGIN_SUCCESS.getCode());
        r.addProperty("l2", u == null ? BAD_LOGIN : "");
        if (u != null) {
            int client = i(u, "client");
            r.add("l4", arr(where("assets", a -> i(a, "a2") == client)));
            r.add("hosAppClient", first("clients", "c1", client));
        }
        return r;
    }

    private static String loginData(JsonObject sent) {
        JsonObject d = first("drivers", "d1", i(sent, "d1"));
        if (d == null) return "";
        sent.entrySet().forEach(e -> d.add(e.getKey(), e.getValue()));
        int id = i(d, "d1");
        List<JsonObject> events = where("events", e -> i(e, "e5") == id);
        JsonArray coDrivers = new JsonArray();
        events.stream().map(e -> i(e, "e6")).filter(c -> c != 0 && c != id).distinct().forEach(c -> {
            JsonObject cd = first("drivers", "d1", c);
            if (cd != null) {
                JsonObject o = new JsonObject();
                for (String k : new String[]{"d1", "d2", "d3", "d4"}) o.add(k, cd.get(k));
                coDrivers.add(o);
            }
        });
        JsonObject r = new JsonObject();
        r.add("events", action(sorted(events, "e4")));
        r.add("coDrivers", action(coDrivers));
        r.add("homeBases", action(arr(where("homeBases", h -> i(h, "hosClientId") == i(d, "d23")))));
        return r.toString();
    }

    private static JsonObject lastReport(Map<String, String> p) {
        int tractorId = num(p.get("TractorId")), client = num(p.get("HOSClientId"));
        String number = p.getOrDefault("TractorNumber", "");
        JsonObject last = null;
        for (JsonObject r : where("dvirReports", r -> client == 0 || i(r, "r4") == client)) {
            boolean onTractor = false;
            if (r.has("r13")) for (JsonElement a : r.getAsJsonArray("r13")) {
                JsonObject asset = a.getAsJsonObject();
                onTractor |= (tractorId > 0 && i(asset, "r2") == tractorId) || (!number.isEmpty() && number.equals(s(asset, "r1")));
            }
            if (onTractor && (last == null || l(r, "r7") >= l(last, "r7"))) last = r;
        }
        JsonObject out = new JsonObject();
        out.addProperty("code", 1);
        JsonArray data = new JsonArray();
        if (last != null) data.add(last);
        out.add("data", data);
        return out;
    }

    private static int uploadReport(JsonObject report) {
        if (i(report, "r1") == 0 || first("drivers", "d1", i(report, "r1")) == null) return 0;
        if (!s(report, "r8").isEmpty()) files.put("dvir/" + s(report, "r9"), decode(s(report, "r8")));
        report.remove("r8");
        JsonObject old = i(report, "r20") > 0 ? first("dvirReports", "r20", i(report, "r20")) : null;
        if (old != null) list("dvirReports").remove(old);
        else report.addProperty("r20", ++nextId);
        list("dvirReports").add(report);
        return i(report, "r20");
    }

    /** Documents (keys d1..d16, file in d7) and fuel receipts (fr1..fr24, file in fr20): a new one gets an id, a known one is replaced. */
    private static JsonObject upload(String table, String k, JsonObject item) {
        boolean doc = k.equals("d");
        String idKey = k + "1", driverKey = doc ? "d2" : "fr5", fileKey = doc ? "d7" : "fr20";
        JsonObject r = new JsonObject();
        if (first("drivers", "d1", i(item, driverKey)) == null) return r;
        JsonObject old = i(item, idKey) > 0 ? first(table, idKey, i(item, idKey)) : null;
        if (old != null) list(table).remove(old);
        else item.addProperty(idKey, ++nextId);
        int id = i(item, idKey);
        if (!s(item, fileKey).isEmpty()) files.put(k + "/" + id, decode(s(item, fileKey)));
        item.addProperty(fileKey, "");
        long now = System.currentTimeMillis();
        if (doc) {
            item.addProperty("d15", now);
            item.addProperty("d16", 0);
        }
        list(table).add(item);
        r.addProperty(doc ? "hosDocumentId" : "hosFuelReceiptId", id);
        r.addProperty("serverTimestamp", now);
        return r;
    }

    // ---- ExecuteJson: applies one transfer of the app (TransferMotive ordinal) and answers e1 code, e2 data, e3 follow-ups

    private static JsonObject execute(Map<String, String> p) {
        int driverId = num(p.get("HOSDriverId"));
        JsonObject r = new JsonObject();
        JsonObject driver = first("drivers", "d1", driverId);
        if (driverId != 0 && driver == null) {
            r.addProperty("e1", 2);
            return r;
        }
        String data = p.getOrDefault("DataJson", "");
        JsonElement in = data.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(data);
        JsonElement out = apply(TransferMotive.values()[num(p.get("Motive"))], driverId, driver, in, num(p.get("Version")));
        r.addProperty("e1", 1);
        if (out != null) r.addProperty("e2", out.toString());
        r.addProperty("e3", pending(driverId).size() > 0 ? 1 : 0);
        return r;
    }

    private static JsonElement apply(TransferMotive motive, int driverId, JsonObject driver, JsonElement in, int version) {
        JsonObject o = in.isJsonObject() ? in.getAsJsonObject() : new JsonObject();
        switch (motive) {
            case ADD_EVENT:
            case ADD_EVENT_BY_ECM:
            case ADD_EVENT_BY_LOCATION:
            case ADD_EDITED_EVENT:
            case LOGOUT: {
                JsonObject r = new JsonObject();
                r.addProperty("hosEventId", saveEvent(o));
                return r;
            }
            case DELETE_EVENT_SERVER:
                list("events").remove(findEvent(o));
                return null;
            case ADD_VIOLATION:
            case ADD_VIOLATION_BY_DYNAMIC_ALGORITHM: {
                JsonObject old = where("violations", v -> i(v, "hosDriverId") == i(o, "hosDriverId") && l(v, "localViolationId") == l(o, "localViolationId")).stream().findFirst().orElse(null);
                list("violations").remove(old);
                o.addProperty("hosViolationId", old != null ? i(old, "hosViolationId") : ++nextId);
                list("violations").add(o);
                JsonObject r = new JsonObject();
                r.addProperty("hosViolationId", i(o, "hosViolationId"));
                return r;
            }
            case DELETE_VIOLATIONS:
                removeWhere("violations", v -> i(v, "hosDriverId") == driverId && l(v, "violationTimestamp") >= l(o, "timestamp"));
                return null;
            case DELETE_VIOLATIONS_BY_CODE:
                removeWhere("violations", v -> i(o, "hosViolationId") > 0 ? i(v, "hosViolationId") == i(o, "hosViolationId")
                        : i(v, "hosDriverId") == i(o, "hosDriverId") && l(v, "localViolationId") == l(o, "localViolationId"));
                return null;
            case UPDATE_DRIVER_NEW:
                merge(first("drivers", "d1", i(o, "d1")), o);
                return null;
            case UPDATE_HOS_CLIENT:
                merge(first("clients", "c1", i(o, "c1")), o);
                return null;
            case UPDATE_DRIVER_ACUM:
                list("driverAcums").remove(first("driverAcums", "da1", i(o, "da1")));
                list("driverAcums").add(o);
                return null;
            case ADD_ASSETS:
            case ADD_ASSETS_MOA:
            case ADD_ASSETS_DIRECTLY:
            case UPDATE_ASSET_FUEL_TYPE: {
                JsonArray assets = new JsonArray();
                JsonArray given = in.isJsonArray() ? in.getAsJsonArray() : null;
                if (given == null && !o.has("a3")) for (Map.Entry<String, JsonElement> e : o.entrySet()) if (e.getValue().isJsonArray()) given = e.getValue().getAsJsonArray();
                if (given == null) (given = new JsonArray()).add(o);
                for (JsonElement a : given) assets.add(saveAsset(a.getAsJsonObject(), driver));
                return motive == TransferMotive.ADD_ASSETS_DIRECTLY ? assets.get(0) : assets;
            }
            case UPDATE_TRACTOR_VIN: {
                JsonObject lastEvent = where("events", e -> i(e, "e5") == driverId && i(e, "e63") > 0).stream().max(Comparator.comparingLong(e -> l(e, "e4"))).orElse(null);
                JsonObject tractor = lastEvent != null ? first("assets", "a1", i(lastEvent, "e63")) : null;
                if (tractor != null) {
                    tractor.addProperty("a4", s(o, "tractorVin"));
                    tractor.addProperty("a8", System.currentTimeMillis() / 1000);
                }
                return null;
            }
            case DOWNLOAD_ASSETS:
                return arr(where("assets", a -> i(a, "a2") == i(o, "a3") && l(a, "a8") > l(o, "a5")));
            case DOWNLOAD_DRIVER_DOCUMENTS: {
                JsonObject r = new JsonObject();
                r.add("documentUpdateResponseList", arr(where("documents", d -> i(d, "d2") == i(o, "HOSDriverId") && l(d, "d15") > l(o, "LastServerTimestampUpdate"))));
                return r;
            }
            case DOWNLOAD_DRIVER_FUEL_RECEIPT: {
                JsonObject r = new JsonObject();
                r.add("fuelReceiptList", arr(where("fuelReceipts", f -> i(f, "fr5") == i(o, "HOSDriverId"))));
                return r;
            }
            case DOWNLOAD_TRANSFERS_BY_DRIVER:
                return arr(pending(driverId));
            case CONFIRMATION_DOWNLOAD_TRANSFERS_BY_DRIVER_NEW:
                if (o.has("transferIds")) for (JsonElement t : o.getAsJsonArray("transferIds")) {
                    JsonObject sent = first("hosTransfers", "t1", i(t.getAsJsonObject(), "transferId"));
                    if (sent != null) sent.addProperty("t5", i(t.getAsJsonObject(), "status"));
                }
                return null;
            case PROCESS_HOS_EVENT_TRANSFER: {
                JsonObject known = i(o, "t1") > 0 ? first("hosTransfers", "t1", i(o, "t1")) : null;
                if (known != null) {
                    known.addProperty("t5", i(o, "t5"));
                    JsonObject events = JsonParser.parseString(s(o, "t4")).getAsJsonObject();
                    if (events.has("eventList")) for (JsonElement e : events.getAsJsonArray("eventList")) saveEvent(e.getAsJsonObject());
                } else {
                    o.addProperty("t1", ++nextId);
                    o.addProperty("t5", 0);
                    list("hosTransfers").add(o);
                }
                return null;
            }
            case DOWNLOAD_DATE_FROM_SERVER: {
                JsonObject r = new JsonObject();
                r.addProperty("epochTimestamp", l(driver, "updateDate"));
                return r;
            }
            case CHECK_UPDATE_APP: {
                JsonObject r = new JsonObject();
                boolean required = version < i(db, "minAppVersion"), optional = version < i(db, "currentAppVersion");
                r.addProperty("code", (required ? Core.LoginCodeType.LOGIN_ERROR_REQUIRED_UPDATE
                        : optional ? Core.LoginCodeType.LOGIN_SUCCESS_OPTIONAL_UPDATE : Core.LoginCodeType.LOGIN_SUCCESS).getCode());
                r.addProperty("message", required || optional ? "A new version of the app is available, please update it" : "");
                r.addProperty("minAppVersion", i(db, "minAppVersion"));
                return r;
            }
            case DOWNLOAD_CUSTOM_DVIR_TEMPLATES: {
                JsonObject r = new JsonObject();
                JsonArray templates = arr(where("dvirTemplates", t -> l(t, "lastModified") > l(o, "lastModifiedTimeStamp")));
                r.addProperty("code", templates.size());
                r.add("data", templates);
                return r;
            }
            case DOWNLOAD_DRIVERS_CMV:
            case DOWNLOAD_DRIVERS_EVENTS_CMV:
                return cmv(s(o, "tractorNumber"), driverId, motive == TransferMotive.DOWNLOAD_DRIVERS_EVENTS_CMV);
            case DOWNLOAD_DATA_FOR_UPDATE_VERSION:
                return updateVersion(o, driver);
            case SHIPMENT: {
                removeWhere("shipments", s -> i(s, "e5") == i(o, "e5") && s(s, "shipmentNumber").equals(s(o, "shipmentNumber"))
                        && l(s, "originalTimeStamp") == l(o, "originalTimeStamp"));
                if (i(o, "action") != Core.ShipmentAction.DELETE.ordinal()) list("shipments").add(o);
                return null;
            }
            default: {
                JsonObject r = new JsonObject();
                r.addProperty("motive", motive.name());
                r.addProperty("hosDriverId", driverId);
                r.add("data", in);
                list("received").add(r);
                return null;
            }
        }
    }

    private static JsonObject findEvent(JsonObject e) {
        if (i(e, "e18") > 0) return first("events", "e18", i(e, "e18"));
        return where("events", x -> s(x, "e2").equals(s(e, "e2")) && i(x, "e24") == i(e, "e24") && i(x, "e5") == i(e, "e5")
                && l(x, "e4") == l(e, "e4") && i(x, "e27") == i(e, "e27")).stream().findFirst().orElse(null);
    }

    private static int saveEvent(JsonObject e) {
        JsonObject old = findEvent(e);
        if (old != null) list("events").remove(old);
        e.addProperty("e18", old != null ? i(old, "e18") : i(e, "e18") > 0 ? i(e, "e18") : ++nextId);
        list("events").add(e);
        return i(e, "e18");
    }

    private static JsonObject saveAsset(JsonObject a, JsonObject driver) {
        JsonObject old = i(a, "a1") > 0 ? first("assets", "a1", i(a, "a1")) : null;
        if (old == null) old = where("assets", x -> i(x, "a2") == i(a, "a2") && i(x, "a7") == i(a, "a7") && s(x, "a3").equalsIgnoreCase(s(a, "a3"))).stream().findFirst().orElse(null);
        if (old != null) list("assets").remove(old);
        a.addProperty("a1", old != null ? i(old, "a1") : ++nextId);
        if (i(a, "a2") == 0 && driver != null) a.addProperty("a2", i(driver, "d23"));
        a.addProperty("a8", System.currentTimeMillis() / 1000);
        list("assets").add(a);
        return a;
    }

    private static List<JsonObject> pending(int driverId) {
        return where("hosTransfers", t -> i(t, "t2") == driverId && i(t, "t5") == 0);
    }

    /** Drivers other than the asking one whose latest event is on this tractor, with their events on it. */
    private static JsonObject cmv(String tractor, int driverId, boolean withEvents) {
        JsonArray drivers = new JsonArray(), events = new JsonArray();
        for (JsonObject d : where("drivers", d -> i(d, "d1") != driverId)) {
            List<JsonObject> own = where("events", e -> i(e, "e5") == i(d, "d1"));
            JsonObject last = own.stream().max(Comparator.comparingLong(e -> l(e, "e4"))).orElse(null);
            if (last == null || tractor.isEmpty() || !tractor.equals(s(last, "e7"))) continue;
            JsonObject c = new JsonObject();
            c.addProperty("dc1", i(d, "d1"));
            c.addProperty("dc2", s(d, "d3"));
            c.addProperty("dc3", s(d, "d4"));
            c.addProperty("dc4", l(last, "e4"));
            drivers.add(c);
            if (withEvents) own.stream().filter(e -> tractor.equals(s(e, "e7"))).forEach(events::add);
        }
        JsonObject r = new JsonObject();
        r.add("driversCMVList", drivers);
        r.add("eventCMVList", events);
        return r;
    }

    private static JsonObject updateVersion(JsonObject request, JsonObject driver) {
        int sub = i(request, "motive"), client = driver != null ? i(driver, "d23") : 0;
        JsonObject asked = request.has("data") && request.get("data").isJsonObject() ? request.getAsJsonObject("data") : new JsonObject();
        JsonObject r = new JsonObject(), data = new JsonObject();
        r.addProperty("motive", sub);
        JsonArray assets = arr(where("assets", a -> i(a, "a2") == client));
        if (sub == TransferSubMotive.MISSING_ASSET_INFO.ordinal()) {
            data = cmv(s(asked, "tractorNumber"), i(asked, "hosDriverId"), true);
            data.addProperty("forceAssetSelection", i(first("clients", "c1", client), "c7"));
            data.add("assets", assets);
        } else if (sub == TransferSubMotive.DOWNLOAD_HOS_CLIENT.ordinal()) {
            data = first("clients", "c1", i(asked, "hosClientId"));
        } else if (sub == TransferSubMotive.DOWNLOAD_MOA_INFO.ordinal()) {
            data.add("assets", assets);
            data.add("homeBases", arr(where("homeBases", h -> i(h, "hosClientId") == client)));
            data.add("hosClient", first("clients", "c1", client));
            data.add("hosDrivers", arr(driver == null ? List.of() : List.of(publicDriver(driver))));
        } else {
            data = null;
        }
        r.add("data", data);
        return r;
    }

    // ---- JSON calls

    private static JsonObject changePassword(JsonObject req) {
        JsonObject r = new JsonObject();
        JsonObject d = where("drivers", x -> s(x, "d2").equalsIgnoreCase(s(req, "Username")) && s(x, "d12").equalsIgnoreCase(s(req, "DriverLicense"))).stream().findFirst().orElse(null);
        boolean ok = d != null && !s(req, "Password").isEmpty();
        if (ok) d.addProperty("password", s(req, "Password"));
        r.addProperty("Code", ok ? 1 : 0);
        r.addProperty("Message", ok ? "Password changed" : d == null ? "User name and driver license do not match" : "The new password is empty");
        return r;
    }

    private static JsonObject serverConfig(JsonObject req) {
        boolean known = driver(s(req, "Username"), s(req, "Password")) != null
                || !where("supportUsers", u -> s(u, "user").equalsIgnoreCase(s(req, "Username")) && s(u, "password").equals(s(req, "Password"))).isEmpty();
        JsonObject r = new JsonObject(), data = new JsonObject();
        r.addProperty("Code", known ? 1 : 0);
        r.addProperty("Message", known ? "" : BAD_LOGIN);
        if (known) {
            data.addProperty("HOSAppURL", base);
            r.add("Data", data);
        }
        return r;
    }

    /** FMCSA ELD submission (SOAP 1.2 Submit): the file is kept and checked for its header segment. */
    private static String submit(Map<String, String> p) {
        String file = p.getOrDefault("OutputFileBody", "");
        // Only the first characters of the file are checked here, so any body that opens with this
        // segment name is answered Accepted. The FMCSA submission service checks the file's
        // content as well, and can reject a file whose opening segment is correct.
        boolean ok = file.startsWith("ELD File Header Segment:");
        JsonObject sent = new JsonObject();
        p.forEach(sent::addProperty);
        list("sentFiles").add(sent);
        String id = UUID.randomUUID().toString();
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\"><s:Body>"
                + "<SubmitResponse xmlns=\"http://www.fmcsa.dot.gov/schemas/FMCSA.ELD.Infrastructure\"><SubmitResult><Broadcast></Broadcast><Errors>"
                + (ok ? "" : "<ValidationError><Detail>The file does not start with the ELD File Header Segment</Detail></ValidationError>")
                + "</Errors><Status>" + (ok ? "Accepted" : "Rejected") + "</Status><SubmissionId>" + id + "</SubmissionId></SubmitResult></SubmitResponse></s:Body></s:Envelope>";
    }

    // ---- helpers

    private static JsonObject driver(String user, String password) {
        return where("drivers", d -> s(d, "d2").equalsIgnoreCase(user) && s(d, "password").equals(password)).stream().findFirst().orElse(null);
    }

    private static JsonObject publicDriver(JsonObject d) {
        JsonObject o = d.deepCopy();
        o.remove("password");
        o.remove("updateDate");
        return o;
    }

    private static void mail(String to, String subject, String body, String fileName, byte[] file) {
        JsonObject m = new JsonObject();
        int id = ++nextId;
        m.addProperty("id", id);
        m.addProperty("to", to);
        m.addProperty("subject", subject);
        m.addProperty("body", body);
        m.addProperty("fileName", fileName);
        m.addProperty("file", url("mail/" + id));
        files.put("mail/" + id, file);
        list("emails").add(m);
    }

    private static String url(String key) {
        int slash = key.indexOf('/');
        return base + "files/" + key.substring(0, slash + 1) + URLEncoder.encode(key.substring(slash + 1), StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static JsonObject action(JsonArray items) {
        JsonObject r = new JsonObject();
        r.addProperty("code", items.size());
        r.add("data", items);
        return r;
    }

    private static void merge(JsonObject into, JsonObject from) {
        if (into != null) from.entrySet().forEach(e -> into.add(e.getKey(), e.getValue()));
    }

    private static JsonArray list(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    private static List<JsonObject> where(String name, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list(name)) if (test.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        return out;
    }

    private static void removeWhere(String name, Predicate<JsonObject> test) {
        where(name, test).forEach(list(name)::remove);
    }

    private static JsonObject first(String name, String key, int value) {
        return where(name, o -> i(o, key) == value).stream().findFirst().orElse(null);
    }

    private static JsonArray arr(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    private static JsonArray sorted(List<JsonObject> items, String key) {
        List<JsonObject> copy = new ArrayList<>(items);
        copy.sort(Comparator.comparingLong(o -> l(o, key)));
        return arr(copy);
    }

    private static String s(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static long l(JsonObject o, String k) {
        try {
            return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsLong() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static int i(JsonObject o, String k) {
        return (int) l(o, k);
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static byte[] decode(String base64) {
        return Base64.getMimeDecoder().decode(base64 == null ? "" : base64);
    }

    /** The leaf elements of a SOAP body by local name, entities and CDATA undone. */
    private static Map<String, String> params(String body) {
        Map<String, String> p = new LinkedHashMap<>();
        Matcher m = LEAF.matcher(body);
        while (m.find()) p.put(m.group(1), unescape(m.group(2)));
        return p;
    }

    private static String unescape(String s) {
        if (s.startsWith("<![CDATA[")) return s.substring(9, s.length() - 3);
        Matcher m = ENTITY.matcher(s);
        StringBuilder b = new StringBuilder();
        while (m.find()) {
            String e = m.group(1);
            String r = e.startsWith("#x") ? new String(Character.toChars(Integer.parseInt(e.substring(2), 16)))
                    : e.startsWith("#") ? new String(Character.toChars(Integer.parseInt(e.substring(1))))
                    : switch (e) {
                        case "lt" -> "<";
                        case "gt" -> ">";
                        case "amp" -> "&";
                        case "quot" -> "\"";
                        case "apos" -> "'";
                        case "nbsp" -> " ";
                        default -> m.group();
                    };
            m.appendReplacement(b, Matcher.quoteReplacement(r));
        }
        m.appendTail(b);
        return b.toString();
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
