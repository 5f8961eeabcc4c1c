// Stand-in for the app's servers, on 127.0.0.1 (the real ones can't be had here): the accounts
// service (a sign-in service: plain, users kept in memory), getlove (a game server: plain, love per
// user in memory), the feedback endpoint (keeps what it gets) and the emoticon page with its
// placeholder images; any other address answers an error page. The app reaches it through
// HttpHelper's setting momona.server.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

public class StandInServer {
    /** Seconds between two contacts with the character. */
    public static final long LOVE_WAIT = 300;

    public static class User {
        public final String email;
        public final String userId;
        public String passwordDigest;
        public String token;
        public String code;
        public int love;
        public long lastLove;

        User(String email, String userId, String passwordDigest) {
            this.email = email;
            this.userId = userId;
            this.passwordDigest = passwordDigest;
        }
    }

    private static final String[][] EMOTICONS = {{"smile.png", "FFC83C"}, {"blush.png", "F08CA0"}, {"wink.gif", "78B4F0"}};

    private final Map<String, User> users = new HashMap<>();
    public final List<Map<String, String>> feedbacks = new ArrayList<>();
    private final Random random = new Random();
    private HttpServer server;

    public synchronized int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A user whose password is typed as given, with a love value and a contact just now. */
    public synchronized User addUser(String email, String password, int love) {
        User user = new User(email, String.valueOf(10000 + users.size()), md5(password));
        user.love = love;
        user.lastLove = System.currentTimeMillis() / 1000;
        users.put(email, user);
        return user;
    }

    public synchronized User user(String email) {
        return users.get(email);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        byte[] body;
        String type = "application/json";
        int status = 200;
        if (path.startsWith("/emoticon/")) {
            String name = path.substring("/emoticon/".length());
            type = "text/html; charset=utf-8";
            body = name.isEmpty() ? page() : image(name);
            if (body == null) {
                status = 404;
                body = new byte[0];
            } else if (!name.isEmpty()) {
                type = "image/" + name.substring(name.lastIndexOf('.') + 1);
            }
        } else if (!path.equals("/v1/") && !path.startsWith("/api/")) {
            // An address it does not serve answers an error page, as a web server does.
            status = 404;
            type = "text/html";
            body = "<html><body>Not Found</body></html>".getBytes(StandardCharsets.UTF_8);
        } else {
            synchronized (this) {
                body = answer(path, form).toString().getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private StringBuilder answer(String path, Map<String, String> form) {
        String email = form.getOrDefault("email", "");
        User user = users.get(email);
        switch (path) {
            case "/v1/":
                if (form.getOrDefault("content", "").isEmpty()) {
                    return json("status", 0);
                }
                feedbacks.add(form);
                return json("status", 1);
            case "/api/register":
                if (user != null || email.isEmpty()) {
                    return error("Email exists");
                }
                user = addUser(email, form.getOrDefault("password", ""), 0);
                return loggedIn(user);
            case "/api/v2/getlove":
                for (User u : users.values()) {
                    if (u.token != null && u.token.equals(form.get("token"))) {
                        long left = Math.max(0, u.lastLove + LOVE_WAIT - System.currentTimeMillis() / 1000);
                        return json("error", "", "result", json("love", u.love, "time", left));
                    }
                }
                return error("Token error");
        }
        if (user == null) {
            return error("Username not exists");
        }
        switch (path) {
            case "/api/login":
                return user.passwordDigest.equals(form.get("password")) ? loggedIn(user) : error("Password error");
            case "/api/sendemail":
                user.code = String.format("%06d", random.nextInt(1000000));
                System.out.println("stand-in server: reset code for " + email + " is " + user.code);
                return error("");
            case "/api/resetpassword":
                if (user.code == null || !user.code.equals(form.get("code"))) {
                    return error("Code error");
                }
                user.code = null;
                user.passwordDigest = md5(form.getOrDefault("password", ""));
                return error("");
            case "/api/setpassword":
                if (!user.passwordDigest.equals(form.get("password"))) {
                    return error("Password error");
                }
                user.passwordDigest = md5(form.getOrDefault("newpassword", ""));
                return error("");
            default:
                return error("Unknown request");
        }
    }

    private static StringBuilder error(String error) {
        return json("error", error);
    }

    private static StringBuilder loggedIn(User user) {
        user.token = UUID.randomUUID().toString();
        return json("error", "", "result", json("token", user.token, "userId", user.userId, "email", user.email));
    }

    /** A JSON object of name, value pairs: numbers and nested objects as they are, the rest quoted. */
    private static StringBuilder json(Object... pairs) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            json.append(i == 0 ? "\"" : ",\"").append(pairs[i]).append("\":");
            if (value instanceof Number || value instanceof StringBuilder) {
                json.append(value);
            } else {
                json.append('"').append(value.toString().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            }
        }
        return json.append('}');
    }

    private static byte[] page() {
        StringBuilder html = new StringBuilder("<html><body>");
        for (String[] emoticon : EMOTICONS) {
            html.append("<img src=\"/emoticon/").append(emoticon[0]).append("\">");
        }
        return html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A plain placeholder: a square in the emoticon's own colour. */
    private static byte[] image(String name) throws IOException {
        for (String[] emoticon : EMOTICONS) {
            if (emoticon[0].equals(name)) {
                BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
                int rgb = new Color(Integer.parseInt(emoticon[1], 16)).getRGB();
                for (int i = 0; i < 32 * 32; i++) {
                    image.setRGB(i % 32, i / 32, rgb);
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(image, name.substring(name.lastIndexOf('.') + 1), out);
                return out.toByteArray();
            }
        }
        return null;
    }

    private static Map<String, String> parse(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
