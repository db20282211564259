/*
 * Runs yt-dlp for each URL in a queue, one after another on a single background thread, and
 * reports to the caller through a three-method callback. downloadQueue starts the worker, which
 * calls downloadSingle in list order. downloadSingle gets the argument list from YTDLPManager,
 * reads the merged output line by line and returns whether the process exited with zero. Every
 * callback call from the worker is posted with SwingUtilities.invokeLater, so it runs on the event
 * thread. The volatile isDownloading flag is shared by the caller and the worker, and a second
 * call fails while a run is active.
 */
package com.drarilin.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

public class DownloadManager {
    /**
     * Set on the calling thread before the worker starts and cleared in the worker's finally
     * block, so it returns to false even when the loop throws.
     */
    private volatile boolean isDownloading = false;
    
    /**
     * For a line such as [download]  42.5% of 10MiB, group 1 is 42.5; the dot and decimals are
     * optional, so 100% matches too.
     */
    private static final Pattern PROGRESS_PATTERN = Pattern.compile("\\[download\\]\\s+(\\d+\\.?\\d*)%");
    
    /**
     * onError may arrive once per failed URL while the run goes on; onComplete arrives once at the
     * end unless an exception escapes the loop.
     */
    public interface ProgressCallback {
        void onProgress(int percent, String message);
        void onComplete();
        void onError(String error);
    }
    
    public void downloadQueue(List<String> urls, String format, String outputDir, ProgressCallback callback) {
        if (isDownloading) {
            callback.onError("Download already in progress");
            return;
        }
        isDownloading = true;
        
        new Thread(() -> {
            try {
                int total = urls.size();
                for (int i = 0; i < total; i++) {
                    String url = urls.get(i);
                    // Each pass makes a fresh one-based copy, because i changes and the lambdas
                    // cannot capture it. With three URLs the messages read 1/3, 2/3, 3/3.
                    int current = i + 1;
                    
                    SwingUtilities.invokeLater(() -> 
                        callback.onProgress(0, String.format("Downloading %d/%d: %s", current, total, url)));
                    
                    boolean success = downloadSingle(url, format, outputDir, callback);
                    
                    if (!success) {
                        SwingUtilities.invokeLater(() -> 
                            callback.onError("Failed to download: " + url));
                    }
                }
                
                // This is posted even after failures. invokeLater keeps posting order, so
                // onComplete comes after every earlier progress and error message.
                SwingUtilities.invokeLater(() -> {
                    callback.onProgress(100, "All downloads complete!");
                    callback.onComplete();
                });
                
            } catch (Exception e) {
                SwingUtilities.invokeLater(() -> callback.onError("Download error: " + e.getMessage()));
            } finally {
                isDownloading = false;
            }
        }).start();
    }
    
    private boolean downloadSingle(String url, String format, String outputDir, ProgressCallback callback) {
        try {
            String[] command = YTDLPManager.buildCommand(url, format, outputDir);
            ProcessBuilder pb = new ProcessBuilder(command);
            // Merging lets one reader drain both streams, so the child does not block on an unread
            // error pipe.
            pb.redirectErrorStream(true);
            
            // Add ~/.local/bin to PATH (for pipx installations). ProcessBuilder looks the program
            // up on the JVM's own PATH, so a yt-dlp there is run by its full path: the same choice
            // the child's PATH below makes.
            String homeDir = System.getProperty("user.home");
            String pathDir = pb.environment().get("PATH");
            String localBinPath = homeDir + "/.local/bin";
            if (new File(localBinPath, "yt-dlp").canExecute()) {
                pb.command().set(0, localBinPath + "/yt-dlp");
            }
            if (pathDir != null && !pathDir.contains(localBinPath)) {
                pb.environment().put("PATH", localBinPath + File.pathSeparator + pathDir);
            } else if (pathDir == null) {
                pb.environment().put("PATH", localBinPath);
            }
            
            Process process = pb.start();
            
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            // Each output line becomes a progress event. A matched line reports its percent, cut
            // down by the int cast so 42.9 becomes 42; any other line reports 0, with the line as
            // the message.
            while ((line = reader.readLine()) != null) {
                final String finalLine = line;
                final Matcher matcher = PROGRESS_PATTERN.matcher(line);
                
                if (matcher.find()) {
                    try {
                        double percent = Double.parseDouble(matcher.group(1));
                        SwingUtilities.invokeLater(() -> 
                            callback.onProgress((int) percent, finalLine));
                    } catch (NumberFormatException e) {
                        // Continue
                    }
                } else {
                    SwingUtilities.invokeLater(() -> 
                        callback.onProgress(0, finalLine));
                }
            }
            
            // Waits only once the output has ended; a non-zero exit returns false, and
            // downloadQueue moves on to the next URL.
            int exitCode = process.waitFor();
            return exitCode == 0;
            
        } catch (Exception e) {
            // A launch or read failure is reported here and, since false is returned, once more by
            // downloadQueue.
            SwingUtilities.invokeLater(() -> 
                callback.onError("Error executing yt-dlp: " + e.getMessage()));
            return false;
        }
    }
    
    public boolean isDownloading() {
        return isDownloading;
    }
}
