package com.ralmetor.commons.gui;

import com.ralmetor.commons.Config;
import com.ralmetor.commons.GuiCommons;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import org.apache.log4j.PropertyConfigurator;

/**
 * Start of the program : the main window, its desktop and its menu
 */
public class MainGui {

    // // SET UP ///////////////////////
    /**
     * Desktop holding every internal frame of the program
     */
    public static JDesktopPane desktop = new JDesktopPane();

    /**
     * Splash shown while the program starts
     */
    public static Splash s;

    /**
     * Configuration loaded at start, read by the database
     */
    public static Config config;

    /**
     * Starts the program
     * @param args
     */
    public static void main(String[] args) {
        PropertyConfigurator.configure(ClassLoader.getSystemResource("com/ralmetor/commons/log4j.properties"));
        // The configuration file is written in .config, which must exist
        new File(".config").mkdirs();
        ResourceBundle bundle = ResourceBundle.getBundle("com.ralmetor.gui.messages");
        s = new Splash(bundle);

        // Main window with its desktop and its menu
        JFrame frame = new JFrame(bundle.getString("appli.name"));
        GuiCommons commons = new GuiCommons(bundle);
        JMenuBar bar = new JMenuBar();
        JMenu file = commons.menuEntry(new JMenu(), "menu.file", null);
        JMenuItem preferences = commons.submenuEntry(new JMenuItem(), null, "menu.file.preferences", KeyStroke.getKeyStroke("ctrl P"));
        preferences.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (verifUnicite(Config.name, null)) {
                    config.new ConfigWindow();
                }
            }
        });
        file.add(preferences);
        bar.add(file);
        frame.setJMenuBar(bar);
        frame.getContentPane().add(desktop);
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        frame.setSize(900, 700);
        frame.setLocationRelativeTo(null);
        // Shown before loading, so that windows opened by the load are centred on the desktop
        frame.setVisible(true);
        // The splash stays in front of it until the load ends
        s.toFront();

        config = new Config(Config.name + ".xml");
        config.loadConfig(false);
        s.end();
    }

    /**
     * Tells whether no internal frame of that name is open; if one is, selects it
     * @param name
     *            name of the internal frame
     * @param pane
     *            desktop to look on, null for the program's desktop
     * @return true when no such frame is open
     */
    public static boolean verifUnicite(String name, JDesktopPane pane) {
        JDesktopPane on = pane == null ? desktop : pane;
        for (JInternalFrame frame : on.getAllFrames()) {
            if (name.equals(frame.getName())) {
                try {
                    frame.setSelected(true);
                } catch (PropertyVetoException e) {
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the location that centres a window of that size on the desktop
     * @param size
     *            size of the window
     */
    public static Point centerOnDesktop(Dimension size) {
        return new Point(Math.max(0, (desktop.getWidth() - size.width) / 2), Math.max(0, (desktop.getHeight() - size.height) / 2));
    }
}
