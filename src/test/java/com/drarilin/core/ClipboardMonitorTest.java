/*
 * Runs a real ClipboardMonitor against the system clipboard: plain text must be ignored, a link
 * with surrounding whitespace reported trimmed and only once, and stopMonitoring must end the
 * thread. The sleeps are sized against its one-second poll.
 */
package com.drarilin.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

class ClipboardMonitorTest {
    
    @Test
    void handsOnEachNewUrlOnceIgnoresOtherTextAndEndsWhenStopped() throws Exception {
        // The callback runs on the monitor's thread while the test reads the list here, hence a
        // thread-safe list.
        List<String> urls = new CopyOnWriteArrayList<>();
        ClipboardMonitor monitor = new ClipboardMonitor(urls::add);
        copy("just some words");
        monitor.start();
        Thread.sleep(1500);
        assertEquals(List.of(), urls);
        
        copy("  http://clips.example/1\n");
        // Two and a half seconds span at least two polls, so a second report of the unchanged link
        // would appear here.
        Thread.sleep(2500);
        assertEquals(List.of("http://clips.example/1"), urls);
        
        monitor.stopMonitoring();
        monitor.join(2000);
        assertFalse(monitor.isAlive());
    }
    
    private static void copy(String text) {
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
    }
}
