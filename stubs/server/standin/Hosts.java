/*
 * Part of the stand-in back-end (see StandInServer): the fixed hosts the app names (mapped to
 * 127.0.0.1 by stubs/hosts) on ports 80 and 443. It serves the picture code, and for other paths a
 * plain generated picture (.png, .jpg) or page (.html) that names the path, the students' face photos
 * (/face/<id>.jpg), and update packages (.apk).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Base64;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

class Hosts {
    static final int PACKAGE_SIZE = 2 * 1024 * 1024;
    private final CourseMethods course;
    private final Store store;

    Hosts(CourseMethods course, Store store) {
        this.course = course;
        this.store = store;
    }

    /**
     * Binds both ports; a port another stand-in of this JVM holds already is left to it.
     */
    void start() throws IOException {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            http.createContext("/", this::serve);
            http.start();
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(tls()));
            https.createContext("/", this::serve);
            https.start();
        } catch (BindException e) {
            System.err.println("stand-in hosts: " + e.getMessage());
        }
    }

    private static SSLContext tls() throws IOException {
        try (FileInputStream in = new FileInputStream(System.getProperty("standin.keystore", "stubs/server.p12"))) {
            char[] password = "standin".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managers.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(managers.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = exchange.getRequestHeaders().getFirst("Host") + path;
        if ("/imageServlet".equals(path)) {
            course.pictureCode(exchange);
        } else if (path.startsWith("/face/")) {
            JSONObject student;
            synchronized (store) {
                student = store.find("students", "id", path.substring(6, path.length() - 4));
            }
            if (student == null || student.optString("facePhoto").isEmpty()) {
                StandInServer.send(exchange, 404, "text/plain", new byte[0]);
            } else {
                StandInServer.send(exchange, 200, "image/jpeg", Base64.getMimeDecoder().decode(student.optString("facePhoto")));
            }
        } else if (path.endsWith(".png") || path.endsWith(".jpg")) {
            StandInServer.send(exchange, 200, "image/png", picture(name));
        } else if (path.endsWith(".apk")) {
            sendPackage(exchange);
        } else if (path.endsWith(".html")) {
            StandInServer.send(exchange, 200, "text/html; charset=UTF-8",
                    ("<html><body><h3>" + name + "</h3></body></html>").getBytes(StandardCharsets.UTF_8));
        } else {
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /**
     * An update package: PACKAGE_SIZE bytes made from the path, from the requested offset on
     * ("Range: bytes=N-") as a download that resumes asks for it.
     */
    private static void sendPackage(HttpExchange exchange) throws IOException {
        byte[] data = new byte[PACKAGE_SIZE];
        byte[] seed = exchange.getRequestURI().getPath().getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (seed[i % seed.length] + i / seed.length);
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D*(\\d+)-.*", "$1"));
        byte[] rest = java.util.Arrays.copyOfRange(data, Math.min(from, data.length), data.length);
        StandInServer.send(exchange, from > 0 ? 206 : 200, "application/vnd.android.package-archive", rest);
    }

    private static byte[] picture(String name) throws IOException {
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xFFF8E1));
        g.fillRect(0, 0, 320, 240);
        g.setColor(new Color(0x333333));
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
        g.drawString(name, 10, 120);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
