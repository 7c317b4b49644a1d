/*
 * Every request rescans the folder, so categories and images added or removed while it runs show
 * up at once. A name is found in the first category, by id, that holds it. The key is checked
 * before any route, so a bad key gives 403 even on an unknown path. Counters live only in memory,
 * start at zero and are cleared by a restart. A runtime error, such as a non-numeric category id,
 * answers 400 with the exception's text.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the wallpaper API server, whose host can't be reached here (stubs/, see README.md).
 * Everything it answers comes from a folder of wallpapers, one sub-folder per category named
 * "<id>-<name>" holding "<image name>.jpg", and from its counters:
 * <pre>
 * GET  /api/categories                        [{"Id":1,"Name":"Nature"}, ...]
 * GET  /api/categories/{id}/images            that category's images [{"Name":"nature1"}, ...]
 * GET  /api/categories/{id}/others            the images of all other categories
 * POST /api/images/{name}/views|locks|walls   raises that count, answers the new count as text
 * GET  /images/{name}, /thumbs/{name}         the image, full size or a quarter of it
 * </pre>
 * Every /api call must carry package and key, the double MD5 of the package plus "x"; else 403.
 * Run: java stubs/server/WallpaperServer.java [port, 8080] [folder, stubs/wallpapers]
 */
public class WallpaperServer {
    private final File folder;
    private final Map<String, Integer> counts = new ConcurrentHashMap<>();
    private HttpServer server;

    public WallpaperServer(File folder) {
        this.folder = folder;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        WallpaperServer server = new WallpaperServer(new File(args.length > 1 ? args[1] : "stubs/wallpapers"));
        System.out.println("Wallpaper server on http://127.0.0.1:" + server.start(port));
    }

    /** Starts on 127.0.0.1 (port 0: any free port) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The count of one kind (views, locks, walls) for an image. */
    public int count(String kind, String name) {
        return counts.getOrDefault(kind + "/" + name, 0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
            String method = exchange.getRequestMethod();
            boolean imageFile = path.length == 2 && (path[0].equals("images") || path[0].equals("thumbs"));
            File image = imageFile ? find(path[1]) : null;
            if (path[0].equals("api")) {
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                String pkg = query.get("package");
                if (pkg == null || !md5(md5(pkg) + "x").equals(query.get("key"))) {
                    send(exchange, 403, "text/plain", "Bad key".getBytes(StandardCharsets.UTF_8));
                } else if (path.length == 2 && path[1].equals("categories") && method.equals("GET")) {
                    StringBuilder json = new StringBuilder();
                    for (File category : categories())
                        json.append(json.length() == 0 ? "" : ",").append("{\"Id\":").append(id(category))
                                .append(",\"Name\":").append(quote(category.getName().substring(category.getName().indexOf('-') + 1))).append('}');
                    sendText(exchange, 200, "application/json", "[" + json + "]");
                } else if (path.length == 4 && path[1].equals("categories") && method.equals("GET")
                        && (path[3].equals("images") || path[3].equals("others"))) {
                    int id = Integer.parseInt(path[2]);
                    StringBuilder json = new StringBuilder();
                    for (File category : categories())
                        if ((id(category) == id) == path[3].equals("images"))
                            for (String name : images(category))
                                json.append(json.length() == 0 ? "" : ",").append("{\"Name\":").append(quote(name)).append('}');
                    sendText(exchange, 200, "application/json", "[" + json + "]");
                } else if (path.length == 4 && path[1].equals("images") && method.equals("POST")
                        && Arrays.asList("views", "locks", "walls").contains(path[3]) && find(path[2]) != null) {
                    sendText(exchange, 200, "text/plain", "" + counts.merge(path[3] + "/" + path[2], 1, Integer::sum));
                } else {
                    sendText(exchange, 404, "text/plain", "Not found");
                }
            } else if (image != null) {
                send(exchange, 200, "image/jpeg", path[0].equals("images") ? Files.readAllBytes(image.toPath()) : thumbnail(image));
            } else {
                sendText(exchange, 404, "text/plain", "Not found");
            }
        } catch (RuntimeException e) {
            sendText(exchange, 400, "text/plain", String.valueOf(e));
        }
    }

    private List<File> categories() {
        List<File> categories = new ArrayList<>();
        for (File dir : folder.listFiles())
            if (dir.isDirectory() && dir.getName().matches("\\d+-.+"))
                categories.add(dir);
        categories.sort((a, b) -> Integer.compare(id(a), id(b)));
        return categories;
    }

    private static int id(File category) {
        return Integer.parseInt(category.getName().substring(0, category.getName().indexOf('-')));
    }

    private static List<String> images(File category) {
        List<String> names = new ArrayList<>();
        for (String file : category.list())
            if (file.endsWith(".jpg"))
                names.add(file.substring(0, file.length() - 4));
        names.sort(null);
        return names;
    }

    private File find(String name) {
        for (File category : categories())
            if (images(category).contains(name))
                return new File(category, name + ".jpg");
        return null;
    }

    private static byte[] thumbnail(File file) throws IOException {
        BufferedImage image = ImageIO.read(file);
        int width = Math.max(1, image.getWidth() / 4), height = Math.max(1, image.getHeight() / 4);
        BufferedImage thumb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        thumb.getGraphics().drawImage(image.getScaledInstance(width, height, Image.SCALE_SMOOTH), 0, 0, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(thumb, "jpg", out);
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&"))
                if (pair.contains("="))
                    query.put(decode(pair.substring(0, pair.indexOf('='))), decode(pair.substring(pair.indexOf('=') + 1)));
        return query;
    }

    private static String decode(String s) {
        return java.net.URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sendText(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
