/*
 * Turns calls to Instagram's private API into HTTP requests and runs them on one background
 * thread, handing each answer to a ResponseHandler on the main thread. Every public call except
 * Login first passes sessionToken, so a signed-out call throws InstaApiException at once and
 * queues nothing. The calls reach request either directly or through get, which adds the paging
 * cursor. The background work never reads the session field: it gets the token as an argument. A
 * login fills a fresh InstagramAPIData, which postSuccess makes the session and saves with Gson.
 */
package instaAPI;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.cynebex.checkflw.InstaFollowApplication;
import com.google.gson.Gson;

import data.InstagramAPIData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of Instagram's private API over HTTP. Requests run one at a time on a background thread
 * and every callback is posted to the main thread. The session (InstagramAPIData) is kept in the
 * "InstagramApi" preferences, so a restart stays signed in; getInstance reads it again on each
 * call, so the preferences are the one source of the session. The base address is the system
 * property instagram.api.base, read at each request, with Instagram's own as the default.
 */
public class InstagramApi {
    /**
     * It is read with System.getProperty at each request, so setting it later redirects every
     * request that runs after that.
     */
    private static final String BASE_URL_PROPERTY = "instagram.api.base";
    private static final String DEFAULT_BASE_URL = "https://i.instagram.com/api/v1/";
    private static final String PREFERENCES_NAME = "InstagramApi";
    private static final String SESSION_KEY = "session";
    /**
     * Used as both the connect and the read timeout; a timeout surfaces as an IOException,
     * reported with status 0.
     */
    private static final int TIMEOUT_MS = 15000;
    /**
     * Created lazily by getInstance; the single client means one executor orders every request of
     * the process.
     */
    private static InstagramApi instance;

    /**
     * A single thread runs requests strictly in the order they were submitted, so their callbacks
     * are also posted to the main thread in that order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "InstagramApi");
            // A daemon thread never keeps the process alive on its own.
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * It is replaced whole, never changed field by field, so a login that fails leaves the
     * previous session untouched.
     */
    private InstagramAPIData data = new InstagramAPIData();

    public interface ResponseHandler {
        void OnSuccess(JSONObject response);

        /**
         * statusCode is 0 when no HTTP status was read. errorResponse is the parsed body of a
         * 400-or-higher answer, or null when that body is missing or not JSON.
         */
        void OnFailure(int statusCode, Throwable throwable, JSONObject errorResponse);
    }

    private InstagramApi() {
    }

    /**
     * Each call overwrites data with what is saved, so a session written to the preferences
     * elsewhere is picked up by the next getInstance.
     */
    public static InstagramApi getInstance() {
        if (instance == null)
            instance = new InstagramApi();
        instance.loadSession();
        return instance;
    }

    public boolean IsLoggedIn() {
        // Only a non-empty token counts; username_Id is not checked.
        return data.token != null && data.token.length() > 0;
    }

    /**
     * On success the session is kept and saved on the main thread, before handler.OnSuccess. On
     * failure the session held before is left as it was.
     */
    public void Login(String username, String password, ResponseHandler handler) throws InstaApiException {
        // A new object rather than data, so the current session stays in place unless this login
        // succeeds.
        InstagramAPIData session = new InstagramAPIData();
        session.userName = username;
        session.password = password;
        // encode sends a null username or password as an empty value.
        String form = "username=" + encode(username) + "&password=" + encode(password);
        // No token is passed: the login creates the session instead of using one, and it is the
        // one call that never throws for being signed out.
        request("POST", "accounts/login/", form, null, session, handler);
    }

    /**
     * selfId is evaluated while the path is built, so a signed-out call throws before get is
     * reached.
     */
    public void GetSelfUsernameInfo(ResponseHandler handler) throws InstaApiException {
        get("users/" + selfId() + "/info/", null, handler);
    }

    public void GetSelfUserFollowers(ResponseHandler handler) throws InstaApiException {
        GetSelfUserFollowers(null, handler);
    }

    public void GetSelfUserFollowers(String maxId, ResponseHandler handler) throws InstaApiException {
        get("friendships/" + selfId() + "/followers/", maxId, handler);
    }

    public void GetSelfUserFollowings(ResponseHandler handler) throws InstaApiException {
        GetSelfUserFollowings(null, handler);
    }

    public void GetSelfUserFollowings(String maxId, ResponseHandler handler) throws InstaApiException {
        get("friendships/" + selfId() + "/following/", maxId, handler);
    }

    public void GetSelfFeed(ResponseHandler handler) throws InstaApiException {
        GetSelfFeed(null, handler);
    }

    public void GetSelfFeed(String maxId, ResponseHandler handler) throws InstaApiException {
        get("feed/user/" + selfId() + "/", maxId, handler);
    }

    public void GetMediaLikers(String mediaId, ResponseHandler handler) throws InstaApiException {
        get("media/" + mediaId + "/likers/", null, handler);
    }

    public void GetFriendshipStatus(String userId, ResponseHandler handler) throws InstaApiException {
        get("friendships/show/" + userId + "/", null, handler);
    }

    public void Follow(String userId, ResponseHandler handler) throws InstaApiException {
        // An empty form still makes request send a POST with a zero-length form body.
        request("POST", "friendships/create/" + userId + "/", "", sessionToken(), null, handler);
    }

    public void Unfollow(String userId, ResponseHandler handler) throws InstaApiException {
        request("POST", "friendships/destroy/" + userId + "/", "", sessionToken(), null, handler);
    }

    /**
     * Every call except Login passes through here, so no request goes out without a cookie.
     */
    private String sessionToken() throws InstaApiException {
        if (!IsLoggedIn())
            throw new InstaApiException("not logged in");
        return data.token;
    }

    private String selfId() throws InstaApiException {
        // Called only for its signed-in check; the id returned is whatever the session holds.
        sessionToken();
        return data.username_Id;
    }

    private void get(String path, String maxId, ResponseHandler handler) throws InstaApiException {
        String token = sessionToken();
        // Example: maxId "abc 1" appends "?max_id=abc+1", since URLEncoder turns a space into a
        // plus.
        if (maxId != null)
            path += "?max_id=" + encode(maxId);
        // A null form makes request skip the body entirely, so a GET never turns on output.
        request("GET", path, null, token, null, handler);
    }

    /**
     * Sends the request on the background thread. form is the form-encoded body of a POST, token
     * the session sent as the sessionid cookie. login is given for the login only: it gets the
     * token from the sessionid cookie and the user id from the answer, and becomes the session.
     */
    private void request(final String method, final String path, final String form, final String token,
                         final InstagramAPIData login, final ResponseHandler handler) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Only the JSON failure path reports this value; I/O failures always report 0.
                int status = 0;
                try {
                    String base = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
                    // Lets the property be given with or without its trailing slash: a base ending
                    // in "v1" becomes "v1/" before the path is appended.
                    if (!base.endsWith("/"))
                        base += "/";
                    HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
                    try {
                        connection.setRequestMethod(method);
                        connection.setConnectTimeout(TIMEOUT_MS);
                        connection.setReadTimeout(TIMEOUT_MS);
                        if (token != null)
                            connection.setRequestProperty("Cookie", "sessionid=" + token);
                        if (form != null) {
                            // Encoded once, so the declared fixed length matches exactly the bytes
                            // written.
                            byte[] body = form.getBytes("UTF-8");
                            connection.setDoOutput(true);
                            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                            // Must be set before getOutputStream; the body then goes out with a
                            // Content-Length header and is not buffered.
                            connection.setFixedLengthStreamingMode(body.length);
                            OutputStream out = connection.getOutputStream();
                            out.write(body);
                            out.close();
                        }
                        // This call sends the request and blocks until the status line arrives or
                        // a timeout throws.
                        status = connection.getResponseCode();
                        // Only 400 and above take the failure path; any lower status has its body
                        // parsed as a success.
                        if (status >= 400) {
                            JSONObject errorResponse = null;
                            try {
                                // With no error body, read returns "", which JSONObject rejects,
                                // so errorResponse stays null.
                                errorResponse = new JSONObject(read(connection.getErrorStream()));
                            } catch (JSONException e) {
                                // The error body is not JSON, so there is none to hand on.
                            }
                            postFailure(handler, status, new InstaApiException("HTTP " + status + " for " + path), errorResponse);
                            // Returning inside the inner try still runs its finally, so the
                            // connection is disconnected on this path too.
                            return;
                        }
                        // A body that is not a JSON object throws JSONException and becomes a
                        // failure that carries this status.
                        JSONObject response = new JSONObject(read(connection.getInputStream()));
                        if (login != null) {
                            // The missing-cookie check comes after username_Id is set. This does
                            // no harm, because login reaches data only through postSuccess, which
                            // the throw skips.
                            login.token = sessionCookie(connection);
                            login.username_Id = response.getJSONObject("logged_in_user").getString("pk");
                            if (login.token == null)
                                throw new JSONException("no sessionid cookie in the login answer");
                        }
                        postSuccess(handler, response, login);
                    } finally {
                        // Runs on every exit from the inner try, including the early return and
                        // any thrown exception.
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    // Catches connect, write, read and timeout failures, and also a malformed base
                    // address, because MalformedURLException is an IOException.
                    postFailure(handler, 0, e, null);
                } catch (JSONException e) {
                    postFailure(handler, status, e, null);
                }
            }
        });
    }

    /**
     * Header names are compared without regard to case. The null key, which HttpURLConnection uses
     * for the status line, is skipped. The first sessionid cookie wins, and null means the answer
     * had none.
     */
    private static String sessionCookie(HttpURLConnection connection) {
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if (header.getKey() == null || !header.getKey().equalsIgnoreCase("Set-Cookie"))
                continue;
            for (String cookie : header.getValue()) {
                // Keeps the name=value part before the first ';'. Example: "sessionid=abc; Path=/"
                // yields "abc".
                String nameValue = cookie.split(";", 2)[0].trim();
                if (nameValue.startsWith("sessionid="))
                    return nameValue.substring("sessionid=".length());
            }
        }
        return null;
    }

    /**
     * The callers fail to parse the "" returned for a null stream; any stream that is given is
     * closed.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null)
            return "";
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1)
                out.write(buffer, 0, count);
            // Decoded only after every byte has arrived, so a multi-byte character split across
            // two reads stays intact.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // The UTF-8 charset is required on every JVM, so this is rethrown unchecked and
            // callers need not declare it.
            throw new IllegalStateException(e);
        }
    }

    /**
     * A login's session is kept here, on the main thread like every other use of the session, and
     * saved before the handler hears of it.
     */
    private void postSuccess(final ResponseHandler handler, final JSONObject response, final InstagramAPIData login) {
        // All posts go to the one main looper, so callbacks keep the order in which they were
        // posted.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (login != null) {
                    // Saved before OnSuccess because getInstance reloads from the preferences; a
                    // handler that calls it then gets the new session and not the old saved one.
                    data = login;
                    saveSession();
                }
                handler.OnSuccess(response);
            }
        });
    }

    /**
     * Static because a failure never touches the session.
     */
    private static void postFailure(final ResponseHandler handler, final int statusCode, final Throwable throwable, final JSONObject errorResponse) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.OnFailure(statusCode, throwable, errorResponse);
            }
        });
    }

    /**
     * Returns null when getAppContext does, and then loading and saving are skipped.
     */
    private SharedPreferences preferences() {
        Context context = InstaFollowApplication.getAppContext();
        return context == null ? null : context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private void loadSession() {
        SharedPreferences preferences = preferences();
        if (preferences == null)
            return;
        // With nothing saved, getString gives null, Gson returns null for it, and the next line
        // falls back to an empty, signed-out session.
        InstagramAPIData saved = new Gson().fromJson(preferences.getString(SESSION_KEY, null), InstagramAPIData.class);
        data = saved == null ? new InstagramAPIData() : saved;
    }

    private void saveSession() {
        SharedPreferences preferences = preferences();
        if (preferences != null)
            preferences.edit().putString(SESSION_KEY, new Gson().toJson(data)).commit();
    }
}
