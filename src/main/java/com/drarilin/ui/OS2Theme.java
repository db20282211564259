/*
 * Colour constants and border factories for a grey, OS/2-style look, plus apply. apply switches
 * Swing to the cross-platform look and feel and overrides UIManager defaults for the common
 * component types. It has to run before any component is created, because each component reads
 * these defaults when its UI is installed; DrariLin calls it first on the event thread. Raised and
 * lowered bevels both take the light grey as highlight and the dark grey as shadow, and
 * BevelBorder places the two by the bevel type.
 */
package com.drarilin.ui;

import java.awt.Color;
import java.awt.Font;

import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class OS2Theme {
    // OS/2 color scheme
    public static final Color OS2_GRAY = new Color(192, 192, 192);
    public static final Color OS2_WHITE = Color.WHITE;
    /**
     * The dark and light greys are the shadow and highlight of every bevel here; 128 and 223 lie
     * on either side of the 192 panel grey.
     */
    public static final Color OS2_DARK_GRAY = new Color(128, 128, 128);
    public static final Color OS2_LIGHT_GRAY = new Color(223, 223, 223);
    public static final Color OS2_BLACK = Color.BLACK;
    
    public static void apply() {
        try {
            // Use the cross-platform look and feel as the base
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
            
            // Apply OS/2 colors
            UIManager.put("Panel.background", OS2_GRAY);
            UIManager.put("Button.background", OS2_GRAY);
            UIManager.put("Button.foreground", OS2_BLACK);
            // Buttons get a raised bevel with 3 px of padding above and below and 8 px on the left
            // and right.
            UIManager.put("Button.border", new CompoundBorder(
                new BevelBorder(BevelBorder.RAISED, OS2_LIGHT_GRAY, OS2_DARK_GRAY),
                new EmptyBorder(3, 8, 3, 8)
            ));
            UIManager.put("Button.font", new Font("Dialog", Font.PLAIN, 12));
            
            UIManager.put("TextField.background", OS2_WHITE);
            UIManager.put("TextField.foreground", OS2_BLACK);
            // The colours go in the same order as for the button: BevelBorder itself paints a
            // lowered bevel dark top-left, so the field looks sunk in. The padding is 2 px vertical
            // and 4 px horizontal.
            UIManager.put("TextField.border", new CompoundBorder(
                new BevelBorder(BevelBorder.LOWERED, OS2_LIGHT_GRAY, OS2_DARK_GRAY),
                new EmptyBorder(2, 4, 2, 4)
            ));
            UIManager.put("TextField.font", new Font("Dialog", Font.PLAIN, 12));
            
            UIManager.put("TextArea.background", OS2_WHITE);
            UIManager.put("TextArea.foreground", OS2_BLACK);
            // Gives text areas the same sunk bevel and padding as text fields.
            UIManager.put("TextArea.border", new CompoundBorder(
                new BevelBorder(BevelBorder.LOWERED, OS2_LIGHT_GRAY, OS2_DARK_GRAY),
                new EmptyBorder(2, 4, 2, 4)
            ));
            UIManager.put("TextArea.font", new Font("Monospaced", Font.PLAIN, 11));
            
            UIManager.put("List.background", OS2_WHITE);
            UIManager.put("List.foreground", OS2_BLACK);
            // Lists, progress bars and scroll panes get a bare lowered bevel with no padding.
            UIManager.put("List.border", new BevelBorder(BevelBorder.LOWERED, OS2_LIGHT_GRAY, OS2_DARK_GRAY));
            UIManager.put("List.font", new Font("Dialog", Font.PLAIN, 12));
            
            UIManager.put("CheckBox.background", OS2_GRAY);
            UIManager.put("CheckBox.foreground", OS2_BLACK);
            UIManager.put("CheckBox.font", new Font("Dialog", Font.PLAIN, 12));
            
            UIManager.put("RadioButton.background", OS2_GRAY);
            UIManager.put("RadioButton.foreground", OS2_BLACK);
            UIManager.put("RadioButton.font", new Font("Dialog", Font.PLAIN, 12));
            
            UIManager.put("Label.background", OS2_GRAY);
            UIManager.put("Label.foreground", OS2_BLACK);
            UIManager.put("Label.font", new Font("Dialog", Font.PLAIN, 12));
            
            UIManager.put("ProgressBar.background", OS2_GRAY);
            UIManager.put("ProgressBar.foreground", new Color(0, 0, 128)); // Navy blue
            UIManager.put("ProgressBar.border", new BevelBorder(BevelBorder.LOWERED, OS2_LIGHT_GRAY, OS2_DARK_GRAY));
            
            UIManager.put("ScrollPane.background", OS2_GRAY);
            UIManager.put("ScrollPane.border", new BevelBorder(BevelBorder.LOWERED, OS2_LIGHT_GRAY, OS2_DARK_GRAY));
            
            // JOptionPane dialogs, such as the install prompts and error messages, get the grey
            // background as well.
            UIManager.put("OptionPane.background", OS2_GRAY);
            UIManager.put("OptionPane.messageBackground", OS2_GRAY);
            
        } catch (Exception e) {
            // A failure, such as an unsupported look and feel, is printed, and every put after it
            // is skipped; the program carries on with whatever was already set.
            e.printStackTrace();
        }
    }
    
    /**
     * Each call returns a new border instance.
     */
    public static Border createRaisedBorder() {
        return new BevelBorder(BevelBorder.RAISED, OS2_LIGHT_GRAY, OS2_DARK_GRAY);
    }
    
    public static Border createLoweredBorder() {
        return new BevelBorder(BevelBorder.LOWERED, OS2_LIGHT_GRAY, OS2_DARK_GRAY);
    }
    
    /**
     * Places 5 px of padding inside a raised bevel. MainWindow gives this border to each of its
     * four top-level panels.
     */
    public static Border createPanelBorder() {
        return new CompoundBorder(
            createRaisedBorder(),
            new EmptyBorder(5, 5, 5, 5)
        );
    }
}
