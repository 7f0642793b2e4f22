/*
 * Stand-in for the listing server, which cannot be reached here: the dorvaza API (under /api/)
 * and the open2view API (under /nz/v1/househunter/ and /au/v1/househunter/) as Server.java calls
 * them, on 127.0.0.1. Its data starts from stubs/listing-seed.json; users, favourites and notes
 * change as requests arrive. Media are served from stubs/media under /media/, and every seed
 * string that starts with "/media/" is answered as a full URL on this server. Errors answer with
 * their status code and an empty body. Point the app at it with the system property
 * "listing.server" (Settings).
 */
package listing;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ListingServer
{
    private static final Pattern ID_PATH = Pattern.compile("(\\w+)/(\\d+)\\.json");
    private static final Path MEDIA = Paths.get("stubs/media");

    private final HttpServer http;
    private final JsonObject data;
    private final String base;
    private int nextId = 1000;

    public ListingServer() throws IOException
    {
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/listing-seed.json")))
        {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/", this::handle);
    }

    /**
     * Starts serving and returns the base URL, such as "http://127.0.0.1:41234".
     */
    public String start()
    {
        http.start();
        return base;
    }

    public void stop()
    {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        try
        {
            if (path.startsWith("/media/"))
            {
                Path file = MEDIA.resolve(path.substring("/media/".length())).normalize();
                if (!file.startsWith(MEDIA) || !Files.isRegularFile(file))
                {
                    answer(exchange, 404, null);
                }
                else
                {
                    String type = file.toString().endsWith(".png") ? "image/png" : file.toString().endsWith(".html") ? "text/html" : "video/mp4";
                    send(exchange, 200, type, Files.readAllBytes(file));
                }
            }
            else if (path.startsWith("/api/"))
            {
                dorvaza(exchange, method, path.substring("/api/".length()));
            }
            else if (path.matches("/(nz|au)/v1/househunter/properties/\\d+\\.json") && method.equals("GET"))
            {
                String country = path.substring(1, 3);
                Matcher m = ID_PATH.matcher(path.substring(path.lastIndexOf("properties/")));
                m.matches();
                JsonElement record = data.getAsJsonObject("open2view").getAsJsonObject(country).get(m.group(2));
                answer(exchange, record == null ? 404 : 200, record == null ? null : wrap("property", record));
            }
            else
            {
                answer(exchange, 404, null);
            }
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
            answer(exchange, 500, null);
        }
    }

    private void dorvaza(HttpExchange exchange, String method, String path) throws IOException
    {
        Matcher idPath = ID_PATH.matcher(path);
        if (path.equals("users.json") && method.equals("POST"))
        {
            createUser(exchange);
            return;
        }
        if (idPath.matches() && idPath.group(1).equals("targets") && method.equals("GET"))
        {
            JsonElement record = data.getAsJsonObject("targets").get(idPath.group(2));
            if (record == null)
            {
                answer(exchange, 404, null);
                return;
            }
            JsonObject target = new JsonObject();
            target.addProperty("id", Integer.parseInt(idPath.group(2)));
            target.add("property", record);
            answer(exchange, 200, wrap("target", target));
            return;
        }

        JsonObject user = authorisedUser(exchange);
        if (user == null)
        {
            answer(exchange, 401, null);
            return;
        }
        if (path.equals("user.json") && method.equals("GET"))
        {
            answer(exchange, 200, wrap("user", publicUser(user)));
        }
        else if (path.equals("user/favourites.json") || path.equals("user/notes.json"))
        {
            String list = path.equals("user/favourites.json") ? "favourites" : "notes";
            if (method.equals("GET"))
            {
                answer(exchange, 200, listOf(user, list));
            }
            else if (method.equals("POST"))
            {
                JsonObject record = body(exchange);
                record.addProperty("id", nextId++);
                if (list.equals("notes"))
                {
                    record.addProperty("created_at", OffsetDateTime.now().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
                }
                listOf(user, list).add(record);
                answer(exchange, 201, wrap(list.equals("notes") ? "note" : "favourite", record));
            }
            else
            {
                answer(exchange, 405, null);
            }
        }
        else if (path.startsWith("user/") && idPath.find(0) && (idPath.group(1).equals("favourites") || idPath.group(1).equals("notes")))
        {
            JsonArray list = listOf(user, idPath.group(1));
            int id = Integer.parseInt(idPath.group(2));
            JsonObject record = null;
            for (JsonElement element : list)
            {
                if (element.getAsJsonObject().get("id").getAsInt() == id)
                {
                    record = element.getAsJsonObject();
                }
            }
            if (record == null)
            {
                answer(exchange, 404, null);
            }
            else if (method.equals("DELETE"))
            {
                list.remove(record);
                answer(exchange, 200, new JsonObject());
            }
            else if (method.equals("PUT") && idPath.group(1).equals("notes"))
            {
                JsonObject update = body(exchange);
                if (update.has("content"))
                {
                    record.add("content", update.get("content"));
                }
                answer(exchange, 200, wrap("note", record));
            }
            else
            {
                answer(exchange, 405, null);
            }
        }
        else
        {
            answer(exchange, 404, null);
        }
    }

    /**
     * JSON email and password register a new user; the form field fb_access_token finds the user
     * with that token or creates one.
     */
    private void createUser(HttpExchange exchange) throws IOException
    {
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        JsonArray users = data.getAsJsonArray("users");
        JsonObject user;
        if (contentType.startsWith("application/x-www-form-urlencoded"))
        {
            String token = null;
            for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
            {
                String[] pair = field.split("=", 2);
                if (pair.length == 2 && pair[0].equals("fb_access_token"))
                {
                    token = URLDecoder.decode(pair[1], StandardCharsets.UTF_8);
                }
            }
            if (token == null || token.isEmpty())
            {
                answer(exchange, 401, null);
                return;
            }
            user = findUser("fb_access_token", token);
            if (user == null)
            {
                user = newUser(token + "@facebook.example", null);
                user.addProperty("name", "Facebook User");
                user.addProperty("facebook_id", 100000 + user.get("id").getAsInt());
                user.addProperty("fb_access_token", token);
            }
        }
        else
        {
            JsonObject request = body(exchange);
            String email = request.has("email") ? request.get("email").getAsString() : "";
            String password = request.has("password") ? request.get("password").getAsString() : "";
            if (email.isEmpty() || password.isEmpty())
            {
                answer(exchange, 401, null);
                return;
            }
            if (findUser("email", email) != null)
            {
                answer(exchange, 422, null);
                return;
            }
            user = newUser(email, password);
        }
        answer(exchange, 201, wrap("user", publicUser(user)));
    }

    private JsonObject newUser(String email, String password)
    {
        JsonObject user = new JsonObject();
        user.addProperty("id", nextId++);
        user.addProperty("email", email);
        user.addProperty("name", email.substring(0, email.indexOf('@')));
        if (password != null)
        {
            user.addProperty("password", password);
        }
        user.addProperty("app_access_token", UUID.randomUUID().toString());
        data.getAsJsonArray("users").add(user);
        return user;
    }

    private JsonObject findUser(String key, String value)
    {
        for (JsonElement element : data.getAsJsonArray("users"))
        {
            JsonObject user = element.getAsJsonObject();
            if (user.has(key) && user.get(key).getAsString().equals(value))
            {
                return user;
            }
        }
        return null;
    }

    /**
     * Basic auth with the email and either the password or "token:" and the app access token.
     */
    private JsonObject authorisedUser(HttpExchange exchange)
    {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Basic "))
        {
            return null;
        }
        String credentials;
        try
        {
            credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        }
        catch (IllegalArgumentException e)
        {
            return null;
        }
        int colon = credentials.indexOf(':');
        if (colon < 0)
        {
            return null;
        }
        JsonObject user = findUser("email", credentials.substring(0, colon));
        String secret = credentials.substring(colon + 1);
        if (user == null)
        {
            return null;
        }
        boolean password = user.has("password") && user.get("password").getAsString().equals(secret);
        boolean token = secret.equals("token:" + user.get("app_access_token").getAsString());
        return password || token ? user : null;
    }

    private JsonObject publicUser(JsonObject user)
    {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        copy.remove("fb_access_token");
        copy.remove("favourites");
        copy.remove("notes");
        return copy;
    }

    private JsonArray listOf(JsonObject user, String name)
    {
        if (!user.has(name))
        {
            user.add(name, new JsonArray());
        }
        return user.getAsJsonArray(name);
    }

    private JsonObject body(HttpExchange exchange) throws IOException
    {
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))
        {
            JsonElement element = JsonParser.parseReader(reader);
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        }
    }

    private JsonObject wrap(String key, JsonElement value)
    {
        JsonObject object = new JsonObject();
        object.add(key, value);
        return object;
    }

    /**
     * A null body answers with no content, as the errors do.
     */
    private void answer(HttpExchange exchange, int status, JsonElement body) throws IOException
    {
        byte[] bytes = body == null ? new byte[0] : new Gson().toJson(withBase(body)).getBytes(StandardCharsets.UTF_8);
        send(exchange, status, "application/json", bytes);
    }

    private void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }

    private JsonElement withBase(JsonElement element)
    {
        if (element.isJsonObject())
        {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet())
            {
                copy.add(entry.getKey(), withBase(entry.getValue()));
            }
            return copy;
        }
        if (element.isJsonArray())
        {
            JsonArray copy = new JsonArray();
            for (JsonElement item : element.getAsJsonArray())
            {
                copy.add(withBase(item));
            }
            return copy;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString() && element.getAsString().startsWith("/media/"))
        {
            return new JsonPrimitive(base + element.getAsString());
        }
        return element;
    }
}
