/*
 * Stand-in for the ad server and the licensing server that FunSMS asks, not part of FunSMS. One
 * small HTTP server on 127.0.0.1 that the JVM's http.proxyHost/http.proxyPort point at, so a
 * request for http://ads.example/... or http://licensing.example/... comes here unchanged.
 * - The ad: any path ending in ".php" on the ads host answers the text of the file named by the
 *   system property funsms.ad (default stubs/ad.txt), the <*c1 .. *c8> fields that AdForm reads.
 *   Any other path on that host answers a PNG picture that it draws (the ad image).
 * - The licence: every request to the licensing host is refused.
 */
package standin;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class StandInServer implements HttpHandler {

    private static HttpServer server;

    /** Starts the server once per JVM on a free loopback port and sets the HTTP proxy to it. */
    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", new StandInServer());
            server.start();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestURI().getHost();
        if (host == null) {
            host = String.valueOf(exchange.getRequestHeaders().getFirst("Host"));
        }
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "text/plain";
        int status = 200;
        if (host.startsWith("licensing.")) {
            body = "Invalid license code.".getBytes("UTF-8");
        } else if (host.startsWith("ads.") && path.endsWith(".php")) {
            body = Files.readAllBytes(new File(System.getProperty("funsms.ad", "stubs/ad.txt")).toPath());
        } else if (host.startsWith("ads.")) {
            body = adImage();
            type = "image/png";
        } else {
            body = "Not found".getBytes("UTF-8");
            status = 404;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] adImage() throws IOException {
        BufferedImage image = new BufferedImage(160, 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setPaint(new GradientPaint(0, 0, Color.ORANGE, 160, 80, Color.BLUE));
        g.fillRect(0, 0, 160, 80);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
