/*
 * Each test opens the real window under the temporary home, acts through buttons and fields on the
 * event thread, and checks the visible result along with what a fresh Settings reads from disk.
 * Dialogs and choosers are opened with invokeLater and answered from the test thread, since they
 * block their caller.
 */
package com.drarilin.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarilin.DesktopTest;
import com.drarilin.config.Settings;
import com.drarilin.core.ClipboardMonitor;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The jobs done in the window itself: start, queue, clipboard, folder and Install/Update. */
class MainWindowTest extends DesktopTest {
    
    @Test
    void startFillsTheWindowFromTheSavedSettingsAndFindsYtDlp() throws Exception {
        Path settingsFile = home.resolve(".config/drarilin/settings.properties");
        Files.createDirectories(settingsFile.getParent());
        // The saved format is lowercase hd, yet the HD radio button is expected to be chosen.
        Files.writeString(settingsFile, "downloadDirectory=/srv/music\ndefaultFormat=hd\nclipboardEnabled=true\n");
        
        openWindow();
        // The saved clipboardEnabled=true is expected to have started a monitor; stopping it keeps
        // it from pulling clipboard text into the fields during the checks.
        this.<ClipboardMonitor>part("clipboardMonitor").stopMonitoring();
        
        assertEquals("/srv/music", this.<JTextField>part("directoryField").getText());
        assertTrue(this.<JRadioButton>part("videoHDRadio").isSelected());
        assertTrue(this.<JCheckBox>part("clipboardCheckbox").isSelected());
        assertTrue(log().contains("yt-dlp is installed and ready."), log());
        
        // A sunk field or list is darker at its top-left corner than at its bottom-right one.
        for (JComponent sunk : new JComponent[] { part("urlField"), find(window, JScrollPane.class, any -> true) }) {
            BufferedImage image = new BufferedImage(sunk.getWidth(), sunk.getHeight(), BufferedImage.TYPE_INT_RGB);
            SwingUtilities.invokeAndWait(() -> sunk.getBorder().paintBorder(sunk, image.getGraphics(), 0, 0, image.getWidth(), image.getHeight()));
            // Masking with 0xff keeps the blue component of the pixel, used here as a measure of
            // brightness.
            int bottomRight = image.getRGB(image.getWidth() - 1, image.getHeight() - 1) & 0xff;
            assertTrue((image.getRGB(0, 0) & 0xff) < bottomRight, sunk.getClass().getSimpleName());
        }
    }
    
    @Test
    void queueAddsRemovesAndClearsUrlsAndAnEmptyQueueStartsNothing() throws Exception {
        openWindow();
        JTextField urlField = part("urlField");
        DefaultListModel<String> queue = part("queueModel");
        // The blank entry must be dropped and the spaces around the second URL trimmed, leaving
        // two queued URLs.
        for (String url : new String[] { "https://a.example/1", "   ", " https://a.example/2 " }) {
            SwingUtilities.invokeAndWait(() -> urlField.setText(url));
            click("Add to Queue");
        }
        assertEquals(List.of("https://a.example/1", "https://a.example/2"), List.of(queue.toArray()));
        
        SwingUtilities.invokeAndWait(() -> this.<JList<String>>part("queueList").setSelectedIndex(0));
        click("Remove Selected");
        assertEquals(List.of("https://a.example/2"), List.of(queue.toArray()));
        
        click("Clear Queue");
        click("Start Downloads");
        assertTrue(queue.isEmpty());
        // Starting an empty queue only logs Queue is empty!, straight after the clear message, and
        // leaves the Start button enabled.
        assertTrue(log().endsWith("Queue cleared\nQueue is empty!\n"), log());
        assertTrue(button(window, "Start Downloads").isEnabled());
    }
    
    @Test
    void tickingTheClipboardBoxGrabsACopiedUrlAndTheChoiceIsSaved() throws Exception {
        String url = "https://clips.example/watch?v=42";
        // The URL is on the clipboard before the window opens, so the monitor must report what is
        // already there when the box is ticked.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(url), null);
        openWindow();
        JTextField urlField = part("urlField");
        
        click("Auto-grab from clipboard");
        // The monitor polls on its own thread, so the field is waited for rather than read at
        // once.
        await(() -> url.equals(urlField.getText()));
        assertTrue(log().contains("URL detected from clipboard: " + url), log());
        // A new Settings reads the file, so this proves ticking the box saved the choice.
        assertTrue(new Settings().isClipboardEnabled());
        
        click("Auto-grab from clipboard");
        assertTrue(log().endsWith("Clipboard monitoring disabled\n"), log());
        assertFalse(new Settings().isClipboardEnabled());
    }
    
    @Test
    void browseFillsTheFolderFieldAndSavesThePickedFolder() throws Exception {
        File folder = Files.createDirectory(home.resolve("videos")).toFile();
        openWindow();
        
        // The chooser is modal and would block invokeAndWait, so the click is only queued.
        SwingUtilities.invokeLater(() -> button(window, "Browse").doClick());
        JFileChooser chooser = awaitShown(JFileChooser.class, any -> true);
        // Selecting and approving on the event thread closes the chooser as a user choosing the
        // folder would.
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(folder);
            chooser.approveSelection();
        });
        
        JTextField directoryField = part("directoryField");
        // The field is expected to hold the absolute path of the chosen folder.
        await(() -> folder.getAbsolutePath().equals(directoryField.getText()));
        assertEquals(folder.getAbsolutePath(), new Settings().getDownloadDirectory());
    }
    
    @Test
    void installUpdateOffersTheUpdateAndRunsItInATerminal() throws Exception {
        Path terminalLog = Path.of(System.getenv("TERMINAL_LOG"));
        Files.deleteIfExists(terminalLog);
        openWindow();
        
        SwingUtilities.invokeLater(() -> button(window, "Install/Update yt-dlp").doClick());
        // Pressing OK accepts the update offered by the dialog.
        pressInDialog("OK");
        
        // Both the log line and a non-empty terminal log are awaited, since the terminal may write
        // after the log line appears.
        await(() -> log().contains("Updating yt-dlp...") && terminalLog.toFile().length() > 0);
        assertTrue(Files.readString(terminalLog).contains("pipx upgrade yt-dlp"));
    }
}
