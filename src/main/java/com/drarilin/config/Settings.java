package com.drarilin.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The user's choices, kept in a properties file under the home folder so they come back at the
 * next start. Each setter writes the file at once, because MainWindow never calls a save method.
 */
public class Settings {
    private static final String DOWNLOAD_DIRECTORY = "downloadDirectory";
    private static final String CLIPBOARD_ENABLED = "clipboardEnabled";
    private static final String DEFAULT_FORMAT = "defaultFormat";
    
    private final Properties properties = new Properties();
    private final File file;
    private final String homeDir;
    
    /**
     * The home folder is read here rather than cached in a static, so each Settings follows the
     * user.home of the moment. A missing or unreadable file leaves every value at its default.
     */
    public Settings() {
        homeDir = System.getProperty("user.home");
        file = new File(homeDir + "/.config/drarilin/settings.properties");
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (Exception e) {
            // No saved settings yet: the defaults apply
        }
    }
    
    public String getDownloadDirectory() {
        return properties.getProperty(DOWNLOAD_DIRECTORY, homeDir + "/Downloads");
    }
    
    public void setDownloadDirectory(String directory) {
        properties.setProperty(DOWNLOAD_DIRECTORY, directory);
        save();
    }
    
    public boolean isClipboardEnabled() {
        return Boolean.parseBoolean(properties.getProperty(CLIPBOARD_ENABLED, "false"));
    }
    
    public void setClipboardEnabled(boolean enabled) {
        properties.setProperty(CLIPBOARD_ENABLED, String.valueOf(enabled));
        save();
    }
    
    /**
     * There is no setter: the user sets the default by editing defaultFormat in the file. The value
     * must match a case in YTDLPManager.buildCommand.
     */
    public String getDefaultFormat() {
        return properties.getProperty(DEFAULT_FORMAT, "mp3");
    }
    
    /**
     * Creates the folder on first use. A failed write is printed and the value stays in memory for
     * this run.
     */
    private void save() {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, "drarilin settings");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
