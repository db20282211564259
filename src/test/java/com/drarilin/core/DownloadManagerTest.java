package com.drarilin.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarilin.DesktopTest;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.DefaultListModel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class DownloadManagerTest extends DesktopTest {
    
    @Test
    void startDownloadsSavesEachServedClipLogsAFailureAndGoesOn() throws Exception {
        // The fixed seed gives the same clip bytes on every run, so the saved file can be compared
        // byte for byte.
        byte[] clip = new byte[8192];
        new Random(7).nextBytes(clip);
        // Port 0 lets the system pick a free port, read back below to build the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/clip.mp4");
            exchange.getResponseHeaders().set("Content-Type", "video/mp4");
            // Only /clip.mp4 is served; any other path gets a 404, and a length of -1 tells
            // HttpServer there is no body, so gone.mp4 is the failing entry.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? clip.length : -1);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(found ? clip : new byte[0]);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        Path folder = Files.createDirectory(home.resolve("videos"));
        try {
            openWindow();
            JTextField urlField = part("urlField");
            // The download folder is typed straight into the field rather than picked with Browse,
            // which would open a modal chooser.
            SwingUtilities.invokeAndWait(() -> this.<JTextField>part("directoryField").setText(folder.toString()));
            click("360p Video");
            for (String url : new String[] { base + "/clip.mp4", base + "/gone.mp4" }) {
                SwingUtilities.invokeAndWait(() -> urlField.setText(url));
                click("Add to Queue");
            }
            click("Start Downloads");
            
            DefaultListModel<String> queue = part("queueModel");
            // The queue emptying is the sign the run is over; await gives it up to a minute.
            await(queue::isEmpty);
        } finally {
            // Stopping the server in finally frees its port even when a step above fails.
            server.stop(0);
        }
        assertArrayEquals(clip, Files.readAllBytes(folder.resolve("clip.mp4")));
        assertTrue(log().contains("ERROR: Failed to download: " + base + "/gone.mp4"), log());
        assertTrue(log().contains("All downloads complete!"), log());
        // A failed entry must not keep the bar from reaching 100 at the end.
        assertEquals(100, this.<JProgressBar>part("progressBar").getValue());
    }
    
    @Test
    void aYtDlpInTheHomeLocalBinIsTheOneThatRuns() throws Exception {
        // Because user.home is the temporary folder, this script is the only yt-dlp under the
        // home's .local/bin, and it prints one progress line whatever its arguments, so nothing is
        // ever fetched.
        Path fake = Files.createDirectories(home.resolve(".local/bin")).resolve("yt-dlp");
        Files.writeString(fake, "#!/bin/sh\necho '[download]  42.0% of fake'\n");
        fake.toFile().setExecutable(true);
        List<String> reports = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        
        new DownloadManager().downloadQueue(List.of("http://127.0.0.1:9/clip.mp4"), "mp3", home.toString(),
            new DownloadManager.ProgressCallback() {
                public void onProgress(int percent, String message) {
                    reports.add(percent + " " + message);
                }
                public void onComplete() {
                    done.countDown();
                }
                public void onError(String error) {
                    reports.add("error " + error);
                }
            });
        
        // The latch opens on onComplete; the one-minute bound keeps a hung run from stalling the
        // suite.
        assertTrue(done.await(1, TimeUnit.MINUTES));
        // The order is exact: a 0 report naming the item as 1/1, then the script's line with 42.0%
        // cut to 42, then 100 with the completion message; any error report would break the match.
        assertEquals(List.of("0 Downloading 1/1: http://127.0.0.1:9/clip.mp4", "42 [download]  42.0% of fake",
            "100 All downloads complete!"), reports);
    }
}
