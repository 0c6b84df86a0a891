package standin.instagram;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Instagram's private API server, which can't be had. A small working server on
 * loopback only (127.0.0.1, a free port chosen at start), its accounts, follow graph and posts
 * loaded from instagram-data.json beside this file. Login checks the password and hands out a
 * session cookie; lists page with next_max_id; follow and unfollow change the graph (a private
 * account gets a pending request); counts and friendship status are computed from the graph.
 * Start it alone with main; the app reaches it through the instagram.api.base system property.
 */
public class InstagramServer {
    private static final String DEFAULT_DATA_PATH = "stubs/standin/instagram/instagram-data.json";
    private static final String API_PREFIX = "/api/v1/";
    private static final int USERS_PAGE_SIZE = 10;
    private static final int FEED_PAGE_SIZE = 6;

    private final Map<String, Account> accountsByPk = new LinkedHashMap<>();
    private final Map<String, Account> accountsByName = new HashMap<>();
    private final Map<String, Post> postsById = new LinkedHashMap<>();
    /** Session token → pk of the signed-in account. */
    private final Map<String, String> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    /** One account of the data file. follows holds usernames there; the graph then uses pks. */
    private static class Account {
        String pk;
        String username;
        String full_name;
        String password;
        boolean is_private;
        List<String> follows;
        /** pks this account follows, newest first. */
        transient List<String> following;
        /** pks of private accounts this account asked to follow, not yet approved. */
        transient Set<String> requested;
    }

    private static class Post {
        String id;
        String owner;
        int comment_count;
        List<String> likers;
    }

    private static class DataFile {
        List<Account> accounts;
        List<Post> posts;
    }

    private static class HttpError extends Exception {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public InstagramServer() throws IOException {
        this(DEFAULT_DATA_PATH);
    }

    public InstagramServer(String dataPath) throws IOException {
        DataFile data;
        try (Reader reader = Files.newBufferedReader(Paths.get(dataPath), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, DataFile.class);
        }
        for (Account account : data.accounts) {
            account.following = new ArrayList<>();
            account.requested = new HashSet<>();
            accountsByPk.put(account.pk, account);
            accountsByName.put(account.username, account);
        }
        for (Account account : data.accounts) {
            for (String username : account.follows)
                account.following.add(byName(username).pk);
        }
        for (Post post : data.posts) {
            byName(post.owner);
            for (String username : post.likers)
                byName(username);
            postsById.put(post.id, post);
        }
    }

    public static void main(String[] args) throws IOException {
        InstagramServer server = new InstagramServer(args.length > 0 ? args[0] : DEFAULT_DATA_PATH);
        server.start();
        System.out.println(server.getBaseUrl());
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + API_PREFIX;
    }

    /** Makes fromUsername follow toUsername at once, as if a private account had approved it. */
    public synchronized void follow(String fromUsername, String toUsername) {
        Account from = byName(fromUsername);
        Account to = byName(toUsername);
        from.requested.remove(to.pk);
        if (!from.following.contains(to.pk))
            from.following.add(0, to.pk);
    }

    /** Ends fromUsername's follow of toUsername, or withdraws its pending request. */
    public synchronized void unfollow(String fromUsername, String toUsername) {
        Account from = byName(fromUsername);
        Account to = byName(toUsername);
        from.requested.remove(to.pk);
        from.following.remove(to.pk);
    }

    private Account byName(String username) {
        Account account = accountsByName.get(username);
        if (account == null)
            throw new IllegalArgumentException("unknown account " + username);
        return account;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonObject answer;
        try {
            answer = route(exchange);
        } catch (HttpError e) {
            status = e.status;
            answer = new JsonObject();
            answer.addProperty("status", "fail");
            answer.addProperty("message", e.getMessage());
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject route(HttpExchange exchange) throws IOException, HttpError {
        String path = exchange.getRequestURI().getPath();
        if (!path.startsWith(API_PREFIX))
            throw new HttpError(404, "not found");
        String[] parts = path.substring(API_PREFIX.length()).split("/");
        boolean isPost = exchange.getRequestMethod().equals("POST");
        boolean isGet = exchange.getRequestMethod().equals("GET");

        if (isPost && parts.length == 2 && parts[0].equals("accounts") && parts[1].equals("login"))
            return login(exchange);

        if (isGet && parts.length == 3 && parts[0].equals("users") && parts[2].equals("info")) {
            signedIn(exchange);
            return info(account(parts[1]));
        }
        if (isGet && parts.length == 3 && parts[0].equals("friendships") && parts[1].equals("show")) {
            Account viewer = signedIn(exchange);
            JsonObject answer = friendshipStatus(viewer, account(parts[2]));
            answer.addProperty("status", "ok");
            return answer;
        }
        if (isPost && parts.length == 3 && parts[0].equals("friendships")
                && (parts[1].equals("create") || parts[1].equals("destroy"))) {
            Account viewer = signedIn(exchange);
            Account target = account(parts[2]);
            if (parts[1].equals("create")) {
                if (target == viewer)
                    throw new HttpError(400, "cannot follow yourself");
                if (!viewer.following.contains(target.pk)) {
                    if (target.is_private)
                        viewer.requested.add(target.pk);
                    else
                        viewer.following.add(0, target.pk);
                }
            } else {
                viewer.requested.remove(target.pk);
                viewer.following.remove(target.pk);
            }
            JsonObject answer = ok();
            answer.add("friendship_status", friendshipStatus(viewer, target));
            return answer;
        }
        if (isGet && parts.length == 3 && parts[0].equals("friendships")
                && (parts[2].equals("followers") || parts[2].equals("following"))) {
            signedIn(exchange);
            Account account = account(parts[1]);
            List<Account> users = new ArrayList<>();
            if (parts[2].equals("following")) {
                for (String pk : account.following)
                    users.add(accountsByPk.get(pk));
            } else {
                for (Account other : accountsByPk.values()) {
                    if (other.following.contains(account.pk))
                        users.add(other);
                }
            }
            int offset = maxId(exchange);
            int end = Math.min(users.size(), offset + USERS_PAGE_SIZE);
            JsonObject answer = ok();
            JsonArray page = new JsonArray();
            for (int i = offset; i < end; i++)
                page.add(user(users.get(i)));
            answer.add("users", page);
            if (end < users.size())
                answer.addProperty("next_max_id", String.valueOf(end));
            return answer;
        }
        if (isGet && parts.length == 3 && parts[0].equals("feed") && parts[1].equals("user")) {
            signedIn(exchange);
            List<Post> posts = postsOf(account(parts[2]));
            int offset = maxId(exchange);
            int end = Math.min(posts.size(), offset + FEED_PAGE_SIZE);
            JsonObject answer = ok();
            JsonArray items = new JsonArray();
            for (int i = offset; i < end; i++)
                items.add(media(posts.get(i)));
            answer.add("items", items);
            answer.addProperty("more_available", end < posts.size());
            // Here next_max_id is the offset of the next page: with 14 posts and no max_id, the
            // first answer holds posts 0 to 5 and next_max_id "6". Instagram's feed gives a post
            // id there instead.
            if (end < posts.size())
                answer.addProperty("next_max_id", String.valueOf(end));
            return answer;
        }
        if (isGet && parts.length == 3 && parts[0].equals("media") && parts[2].equals("likers")) {
            signedIn(exchange);
            Post post = postsById.get(parts[1]);
            if (post == null)
                throw new HttpError(404, "media not found");
            JsonArray users = new JsonArray();
            for (String username : post.likers)
                users.add(user(accountsByName.get(username)));
            JsonObject answer = ok();
            answer.add("users", users);
            answer.addProperty("user_count", post.likers.size());
            return answer;
        }
        throw new HttpError(404, "not found");
    }

    private JsonObject login(HttpExchange exchange) throws IOException, HttpError {
        Map<String, String> form = new HashMap<>();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0)
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
        Account account = accountsByName.get(form.get("username"));
        if (account == null)
            throw new HttpError(400, "The username you entered doesn't belong to an account.");
        if (!account.password.equals(form.get("password")))
            throw new HttpError(400, "The password you entered is incorrect.");
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes)
            token.append(String.format("%02x", b));
        sessions.put(token.toString(), account.pk);
        exchange.getResponseHeaders().add("Set-Cookie", "sessionid=" + token + "; Path=/; HttpOnly");
        JsonObject user = new JsonObject();
        user.addProperty("pk", Long.parseLong(account.pk));
        user.addProperty("username", account.username);
        user.addProperty("full_name", account.full_name);
        user.addProperty("profile_pic_url", profilePic(account));
        JsonObject answer = ok();
        answer.add("logged_in_user", user);
        return answer;
    }

    /** The account of the request's session cookie, or a 403 login_required. */
    private Account signedIn(HttpExchange exchange) throws HttpError {
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String cookie : header.split(";")) {
                    cookie = cookie.trim();
                    if (cookie.startsWith("sessionid=")) {
                        String pk = sessions.get(cookie.substring("sessionid=".length()));
                        if (pk != null)
                            return accountsByPk.get(pk);
                    }
                }
            }
        }
        throw new HttpError(403, "login_required");
    }

    private Account account(String pk) throws HttpError {
        Account account = accountsByPk.get(pk);
        if (account == null)
            throw new HttpError(404, "user not found");
        return account;
    }

    private int maxId(HttpExchange exchange) throws HttpError {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null)
            return 0;
        for (String pair : query.split("&")) {
            if (pair.startsWith("max_id=")) {
                try {
                    return Math.max(0, Integer.parseInt(pair.substring("max_id=".length())));
                } catch (NumberFormatException e) {
                    throw new HttpError(400, "invalid max_id");
                }
            }
        }
        return 0;
    }

    private List<Post> postsOf(Account account) {
        List<Post> posts = new ArrayList<>();
        for (Post post : postsById.values()) {
            if (post.owner.equals(account.username))
                posts.add(post);
        }
        return posts;
    }

    private int followerCount(Account account) {
        int count = 0;
        for (Account other : accountsByPk.values()) {
            if (other.following.contains(account.pk))
                count++;
        }
        return count;
    }

    private JsonObject ok() {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "ok");
        return answer;
    }

    private String profilePic(Account account) {
        return getBaseUrl() + "pics/" + account.pk + ".jpg";
    }

    private JsonObject user(Account account) {
        JsonObject user = new JsonObject();
        user.addProperty("pk", Long.parseLong(account.pk));
        user.addProperty("username", account.username);
        user.addProperty("full_name", account.full_name);
        user.addProperty("profile_pic_url", profilePic(account));
        user.addProperty("is_private", account.is_private);
        return user;
    }

    private JsonObject info(Account account) {
        JsonObject user = user(account);
        user.addProperty("follower_count", followerCount(account));
        user.addProperty("following_count", account.following.size());
        user.addProperty("media_count", postsOf(account).size());
        JsonObject answer = ok();
        answer.add("user", user);
        return answer;
    }

    private JsonObject media(Post post) {
        JsonArray candidates = new JsonArray();
        for (int size : new int[]{1080, 640, 150}) {
            JsonObject candidate = new JsonObject();
            candidate.addProperty("url", getBaseUrl() + "pics/media/" + post.id + "_" + size + ".jpg");
            candidate.addProperty("width", size);
            candidate.addProperty("height", size);
            candidates.add(candidate);
        }
        JsonObject images = new JsonObject();
        images.add("candidates", candidates);
        JsonObject item = new JsonObject();
        item.addProperty("id", post.id);
        item.addProperty("like_count", post.likers.size());
        item.addProperty("comment_count", post.comment_count);
        item.add("image_versions2", images);
        return item;
    }

    /** The relationship between viewer and target, seen from viewer. */
    private JsonObject friendshipStatus(Account viewer, Account target) {
        JsonObject status = new JsonObject();
        status.addProperty("following", viewer.following.contains(target.pk));
        status.addProperty("followed_by", target.following.contains(viewer.pk));
        status.addProperty("is_private", target.is_private);
        status.addProperty("outgoing_request", viewer.requested.contains(target.pk));
        status.addProperty("incoming_request", target.requested.contains(viewer.pk));
        return status;
    }
}
