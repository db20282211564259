/*
 * Static helpers that find yt-dlp, open a terminal to install or upgrade it through pipx, and
 * build the argument list DownloadManager runs for each URL. The install and update paths ask for
 * confirmation in a modal dialog and then start the terminal without waiting. They return before
 * the command finishes, so a check made straight after may still find no yt-dlp.
 * checkYTDLPInstalled looks on the PATH first and then in ~/.local/bin, the directory
 * DownloadManager also adds to the child's PATH.
 */
package com.drarilin.core;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class YTDLPManager {
    
    public static boolean checkYTDLPInstalled() {
        try {
            // Check if yt-dlp is in PATH
            ProcessBuilder pb = new ProcessBuilder("which", "yt-dlp");
            Process process = pb.start();
            // which exits with 0 only when it finds the program; a non-zero exit, or a failure to
            // start which at all, falls through to the local check.
            if (process.waitFor() == 0) {
                return true;
            }
        } catch (Exception e) {
            // Continue to check ~/.local/bin
        }
        
        // Also check in ~/.local/bin (used by pipx)
        String homeDir = System.getProperty("user.home");
        File ytdlpLocal = new File(homeDir + "/.local/bin/yt-dlp");
        // The file must exist and be executable by this process; one without the execute bit
        // counts as not installed.
        return ytdlpLocal.exists() && ytdlpLocal.canExecute();
    }
    
    public static void installYTDLP() {
        try {
            int confirm = JOptionPane.showConfirmDialog(
                null,
                "This will install pipx and yt-dlp.\n\n" +
                "Commands to be executed:\n" +
                "  sudo apt install pipx\n" +
                "  pipx install yt-dlp\n\n" +
                "A terminal window will open. Please enter your password when prompted.",
                "Install yt-dlp",
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.INFORMATION_MESSAGE
            );
            
            // Closing the dialog or pressing Cancel returns another value, so only an explicit OK
            // starts anything.
            if (confirm == JOptionPane.OK_OPTION) {
                // Open terminal emulator with the installation commands
                ProcessBuilder pb = new ProcessBuilder(
                    "x-terminal-emulator",
                    "-e",
                    "bash -c 'sudo apt install -y pipx && pipx install yt-dlp; echo; echo Installation complete. Press Enter to close.; read'"
                );
                // ProcessBuilder does no shell parsing, so the whole bash -c script reaches the
                // terminal's -e option as one argument. Inside it, pipx install runs only if apt
                // succeeds, while the final echo and read run either way and keep the window open.
                // start returns at once and the terminal's exit status is never read.
                pb.start();
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(
                null,
                "Error launching installation: " + e.getMessage(),
                "Error",
                JOptionPane.ERROR_MESSAGE
            );
        }
    }
    
    public static void updateYTDLP() {
        try {
            int confirm = JOptionPane.showConfirmDialog(
                null,
                "This will update yt-dlp to the latest version.\n\n" +
                "Command to be executed:\n" +
                "  pipx upgrade yt-dlp\n\n" +
                "A terminal window will open.",
                "Update yt-dlp",
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.INFORMATION_MESSAGE
            );
            
            if (confirm == JOptionPane.OK_OPTION) {
                ProcessBuilder pb = new ProcessBuilder(
                    "x-terminal-emulator",
                    "-e",
                    "bash -c 'pipx upgrade yt-dlp; echo; echo Update complete. Press Enter to close.; read'"
                );
                // Same launch pattern as installYTDLP but without sudo; the trailing read holds
                // the window open whether the upgrade worked or not.
                pb.start();
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(
                null,
                "Error launching update: " + e.getMessage(),
                "Error",
                JOptionPane.ERROR_MESSAGE
            );
        }
    }
    
    /**
     * The format key is matched case-insensitively, and an unknown key adds no format options. For
     * example, ("u", "HD", "/tmp") gives yt-dlp --format
     * bestvideo[height<=1080]+bestaudio/best[height<=1080]/best -o /tmp/%(title)s.%(ext)s -- u.
     */
    public static String[] buildCommand(String url, String format, String outputDir) {
        List<String> command = new ArrayList<>();
        command.add("yt-dlp");
        
        switch (format.toLowerCase()) {
            case "mp3":
                command.add("--extract-audio");
                command.add("--audio-format");
                command.add("mp3");
                command.add("--embed-thumbnail");
                command.add("--add-metadata");
                break;
            case "aac":
                command.add("--extract-audio");
                command.add("--audio-format");
                command.add("aac");
                command.add("--embed-thumbnail");
                command.add("--add-metadata");
                break;
            case "ogg":
                command.add("--extract-audio");
                command.add("--audio-format");
                // OGG is passed as the codec name vorbis, while mp3 and aac go through unchanged.
                command.add("vorbis");
                command.add("--embed-thumbnail");
                command.add("--add-metadata");
                break;
            case "360p":
                command.add("--format");
                // Fallback chain: first a separate video stream no taller than 360 pixels merged
                // with the best audio, then a single file of that height, then any best file.
                command.add("bestvideo[height<=360]+bestaudio/best[height<=360]/best");
                break;
            case "hd":
                command.add("--format");
                command.add("bestvideo[height<=1080]+bestaudio/best[height<=1080]/best");
                break;
            case "4k":
                command.add("--format");
                command.add("bestvideo[height<=2160]+bestaudio/best[height<=2160]/best");
                break;
        }
        
        command.add("-o");
        command.add(outputDir + "/%(title)s.%(ext)s");
        // End of options, so the URL is never read as a yt-dlp option
        command.add("--");
        command.add(url);
        
        return command.toArray(new String[0]);
    }
}
