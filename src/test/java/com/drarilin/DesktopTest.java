package com.drarilin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarilin.ui.MainWindow;
import com.drarilin.ui.OS2Theme;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Shared steps of the tests: user.home at a temporary folder, so no test reads or writes the real
 * settings, the window built as DrariLin.main builds it, and every window disposed afterwards,
 * since closing the frame would end the JVM.
 */
public abstract class DesktopTest {
    @TempDir
    protected Path home;
    protected MainWindow window;
    private String realHome;
    
    @BeforeEach
    void useTemporaryHome() {
        realHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
    }
    
    @AfterEach
    void disposeWindows() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Window open : Window.getWindows()) {
                open.dispose();
            }
        });
        System.setProperty("user.home", realHome);
    }
    
    protected void openWindow() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            OS2Theme.apply();
            window = new MainWindow();
            window.setVisible(true);
        });
    }
    
    /** Reads one of MainWindow's fields by its name. */
    @SuppressWarnings("unchecked")
    protected <T> T part(String name) {
        try {
            Field field = MainWindow.class.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(window);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
    
    protected String log() {
        return this.<JTextArea>part("statusArea").getText();
    }
    
    /** Clicks the button or box with this text on the event thread and waits for its handler. */
    protected void click(String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> button(window, text).doClick());
    }
    
    protected static AbstractButton button(Container container, String text) {
        return find(container, AbstractButton.class, button -> text.equals(button.getText()));
    }
    
    /** Finds the first component of this type below the container that matches, or null. */
    protected static <T extends Component> T find(Container container, Class<T> type, Predicate<T> matches) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child) && matches.test(type.cast(child))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, matches);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
    
    /** Waits for a showing window, such as a dialog, to hold a matching component. */
    protected static <T extends Component> T awaitShown(Class<T> type, Predicate<T> matches) throws Exception {
        List<T> found = new ArrayList<>();
        await(() -> {
            for (Window open : Window.getWindows()) {
                T component = open.isShowing() ? find(open, type, matches) : null;
                if (component != null && found.isEmpty()) {
                    found.add(component);
                }
            }
            return !found.isEmpty();
        });
        return found.get(0);
    }
    
    /** Presses a button in an open dialog without waiting, since a dialog may block its caller. */
    protected static void pressInDialog(String text) throws Exception {
        AbstractButton button = awaitShown(AbstractButton.class, candidate -> text.equals(candidate.getText()));
        SwingUtilities.invokeLater(button::doClick);
    }
    
    /** Waits up to a minute for the condition, checked on the event thread. */
    protected static void await(BooleanSupplier condition) throws Exception {
        boolean[] met = new boolean[1];
        for (int i = 0; i < 600 && !met[0]; i++) {
            SwingUtilities.invokeAndWait(() -> met[0] = condition.getAsBoolean());
            if (!met[0]) {
                Thread.sleep(100);
            }
        }
        assertTrue(met[0], "condition not met within a minute");
    }
}
