/*
 * Checks that starting the program loads the bundled default configuration, ends the splash and
 * shows the main frame. It then checks that the first menu item opens the preferences window and
 * that a second click brings that same window forward instead of opening another.
 */
package com.ralmetor.commons.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralmetor.commons.Config;
import com.ralmetor.commons.TestSupport;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

public class MainGuiTest {

    @Rule
    public TestRule eventThread = TestSupport.ON_EVENT_THREAD;

    @Test
    public void startLoadsConfigAndMenuOpensPreferencesOnce() throws Exception {
        TestSupport.start();
        assertTrue(MainGui.config.loaded);
        // start writes the default configuration unchanged, so this URL is what that default file
        // holds.
        assertEquals("jdbc:hsqldb:file:.config/hsqldb/commons;shutdown=true", MainGui.config.getSql_server());
        assertFalse("splash ended", MainGui.s.isDisplayable());
        JFrame frame = (JFrame) SwingUtilities.getWindowAncestor(MainGui.desktop);
        assertTrue(frame.isShowing());

        // The lookup assumes preferences is the first item of the first menu, so reordering the
        // menu breaks it.
        JMenuItem preferences = frame.getJMenuBar().getMenu(0).getItem(0);
        preferences.doClick();
        JInternalFrame first = TestSupport.frame(Config.name);
        // Deselecting here lets the final check prove that the second click reselected this
        // window.
        first.setSelected(false);
        preferences.doClick();
        // The count of frames named after the configuration must be 1 if the second click reused
        // the window.
        int open = 0;
        for (JInternalFrame window : MainGui.desktop.getAllFrames()) {
            open += Config.name.equals(window.getName()) ? 1 : 0;
        }
        assertEquals(1, open);
        assertTrue("second click selects the open window", first.isSelected());
    }
}
