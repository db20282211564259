/*
 * Starts the program on the Swing event thread and sets the theme defaults before the window
 * builds its components.
 */
package com.drarilin;

import com.drarilin.ui.MainWindow;
import com.drarilin.ui.OS2Theme;

import javax.swing.SwingUtilities;

public class DrariLin {
    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            OS2Theme.apply();
            new MainWindow().setVisible(true);
        });
    }
}
