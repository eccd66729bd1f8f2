package com.fenbelor.instadown;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import hotchemi.android.rate.AppRate;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts MainActivity as the launcher would, and serves post pages and media on 127.0.0.1 at
 * paths that hold instagram.com/p/, as the post pages of the real site would be.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    HttpServer server;
    String base;
    Application app;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void startApp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        app = RuntimeEnvironment.getApplication();
        MainActivity.isAppInFg = false;
        // AppRate keeps the first context it is given; each test has an application of its own.
        Field rate = AppRate.class.getDeclaredField("singleton");
        rate.setAccessible(true);
        rate.set(null, null);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    void serve(String path, String contentType, final byte[] body) {
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    /**
     * Serves a post page with the given meta tags ("name=value" for name, "og:x=value" for property)
     * and returns its link.
     */
    String servePost(String id, String... tags) {
        StringBuilder page = new StringBuilder("<html><head>");
        for (String tag : tags) {
            String[] kv = tag.split("=", 2);
            page.append("<meta ").append(kv[0].startsWith("og:") ? "property" : "name")
                    .append("=\"").append(kv[0]).append("\" content=\"").append(kv[1]).append("\">");
        }
        String path = "/instagram.com/p/" + id + "/";
        serve(path, "text/html; charset=utf-8", page.append("</head><body></body></html>").toString().getBytes(StandardCharsets.UTF_8));
        return base + path;
    }

    String imagePost(String id, String imageUrl) {
        return servePost(id, "medium=image", "og:title=Image " + id, "og:description=A picture",
                "og:image=" + imageUrl, "og:type=instapp:photo");
    }

    String videoPost(String id, String videoUrl) {
        return servePost(id, "medium=video", "og:title=Video " + id, "og:description=A clip",
                "og:image=" + base + "/cover.jpg", "og:video=" + videoUrl, "og:video:type=video/mp4");
    }

    /**
     * Types the link, taps button1 and waits until the parse has ended in a dialog or a toast.
     */
    void parse(String link) {
        ((TextView) activity.findViewById(R.id.editText)).setText(link);
        activity.findViewById(R.id.button1).performClick();
        idleUntil(() -> !activity.pd.isShowing());
    }

    /**
     * A view of the post dialog that the parse showed.
     */
    View postDialogView(int id) {
        return ((android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("insta")).getDialog().findViewById(id);
    }

    /**
     * Idles the main looper until the condition holds; background threads get up to 10 s.
     */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The view in the latest dialog whose text is the given one.
     */
    static View dialogView(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : find(dialog.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
