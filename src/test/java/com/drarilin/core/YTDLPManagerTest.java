/*
 * Tests the command line built for each download format and the install prompt. The command test
 * checks the full argument list for every format, with a fixed URL and folder. The install test
 * answers the prompt with Cancel and checks that no terminal log file appears.
 */
package com.drarilin.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.drarilin.DesktopTest;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class YTDLPManagerTest extends DesktopTest {
    private static final String URL = "https://clips.example/watch?v=1";
    
    @Test
    void eachFormatGivesItsOwnOptionsThenTheOutputAndTheUrlLast() {
        // LinkedHashMap keeps the formats in insertion order, so failures come out in the same
        // order on every run.
        Map<String, List<String>> options = new LinkedHashMap<>();
        options.put("mp3", List.of("--extract-audio", "--audio-format", "mp3", "--embed-thumbnail", "--add-metadata"));
        options.put("aac", List.of("--extract-audio", "--audio-format", "aac", "--embed-thumbnail", "--add-metadata"));
        options.put("ogg", List.of("--extract-audio", "--audio-format", "vorbis", "--embed-thumbnail", "--add-metadata"));
        options.put("360p", List.of("--format", "bestvideo[height<=360]+bestaudio/best[height<=360]/best"));
        options.put("HD", List.of("--format", "bestvideo[height<=1080]+bestaudio/best[height<=1080]/best"));
        options.put("4k", List.of("--format", "bestvideo[height<=2160]+bestaudio/best[height<=2160]/best"));
        // webm adds no options of its own; only the output and URL follow yt-dlp.
        options.put("webm", List.of());
        
        options.forEach((format, formatOptions) -> {
            List<String> expected = new ArrayList<>(List.of("yt-dlp"));
            expected.addAll(formatOptions);
            // Every format ends the same way: the output template inside the chosen folder, then
            // "--", then the URL as the last argument.
            expected.addAll(List.of("-o", "/music/%(title)s.%(ext)s", "--", URL));
            // The format name is the assertion message, so a failure names the case that broke.
            assertEquals(expected, List.of(YTDLPManager.buildCommand(URL, format, "/music")), format);
        });
    }
    
    @Test
    void cancellingTheInstallLaunchesNoTerminal() throws Exception {
        // The file named by TERMINAL_LOG is deleted first, so any file found afterwards comes from
        // this run.
        Path terminalLog = Path.of(System.getenv("TERMINAL_LOG"));
        Files.deleteIfExists(terminalLog);
        CompletableFuture<Void> returned = new CompletableFuture<>();
        // installYTDLP runs on the event thread through invokeLater, because its dialog may block
        // until answered; the future completes once it returns.
        SwingUtilities.invokeLater(() -> {
            YTDLPManager.installYTDLP();
            returned.complete(null);
        });
        
        pressInDialog("Cancel");
        returned.get(1, TimeUnit.MINUTES);
        // The pause leaves time for any launched process to write the log before its absence is
        // checked.
        Thread.sleep(500);
        assertFalse(Files.exists(terminalLog));
    }
}
