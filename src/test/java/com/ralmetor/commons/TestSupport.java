package com.ralmetor.commons;

import com.ralmetor.commons.gui.MainGui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

/**
 * Test helpers: the program's start, configuration files, dialogs answered as a user would
 */
public class TestSupport {

    /**
     * Runs each test, with its set-up, on the event thread, where Swing and a user's actions run:
     * windows built elsewhere race with the layout Swing queues there, and a dialog answered
     * before its modal loop starts leaves the thread that showed it blocked for ever
     */
    public static final TestRule ON_EVENT_THREAD = new TestRule() {
        public Statement apply(final Statement test, Description description) {
            return new Statement() {
                public void evaluate() throws Throwable {
                    final Throwable[] failure = new Throwable[1];
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            try {
                                test.evaluate();
                            } catch (Throwable t) {
                                failure[0] = t;
                            }
                        }
                    });
                    if (failure[0] != null) {
                        throw failure[0];
                    }
                }
            };
        }
    };

    /**
     * Path of the program's configuration, in the tests' working folder
     */
    public static final File PREFERENCES = new File(".config/" + Config.name + ".xml");

    /**
     * Writes the bundled default configuration under that name, with each pair of strings replaced
     */
    public static File writeConfig(String name, String... replacements) throws Exception {
        String xml = new String(ClassLoader.getSystemResourceAsStream("com/ralmetor/conf/config-orig.xml").readAllBytes(), StandardCharsets.UTF_8);
        for (int i = 0; i < replacements.length; i += 2) {
            xml = xml.replace(replacements[i], replacements[i + 1]);
        }
        File file = new File(".config/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Starts the program on the default configuration, closing what an earlier start left open
     */
    public static void start() throws Exception {
        Window old = SwingUtilities.getWindowAncestor(MainGui.desktop);
        if (old != null) {
            old.dispose();
        }
        for (JInternalFrame frame : MainGui.desktop.getAllFrames()) {
            frame.dispose();
        }
        writeConfig(Config.name + ".xml");
        MainGui.main(new String[0]);
    }

    /**
     * Answers the next dialogs with these values, in order; returns the messages they showed.
     * The dialogs are looked up and answered on the event thread, again until they close.
     */
    public static List<Object> answer(final int... values) {
        final List<Object> messages = Collections.synchronizedList(new ArrayList<Object>());
        Thread thread = new Thread() {
            public void run() {
                try {
                    for (final int value : values) {
                        final JOptionPane[] pane = new JOptionPane[1];
                        while (pane[0] == null) {
                            Thread.sleep(50);
                            SwingUtilities.invokeAndWait(new Runnable() {
                                public void run() {
                                    pane[0] = showingPane();
                                }
                            });
                        }
                        messages.add(pane[0].getMessage());
                        while (pane[0].isShowing()) {
                            SwingUtilities.invokeAndWait(new Runnable() {
                                public void run() {
                                    pane[0].setValue(value);
                                }
                            });
                            Thread.sleep(100);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
        return messages;
    }

    private static JOptionPane showingPane() {
        for (Window window : Window.getWindows()) {
            if (window instanceof JDialog && window.isShowing()) {
                List<JOptionPane> panes = all(window, JOptionPane.class);
                if (!panes.isEmpty()) {
                    return panes.get(0);
                }
            }
        }
        return null;
    }

    /**
     * Opens the preferences, as the menu does; returns their window
     */
    public static JInternalFrame preferences() {
        MainGui.config.new ConfigWindow();
        return frame(Config.name);
    }

    /**
     * The open internal frame of that name on the desktop, or null
     */
    public static JInternalFrame frame(String name) {
        for (JInternalFrame frame : MainGui.desktop.getAllFrames()) {
            if (name.equals(frame.getName())) {
                return frame;
            }
        }
        return null;
    }

    /**
     * The component of that name inside the container
     */
    public static Component find(Container container, String name) {
        for (Component component : all(container, Component.class)) {
            if (name.equals(component.getName())) {
                return component;
            }
        }
        throw new AssertionError("no component named " + name);
    }

    /**
     * Every component of that type inside the container, in order
     */
    public static <T> List<T> all(Container container, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(all((Container) component, type));
            }
        }
        return found;
    }

    /**
     * Types the text in the field, one key at a time
     */
    public static void type(JTextComponent field, String text) {
        for (char c : text.toCharArray()) {
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
        }
    }

    /**
     * Presses a key in the component
     */
    public static void press(Component component, int key) {
        component.dispatchEvent(new KeyEvent(component, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, key, KeyEvent.CHAR_UNDEFINED));
    }
}
