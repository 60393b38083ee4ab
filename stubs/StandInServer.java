// Stands in for every outside server that the app and its libraries name: the sign-in servers
// (login.yahoo.com, mlogin.yahoo.com), the game's data server (YQL on sports.query.yahoo.com), the
// config and update files (mobiledl.zenfs.com), the image resizer (l.yimg.com), the schedule API
// (api.sports.yahoo.com), the score service (qstreamingscores.protrade.com), the ad servers and the
// analytics beacons. stubs/hosts sends all of those names to 127.0.0.1, where this one server answers
// them on port 80 (http) and 443 (https) from files under its data folder (see stubs/README.md).
// It holds no accounts and no game rules: it only serves files and logs what it is asked.
//
// Run from the repository root:   java stubs/StandInServer.java
//   -Dstubs.data=DIR       data folder (default stubs/data)
//   -Dstubs.hosts=FILE     hosts file whose names the certificate covers (default stubs/hosts)
//   -Dstubs.keystore=FILE  keystore written at start (default target/stubs/keystore.jks, password changeit)
//   -Dstubs.http=PORT -Dstubs.https=PORT   ports (default 80 and 443)
// It prints one line for each request: method, scheme, host, path and query (decoded), the body of
// a write (unzipped if gzipped, as the analytics batches are), then the status and the file that answered.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    static final String PASSWORD = "changeit";
    static Path data;

    public static void main(String[] args) throws Exception {
        data = Paths.get(System.getProperty("stubs.data", "stubs/data")).toAbsolutePath();
        Path hosts = Paths.get(System.getProperty("stubs.hosts", "stubs/hosts"));
        Path keystore = Paths.get(System.getProperty("stubs.keystore", "target/stubs/keystore.jks"));
        int httpPort = Integer.getInteger("stubs.http", 80);
        int httpsPort = Integer.getInteger("stubs.https", 443);

        // Bind both ports first: if another stand-in already runs, leave its keystore alone.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpsPort), 50);

        Files.deleteIfExists(keystore);
        makeKeystore(hosts, keystore);
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keystore.toFile())) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));

        http.createContext("/", ex -> handle(ex, "http"));
        https.createContext("/", ex -> handle(ex, "https"));
        http.setExecutor(Executors.newCachedThreadPool());
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        http.start();
        System.out.println("stand-in up: http " + httpPort + ", https " + httpsPort + ", data " + data);
    }

    /** A self-signed certificate for every name in the hosts file, made with keytool. */
    static void makeKeystore(Path hosts, Path keystore) throws Exception {
        Set<String> names = new LinkedHashSet<>();
        names.add("localhost");
        for (String line : Files.readAllLines(hosts)) {
            String[] words = line.replaceAll("#.*", "").trim().split("\\s+");
            for (int i = 1; i < words.length; i++) {
                names.add(words[i]);
            }
        }
        StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
        for (String name : names) {
            san.append(",dns:").append(name);
        }
        Files.createDirectories(keystore.toAbsolutePath().getParent());
        Path tmp = Files.createTempFile(keystore.toAbsolutePath().getParent(), "keystore", ".tmp");
        Files.delete(tmp);
        Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=stand-in", "-ext", san.toString(),
                "-storetype", "JKS", "-keystore", tmp.toString(),
                "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + out);
        }
        Files.move(tmp, keystore, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /** What one request is answered with. */
    static class Answer {
        int status = 200;
        String type;
        byte[] body = new byte[0];
        List<String> cookies = new ArrayList<>();
        String location;
        String note = "";
    }

    static void handle(HttpExchange ex, String scheme) throws IOException {
        String method = ex.getRequestMethod();
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase();
        String path = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        byte[] raw = ex.getRequestBody().readAllBytes();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            // the analytics batches (YQLProxy) come gzipped; the log shows them unzipped
            raw = new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(raw)).readAllBytes();
        }
        String body = new String(raw, StandardCharsets.UTF_8);
        boolean json = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).contains("json");
        String cookie = ex.getRequestHeaders().getFirst("Cookie");

        Answer a;
        try {
            a = answer(method, host, ex.getRequestURI().getPath(), query, body, cookie);
        } catch (Exception e) {
            a = new Answer();
            a.status = 500;
            a.note = e.toString();
        }

        StringBuilder line = new StringBuilder();
        line.append(method).append(' ').append(scheme).append("://").append(host).append(path);
        if (query != null) {
            line.append('?').append(decode(query).replaceAll("passwd=[^&]*", "passwd=***"));
        }
        if (!body.isEmpty()) {
            line.append(" body: ").append(json ? body : decode(body));
        }
        line.append(" -> ").append(a.status).append(' ').append(a.note);
        System.out.println(line.toString().replaceAll("\\s*[\r\n]+\\s*", " ").trim());

        for (String c : a.cookies) {
            ex.getResponseHeaders().add("Set-Cookie", c);
        }
        if (a.type != null) {
            ex.getResponseHeaders().set("Content-Type", a.type);
        }
        if (a.location != null) {
            ex.getResponseHeaders().set("Location", a.location);
        }
        ex.sendResponseHeaders(a.status, a.body.length == 0 ? -1 : a.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(a.body);
        }
    }

    static Answer answer(String method, String host, String path, String query, String body, String cookie)
            throws IOException {
        if (host.equals("login.yahoo.com") && path.equals("/config/pwtoken_get")) {
            return passwordToken(param(query, "login"), param(query, "passwd"), param(query, "src"));
        }
        if (host.equals("login.yahoo.com") && path.equals("/config/pwtoken_login")) {
            return tokenLogin(param(query, "token"));
        }
        if (host.equals("mlogin.yahoo.com") && path.matches("/w/login/(verify|exit|signin)")) {
            // YT renew hands out fresh Y, T and YM cookies; sign-out hands out expired ones; the link
            // of the partner and captcha pages (signin?login=) hands out a listed user's and goes on to .done.
            Answer a = new Answer();
            String user = path.endsWith("signin") ? listed(param(query, "login")) : userOf(cookie);
            boolean renew = !path.endsWith("exit") && user != null;
            for (String name : new String[] {"Y", "T", "YM"}) {
                String value = renew ? name.equals("T") ? tCookie(user) : yCookie(user) : "";
                a.cookies.add(name + "=" + value + "; path=/; domain=.yahoo.com"
                        + (renew ? "" : "; expires=Thu, 01 Jan 1970 00:00:00 GMT"));
            }
            a.note = renew ? "cookies for " + user : "expired cookies";
            if (path.endsWith("signin") && param(query, ".done") != null) {
                a.status = 302;
                a.location = param(query, ".done");
                a.note += ", to " + a.location;
            }
            return a;
        }
        if (host.equals("mlogin.yahoo.com") && param(query, ".done") != null) {
            // The partner and captcha pages: their link carries on the .done address the app gave.
            Answer a = file(host, path);
            a.body = new String(a.body, StandardCharsets.UTF_8).replace("$done", encode(param(query, ".done")))
                    .getBytes(StandardCharsets.UTF_8);
            return a;
        }
        if (path.matches("/v1/(console/|public/)?yql")) {
            String q = param(query, "q");
            if (q == null) {
                q = param(body, "q");
            }
            if (q != null) {
                return yql(q, userOf(cookie));
            }
        }
        return file(host, path);
    }

    /** /config/pwtoken_get: "0" and "src=token" for a listed user and password, else the refusal. */
    static Answer passwordToken(String login, String passwd, String src) throws IOException {
        Answer a = text("1212\n");
        a.note = "refused";
        for (String[] user : users()) {
            if (user[0].equalsIgnoreCase(login == null ? "" : login) && user[1].equals(passwd)) {
                if (user.length > 2 && !user[2].equals("0")) {
                    a = text(user[2] + "\n");
                    a.note = "code " + user[2];
                } else {
                    a = text("0\n" + src + "=" + hex(user[0]) + "\n");
                    a.note = "token for " + user[0];
                }
            }
        }
        return a;
    }

    /** /config/pwtoken_login: "0" then the Y and T cookies and the crumb, one a line. */
    static Answer tokenLogin(String token) throws IOException {
        String name = listed(unhex(token));
        if (name != null) {
            Answer a = text("0\nY=" + yCookie(name) + "\nT=" + tCookie(name) + "\ncrumb=" + hex(name) + "\n");
            a.note = "cookies for " + name;
            return a;
        }
        Answer a = text("invalid_token");
        a.note = "refused";
        return a;
    }

    static String yCookie(String user) {
        return "v=1&n=" + encode(user) + "&l=" + encode(user) + "/o&p=m2";
    }

    /** The name if data/login/users lists it, else null. */
    static String listed(String name) throws IOException {
        for (String[] user : users()) {
            if (user[0].equals(name)) {
                return name;
            }
        }
        return null;
    }

    static String tCookie(String user) {
        return "z=" + hex(user) + "&a=QAE&sk=DAA";
    }

    /** The signed-in user named by the "l=" field of a Y cookie sent with the request. */
    static String userOf(String cookie) {
        if (cookie == null) {
            return null;
        }
        Matcher m = Pattern.compile("[&=]l=([^&;/\\s]+)").matcher(cookie);
        return m.find() ? decode(m.group(1)) : null;
    }

    /** Lines "name password [code]" of data/login/users; a code other than 0 is answered instead of a token. */
    static List<String[]> users() throws IOException {
        List<String[]> users = new ArrayList<>();
        for (String line : Files.readAllLines(data.resolve("login/users"))) {
            line = line.replaceAll("#.*", "").trim();
            if (!line.isEmpty()) {
                users.add(line.split("\\s+"));
            }
        }
        return users;
    }

    static final Pattern TABLE = Pattern.compile("^\\s*(?:select\\s.*?\\sfrom|insert\\s+into|update|delete\\s+from)\\s+([\\w.]+)",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    static final Pattern RPATH = Pattern.compile("rpath\\s*=\\s*(['\"])(.*?)\\1", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    static final Pattern VALUES = Pattern.compile("VALUES\\s*\\(\\s*(['\"])(.*?)\\1", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * A YQL statement: the answer is the file data/yql/TABLE/RPATH.xml (data/yql/TABLE.xml for a
     * statement without rpath, such as the ad query; data/yql/USER/... first for a signed-in user)
     * inside YQL's envelope. A read with no such file takes the file with DATE in place of its date,
     * else the file of what it asks about (see resource) with the players its players segment picks.
     * Players given by key only are filled in from the pools (see fill); an element whose text is
     * WEEK gets the week asked for, one whose text is DATE the date asked for (else today's).
     * Writes (insert, update, delete) succeed with that file if there is one, else with an empty result.
     */
    static Answer yql(String q, String user) throws IOException {
        Matcher t = TABLE.matcher(q);
        if (!t.find()) {
            return yqlError(400, "stand-in: statement not understood");
        }
        String table = t.group(1);
        boolean write = !q.trim().toLowerCase().startsWith("select");
        Matcher r = q.trim().toLowerCase().startsWith("insert") ? VALUES.matcher(q) : RPATH.matcher(q);
        String rpath = r.find() ? r.group(2).replaceAll("^/+", "") : "";
        String name = rpath.isEmpty() ? table + ".xml" : table + "/" + rpath + ".xml";
        String[] resource = resource(rpath);
        Path f = null;
        boolean picked = false;
        // A date in the rpath (the app asks for the day's stats) may be answered by the file that
        // has DATE in its place.
        String[] names = {name, name.replaceAll("\\d{4}-\\d{2}-\\d{2}", "DATE"), table + "/" + resource[0] + ".xml"};
        for (int i = 0; i < (write ? 2 : 3); i++) {
            for (String dir : user == null ? new String[] {""} : new String[] {user + "/", ""}) {
                Path p = safe(data.resolve("yql").resolve(dir + names[i]));
                if (f == null && p != null && Files.isRegularFile(p)) {
                    f = p;
                    picked = i == 2;
                }
            }
        }
        String content = "";
        if (f != null) {
            content = fill(new String(Files.readAllBytes(f), StandardCharsets.UTF_8).replaceFirst("^\\s*<\\?xml[^>]*\\?>", ""),
                    table, rpath);
            content = picked ? pick(content, resource[1]) : content;
            // A team's week without points takes its own from that week's scoreboard.
            Matcher team = Pattern.compile("^league/([^/;]+)/teams;team_keys=([^/;]+).*week=(\\d+)").matcher(rpath);
            if (!write && team.find() && !content.contains("<team_points>")) {
                Matcher points = Pattern.compile("<team_key>" + Pattern.quote(team.group(2)) + "</team_key>.*?(<team_points>.*?</team_points>)")
                        .matcher(new String(yql("select * from " + table + " where rpath='league/" + team.group(1) + "/scoreboard;week="
                                + team.group(3) + "'", null).body, StandardCharsets.UTF_8));
                content = points.find() ? content.replaceFirst("<roster>", Matcher.quoteReplacement(points.group(1)) + "\n<roster>") : content;
            }
            Matcher week = Pattern.compile("week=(\\d+)").matcher(rpath);
            content = week.find() ? content.replace(">WEEK<", ">" + week.group(1) + "<") : content;
            Matcher date = Pattern.compile("\\d{4}-\\d{2}-\\d{2}").matcher(rpath);
            content = content.replace(">DATE<", ">" + (date.find() ? date.group() : java.time.LocalDate.now().toString()) + "<");
        } else if (!write) {
            return yqlError(400, "stand-in: no file yql/" + name);
        }
        Answer a = text("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<query xmlns:yahoo=\"http://www.yahooapis.com/v1/base.rng\" yahoo:count=\"" + (f == null ? 0 : 1)
                + "\" yahoo:created=\"" + java.time.Instant.now().toString().replaceAll("\\.\\d+", "")
                + "\" yahoo:lang=\"en-US\">" + (f == null ? "<results/>" : "<results>" + content + "</results>") + "</query>\n");
        a.type = "text/xml; charset=utf-8";
        a.note = f == null ? "ok" : data.relativize(f).toString() + (picked ? ", players picked by " + resource[1].replaceFirst("^;", "") : "");
        return a;
    }

    static final Pattern PLAYER = Pattern.compile("<player>.*?</player>", Pattern.DOTALL);
    static final Pattern CHILD = Pattern.compile("<(\\w+)(?:/>|>.*?</\\1>)", Pattern.DOTALL);

    /**
     * What an rpath asks about: [0] the rpath without what only shapes the answer (out= and
     * stats_collection.*= parameters, stats segments), with leagues;league_keys=L as league/L, a
     * date as DATE and week=N as week=WEEK; [1] the parameters of its players segment, which pick
     * players out of the file of [0]. E.g. a team's roster on a date, its roster with one player's
     * details and its projected stats all ask about league/L/teams;team_keys=T/roster;date=DATE/players.
     */
    static String[] resource(String rpath) {
        StringBuilder path = new StringBuilder();
        String pick = "";
        for (String segment : rpath.replaceFirst("^leagues;league_keys=", "league/").split("/")) {
            String[] parts = segment.split(";");
            if (parts[0].startsWith("stats")) {
                continue;
            }
            path.append(path.length() == 0 ? "" : "/").append(parts[0]);
            for (int i = 1; i < parts.length; i++) {
                if (parts[0].equals("players")) {
                    pick += ";" + parts[i];
                } else if (!parts[i].matches("(out|stats_collection\\.\\w+)=.*")) {
                    path.append(';').append(parts[i]);
                }
            }
        }
        return new String[] {path.toString().replaceAll("\\d{4}-\\d{2}-\\d{2}", "DATE").replaceAll("week=\\d+", "week=WEEK"), pick};
    }

    /**
     * Each player that the answer gives without a name takes the elements he lacks from his entry in
     * the pool of the rpath's league (TABLE/league/L/players.xml: his ownership there), then in the
     * pool of its game (TABLE/game/G/players.xml: who he is, notes, ranks, stats).
     */
    static String fill(String content, String table, String rpath) throws IOException {
        Matcher league = Pattern.compile("(\\d+)\\.l\\.\\d+").matcher(rpath);
        if (!league.find()) {
            return content;
        }
        for (String pool : new String[] {"league/" + league.group() + "/players.xml", "game/" + league.group(1) + "/players.xml"}) {
            Path p = safe(data.resolve("yql").resolve(table + "/" + pool));
            if (p == null || !Files.isRegularFile(p) || !content.contains("<player><player_key>")) {
                continue;
            }
            java.util.Map<String, String> entries = new java.util.HashMap<>();
            Matcher m = PLAYER.matcher(new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
            while (m.find()) {
                entries.put(text(m.group(), "player_key"), m.group());
            }
            content = PLAYER.matcher(content).replaceAll(player -> {
                String entry = entries.get(text(player.group(), "player_key"));
                if (player.group().contains("<name>") || entry == null) {
                    return Matcher.quoteReplacement(player.group());
                }
                StringBuilder lacking = new StringBuilder();
                Matcher c = CHILD.matcher(entry.substring("<player>".length()));
                while (c.find()) {
                    if (!player.group().matches("(?s).*<" + c.group(1) + "[/>].*")) {
                        lacking.append(c.group());
                    }
                }
                return Matcher.quoteReplacement(player.group().replaceFirst("</player>$", "") + lacking + "</player>");
            });
        }
        return content;
    }

    /**
     * Keeps the players that a players segment's parameters pick: player_keys=K1,K2; search=TEXT
     * (name holds it, any case); position=P (eligible at P; B batters, P pitchers, S_P starters);
     * status=A (not on a team), FA, W, T, WL (on the watch list); then sorts (sort=a stat id: most
     * first in the sort_type stats; R_PO: percent owned; NAME; else the file's order, O-Rank) and
     * keeps count from start.
     */
    static String pick(String content, String params) {
        java.util.Map<String, String> p = new java.util.HashMap<>();
        for (String pair : params.split(";")) {
            if (pair.indexOf('=') > 0) {
                p.put(pair.substring(0, pair.indexOf('=')), decode(pair.substring(pair.indexOf('=') + 1)));
            }
        }
        List<String> kept = new ArrayList<>();
        Matcher m = PLAYER.matcher(content);
        int from = -1;
        int to = 0;
        while (m.find()) {
            from = from < 0 ? m.start() : from;
            to = m.end();
            String pl = m.group();
            String pos = p.get("position");
            String own = text(pl, "ownership_type");
            String status = p.getOrDefault("status", "");
            if ((!p.containsKey("player_keys") || java.util.Arrays.asList(p.get("player_keys").split(",")).contains(text(pl, "player_key")))
                    && (!p.containsKey("search") || text(pl, "full").toLowerCase().contains(p.get("search").toLowerCase()))
                    && (pos == null || pos.equals(text(pl, "position_type")) || pl.contains("<position>" + pos.replace("S_P", "SP") + "</position>"))
                    && (status.equals("A") ? !own.equals("team") : status.equals("FA") ? own.equals("freeagents")
                            : status.equals("W") ? own.equals("waivers") : status.equals("T") ? own.equals("team")
                            : status.equals("WL") ? text(pl, "watchlist").equals("1") : true)) {
                kept.add(pl);
            }
        }
        if (from < 0) {
            return content;
        }
        String sort = p.getOrDefault("sort", "");
        String type = p.getOrDefault("sort_type", "season");
        if (sort.matches("\\d+")) {
            kept.sort(java.util.Comparator.comparingDouble(pl -> -number(text(pl.replaceFirst("(?s).*?<coverage_type>" + type
                    + "</coverage_type>", "").replaceFirst("(?s).*?<stat_id>" + sort + "</stat_id>", ""), "value"))));
        } else if (sort.equals("R_PO")) {
            kept.sort(java.util.Comparator.comparingDouble(pl -> -number(text(pl.replaceFirst("(?s).*<percent_owned>", ""), "value"))));
        } else if (sort.equals("NAME")) {
            kept.sort(java.util.Comparator.comparing(pl -> text(pl, "full")));
        }
        int start = Math.min(kept.size(), Integer.parseInt(p.getOrDefault("start", "0")));
        kept = kept.subList(start, Math.min(kept.size(), start + Integer.parseInt(p.getOrDefault("count", "" + kept.size()))));
        return (content.substring(0, from) + String.join("\n", kept) + content.substring(to))
                .replaceFirst("<players count=\"\\d+\">", "<players count=\"" + kept.size() + "\">");
    }

    /** The text of the first element named tag, or "". */
    static String text(String xml, String tag) {
        Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static Answer yqlError(int status, String description) {
        Answer a = text("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<error xmlns:yahoo=\"http://www.yahooapis.com/v1/base.rng\" yahoo:lang=\"en-US\"><description>"
                + description.replace("&", "&amp;").replace("<", "&lt;") + "</description></error>\n");
        a.type = "text/xml; charset=utf-8";
        a.status = status;
        a.note = description;
        return a;
    }

    /**
     * Any other request: the file data/web/HOST/PATH (PATH/index for a folder); failing that, the
     * nearest file named _any in the folders above it (e.g. one picture for every path on the image host).
     */
    static Answer file(String host, String path) throws IOException {
        Path base = data.resolve("web").resolve(host);
        Path p = safe(base.resolve(path.replaceAll("^/+", "")));
        if (p != null && Files.isDirectory(p)) {
            p = p.resolve("index");
        }
        if (p != null && !Files.isRegularFile(p)) {
            Path dir = p.getParent();
            p = null;
            while (dir != null && dir.startsWith(base)) {
                if (Files.isRegularFile(dir.resolve("_any"))) {
                    p = dir.resolve("_any");
                    break;
                }
                dir = dir.getParent();
            }
        }
        Answer a = new Answer();
        if (p == null) {
            a.status = 404;
            a.note = "no file " + data.relativize(base.resolve(path.replaceAll("^/+", "")));
            return a;
        }
        a.body = Files.readAllBytes(p);
        a.type = type(a.body);
        a.note = data.relativize(p).toString() + beacon(path);
        return a;
    }

    /** The payload of an ad library beacon, /PLUGIN/BASE64/N (N '=' cut off), for the log. */
    static String beacon(String path) {
        Matcher m = Pattern.compile("^/[^/]+/(.+)/(\\d)$").matcher(path);
        if (m.find()) {
            try {
                String payload = new String(java.util.Base64.getDecoder().decode(m.group(1) + "==".substring(0, Integer.parseInt(m.group(2)))),
                        StandardCharsets.UTF_8);
                if (payload.startsWith("bv=")) {
                    return " beacon: " + payload;
                }
            } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
                // not a beacon
            }
        }
        return "";
    }

    static String type(byte[] b) {
        if (b.length > 3 && b[0] == (byte) 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "image/png";
        }
        String s = new String(b, 0, Math.min(b.length, 200), StandardCharsets.UTF_8).trim().toLowerCase();
        if (s.startsWith("<!doctype html") || s.startsWith("<html")) {
            return "text/html; charset=utf-8";
        }
        if (s.startsWith("<")) {
            return "text/xml; charset=utf-8";
        }
        if (s.startsWith("{") || s.startsWith("[")) {
            return "application/json; charset=utf-8";
        }
        return "text/plain; charset=utf-8";
    }

    static Answer text(String s) {
        Answer a = new Answer();
        a.body = s.getBytes(StandardCharsets.UTF_8);
        a.type = "text/plain; charset=utf-8";
        return a;
    }

    /** The path if it stays inside the data folder. */
    static Path safe(Path p) {
        p = p.normalize();
        return p.startsWith(data) ? p : null;
    }

    static String param(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return decode(pair.substring(eq + 1));
            }
        }
        return null;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static String encode(String s) {
        return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    static String hex(String s) {
        StringBuilder b = new StringBuilder();
        for (byte c : s.getBytes(StandardCharsets.UTF_8)) {
            b.append(String.format("%02x", c));
        }
        return b.toString();
    }

    static String unhex(String s) {
        if (s == null || !s.matches("([0-9a-f]{2})+")) {
            return "";
        }
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(b, StandardCharsets.UTF_8);
    }
}
