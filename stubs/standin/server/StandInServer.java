/*
 * Stands in for the maker's REST servers, which can't be had here: www.acme.example and
 * www.backend.example (/rest/prayers/..., /rest/audio/... and the gallery's audio files),
 * www.faq-service.example (/rest/faq/...) and www.usage-stats.example (/usage/usage2.php).
 * Plain HTTP on 127.0.0.1; the app reaches it through the "server_url" setting
 * (app.util2.ServerAddress). Replies are computed from the request and from the data files in
 * stubs/standin/server/data; what the clients send (ratings, likes, finished downloads, usage
 * counters) is recorded and can be read back.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInServer {
    /** One FAQ rating as submitted (rate is ten times the stars). */
    public record Rating(int faqId, int rate) {}
    /** One gallery vote as submitted: pending 1 is a like, -1 a dislike. */
    public record Like(int fileId, int pending) {}
    /** One usage counter: feature id, its value, how often and how recently it was used. */
    public record Feature(int id, String value, int frequency, int recency) {}
    /** One usage2.php call. */
    public record UsageReport(String locale, List<Feature> features) {}

    private static final Gson GSON = new Gson();

    private final File dataDir;
    private final JsonObject prayers;
    private final JsonObject faq;
    private final JsonObject gallery;
    private HttpServer server;
    private String baseUrl;
    private volatile int failStatus;

    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<Rating> ratings = new CopyOnWriteArrayList<>();
    private final List<Like> likes = new CopyOnWriteArrayList<>();
    private final List<Integer> finishedDownloads = new CopyOnWriteArrayList<>();
    private final List<String> filesServed = new CopyOnWriteArrayList<>();
    private final List<UsageReport> usageReports = new CopyOnWriteArrayList<>();

    /** Reads its data from stubs/standin/server/data under the working directory (the project). */
    public StandInServer() {
        this(new File("stubs/standin/server/data"));
    }

    public StandInServer(File dataDir) {
        this.dataDir = dataDir;
        prayers = readData("prayers.json");
        faq = readData("faq.json");
        gallery = readData("gallery.json");
    }

    /** Starts on a free port; returns the base URL, e.g. "http://127.0.0.1:40123". */
    public String start() {
        return start(0);
    }

    public synchronized String start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        return baseUrl;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** Every following request answers this HTTP status (e.g. 500) until set back to 0. */
    public void failWith(int status) {
        failStatus = status;
    }

    /** Each request received: its decoded path, plus "?" and the query when there is one. */
    public List<String> requests() {
        return List.copyOf(requests);
    }

    public List<Rating> ratings() {
        return List.copyOf(ratings);
    }

    public List<Like> likes() {
        return List.copyOf(likes);
    }

    /** File ids reported through finishedDownload. */
    public List<Integer> finishedDownloads() {
        return List.copyOf(finishedDownloads);
    }

    /** Names of the audio files served. */
    public List<String> filesServed() {
        return List.copyOf(filesServed);
    }

    public List<UsageReport> usageReports() {
        return List.copyOf(usageReports);
    }

    /** By hand: java ... standin.server.StandInServer [port [dataDir]] (port 8089 by default). */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        StandInServer standIn = args.length > 1 ? new StandInServer(new File(args[1])) : new StandInServer();
        System.out.println("Stand-in server at " + standIn.start(port));
    }

    private static final class BadRequest extends RuntimeException {
        final int status;

        BadRequest(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            requests.add(decode(path) + (query == null ? "" : "?" + decode(query)));
            if (failStatus != 0) {
                throw new BadRequest(failStatus, "failing on request");
            }
            if (path.startsWith("/audio/files/")) {
                body = audioFile(path.substring("/audio/files/".length()));
                type = "audio/mpeg";
            } else if (path.equals("/usage/usage2.php")) {
                body = usage(query).getBytes(StandardCharsets.UTF_8);
                type = "text/plain; charset=utf-8";
            } else {
                body = ascii(route(path.split("/")).toString()).getBytes(StandardCharsets.UTF_8);
            }
        } catch (BadRequest e) {
            status = e.status;
            type = "text/plain; charset=utf-8";
            body = e.getMessage().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 500;
            type = "text/plain; charset=utf-8";
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // The paths the clients build: /rest/{prayers,faq,audio}/{name}[/{URL-encoded JSON}].
    private JsonElement route(String[] seg) {
        if (seg.length < 4 || seg.length > 5 || !seg[1].equals("rest")) {
            throw new BadRequest(404, "no such path");
        }
        String arg = seg.length == 5 ? decode(seg[4]) : null;
        switch (seg[2] + "/" + seg[3]) {
            case "prayers/getPrayerCountriesUpdates":
                return countryUpdates(object(arg));
            case "prayers/getPrayerCitiesUpdatesNew":
                return cityUpdates(object(arg));
            case "prayers/getPrayerMethodTimesMethodUpdatesNew":
                return methodUpdates(object(arg));
            case "faq/getFaqTableUpdates":
                return faqUpdates(object(arg));
            case "faq/getFaqSocialData":
                return faqSocialData(noArg(arg));
            case "faq/submitRates":
                return submitRates(array(arg));
            case "audio/getAudioFilesTableUpdates":
                return galleryUpdates(object(arg));
            case "audio/getAudioData":
                return audioData(noArg(arg));
            case "audio/getFileDownloadPath":
                return downloadPath(object(arg));
            case "audio/finishedDownload":
                return finishedDownload(object(arg));
            case "audio/submitLikes":
                return submitLikes(array(arg));
            default:
                throw new BadRequest(404, "no such path");
        }
    }

    // ---- /rest/prayers ----

    // {"version":v} -> {"version":newest,"country_list":[countries newer than v]}
    private JsonObject countryUpdates(JsonObject request) {
        int version = intOf(request, "version");
        JsonArray list = new JsonArray();
        int newest = 0;
        for (JsonObject country : rows(prayers, "countries")) {
            int rowVersion = intOf(country, "version");
            newest = Math.max(newest, rowVersion);
            if (rowVersion > version) {
                list.add(pick(country, "country_id", "name_en", "name_ar", "calc_method", "country_iso_code"));
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("version", newest);
        putList(reply, "country_list", list);
        return reply;
    }

    // {"version":v,"countryId":c,...} -> {"country_id":c,"version":newest,"city_list":[cities of c newer than v]}
    private JsonObject cityUpdates(JsonObject request) {
        int version = intOf(request, "version");
        int countryId = intOf(request, "countryId");
        JsonArray list = new JsonArray();
        int newest = 0;
        for (JsonObject city : rows(prayers, "cities")) {
            if (intOf(city, "country_id") != countryId) {
                continue;
            }
            int rowVersion = intOf(city, "version");
            newest = Math.max(newest, rowVersion);
            if (rowVersion > version) {
                list.add(pick(city, "city_id", "country_id", "name_en", "name_ar", "longitude", "latitude",
                        "altitude_meters", "time_zone"));
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("country_id", countryId);
        reply.addProperty("version", newest);
        putList(reply, "city_list", list);
        return reply;
    }

    // {"version":v,"countryId":c,...} -> {"method_list":[methods of c newer than v]} and, for the
    // first of them that has a times table, "calc_id" with its whole "year_times_list" and
    // "city_shift_list" (the client replaces the method's rows with them).
    private JsonObject methodUpdates(JsonObject request) {
        int version = intOf(request, "version");
        int countryId = intOf(request, "countryId");
        JsonObject reply = new JsonObject();
        JsonArray list = new JsonArray();
        for (JsonObject method : rows(prayers, "methods")) {
            if (intOf(method, "country_id") != countryId || intOf(method, "version_id") <= version) {
                continue;
            }
            list.add(pick(method, "_id", "country_id", "name_en", "name_ar", "version_id"));
            int calcId = intOf(method, "_id");
            JsonArray yearTimes = tableRows("method_year_times", calcId,
                    "_id", "month", "day", "fajr", "sunrise", "dhuhr", "asr", "sunset", "maghrib", "ishaa");
            if (!reply.has("calc_id") && yearTimes.size() > 0) {
                reply.addProperty("calc_id", calcId);
                putList(reply, "city_shift_list", tableRows("city_shifts", calcId,
                        "_id", "city_id", "month", "fajr", "sunrise", "dhuhr", "asr", "sunset", "maghrib", "ishaa"));
                reply.add("year_times_list", yearTimes);
            }
        }
        putList(reply, "method_list", list);
        return reply;
    }

    // A table kept as {"columns":[...],"rows":[[...],...]}: the rows of one calc_id as objects.
    private JsonArray tableRows(String table, int calcId, String... fields) {
        JsonObject data = prayers.getAsJsonObject(table);
        List<String> columns = new ArrayList<>();
        for (JsonElement column : data.getAsJsonArray("columns")) {
            columns.add(column.getAsString());
        }
        JsonArray result = new JsonArray();
        for (JsonElement row : data.getAsJsonArray("rows")) {
            JsonArray values = row.getAsJsonArray();
            if (values.get(columns.indexOf("calc_id")).getAsInt() != calcId) {
                continue;
            }
            JsonObject item = new JsonObject();
            for (String field : fields) {
                item.add(field, values.get(columns.indexOf(field)));
            }
            result.add(item);
        }
        return result;
    }

    // ---- /rest/faq ----

    // {"version":v[,"status":"all"]} -> {"faq_record_list":[...],"faq_section_list":[...]} newer than v
    private JsonObject faqUpdates(JsonObject request) {
        int version = intOf(request, "version");
        JsonArray questions = new JsonArray();
        for (JsonObject question : rows(faq, "questions")) {
            if (intOf(question, "version_id") > version) {
                questions.add(pick(question, "_id", "lang_id", "section_id", "version_id", "title", "question", "answer"));
            }
        }
        JsonArray sections = new JsonArray();
        for (JsonObject section : rows(faq, "sections")) {
            if (intOf(section, "version_id") > version) {
                sections.add(pick(section, "_id", "lang_id", "version_id", "section_name"));
            }
        }
        JsonObject reply = new JsonObject();
        putList(reply, "faq_record_list", questions);
        putList(reply, "faq_section_list", sections);
        return reply;
    }

    // -> {"data":[{"qa_id","average_rate","user_count"}]} over the kept and the submitted ratings
    private JsonObject faqSocialData(Void none) {
        TreeSet<Integer> ids = new TreeSet<>();
        for (JsonObject question : rows(faq, "questions")) {
            ids.add(intOf(question, "_id"));
        }
        List<Rating> all = new ArrayList<>();
        for (JsonObject rating : rows(faq, "ratings")) {
            all.add(new Rating(intOf(rating, "faq_id"), intOf(rating, "rate")));
        }
        all.addAll(ratings);
        JsonArray data = new JsonArray();
        for (int id : ids) {
            int sum = 0;
            int count = 0;
            for (Rating rating : all) {
                if (rating.faqId() == id) {
                    sum += rating.rate();
                    count++;
                }
            }
            JsonObject item = new JsonObject();
            item.addProperty("qa_id", id);
            item.addProperty("average_rate", count == 0 ? 0 : Math.round((float) sum / count));
            item.addProperty("user_count", count);
            data.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }

    // [{"rate":r,"faq_id":id},...] -> {"submitted":n}
    private JsonObject submitRates(JsonArray request) {
        List<Rating> received = new ArrayList<>();
        for (JsonElement element : request) {
            JsonObject rating = asObject(element);
            received.add(new Rating(intOf(rating, "faq_id"), intOf(rating, "rate")));
        }
        ratings.addAll(received);
        JsonObject reply = new JsonObject();
        reply.addProperty("submitted", received.size());
        return reply;
    }

    // ---- /rest/audio and the audio files ----

    // {"version":v} -> {"audio_record_list":[items newer than v]}; size is the file's length
    private JsonObject galleryUpdates(JsonObject request) {
        int version = intOf(request, "version");
        JsonArray list = new JsonArray();
        for (JsonObject item : rows(gallery, "items")) {
            if (intOf(item, "version_id") > version) {
                JsonObject record = pick(item, "audio_files_id", "year", "submitter_id", "type");
                record.addProperty("size", new File(dataDir, item.get("file").getAsString()).length());
                record.add("version_id", item.get("version_id"));
                for (String field : new String[] {"title", "description", "artist", "ext", "submit_date", "has_fajr", "deleted"}) {
                    record.add(field, item.get(field));
                }
                list.add(record);
            }
        }
        JsonObject reply = new JsonObject();
        putList(reply, "audio_record_list", list);
        return reply;
    }

    // -> {"data":[{"audio_files_id","likes","dislikes","downloads"}]}: the kept counts plus what was received
    private JsonObject audioData(Void none) {
        JsonArray data = new JsonArray();
        for (JsonObject item : rows(gallery, "items")) {
            int id = intOf(item, "audio_files_id");
            int liked = intOf(item, "likes");
            int disliked = intOf(item, "dislikes");
            for (Like like : likes) {
                if (like.fileId() == id) {
                    liked += like.pending() > 0 ? 1 : 0;
                    disliked += like.pending() < 0 ? 1 : 0;
                }
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("audio_files_id", id);
            entry.addProperty("likes", liked);
            entry.addProperty("dislikes", disliked);
            entry.addProperty("downloads", downloads(item));
            data.add(entry);
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }

    private int downloads(JsonObject item) {
        int id = intOf(item, "audio_files_id");
        int count = intOf(item, "downloads");
        for (int finished : finishedDownloads) {
            count += finished == id ? 1 : 0;
        }
        return count;
    }

    // {"file_id":id} -> {"file_id":id,"file_base_uri":"http://127.0.0.1:port/audio/files/<id>.mp3"}
    private JsonObject downloadPath(JsonObject request) {
        JsonObject item = galleryItem(intOf(request, "file_id"));
        JsonObject reply = new JsonObject();
        reply.add("file_id", item.get("audio_files_id"));
        reply.addProperty("file_base_uri", baseUrl + "/audio/files/" + new File(item.get("file").getAsString()).getName());
        return reply;
    }

    // {"file_id":id} -> {"file_id":id,"downloads":count}
    private JsonObject finishedDownload(JsonObject request) {
        JsonObject item = galleryItem(intOf(request, "file_id"));
        finishedDownloads.add(intOf(item, "audio_files_id"));
        JsonObject reply = new JsonObject();
        reply.add("file_id", item.get("audio_files_id"));
        reply.addProperty("downloads", downloads(item));
        return reply;
    }

    // [{"pending":1|-1,"audio_files_id":id},...] -> {"submitted":n}
    private JsonObject submitLikes(JsonArray request) {
        List<Like> received = new ArrayList<>();
        for (JsonElement element : request) {
            JsonObject like = asObject(element);
            received.add(new Like(intOf(like, "audio_files_id"), intOf(like, "pending")));
        }
        likes.addAll(received);
        JsonObject reply = new JsonObject();
        reply.addProperty("submitted", received.size());
        return reply;
    }

    private JsonObject galleryItem(int id) {
        for (JsonObject item : rows(gallery, "items")) {
            if (intOf(item, "audio_files_id") == id && intOf(item, "deleted") == 0) {
                return item;
            }
        }
        throw new BadRequest(404, "no such file id " + id);
    }

    private byte[] audioFile(String name) {
        for (JsonObject item : rows(gallery, "items")) {
            File file = new File(dataDir, item.get("file").getAsString());
            if (file.getName().equals(name)) {
                filesServed.add(name);
                try {
                    return Files.readAllBytes(file.toPath());
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        throw new BadRequest(404, "no such file " + name);
    }

    // ---- /usage/usage2.php?Features=id_value_frequency_recency,...&Locale=xx ----

    private String usage(String query) {
        String features = null;
        String locale = null;
        for (String param : query == null ? new String[0] : query.split("&")) {
            int eq = param.indexOf('=');
            String name = eq < 0 ? param : param.substring(0, eq);
            String value = eq < 0 ? "" : param.substring(eq + 1);
            if (name.equals("Features")) {
                features = value;
            } else if (name.equals("Locale")) {
                locale = decode(value);
            }
        }
        if (features == null || locale == null) {
            throw new BadRequest(400, "Features and Locale are required");
        }
        List<Feature> received = new ArrayList<>();
        for (String entry : features.isEmpty() ? new String[0] : features.split(",")) {
            // The value (URL-encoded by the client) may hold '_': id is before the first '_',
            // frequency and recency after the last two.
            int first = entry.indexOf('_');
            int last = entry.lastIndexOf('_');
            int middle = last < 0 ? -1 : entry.lastIndexOf('_', last - 1);
            if (first < 0 || middle <= first) {
                throw new BadRequest(400, "bad feature entry " + entry);
            }
            try {
                received.add(new Feature(Integer.parseInt(entry.substring(0, first)), decode(entry.substring(first + 1, middle)),
                        Integer.parseInt(entry.substring(middle + 1, last)), Integer.parseInt(entry.substring(last + 1))));
            } catch (NumberFormatException e) {
                throw new BadRequest(400, "bad feature entry " + entry);
            }
        }
        usageReports.add(new UsageReport(locale, List.copyOf(received)));
        return "OK " + received.size();
    }

    // ---- helpers ----

    private JsonObject readData(String name) {
        try {
            return JsonParser.parseString(Files.readString(new File(dataDir, name).toPath(), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("stand-in data " + name + " not found under " + dataDir.getAbsolutePath(), e);
        }
    }

    private static List<JsonObject> rows(JsonObject data, String name) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray(name)) {
            result.add(element.getAsJsonObject());
        }
        return result;
    }

    private static JsonObject pick(JsonObject row, String... fields) {
        JsonObject result = new JsonObject();
        for (String field : fields) {
            result.add(field, row.get(field));
        }
        return result;
    }

    // The client tells "no updates" by a missing list, so an empty one is left out.
    private static void putList(JsonObject reply, String name, JsonArray list) {
        if (list.size() > 0) {
            reply.add(name, list);
        }
    }

    private static JsonElement parse(String json) {
        if (json == null) {
            throw new BadRequest(404, "missing JSON segment");
        }
        try {
            JsonReader reader = new JsonReader(new StringReader(json));
            JsonElement element = GSON.getAdapter(JsonElement.class).read(reader);
            if (reader.peek() != JsonToken.END_DOCUMENT) {
                throw new BadRequest(400, "bad JSON");
            }
            return element;
        } catch (IOException | JsonParseException | IllegalStateException e) {
            throw new BadRequest(400, "bad JSON: " + e.getMessage());
        }
    }

    private static JsonObject object(String json) {
        return asObject(parse(json));
    }

    private static JsonArray array(String json) {
        JsonElement element = parse(json);
        if (!element.isJsonArray()) {
            throw new BadRequest(400, "a JSON array is expected");
        }
        return element.getAsJsonArray();
    }

    private static Void noArg(String json) {
        if (json != null) {
            throw new BadRequest(404, "no such path");
        }
        return null;
    }

    private static JsonObject asObject(JsonElement element) {
        if (element == null || !element.isJsonObject()) {
            throw new BadRequest(400, "a JSON object is expected");
        }
        return element.getAsJsonObject();
    }

    private static int intOf(JsonObject object, String name) {
        JsonElement value = object.get(name);
        if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) {
            throw new BadRequest(400, "\"" + name + "\" must be a number");
        }
        return value.getAsInt();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new BadRequest(400, "bad URL encoding");
        }
    }

    // Non-ASCII as \\uXXXX, so the reply reads the same whatever charset the client decodes with.
    private static String ascii(String json) {
        StringBuilder out = new StringBuilder(json.length());
        for (char c : json.toCharArray()) {
            if (c < 0x80) {
                out.append(c);
            } else {
                out.append(String.format("\\u%04x", (int) c));
            }
        }
        return out.toString();
    }
}
