/*
 * Stand-in for the game's comic server, which the MIDlet reaches through the
 * comic URL and the more-games URL of app.jad. A plain HTTP server on localhost:
 *   query.php?fn=getcomicbyid&id=N&type=png&size=S          comic N
 *   query.php?fn=getnextcomic&id=N&maxid=M&type=png&size=S  comic N + 1
 *   query.php?fn=poststat&fal=...                           a short text answer, "ok"
 *   any other path                                          a short text page (the more-games link)
 * A comic is sent as SnoopyRedBaron.run() and GameScreen read it: u16 id, s8 image count, u16 value,
 * then per image an s32 length and a PNG, each image one flat colour made from the id. A request the
 * program would not send gets a text answer starting with "error". Each request goes to the log.
 *
 *   java stubs/ComicServer.java PORT LOGFILE
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class ComicServer {
    static final int IMAGES = 3, WIDTH = 150, HEIGHT = 200, VALUE = 1000;

    static PrintWriter log;

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        log = new PrintWriter(new FileWriter(args[1]), true);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ComicServer::answer);
        server.start();
        log("listening on http://localhost:" + port + "/");
    }

    static synchronized void log(String line) {
        log.println(line);
        System.out.println(line);
    }

    static void answer(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                query.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        byte[] body;
        String what;
        try {
            String fn = query.get("fn");
            if (!path.endsWith("query.php")) {
                what = "page";
                body = "More games: this is the stand-in of the game's server.\n".getBytes("UTF-8");
            } else if ("poststat".equals(fn)) {
                what = "stats";
                body = "ok\n".getBytes("UTF-8");
            } else if ("getcomicbyid".equals(fn) || "getnextcomic".equals(fn)) {
                int id = Integer.parseInt(query.get("id")) + (fn.equals("getnextcomic") ? 1 : 0);
                if (id < 0 || id > 0xFFFF || !"png".equals(query.get("type")))
                    throw new IllegalArgumentException("no comic " + id + " of type " + query.get("type"));
                what = "comic " + id + ", " + IMAGES + " images";
                body = comic(id);
            } else {
                throw new IllegalArgumentException("unknown fn " + fn);
            }
        } catch (Exception e) {
            what = "error " + e.getMessage();
            body = ("error: " + e.getMessage() + "\n").getBytes("UTF-8");
        }
        log(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + what + " (" + body.length + " bytes)");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] comic(int id) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(id);
        out.writeByte(IMAGES);
        out.writeShort(VALUE);
        for (int i = 0; i < IMAGES; i++) {
            // The hue comes from the id, each image of the strip a little darker than the one before.
            int rgb = Color.HSBtoRGB(id * 0.13f, 0.6f, 0.95f - 0.2f * i);
            BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < HEIGHT; y++)
                for (int x = 0; x < WIDTH; x++)
                    image.setRGB(x, y, rgb);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            out.writeInt(png.size());
            png.writeTo(out);
        }
        return bytes.toByteArray();
    }
}
