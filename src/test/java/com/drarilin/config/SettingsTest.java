/*
 * Checks that Settings falls back to its defaults when no file exists and that setter values
 * survive into a fresh instance; the per-test temporary home keeps each run from seeing a saved
 * file.
 */
package com.drarilin.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarilin.DesktopTest;

import org.junit.jupiter.api.Test;

class SettingsTest extends DesktopTest {
    
    @Test
    void withoutAFileTheDefaultsApply() {
        Settings settings = new Settings();
        // With user.home pointed at the temporary folder, the default download folder must follow
        // it.
        assertEquals(home + "/Downloads", settings.getDownloadDirectory());
        assertFalse(settings.isClipboardEnabled());
        assertEquals("mp3", settings.getDefaultFormat());
    }
    
    @Test
    void whatOneSettingsSetsANewOneReadsBack() {
        Settings settings = new Settings();
        settings.setDownloadDirectory("/srv/music");
        settings.setClipboardEnabled(true);
        
        // A new instance knows only what is on disk, so these reads prove each setter wrote the
        // file.
        Settings reread = new Settings();
        assertEquals("/srv/music", reread.getDownloadDirectory());
        assertTrue(reread.isClipboardEnabled());
    }
}
