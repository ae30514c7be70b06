/*
 * STAND-IN for the cloud service the app talks to (sign-in, companies, templates, sensor list,
 * firmware list and packages). It is not that service: a small HTTP server on 127.0.0.1 that keeps
 * its own users, companies, files, sensors and firmware packages, read at start from seed.json
 * beside this file, and answers the app's calls from that state. The app reaches it through the
 * system property cloud.url, which the tests and the start command set to url().
 */
package cloud;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Cloud {

    public static final String SEED = "stubs/hosts/cloud/seed.json";
    /** How long a verification code for a new password stays valid. */
    private static final long CODE_LIFETIME_MS = 15 * 60 * 1000;

    private static final class User {
        String password, name, roles, company, challengeId;
        List<String> companies;
        boolean mustSetPassword;
    }

    private static final class Code {
        final String code;
        final long expires;

        Code(String code, long expires) {
            this.code = code;
            this.expires = expires;
        }
    }

    private final JsonAdapter<Object> json = new Moshi.Builder().build().adapter(Object.class);
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> companies = new HashMap<>();
    private final List<Map<String, Object>> files = new ArrayList<>();
    private final Map<String, byte[]> contents = new HashMap<>();
    private final List<Map<String, Object>> sensors = new ArrayList<>();
    private final List<Map<String, Object>> firmwares = new ArrayList<>();
    private final Map<String, String> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    /** Codes issued per user, newest last; only the newest, within its lifetime, is valid. */
    private final Map<String, List<Code>> codes = new HashMap<>();
    private final HttpServer server;

    private Cloud() throws IOException {
        seed();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                System.out.println("cloud: " + exchange.getRequestURI() + " failed: " + e);
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    /** Starts the stand-in on a free port with the seed's state. */
    public static Cloud start() throws IOException {
        return new Cloud();
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** One line a user: name, password and what the account is. */
    public synchronized List<String> users() {
        List<String> lines = new ArrayList<>();
        for (Map.Entry<String, User> entry : users.entrySet()) {
            User user = entry.getValue();
            lines.add(entry.getKey() + " / " + user.password + " (" + user.name + ", " + user.roles
                    + ", companies " + String.join(",", user.companies)
                    + (user.mustSetPassword ? ", must set a new password" : "") + ")");
        }
        return lines;
    }

    /** The newest verification code sent to this user, as the user reads it from the mail. */
    public synchronized String lastCode(String username) {
        List<Code> issued = codes.get(username.toLowerCase());
        return issued == null ? null : issued.get(issued.size() - 1).code;
    }

    /** The access tokens issued so far reach the end of their life; refresh tokens stay valid. */
    public synchronized void expireAccessTokens() {
        accessTokens.clear();
    }

    @SuppressWarnings("unchecked")
    private void seed() throws IOException {
        Map<String, Object> seed = (Map<String, Object>) json.fromJson(
                new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
        for (Map<String, Object> company : (List<Map<String, Object>>) seed.get("companies")) {
            companies.put((String) company.get("id"), company);
        }
        for (Map<String, Object> entry : (List<Map<String, Object>>) seed.get("users")) {
            User user = new User();
            user.password = (String) entry.get("password");
            user.name = (String) entry.get("name");
            user.roles = (String) entry.get("roles");
            user.company = (String) entry.get("company");
            user.companies = (List<String>) entry.get("companies");
            user.mustSetPassword = Boolean.TRUE.equals(entry.get("mustSetPassword"));
            users.put(((String) entry.get("username")).toLowerCase(), user);
        }
        for (Map<String, Object> entry : (List<Map<String, Object>>) seed.get("files")) {
            String id = "file-" + (files.size() + 1);
            Map<String, Object> thing = new LinkedHashMap<>();
            thing.put("fileId", id);
            thing.put("nodeId", entry.get("company"));
            thing.put("lastModified", entry.get("lastModified"));
            thing.put("metadata", Map.of("fileName", entry.get("name")));
            files.add(thing);
            contents.put("files/" + id, bytes(entry));
        }
        sensors.addAll((List<Map<String, Object>>) seed.get("sensors"));
        for (Map<String, Object> entry : (List<Map<String, Object>>) seed.get("firmwares")) {
            Map<String, Object> firmware = new LinkedHashMap<>(entry);
            firmware.remove("base64");
            firmwares.add(firmware);
            contents.put("packages/" + entry.get("filename"), bytes(entry));
        }
    }

    private static byte[] bytes(Map<String, Object> entry) {
        return entry.containsKey("base64") ? Base64.getDecoder().decode((String) entry.get("base64"))
                : ((String) entry.get("text")).getBytes(StandardCharsets.UTF_8);
    }

    @SuppressWarnings("unchecked")
    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.substring(1).split("/");
        Map<String, Object> body = null;
        if (method.equals("POST")) {
            body = (Map<String, Object>) json.fromJson(
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        }
        String caller = accessTokens.get(exchange.getRequestHeaders().getFirst("Authorization"));

        if (method.equals("POST") && path.equals("/sign-in/initiate")) {
            signIn(exchange, body);
        } else if (method.equals("POST") && path.equals("/sign-in/complete")) {
            User user = users.get(String.valueOf(body.get("username")));
            Map<String, Object> properties = (Map<String, Object>) body.get("properties");
            String newPassword = properties == null ? null : (String) properties.get("newPassword");
            if (user == null || user.challengeId == null || !user.challengeId.equals(body.get("id"))
                    || !"NEW_PASSWORD_REQUIRED".equals(body.get("type"))) {
                error(exchange, 400, "invalid challenge");
            } else if (!acceptable(newPassword)) {
                error(exchange, 400, "invalid new password");
            } else {
                user.password = newPassword;
                user.mustSetPassword = false;
                user.challengeId = null;
                reply(exchange, 200, Map.of("data", Map.of("tokens", tokens((String) body.get("username"), true))));
            }
        } else if (method.equals("GET") && parts.length == 3 && parts[0].equals("nodes") && parts[2].equals("company")) {
            if (allowed(exchange, caller, parts[1])) {
                Map<String, Object> company = companies.get(parts[1]);
                Map<String, Object> node = new LinkedHashMap<>();
                node.put("id", parts[1]);
                node.put("label", company.get("label"));
                node.put("tags", company.get("tags"));
                reply(exchange, 200, Map.of("node", node));
            }
        } else if (method.equals("GET") && parts.length == 2 && parts[0].equals("thing")) {
            if (allowed(exchange, caller, parts[1])) {
                List<Map<String, Object>> things = new ArrayList<>();
                for (Map<String, Object> file : files) {
                    if (file.get("nodeId").equals(parts[1])) {
                        Map<String, Object> thing = new LinkedHashMap<>(file);
                        thing.put("contentUrl", url() + "files/" + file.get("fileId"));
                        things.add(thing);
                    }
                }
                reply(exchange, 200, Map.of("things", things));
            }
        } else if (method.equals("POST") && path.equals("/forgot-password/initiate")) {
            String username = String.valueOf(body.get("username")).toLowerCase();
            if (users.containsKey(username)) {
                String code = String.format("%06d", random.nextInt(1_000_000));
                codes.computeIfAbsent(username, k -> new ArrayList<>())
                        .add(new Code(code, System.currentTimeMillis() + CODE_LIFETIME_MS));
                // The verification code goes to standard output, where the tests read it through
                // lastCode, instead of being mailed to the user as the real service does.
                System.out.println("cloud: verification code for " + username + ": " + code);
            }
            reply(exchange, 200, Map.of());
        } else if (method.equals("POST") && path.equals("/forgot-password/complete")) {
            completeReset(exchange, body);
        } else if (method.equals("GET") && path.equals("/default/imx-getSensorList")) {
            reply(exchange, 200, sensors);
        } else if (method.equals("GET") && path.equals("/default/imx-listAllFirmwares")) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> firmware : firmwares) {
                Map<String, Object> entry = new LinkedHashMap<>(firmware);
                entry.put("packageUrl", url() + "packages/" + firmware.get("filename"));
                list.add(entry);
            }
            reply(exchange, 200, list);
        } else if (method.equals("GET") && contents.containsKey(path.substring(1))) {
            send(exchange, 200, contents.get(path.substring(1)));
        } else {
            error(exchange, 404, "not found");
        }
    }

    /** By password (a challenge when the user must set a new one) or by refresh token. */
    private void signIn(HttpExchange exchange, Map<String, Object> body) throws IOException {
        if (body.containsKey("refreshToken")) {
            String username = refreshTokens.get(String.valueOf(body.get("refreshToken")));
            if (username == null) {
                error(exchange, 401, "invalid refresh token");
            } else {
                reply(exchange, 200, Map.of("data", Map.of("tokens", tokens(username, false))));
            }
            return;
        }
        String username = String.valueOf(body.get("username"));
        User user = users.get(username);
        if (user == null || !user.password.equals(body.get("password"))) {
            error(exchange, 401, "incorrect username or password");
        } else if (user.mustSetPassword) {
            user.challengeId = UUID.randomUUID().toString();
            reply(exchange, 200, Map.of("data", Map.of("challenge",
                    Map.of("id", user.challengeId, "type", "NEW_PASSWORD_REQUIRED"))));
        } else {
            reply(exchange, 200, Map.of("data", Map.of("tokens", tokens(username, true))));
        }
    }

    private void completeReset(HttpExchange exchange, Map<String, Object> body) throws IOException {
        String username = String.valueOf(body.get("username")).toLowerCase();
        List<Code> issued = codes.getOrDefault(username, new ArrayList<>());
        Code code = issued.stream().filter(c -> c.code.equals(body.get("code"))).findFirst().orElse(null);
        String password = (String) body.get("password");
        if (code == null) {
            error(exchange, 400, "incorrect verification code");
        } else if (code != issued.get(issued.size() - 1) || code.expires < System.currentTimeMillis()) {
            error(exchange, 400, "expired verification code");
        } else if (!acceptable(password)) {
            error(exchange, 400, "invalid new password");
        } else {
            User user = users.get(username);
            user.password = password;
            user.mustSetPassword = false;
            codes.remove(username);
            accessTokens.values().removeIf(username::equals);
            refreshTokens.values().removeIf(username::equals);
            send(exchange, 200, "\"OK\"".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The password rule: at least 8 characters with a letter and a digit. */
    private static boolean acceptable(String password) {
        return password != null && password.length() >= 8 && password.matches(".*[A-Za-z].*")
                && password.matches(".*[0-9].*");
    }

    /** A live access token of a user who belongs to the company; else answers 401, 404 or 403. */
    private boolean allowed(HttpExchange exchange, String caller, String companyId) throws IOException {
        if (caller == null) {
            error(exchange, 401, "unauthorized");
        } else if (!companies.containsKey(companyId)) {
            error(exchange, 404, "not found");
        } else if (!users.get(caller).companies.contains(companyId)) {
            error(exchange, 403, "forbidden");
        } else {
            return true;
        }
        return false;
    }

    /** New access and identity tokens (and a refresh token on a sign-in). */
    private Map<String, Object> tokens(String username, boolean withRefreshToken) {
        User user = users.get(username);
        Map<String, Object> claims = new LinkedHashMap<>();
        claims.put("cognito:username", username);
        claims.put("enlightName", user.name);
        claims.put("enlightRoles", user.roles);
        claims.put("enlightCompanyId", user.company);
        claims.put("enlightAccess", String.join(",", user.companies));
        claims.put("iat", System.currentTimeMillis() / 1000);
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        // The identity token is an unsigned JWT: its header says alg none and its last part is
        // fixed text, unlike the signed tokens a real token service issues. The app can decode the
        // claims, but no signature can be checked.
        String identityToken = base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64.encodeToString(json.toJson(claims).getBytes(StandardCharsets.UTF_8)) + ".stand-in";
        String accessToken = UUID.randomUUID().toString();
        accessTokens.put(accessToken, username);
        Map<String, Object> tokens = new LinkedHashMap<>();
        tokens.put("accessToken", accessToken);
        tokens.put("identityToken", identityToken);
        if (withRefreshToken) {
            String refreshToken = UUID.randomUUID().toString();
            refreshTokens.put(refreshToken, username);
            tokens.put("refreshToken", refreshToken);
        }
        return tokens;
    }

    private void error(HttpExchange exchange, int status, String message) throws IOException {
        reply(exchange, status, Map.of("error", Map.of("message", message)));
    }

    private void reply(HttpExchange exchange, int status, Object body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        send(exchange, status, json.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
