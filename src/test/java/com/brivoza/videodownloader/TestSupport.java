package com.brivoza.videodownloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: servers on this machine (a web server with video pages, media files, an
 * image and an echo of each request, and the video-info server from stubs/, which the app's
 * video_info_url setting names), waiting on the main looper, and touches.
 */
public final class TestSupport {
    public static final byte[] CLIP = new byte[150000];
    private static final String PAGE = "<html><head><title>Ignored</title>"
            + "<meta property=\"og:title\" content=\"My Clip\"><meta property=\"og:site_name\" content=\"Clip Site\">"
            + "<meta property=\"og:image\" content=\"/thumb.png\"></head><body><video>"
            + "<source src=\"clip.mp4\" type=\"video/mp4\"><source src=\"clip.webm\" type=\"video/webm\">"
            + "</video></body></html>";
    private static final Map<String, byte[]> FILES = new HashMap<>();
    private static HttpServer web;

    static {
        new Random(7).nextBytes(CLIP);
        try {
            FILES.put("/thumb.png", Files.readAllBytes(Paths.get("src/main/res/mipmap/ic_done.png")));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        FILES.put("/page.html", PAGE.getBytes(StandardCharsets.UTF_8));
        FILES.put("/clip.mp4", CLIP);
        FILES.put("/clip.webm", CLIP);
        // Its size on a HEAD is larger than any disk; a GET of it fails.
        FILES.put("/big.html", PAGE.replace("clip.mp4", "big.mp4").getBytes(StandardCharsets.UTF_8));
        // HEAD answers, but the download itself gets a 404.
        FILES.put("/broken.html", PAGE.replace("clip.mp4", "broken.mp4").getBytes(StandardCharsets.UTF_8));
    }

    /** The address of a path on the web server, which starts on first use. */
    public static synchronized String web(String path) throws IOException {
        if (web == null) {
            web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            web.createContext("/", TestSupport::serve);
            web.start();
        }
        return "http://127.0.0.1:" + web.getAddress().getPort() + path;
    }

    /** Starts stubs/VideoInfoServer.java on the port of the app's setting, unless it answers already. */
    public static synchronized void startVideoInfoServer() throws Exception {
        if (isListening(8089)) {
            return;
        }
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        final Process process = new ProcessBuilder(java, "stubs/VideoInfoServer.java", "8089")
                .redirectErrorStream(true).redirectOutput(new File("target/video-info-server.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        long end = System.currentTimeMillis() + 60000;
        while (!isListening(8089)) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("video-info server did not start");
            }
            Thread.sleep(200);
        }
    }

    /** Runs the main looper, with the clock moving, until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** From now on a start that no installed app handles throws, and only a browser opens https links. */
    public static void onlyABrowserIsInstalled() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("test.browser", "test.browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    /** A finger down, then up, on the view at (x, y). */
    public static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static boolean isListening(int port) {
        try (Socket ignored = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        boolean headOnly = path.equals("/big.mp4") || path.equals("/broken.mp4");
        byte[] body = headOnly ? CLIP : FILES.get(path);
        if (path.equals("/echo")) {
            body = echo(exchange);
        } else if (body == null || !head && headOnly) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String type = path.endsWith(".html") ? "text/html" : path.endsWith(".png") ? "image/png"
                : path.endsWith(".webm") ? "video/webm" : path.endsWith(".mp4") ? "video/mp4" : "text/plain; charset=utf-8";
        exchange.getResponseHeaders().set("Content-Type", type);
        if (head) {
            exchange.getResponseHeaders().set("Content-Length", path.equals("/big.mp4") ? "1000000000000000" : "" + body.length);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The method, the headers as "name: value" lines, a blank line, then the request body. */
    private static byte[] echo(HttpExchange exchange) throws IOException {
        StringBuilder text = new StringBuilder(exchange.getRequestMethod()).append('\n');
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            text.append(header.getKey().toLowerCase()).append(": ").append(header.getValue().get(0)).append('\n');
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(text.append('\n').toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(out);
        }
        return out.toByteArray();
    }
}
