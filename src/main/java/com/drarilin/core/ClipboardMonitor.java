package com.drarilin.core;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.util.function.Consumer;

/**
 * Polls the system clipboard about once a second on a daemon thread, so the program still exits
 * when its window closes. The callback runs on this thread; callers that touch Swing move to the
 * event thread themselves.
 */
public class ClipboardMonitor extends Thread {
    private static final long POLL_INTERVAL_MS = 1000;
    
    private final Consumer<String> callback;
    private volatile boolean running = true;
    
    /**
     * Remembers the last URL handed on, so a URL left on the clipboard is reported only once.
     */
    private String lastUrl;
    
    public ClipboardMonitor(Consumer<String> callback) {
        this.callback = callback;
        setDaemon(true);
    }
    
    @Override
    public void run() {
        while (running) {
            try {
                String text = (String) Toolkit.getDefaultToolkit().getSystemClipboard()
                    .getData(DataFlavor.stringFlavor);
                String url = text.trim();
                // Only web links count; any other text on the clipboard is ignored.
                if ((url.startsWith("http://") || url.startsWith("https://")) && !url.equals(lastUrl)) {
                    lastUrl = url;
                    callback.accept(url);
                }
            } catch (Exception e) {
                // The clipboard is busy or holds no text this time; try again on the next poll
            }
            
            try {
                Thread.sleep(POLL_INTERVAL_MS);
            } catch (InterruptedException e) {
                // Woken by stopMonitoring; the loop condition decides whether to go on
            }
        }
    }
    
    /**
     * The interrupt cuts the current wait short, so the thread ends without waiting for the next
     * poll.
     */
    public void stopMonitoring() {
        running = false;
        interrupt();
    }
}
