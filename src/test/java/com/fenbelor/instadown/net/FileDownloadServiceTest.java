/*
 * Runs FileDownloadService through a small subclass against a local HTTP server. Two URLs under
 * /files/ return the same 100000 random bytes, and one under /gone/ has no handler. Creating the
 * service alone starts the batch. The test idles until the subclass's finish callback stores its
 * results. It then checks the success count, the failed URL and path, both files' bytes and the
 * text of the last notification.
 */
package com.fenbelor.instadown.net;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.fenbelor.instadown.AppTestSupport;
import com.fenbelor.instadown.MainActivity;
import com.fenbelor.instadown.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileDownloadServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A caller's subclass: the batch to download, and what it was told at the end.
     */
    public static class BatchService extends FileDownloadService {
        /**
         * Static because Robolectric builds the service instance itself; the test fills targets
         * before create and reads the results afterwards, with successes null until the end.
         */
        static HashMap<String, String> targets;
        static Integer successes;
        static HashMap<String, String> failures;

        @Override
        protected int getNotificationIcon() {
            return R.drawable.gram_small_logo_new;
        }

        @Override
        protected HashMap<String, String> getTargetFiles() {
            return targets;
        }

        @Override
        protected void onFinishDownload(int success, HashMap<String, String> failedFiles) {
            successes = success;
            failures = failedFiles;
        }

        @Override
        protected int getNotificationFlag() {
            return 0;
        }

        @Override
        protected Class<?> getIntentForLatestInfo() {
            return MainActivity.class;
        }
    }

    @Test
    public void downloadsEachFileAndReportsTheFailedOne() throws Exception {
        // Port 0 lets the system pick a free port, read back below; backlog 0 means the default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final byte[] body = new byte[100000];
        new Random(1).nextBytes(body);
        server.createContext("/files/", exchange -> {
            // Giving the length sends a Content-Length header of 100000.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        File first = new File(folder.getRoot(), "a.bin");
        File second = new File(folder.getRoot(), "b.bin");
        File missing = new File(folder.getRoot(), "c.bin");
        BatchService.targets = new HashMap<>();
        BatchService.targets.put(base + "/files/a", first.getPath());
        BatchService.targets.put(base + "/files/b", second.getPath());
        // No context matches /gone/, so the JDK server answers 404 and this target must fail.
        BatchService.targets.put(base + "/gone/c", missing.getPath());

        // Only onCreate is run, so the downloads must begin from it without any start command.
        Robolectric.buildService(BatchService.class).create();
        AppTestSupport.idleUntil(() -> BatchService.successes != null);
        server.stop(0);

        // Two of three succeed, and only the 404 target is reported, mapped to its destination
        // path.
        assertEquals(Integer.valueOf(2), BatchService.successes);
        assertEquals(Collections.singletonMap(base + "/gone/c", missing.getPath()), BatchService.failures);
        assertArrayEquals(body, Files.readAllBytes(first.toPath()));
        assertArrayEquals(body, Files.readAllBytes(second.toPath()));
        Notification last = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(FileDownloadService.SERVICE_ID);
        // The final notification text counts the one failure.
        assertEquals("Finished (1 download(s) failed)", last.extras.getString(Notification.EXTRA_TEXT));
    }
}
