/*
 * Main window that collects URLs into a queue, lets the user pick one of six formats and a target
 * folder, and hands the queue to DownloadManager. The constructor builds every component in initUI
 * before loadSettings writes saved values into them, and checkYTDLP then writes the first status
 * line. Starting a run copies the queue into a plain list and disables Start. The callback enables
 * it again on completion or on any error, and clears the queue only on completion. Background
 * results from DownloadManager and the clipboard watcher reach this class through invokeLater, so
 * its code runs on the event thread.
 */
package com.drarilin.ui;

import com.drarilin.config.Settings;
import com.drarilin.core.ClipboardMonitor;
import com.drarilin.core.DownloadManager;
import com.drarilin.core.YTDLPManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class MainWindow extends JFrame {
    private Settings settings;
    private DownloadManager downloadManager;
    /**
     * Non-null only while clipboard watching is on; toggleClipboardMonitor creates it and drops
     * it.
     */
    private ClipboardMonitor clipboardMonitor;
    
    // UI Components
    private JTextField urlField;
    private JCheckBox clipboardCheckbox;
    /**
     * Queued URL strings in the order they were added; duplicates are kept, and startDownloads
     * reads them in this order.
     */
    private DefaultListModel<String> queueModel;
    private JList<String> queueList;
    /**
     * Keeps at most one of the six format buttons selected; getSelectedFormat reads which one.
     */
    private ButtonGroup formatGroup;
    private JRadioButton mp3Radio, aacRadio, oggRadio;
    private JRadioButton video360Radio, videoHDRadio, video4KRadio;
    private JTextField directoryField;
    private JProgressBar progressBar;
    private JTextArea statusArea;
    /**
     * Kept as a field because the download callback has to enable it again.
     */
    private JButton startButton;
    
    public MainWindow() {
        this.settings = new Settings();
        this.downloadManager = new DownloadManager();
        
        initUI();
        // When the saved clipboard setting is on, this starts the clipboard watcher straight away.
        loadSettings();
        checkYTDLP();
    }
    
    private void initUI() {
        setTitle("drarilin - YouTube Downloader");
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setLayout(new BorderLayout(10, 10));
        
        // setBorder belongs to JComponent, so the content pane is cast to JPanel, which a plain
        // JFrame's default content pane is.
        getContentPane().setBackground(OS2Theme.OS2_GRAY);
        ((JPanel) getContentPane()).setBorder(new EmptyBorder(10, 10, 10, 10));
        
        // Create main panels
        add(createTopPanel(), BorderLayout.NORTH);
        // The queue takes the centre region, so it gets any extra space on resize, while the
        // format column on the east keeps its preferred width.
        add(createCenterPanel(), BorderLayout.CENTER);
        add(createRightPanel(), BorderLayout.EAST);
        add(createBottomPanel(), BorderLayout.SOUTH);
        
        // The size is set before centring, because setLocationRelativeTo works from the current
        // size.
        setSize(900, 600);
        setLocationRelativeTo(null);
    }
    
    private JPanel createTopPanel() {
        JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.setBackground(OS2Theme.OS2_GRAY);
        panel.setBorder(OS2Theme.createPanelBorder());
        
        JPanel urlPanel = new JPanel(new BorderLayout(5, 5));
        urlPanel.setBackground(OS2Theme.OS2_GRAY);
        
        JLabel urlLabel = new JLabel("URL:");
        urlField = new JTextField();
        JButton addButton = new JButton("Add to Queue");
        addButton.addActionListener(e -> addToQueue());
        
        urlPanel.add(urlLabel, BorderLayout.WEST);
        urlPanel.add(urlField, BorderLayout.CENTER);
        urlPanel.add(addButton, BorderLayout.EAST);
        
        clipboardCheckbox = new JCheckBox("Auto-grab from clipboard");
        clipboardCheckbox.setBackground(OS2Theme.OS2_GRAY);
        clipboardCheckbox.addActionListener(e -> toggleClipboardMonitor());
        
        panel.add(urlPanel, BorderLayout.CENTER);
        panel.add(clipboardCheckbox, BorderLayout.SOUTH);
        
        return panel;
    }
    
    private JPanel createCenterPanel() {
        JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.setBackground(OS2Theme.OS2_GRAY);
        panel.setBorder(OS2Theme.createPanelBorder());
        
        JLabel queueLabel = new JLabel("Download Queue:");
        queueLabel.setBorder(new EmptyBorder(0, 0, 5, 0));
        
        queueModel = new DefaultListModel<>();
        queueList = new JList<>(queueModel);
        queueList.setBackground(OS2Theme.OS2_WHITE);
        queueList.setForeground(OS2Theme.OS2_BLACK);
        queueList.setFont(new Font("Dialog", Font.PLAIN, 12));
        
        JScrollPane scrollPane = new JScrollPane(queueList);
        scrollPane.setBorder(OS2Theme.createLoweredBorder());
        
        // Two rows and one column: Remove sits above Clear, and both have the same size.
        JPanel buttonPanel = new JPanel(new GridLayout(2, 1, 5, 5));
        buttonPanel.setBackground(OS2Theme.OS2_GRAY);
        
        JButton removeButton = new JButton("Remove Selected");
        removeButton.addActionListener(e -> removeSelected());
        JButton clearButton = new JButton("Clear Queue");
        clearButton.addActionListener(e -> clearQueue());
        
        buttonPanel.add(removeButton);
        buttonPanel.add(clearButton);
        
        panel.add(queueLabel, BorderLayout.NORTH);
        panel.add(scrollPane, BorderLayout.CENTER);
        panel.add(buttonPanel, BorderLayout.SOUTH);
        
        return panel;
    }
    
    private JPanel createRightPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBackground(OS2Theme.OS2_GRAY);
        panel.setBorder(OS2Theme.createPanelBorder());
        
        JLabel formatLabel = new JLabel("Format:");
        formatLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        formatLabel.setBorder(new EmptyBorder(0, 0, 10, 0));
        
        formatGroup = new ButtonGroup();
        
        mp3Radio = new JRadioButton("MP3 (audio + metadata)");
        aacRadio = new JRadioButton("AAC (audio + metadata)");
        oggRadio = new JRadioButton("OGG (audio + metadata)");
        video360Radio = new JRadioButton("360p Video");
        videoHDRadio = new JRadioButton("HD Video (1080p)");
        video4KRadio = new JRadioButton("4K Video (2160p)");
        
        JRadioButton[] radios = { mp3Radio, aacRadio, oggRadio, video360Radio, videoHDRadio, video4KRadio };
        for (JRadioButton radio : radios) {
            radio.setBackground(OS2Theme.OS2_GRAY);
            radio.setAlignmentX(Component.LEFT_ALIGNMENT);
            formatGroup.add(radio);
        }
        
        // MP3 is the initial choice; loadSettings may replace it with the saved default format.
        mp3Radio.setSelected(true);
        
        panel.add(formatLabel);
        for (JRadioButton radio : radios) {
            panel.add(radio);
            // Each button is followed by a 5-pixel gap. The glue added after the loop takes the
            // spare height, so the buttons stay at the top.
            panel.add(Box.createVerticalStrut(5));
        }
        
        panel.add(Box.createVerticalGlue());
        
        return panel;
    }
    
    private JPanel createBottomPanel() {
        JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.setBackground(OS2Theme.OS2_GRAY);
        panel.setBorder(OS2Theme.createPanelBorder());
        
        // Directory selection
        JPanel dirPanel = new JPanel(new BorderLayout(5, 5));
        dirPanel.setBackground(OS2Theme.OS2_GRAY);
        JLabel dirLabel = new JLabel("Download to:");
        directoryField = new JTextField();
        JButton browseButton = new JButton("Browse");
        browseButton.addActionListener(e -> browseDirectory());
        dirPanel.add(dirLabel, BorderLayout.WEST);
        dirPanel.add(directoryField, BorderLayout.CENTER);
        dirPanel.add(browseButton, BorderLayout.EAST);
        
        // Control buttons
        JPanel controlPanel = new JPanel(new GridLayout(1, 2, 5, 5));
        controlPanel.setBackground(OS2Theme.OS2_GRAY);
        JButton installButton = new JButton("Install/Update yt-dlp");
        installButton.addActionListener(e -> installOrUpdateYTDLP());
        startButton = new JButton("Start Downloads");
        startButton.addActionListener(e -> startDownloads());
        controlPanel.add(installButton);
        controlPanel.add(startButton);
        
        // Progress bar
        progressBar = new JProgressBar(0, 100);
        progressBar.setStringPainted(true);
        progressBar.setBorder(OS2Theme.createLoweredBorder());
        
        // Status area
        statusArea = new JTextArea(5, 40);
        statusArea.setEditable(false);
        statusArea.setBackground(OS2Theme.OS2_WHITE);
        statusArea.setForeground(OS2Theme.OS2_BLACK);
        statusArea.setFont(new Font("Monospaced", Font.PLAIN, 11));
        JScrollPane statusScroll = new JScrollPane(statusArea);
        statusScroll.setBorder(OS2Theme.createLoweredBorder());
        
        JPanel bottomInfo = new JPanel(new BorderLayout(5, 5));
        bottomInfo.setBackground(OS2Theme.OS2_GRAY);
        bottomInfo.add(dirPanel, BorderLayout.NORTH);
        bottomInfo.add(controlPanel, BorderLayout.CENTER);
        bottomInfo.add(progressBar, BorderLayout.SOUTH);
        
        panel.add(bottomInfo, BorderLayout.NORTH);
        panel.add(statusScroll, BorderLayout.CENTER);
        
        return panel;
    }
    
    /**
     * Input is trimmed, so blank or whitespace-only text adds nothing, and the field is cleared
     * only when a URL was queued.
     */
    private void addToQueue() {
        String url = urlField.getText().trim();
        if (!url.isEmpty()) {
            queueModel.addElement(url);
            urlField.setText("");
            appendStatus("Added to queue: " + url);
        }
    }
    
    private void removeSelected() {
        int[] selected = queueList.getSelectedIndices();
        // Removes from the highest index down, because removing a lower row first would shift the
        // later selected rows. With rows 1 and 3 selected, 3 goes first, then 1.
        for (int i = selected.length - 1; i >= 0; i--) {
            queueModel.remove(selected[i]);
        }
    }
    
    private void clearQueue() {
        queueModel.clear();
        appendStatus("Queue cleared");
    }
    
    private void browseDirectory() {
        // The chooser opens at the path currently in the field.
        JFileChooser chooser = new JFileChooser(directoryField.getText());
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            // The chosen path goes both to the field and to Settings. A folder typed into the
            // field by hand is used for downloads but is not passed to Settings.
            directoryField.setText(chooser.getSelectedFile().getAbsolutePath());
            settings.setDownloadDirectory(chooser.getSelectedFile().getAbsolutePath());
        }
    }
    
    private void toggleClipboardMonitor() {
        if (clipboardCheckbox.isSelected()) {
            // The watcher's callback is wrapped in invokeLater, so it can be called from any
            // thread. Each URL it detects replaces the field text rather than being queued.
            clipboardMonitor = new ClipboardMonitor(url -> {
                SwingUtilities.invokeLater(() -> {
                    urlField.setText(url);
                    appendStatus("URL detected from clipboard: " + url);
                });
            });
            clipboardMonitor.start();
            settings.setClipboardEnabled(true);
            appendStatus("Clipboard monitoring enabled");
        } else {
            // The null check covers the case where no watcher exists when the box is unticked.
            if (clipboardMonitor != null) {
                clipboardMonitor.stopMonitoring();
                clipboardMonitor = null;
            }
            settings.setClipboardEnabled(false);
            appendStatus("Clipboard monitoring disabled");
        }
    }
    
    private void installOrUpdateYTDLP() {
        // yt-dlp is looked up on each click to choose between the two dialogs. The status line is
        // appended after the modal dialog returns, whichever button was pressed.
        if (YTDLPManager.checkYTDLPInstalled()) {
            YTDLPManager.updateYTDLP();
            appendStatus("Updating yt-dlp...");
        } else {
            YTDLPManager.installYTDLP();
            appendStatus("Installing yt-dlp...");
        }
    }
    
    private void startDownloads() {
        if (queueModel.isEmpty()) {
            appendStatus("Queue is empty!");
            return;
        }
        
        // Checked on every start, not only when the window opens.
        if (!YTDLPManager.checkYTDLPInstalled()) {
            JOptionPane.showMessageDialog(this, 
                "yt-dlp is not installed. Please install it first using the Install/Update button.",
                "Error",
                JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        String format = getSelectedFormat();
        String outputDir = directoryField.getText();
        
        // The model is copied, so the worker thread never reads the Swing list model, which the
        // user can still edit during the run.
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < queueModel.size(); i++) {
            urls.add(queueModel.getElementAt(i));
        }
        
        startButton.setEnabled(false);
        progressBar.setValue(0);
        // Clears earlier output so the status area shows only this run.
        statusArea.setText("");
        
        // DownloadManager posts each callback call through invokeLater, so these methods may touch
        // components directly.
        downloadManager.downloadQueue(urls, format, outputDir, new DownloadManager.ProgressCallback() {
            @Override
            public void onProgress(int percent, String message) {
                progressBar.setValue(percent);
                appendStatus(message);
            }
            
            @Override
            public void onComplete() {
                startButton.setEnabled(true);
                // Clears the whole model, including any URL added while the run was going on,
                // because the worker only had the copy.
                queueModel.clear();
            }
            
            @Override
            public void onError(String error) {
                appendStatus("ERROR: " + error);
                startButton.setEnabled(true);
            }
        });
    }
    
    /**
     * Maps the selected button to the key that buildCommand switches on, and falls back to mp3 if
     * no button is selected.
     */
    private String getSelectedFormat() {
        if (mp3Radio.isSelected()) return "mp3";
        if (aacRadio.isSelected()) return "aac";
        if (oggRadio.isSelected()) return "ogg";
        if (video360Radio.isSelected()) return "360p";
        if (videoHDRadio.isSelected()) return "hd";
        if (video4KRadio.isSelected()) return "4k";
        return "mp3";
    }
    
    private void loadSettings() {
        directoryField.setText(settings.getDownloadDirectory());
        clipboardCheckbox.setSelected(settings.isClipboardEnabled());
        // setSelected above does not fire the checkbox's action listener, so the watcher is
        // started here by hand. toggleClipboardMonitor reads the checkbox state just set.
        if (settings.isClipboardEnabled()) {
            toggleClipboardMonitor();
        }
        
        String format = settings.getDefaultFormat();
        // The saved value is lower-cased first, so HD selects the HD button, and a value that
        // matches no case leaves MP3 selected.
        switch (format.toLowerCase()) {
            case "mp3": mp3Radio.setSelected(true); break;
            case "aac": aacRadio.setSelected(true); break;
            case "ogg": oggRadio.setSelected(true); break;
            case "360p": video360Radio.setSelected(true); break;
            case "hd": videoHDRadio.setSelected(true); break;
            case "4k": video4KRadio.setSelected(true); break;
        }
    }
    
    private void checkYTDLP() {
        if (!YTDLPManager.checkYTDLPInstalled()) {
            appendStatus("WARNING: yt-dlp is not installed. Click 'Install/Update yt-dlp' to install.");
        } else {
            appendStatus("yt-dlp is installed and ready.");
        }
    }
    
    /**
     * Moving the caret to the end of the document makes the scroll pane follow the newest line.
     */
    private void appendStatus(String message) {
        statusArea.append(message + "\n");
        statusArea.setCaretPosition(statusArea.getDocument().getLength());
    }
}
