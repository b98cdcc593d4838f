/*
 * Stand-in for every outside server the app calls: its back end (http://app.streamhub.example/app/
 * and the stream and file host cdn.streamhub.example), the privacy page (app.mediaapp.example), the
 * pro-plans page (app.service.example), TMDB's API and image host (https), the video-host pages that
 * StreamResolver reads (gamovideo.com, streamin.to, rapidvideo.com, streamango.com, raptu.com), the
 * puu.sh images and the M3U lists a user adds. The JVM maps those host names to 127.0.0.1 through
 * stubs/server/hosts (-Djdk.net.hosts.file); this server answers them on ports 80 (http) and 443
 * (https) from stubs/server/standin-data.json (-Dstandin.data), with the certificate the build makes
 * (target/standin.jks, -Dstandin.keystore), which the test JVM trusts (-Djavax.net.ssl.trustStore).
 */
package live.playerlatino.stub;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every answer comes from the one JSON data file plus the paid codes, version and fixed answers a
 * test sets. TMDB answers carry fewer fields than the real API: each backdrop is listed as 1280 by
 * 720 and each poster as 500 by 750, with no aspect ratio or vote fields, and credits come with an
 * empty crew. Media requests get fixed bytes: an mp4 with no tracks, two MPEG-TS null packets or
 * one fixed PNG.
 */
public final class StandInServer {

    public static final String BASE_URL = "http://app.streamhub.example/app/";
    public static final String SITE_URL = "http://app.streamhub.example/";
    /** M3U lists: LIST_URL + "deportes.m3u" or "variada.m3u"; any other name answers 404. */
    public static final String LIST_URL = SITE_URL + "listas/";
    public static final String PRIVACY_URL = "http://app.mediaapp.example/privacy.php?app";
    public static final String PLANS_URL = "http://app.service.example/app/publicidad";
    public static final String TMDB_URL = "https://api.themoviedb.org/3/movie/";
    /** System properties naming the data file and the keystore (password "standin"). */
    public static final String DATA_PROPERTY = "standin.data";
    public static final String KEYSTORE_PROPERTY = "standin.keystore";
    public static final String PASSWORD = "standin";

    // Robolectric loads test classes once per sandbox. The state lives in the copy held by the
    // JVM's own class loader (plain JDK types only), so every copy shares one server and one record.
    private static final Map<String, Object> STATE = sharedState();

    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=");
    private static final String JSON = "application/json; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";

    private StandInServer() {
    }

    /** One request as received: method, full URL (scheme, host, path and query), headers, body. */
    public static final class Request {
        public final String method;
        public final String url;
        public final Map<String, String> headers;
        public final String body;

        Request(Object[] raw) {
            method = (String) raw[0];
            url = (String) raw[1];
            @SuppressWarnings("unchecked")
            Map<String, String> h = (Map<String, String>) raw[2];
            headers = h;
            body = (String) raw[3];
        }

        /** Header value by name, any case; null when absent. */
        public String header(String name) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) {
                    return e.getValue();
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return method + " " + url;
        }
    }

    /** Starts the http and https servers once per JVM; later calls do nothing. */
    public static void start() {
        synchronized (STATE) {
            if (STATE.containsKey("http")) {
                return;
            }
            try {
                STATE.put("data", new JSONObject(new String(Files.readAllBytes(
                        new File(System.getProperty(DATA_PROPERTY, "stubs/server/standin-data.json")).toPath()),
                        StandardCharsets.UTF_8)));
                InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
                HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
                HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);

                char[] password = PASSWORD.toCharArray();
                KeyStore keyStore = KeyStore.getInstance(
                        new File(System.getProperty(KEYSTORE_PROPERTY, "target/standin.jks")), password);
                KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keys.init(keyStore, password);
                SSLContext tls = SSLContext.getInstance("TLS");
                tls.init(keys.getKeyManagers(), null, null);
                https.setHttpsConfigurator(new HttpsConfigurator(tls));

                for (HttpServer server : new HttpServer[] {http, https}) {
                    server.createContext("/", StandInServer::handle);
                    server.setExecutor(Executors.newCachedThreadPool(task -> {
                        Thread thread = new Thread(task, "standin-server");
                        thread.setDaemon(true);
                        return thread;
                    }));
                }
                // Started from a daemon thread, the servers' dispatcher threads are daemons too,
                // so they never keep the JVM alive.
                Thread starter = new Thread(() -> {
                    http.start();
                    https.start();
                });
                starter.setDaemon(true);
                starter.start();
                starter.join();
                STATE.put("http", http);
                STATE.put("https", https);
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
    }

    /** The requests received so far, oldest first. */
    @SuppressWarnings("unchecked")
    public static List<Request> requests() {
        List<Request> list = new ArrayList<>();
        for (Object[] raw : (List<Object[]>) STATE.get("requests")) {
            list.add(new Request(raw));
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    public static void clearRequests() {
        ((List<Object[]>) STATE.get("requests")).clear();
    }

    /** From now on load/USERCODE answers codigo "1" (paid) for this user code. */
    @SuppressWarnings("unchecked")
    public static void markPaid(String userCode) {
        ((Set<String>) STATE.get("paid")).add(userCode);
    }

    /** The version init/ answers; null goes back to the data file's version. */
    public static void setVersion(String version) {
        if (version == null) {
            STATE.remove("version");
        } else {
            STATE.put("version", version);
        }
    }

    /** Until reset, the URL (without its query) answers this status and body instead of the data's answer. */
    @SuppressWarnings("unchecked")
    public static void answer(String url, int status, String body) {
        ((Map<String, Object[]>) STATE.get("answers")).put(url, new Object[] {status, body});
    }

    /** Clears the record, the paid codes and the version and answers set by a test. */
    @SuppressWarnings("unchecked")
    public static void reset() {
        clearRequests();
        ((Set<String>) STATE.get("paid")).clear();
        ((Map<String, Object[]>) STATE.get("answers")).clear();
        setVersion(null);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> sharedState() {
        try {
            Class<?> root = Class.forName(StandInServer.class.getName(), true, ClassLoader.getSystemClassLoader());
            if (root != StandInServer.class) {
                Field field = root.getDeclaredField("STATE");
                field.setAccessible(true);
                return (Map<String, Object>) field.get(null);
            }
        } catch (ReflectiveOperationException ignored) {
        }
        Map<String, Object> state = new ConcurrentHashMap<>();
        state.put("requests", new CopyOnWriteArrayList<Object[]>());
        state.put("paid", ConcurrentHashMap.newKeySet());
        state.put("answers", new ConcurrentHashMap<String, Object[]>());
        return state;
    }

    private static final class Answer {
        final int status;
        final String type;
        final byte[] body;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        Answer(int status, String type, String body) {
            this(status, type, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Answer ok(String type, String body) {
        return new Answer(200, type, body);
    }

    private static Answer notFound() {
        return new Answer(404, TEXT, "Not Found");
    }

    @SuppressWarnings("unchecked")
    private static void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            String scheme = exchange instanceof HttpsExchange ? "https" : "http";
            String uri = exchange.getRequestURI().toString();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
                headers.put(e.getKey(), String.join(",", e.getValue()));
            }
            ((List<Object[]>) STATE.get("requests")).add(new Object[] {
                    exchange.getRequestMethod(), scheme + "://" + host + uri, Collections.unmodifiableMap(headers), body});

            String path = exchange.getRequestURI().getRawPath();
            String query = exchange.getRequestURI().getRawQuery();
            Object[] given = ((Map<String, Object[]>) STATE.get("answers")).get(scheme + "://" + host + path);
            answer = given != null ? new Answer((Integer) given[0], JSON, (String) given[1])
                    : answer(host, path, query == null ? "" : query, body);
        } catch (Exception e) {
            answer = new Answer(500, TEXT, String.valueOf(e));
        }
        Headers out = exchange.getResponseHeaders();
        out.set("Content-Type", answer.type);
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(answer.body);
        }
    }

    private static Answer answer(String host, String path, String query, String body) throws Exception {
        JSONObject data = (JSONObject) STATE.get("data");
        Answer answer = null;
        switch (host) {
            case "app.streamhub.example":
                if (path.startsWith("/app/")) {
                    answer = backEnd(data, path.substring(5), query, body);
                } else if (path.startsWith("/stream/")) {
                    answer = stream(data, "http://" + host + path);
                } else if (path.startsWith("/listas/")) {
                    answer = m3u(data, path.substring(8));
                } else if (path.equals("/app__.apk")) {
                    answer = new Answer(200, "application/vnd.android.package-archive", apk(data));
                }
                break;
            case "app.mediaapp.example":
                if (path.equals("/privacy.php")) {
                    answer = ok(HTML, data.getString("privacidad"));
                }
                break;
            case "app.service.example":
                if (path.equals("/app/publicidad")) {
                    answer = plansPage(data, query);
                }
                break;
            case "api.themoviedb.org":
                answer = tmdb(data, path, query);
                break;
            case "gamovideo.com":
            case "streamin.to":
            case "rapidvideo.com":
            case "streamango.com":
            case "raptu.com":
            case "www.raptu.com":
                answer = videoHost(data, host, path, query);
                break;
            default:
                break;
        }
        return answer != null ? answer : file(path);
    }

    /** Media and image files on any host, by extension. */
    private static Answer file(String path) {
        String name = path.toLowerCase();
        if (name.endsWith(".mp4") || name.endsWith(".flv")) {
            return new Answer(200, "video/mp4", mp4());
        } else if (name.endsWith(".ts")) {
            return new Answer(200, "video/mp2t", ts());
        } else if (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".gif")) {
            return new Answer(200, "image/png", PNG);
        }
        return notFound();
    }

    // ---- back end: paths relative to BASE_URL ----

    private static Answer backEnd(JSONObject data, String path, String query, String body) throws Exception {
        String[] parts = path.split("/", -1);
        String id = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "init": {
                JSONObject init = new JSONObject(data.getJSONObject("init").toString());
                init.put("version", STATE.getOrDefault("version", init.getString("version")));
                return ok(JSON, init.toString());
            }
            case "load":
                return ok(JSON, load(data, id).toString());
            case "tv":
                return ok(JSON, channels(data, parts).toString());
            case "peliculas":
                return ok(JSON, movies(data, id).toString());
            case "pelicula": {
                JSONObject movie = find(data.getJSONArray("peliculas"), "id", id);
                if (movie == null) {
                    return notFound();
                }
                JSONObject page = new JSONObject();
                page.put("info", new JSONArray().put(movie.getString("fondo")).put(movie.getString("sinopsis")));
                page.put("urls", movie.getJSONArray("enlaces"));
                return ok(JSON, page.toString());
            }
            case "series":
                return ok(JSON, series(data).toString());
            case "episodios": {
                JSONObject serie = find(data.getJSONArray("series"), "id", id);
                return serie == null ? notFound() : ok(JSON, episodes(serie).toString());
            }
            case "stream_info":
                return ok(JSON, streamInfo(data, id, query).toString());
            case "epg": {
                JSONObject channel = find(data.getJSONArray("canales"), "id", id);
                if (channel == null) {
                    return notFound();
                }
                JSONArray rows = new JSONArray();
                JSONArray programmes = programmes(data, id);
                for (int i = 0; i < programmes.length(); i++) {
                    rows.put(new JSONArray().put(programmes.getJSONArray(i).getString(0))
                            .put(programmes.getJSONArray(i).getString(1)));
                }
                return ok(JSON, rows.toString());
            }
            case "lista_epg":
                return ok(JSON, listEpg(data).toString());
            case "mensaje_inicial":
                return ok(TEXT, data.getString("mensaje_inicial"));
            case "externa":
                return ok(TEXT, "ok");
            case "unpack": {
                String js = body.startsWith("js=") ? URLDecoder.decode(body.substring(3), "UTF-8") : "";
                return ok(TEXT, unpack(js));
            }
            default:
                return null;
        }
    }

    /** load/USERCODE: drawer group names, TMDB key, token, paid state, ad interval, categories. */
    @SuppressWarnings("unchecked")
    private static JSONObject load(JSONObject data, String userCode) throws Exception {
        JSONObject load = new JSONObject(data.getJSONObject("load").toString());
        load.put("guid", "t=" + (userCode.isEmpty() ? "0" : userCode));
        load.put("codigo", ((Set<String>) STATE.get("paid")).contains(userCode) && !userCode.isEmpty() ? "1" : "0");
        load.put("categorias", data.getJSONArray("categorias"));
        return load;
    }

    /**
     * tv/CATS/ORDER[/USERCODE][/1]: CATS is "0" (all) or category ids joined by "-"; ORDER "1" sorts
     * by name, "2" groups by category in the order of "categorias"; a last "1" (parental control)
     * leaves out the channels marked "parental". Rows: id, name, logo, stream, programme now,
     * headers, next programme, category.
     */
    private static JSONArray channels(JSONObject data, String[] parts) throws Exception {
        String cats = parts.length > 1 ? parts[1] : "0";
        String order = parts.length > 2 ? parts[2] : "1";
        List<String> rest = new ArrayList<>();
        for (int i = 3; i < parts.length; i++) {
            rest.add(parts[i]);
        }
        boolean parental = rest.size() == 2 || (rest.size() == 1 && rest.get(0).equals("1"));
        List<String> wanted = new ArrayList<>();
        Collections.addAll(wanted, cats.split("-"));

        List<String> categoryOrder = new ArrayList<>();
        JSONArray categorias = data.getJSONArray("categorias");
        for (int i = 0; i < categorias.length(); i++) {
            categoryOrder.add(categorias.getJSONArray(i).getString(0));
        }
        List<JSONObject> list = new ArrayList<>();
        JSONArray canales = data.getJSONArray("canales");
        for (int i = 0; i < canales.length(); i++) {
            JSONObject channel = canales.getJSONObject(i);
            if ((cats.equals("0") || wanted.contains(channel.getString("categoria")))
                    && !(parental && channel.optBoolean("parental"))) {
                list.add(channel);
            }
        }
        Comparator<JSONObject> byName = Comparator.comparing(c -> c.optString("nombre"));
        if (order.equals("2")) {
            Comparator<JSONObject> byCategory = Comparator.comparingInt(c -> categoryOrder.indexOf(c.optString("categoria")));
            list.sort(byCategory.thenComparing(byName));
        } else {
            list.sort(byName);
        }
        JSONArray rows = new JSONArray();
        for (JSONObject channel : list) {
            JSONArray programmes = programmes(data, channel.getString("id"));
            rows.put(new JSONArray()
                    .put(channel.getString("id"))
                    .put(channel.getString("nombre"))
                    .put(channel.getString("logo"))
                    .put(channel.getString("stream"))
                    .put(programmes.length() > 0 ? programmes.getJSONArray(0).getString(1) : "")
                    .put(channel.optString("cabeceras", ""))
                    .put(programmes.length() > 1 ? programmes.getJSONArray(1).getString(1) : "")
                    .put(channel.getString("categoria")));
        }
        return rows;
    }

    /** stream_info/ID, or stream_info/0?c=NAME: title and synopsis of the channel's first programme. */
    private static JSONArray streamInfo(JSONObject data, String id, String query) throws Exception {
        JSONObject channel = find(data.getJSONArray("canales"), "id", id);
        if (id.equals("0") && query.startsWith("c=")) {
            String name = URLDecoder.decode(query.substring(2).split("[?&]")[0], "UTF-8");
            JSONArray canales = data.getJSONArray("canales");
            for (int i = 0; i < canales.length(); i++) {
                if (canales.getJSONObject(i).getString("nombre").equalsIgnoreCase(name)) {
                    channel = canales.getJSONObject(i);
                }
            }
        }
        JSONArray programmes = channel == null ? new JSONArray() : programmes(data, channel.getString("id"));
        if (programmes.length() == 0) {
            return new JSONArray().put("").put("");
        }
        return new JSONArray().put(programmes.getJSONArray(0).getString(1)).put(programmes.getJSONArray(0).getString(2));
    }

    private static JSONArray programmes(JSONObject data, String channelId) throws Exception {
        JSONArray programmes = data.getJSONObject("epg").optJSONArray(channelId);
        return programmes == null ? new JSONArray() : programmes;
    }

    /** lista_epg: for each channel with programmes, its names (name and alias) and programme now. */
    private static JSONArray listEpg(JSONObject data) throws Exception {
        JSONArray rows = new JSONArray();
        JSONArray canales = data.getJSONArray("canales");
        for (int i = 0; i < canales.length(); i++) {
            JSONObject channel = canales.getJSONObject(i);
            JSONArray programmes = programmes(data, channel.getString("id"));
            if (programmes.length() == 0) {
                continue;
            }
            JSONArray names = new JSONArray().put(channel.getString("nombre"));
            if (channel.has("alias")) {
                names.put(channel.getString("alias"));
            }
            rows.put(new JSONObject().put("nombres", names).put("programa", programmes.getJSONArray(0).getString(1)));
        }
        return rows;
    }

    /** peliculas[/GENRE]: id, title, poster, year, runtime, rating, TMDB id. */
    private static JSONArray movies(JSONObject data, String genre) throws Exception {
        JSONArray rows = new JSONArray();
        JSONArray peliculas = data.getJSONArray("peliculas");
        for (int i = 0; i < peliculas.length(); i++) {
            JSONObject movie = peliculas.getJSONObject(i);
            if (genre.isEmpty() || movie.getString("genero").equals(genre)) {
                rows.put(new JSONArray()
                        .put(movie.getString("id"))
                        .put(movie.getString("titulo"))
                        .put(movie.getString("poster"))
                        .put(movie.getString("anio"))
                        .put(movie.getString("duracion"))
                        .put(movie.getString("rating"))
                        .put(movie.getJSONObject("tmdb").getInt("id")));
            }
        }
        return rows;
    }

    /** series: id, name, subtitle, poster, backdrop. */
    private static JSONArray series(JSONObject data) throws Exception {
        JSONArray rows = new JSONArray();
        JSONArray series = data.getJSONArray("series");
        for (int i = 0; i < series.length(); i++) {
            JSONObject serie = series.getJSONObject(i);
            rows.put(new JSONArray()
                    .put(serie.getString("id"))
                    .put(serie.getString("nombre"))
                    .put(serie.getString("subtitulo"))
                    .put(serie.getString("poster"))
                    .put(serie.getString("fondo")));
        }
        return rows;
    }

    /**
     * episodios/ID: season number to its episodes [id, url, episode, season]; the data gives the
     * episode count of each season. Episode id SERIE+SS+EE, file on cdn.streamhub.example.
     */
    private static JSONObject episodes(JSONObject serie) throws Exception {
        JSONObject seasons = new JSONObject();
        JSONObject temporadas = serie.getJSONObject("temporadas");
        for (String season : toList(temporadas.names())) {
            JSONArray episodes = new JSONArray();
            int s = Integer.parseInt(season);
            for (int e = 1; e <= temporadas.getInt(season); e++) {
                String code = String.format("%02d%02d", s, e);
                episodes.put(new JSONArray()
                        .put(serie.getString("id") + code)
                        .put(String.format("http://cdn.streamhub.example/series/%s/s%02de%02d.mp4", serie.getString("id"), s, e))
                        .put(e)
                        .put(s));
            }
            seasons.put(season, episodes);
        }
        return seasons;
    }

    // ---- streams and M3U lists ----

    /** Stream URLs of active channels and of the lists' entries. */
    private static Set<String> knownStreams(JSONObject data) throws Exception {
        Set<String> urls = new LinkedHashSet<>();
        JSONArray canales = data.getJSONArray("canales");
        for (int i = 0; i < canales.length(); i++) {
            JSONObject channel = canales.getJSONObject(i);
            String url = channel.getString("stream");
            if (channel.optBoolean("activo", true)) {
                urls.add(url.startsWith("http") ? url : SITE_URL + "stream/" + url);
            }
        }
        JSONObject listas = data.getJSONObject("listas");
        for (String name : toList(listas.names())) {
            JSONArray entries = listas.getJSONArray(name);
            for (int i = 0; i < entries.length(); i++) {
                urls.add(entries.getJSONObject(i).getString("url").split("\\|")[0]);
            }
        }
        return urls;
    }

    /** A known .m3u8 answers a short HLS playlist; a known name without extension answers mp4 bytes. */
    private static Answer stream(JSONObject data, String url) throws Exception {
        String name = url.substring(url.lastIndexOf('/') + 1);
        if (name.endsWith(".m3u8")) {
            if (!knownStreams(data).contains(url)) {
                return notFound();
            }
            String base = name.substring(0, name.length() - 5);
            return ok("application/vnd.apple.mpegurl", "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n"
                    + "#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:2.0,\n" + base + "-0.ts\n#EXTINF:2.0,\n" + base + "-1.ts\n"
                    + "#EXT-X-ENDLIST\n");
        } else if (!name.contains(".") && knownStreams(data).contains(url)) {
            return new Answer(200, "video/mp4", mp4());
        }
        return null;
    }

    /** listas/NAME: the list written as M3U (#EXTINF attributes and title, #EXTVLCOPT options, URL). */
    private static Answer m3u(JSONObject data, String name) throws Exception {
        JSONArray entries = data.getJSONObject("listas").optJSONArray(name);
        if (entries == null) {
            return notFound();
        }
        StringBuilder m3u = new StringBuilder("#EXTM3U\n");
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            m3u.append("#EXTINF:-1");
            JSONObject attributes = entry.optJSONObject("atributos");
            for (String key : toList(attributes == null ? null : attributes.names())) {
                m3u.append(' ').append(key).append("=\"").append(attributes.getString(key)).append('"');
            }
            m3u.append(',').append(entry.getString("titulo")).append('\n');
            JSONObject options = entry.optJSONObject("opciones");
            for (String key : toList(options == null ? null : options.names())) {
                m3u.append("#EXTVLCOPT:").append(key).append('=').append(options.getString(key)).append('\n');
            }
            m3u.append(entry.getString("url")).append('\n');
        }
        return ok("audio/x-mpegurl; charset=utf-8", m3u.toString());
    }

    // ---- other sites ----

    /** The pro-plans page: plan kind, period and user code from the query, and the paid state. */
    @SuppressWarnings("unchecked")
    private static Answer plansPage(JSONObject data, String query) throws Exception {
        Map<String, String> params = params(query);
        String code = params.getOrDefault("codigo", "");
        boolean paid = ((Set<String>) STATE.get("paid")).contains(code);
        return ok(HTML, "<html><body><h3>" + data.getJSONObject("publicidad").optString(params.getOrDefault("tipo", ""), "Planes")
                + "</h3><p>Periodo: " + params.getOrDefault("periodo", "") + " meses</p><p>Código: " + code
                + "</p><p>Dispositivo: " + params.getOrDefault("device", "") + "</p><p>"
                + (paid ? "Pago recibido" : "Pago pendiente") + "</p></body></html>");
    }

    /** TMDB: /3/movie/ID/images and /3/movie/ID/credits, for the "tmdb" ids of the movies. */
    private static Answer tmdb(JSONObject data, String path, String query) throws Exception {
        Matcher m = Pattern.compile("/3/movie/(\\d+)/(images|credits)").matcher(path);
        if (!m.matches()) {
            return null;
        }
        if (!data.getJSONObject("load").getString("imdb").equals(params(query).get("api_key"))) {
            return new Answer(401, JSON, "{\"status_code\":7,\"status_message\":\"Invalid API key: You must be granted a valid key.\"}");
        }
        JSONObject tmdb = null;
        JSONArray peliculas = data.getJSONArray("peliculas");
        for (int i = 0; i < peliculas.length(); i++) {
            if (String.valueOf(peliculas.getJSONObject(i).getJSONObject("tmdb").getInt("id")).equals(m.group(1))) {
                tmdb = peliculas.getJSONObject(i).getJSONObject("tmdb");
            }
        }
        if (tmdb == null) {
            return new Answer(404, JSON, "{\"status_code\":34,\"status_message\":\"The resource you requested could not be found.\"}");
        }
        JSONObject answer = new JSONObject().put("id", tmdb.getInt("id"));
        if (m.group(2).equals("images")) {
            JSONArray backdrops = new JSONArray();
            for (int i = 0; i < tmdb.getJSONArray("backdrops").length(); i++) {
                backdrops.put(new JSONObject().put("file_path", tmdb.getJSONArray("backdrops").getString(i))
                        .put("iso_639_1", JSONObject.NULL).put("width", 1280).put("height", 720));
            }
            JSONArray posters = new JSONArray();
            for (int i = 0; i < tmdb.getJSONArray("posters").length(); i++) {
                JSONArray poster = tmdb.getJSONArray("posters").getJSONArray(i);
                posters.put(new JSONObject().put("file_path", poster.getString(1))
                        .put("iso_639_1", poster.getString(0)).put("width", 500).put("height", 750));
            }
            answer.put("backdrops", backdrops).put("posters", posters);
        } else {
            JSONArray cast = new JSONArray();
            for (int i = 0; i < tmdb.getJSONArray("reparto").length(); i++) {
                JSONArray actor = tmdb.getJSONArray("reparto").getJSONArray(i);
                cast.put(new JSONObject().put("name", actor.getString(0)).put("character", actor.getString(1))
                        .put("profile_path", actor.getString(2)).put("order", i));
            }
            answer.put("cast", cast).put("crew", new JSONArray());
        }
        return ok(JSON, answer.toString());
    }

    /**
     * Pages of the video hosts, for the movie links of the data, in the shapes StreamResolver's
     * callbacks read; the video file is http://HOST/v/ID.mp4 (streamango: https, under /v/d/).
     * streamin.to hides its player setup in a packed script that the back end's unpack/ opens.
     */
    private static Answer videoHost(JSONObject data, String host, String path, String query) throws Exception {
        if (host.equals("www.raptu.com")) {
            return path.equals("/") && query.startsWith("r=") ? ok(JSON, "{\"status\":\"ok\"}") : null;
        }
        String url = "http://" + host + path + (query.isEmpty() ? "" : "?" + query);
        boolean known = false;
        JSONArray peliculas = data.getJSONArray("peliculas");
        for (int i = 0; i < peliculas.length(); i++) {
            JSONArray links = peliculas.getJSONObject(i).getJSONArray("enlaces");
            for (int j = 0; j < links.length(); j++) {
                known |= links.getJSONArray(j).getString(0).equals(url);
            }
        }
        if (!known) {
            return null;
        }
        Matcher m = Pattern.compile("([A-Za-z0-9]+)$").matcher(url);
        String id = m.find() ? m.group(1) : "";
        String page;
        switch (host) {
            case "gamovideo.com":
                page = "<script type=\"text/javascript\">\njwplayer(\"vplayer\").setup({\n  file: \"http://gamovideo.com/v/"
                        + id + ".mp4\",\n  image: \"http://gamovideo.com/i/" + id + ".jpg\",\n  width: \"100%\"\n});\n</script>";
                break;
            case "streamin.to":
                page = "<script type='text/javascript'>" + pack("jwplayer(\"vplayer\").setup({file:\"http://streamin.to/v/"
                        + id + ".mp4\",image:\"http://streamin.to/i/" + id + ".jpg\"});") + "\n</script>";
                break;
            case "rapidvideo.com":
                page = "<video id=\"videojs\" class=\"video-js\" controls preload=\"none\">\n<source src=\"http://rapidvideo.com/v/"
                        + id + ".mp4\" type=\"video/mp4\" label=\"720p\">\n</video>";
                break;
            case "streamango.com":
                page = "<script type=\"text/javascript\">\nsrces.push({type:\"video/mp4\",src:\"//streamango.com/v/d/"
                        + id + ".mp4\",height:720,bitrate:1200});\n</script>";
                break;
            default:
                page = "<script type=\"text/javascript\">\nvar player = jwplayer(\"player\").setup({\"sources\":[{\"file\":"
                        + "\"http:\\/\\/raptu.com\\/v\\/" + id + ".mp4\",\"label\":\"720p\",\"type\":\"mp4\"}]});\n"
                        + "$.getJSON(\"/?r=" + id + "&t=\", function(data) {});\n</script>";
                break;
        }
        return ok(HTML, "<html><head><title>" + id + "</title></head><body>\n" + page + "\n</body></html>");
    }

    // ---- packed scripts (the eval(function(p,a,c,k,e,d)...) form) ----

    /** Packs a script: each word becomes its base-36 index into the word list. */
    private static String pack(String source) {
        List<String> words = new ArrayList<>();
        Matcher m = Pattern.compile("\\b\\w+\\b").matcher(source);
        StringBuffer payload = new StringBuffer();
        while (m.find()) {
            if (!words.contains(m.group())) {
                words.add(m.group());
            }
            m.appendReplacement(payload, Integer.toString(words.indexOf(m.group()), 36));
        }
        m.appendTail(payload);
        return "eval(function(p,a,c,k,e,d){while(c--)if(k[c])p=p.replace(new RegExp('\\\\b'+c.toString(a)+'\\\\b','g'),k[c]);"
                + "return p}('" + payload.toString().replace("\\", "\\\\").replace("'", "\\'") + "'," + 36 + ","
                + words.size() + ",'" + String.join("|", words) + "'.split('|'),0,{}))";
    }

    /** unpack: the script a packed one stands for, or "" when the text is not a packed script. */
    private static String unpack(String js) {
        Matcher m = Pattern.compile("\\}\\('(.*)',\\s*(\\d+),\\s*(\\d+),\\s*'(.*?)'\\.split\\('\\|'\\)", Pattern.DOTALL).matcher(js);
        if (!m.find()) {
            return "";
        }
        String payload = m.group(1).replace("\\'", "'").replace("\\\\", "\\");
        int radix = Integer.parseInt(m.group(2));
        String[] words = m.group(4).split("\\|", -1);
        Matcher word = Pattern.compile("\\b\\w+\\b").matcher(payload);
        StringBuffer out = new StringBuffer();
        while (word.find()) {
            String replacement = word.group();
            try {
                int index = Integer.parseInt(word.group(), radix);
                if (index < words.length && !words[index].isEmpty()) {
                    replacement = words[index];
                }
            } catch (NumberFormatException ignored) {
            }
            word.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        word.appendTail(out);
        return out.toString();
    }

    // ---- small helpers and file bytes ----

    private static JSONObject find(JSONArray array, String key, String value) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).optString(key).equals(value)) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    private static List<String> toList(JSONArray names) throws Exception {
        List<String> list = new ArrayList<>();
        for (int i = 0; names != null && i < names.length(); i++) {
            list.add(names.getString(i));
        }
        return list;
    }

    private static Map<String, String> params(String query) throws Exception {
        Map<String, String> params = new TreeMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    /** An mp4 file with no tracks: ftyp, then a moov holding only mvhd. */
    private static byte[] mp4() {
        ByteBuffer mp4 = ByteBuffer.allocate(24 + 116);
        mp4.putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200).put("isommp41".getBytes(StandardCharsets.US_ASCII));
        mp4.putInt(116).put("moov".getBytes(StandardCharsets.US_ASCII));
        mp4.putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII));
        // version and flags, creation and modification times, timescale 1000, duration 0
        mp4.putInt(0).putInt(0).putInt(0).putInt(1000).putInt(0);
        // rate 1.0, volume 1.0, reserved
        mp4.putInt(0x10000).putShort((short) 0x100).put(new byte[10]);
        // unity matrix, pre-defined, next track id
        mp4.putInt(0x10000).putInt(0).putInt(0).putInt(0).putInt(0x10000).putInt(0).putInt(0).putInt(0).putInt(0x40000000);
        mp4.put(new byte[24]).putInt(1);
        return mp4.array();
    }

    /** Two MPEG-TS null packets. */
    private static byte[] ts() {
        byte[] bytes = new byte[2 * 188];
        Arrays.fill(bytes, (byte) 0xFF);
        for (int p = 0; p < 2; p++) {
            bytes[p * 188] = 0x47;
            bytes[p * 188 + 1] = 0x1F;
            bytes[p * 188 + 2] = (byte) 0xFF;
            bytes[p * 188 + 3] = 0x10;
        }
        return bytes;
    }

    /** app__.apk: a small zip naming the version init/ answers. */
    private static byte[] apk(JSONObject data) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(String.valueOf(STATE.getOrDefault("version", data.getJSONObject("init").optString("version")))
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }
}
