/*
 * JUnit tests of GuiCommons builders, run on the Swing event thread. They cover the OK and cancel
 * button bar, the application header read from the bundle, a document with a length limit, combos
 * that start with a prompt, and menu and button builders reading text, tooltip and mnemonic from
 * the English bundle. Expected strings come either from the bundles or from their English values.
 */
package com.ralmetor.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jeta.forms.components.panel.FormPanel;
import com.ralmetor.commons.gui.MainGui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.text.DefaultStyledDocument;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

public class GuiCommonsTest {

    @Rule
    public TestRule eventThread = TestSupport.ON_EVENT_THREAD;

    private static final ResourceBundle GUI = ResourceBundle.getBundle("com.ralmetor.gui.messages");

    @Test
    public void buttonBarRunsOkayAndCancelClosesSelectedFrame() throws Exception {
        TestSupport.start();
        JInternalFrame frame = new JInternalFrame();
        final boolean[] ran = { false };
        new GuiCommons().createButtonBar(frame, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ran[0] = true;
            }
        });
        // The frame is placed on the program's desktop, shown and selected before the clicks, as
        // it would be in use.
        MainGui.desktop.add(frame);
        frame.setVisible(true);
        frame.setSelected(true);
        JButton okay = (JButton) TestSupport.find(frame, "okay");
        assertEquals("OK", okay.getText());
        okay.doClick();
        assertTrue(ran[0]);
        ((JButton) TestSupport.find(frame, "cancel")).doClick();
        assertTrue(frame.isClosed());
    }

    @Test
    public void headerShowsApplication() {
        FormPanel pane = new FormPanel("com/ralmetor/commons/gui/descriptions/header.jfrm");
        GuiCommons.createHeader(pane, "logo", GUI);
        assertEquals(GUI.getString("appli.name") + " v" + GUI.getString("appli.version"), pane.getLabel("title").getText());
        assertEquals(GUI.getString("appli.copyright"), pane.getLabel("license").getText());
        assertEquals(GUI.getString("appli.url"), pane.getLabel("url").getText());
        assertNotNull(pane.getLabel("image").getIcon());
    }

    @Test
    public void documentRefusesInsertPastLimit() throws Exception {
        // The limit is inclusive. Traced with 5: "abc" fits; adding "def" would make 6, so the
        // whole insert is refused and the text stays "abc"; "de" makes exactly 5 and is accepted.
        DefaultStyledDocument doc = new GuiCommons().doc(5);
        doc.insertString(0, "abc", null);
        doc.insertString(3, "def", null);
        assertEquals("abc", doc.getText(0, doc.getLength()));
        doc.insertString(3, "de", null);
        assertEquals("abcde", doc.getText(0, doc.getLength()));
    }

    @Test
    public void combosPutPromptFirst() {
        // Both builders must give the same result: the localized select prompt at index 0, then
        // the list's items. So two items give three entries.
        ArrayList list = new ArrayList(Arrays.asList("a", "b"));
        JComboBox built = new GuiCommons().buildNewCombo(list);
        JComboBox completed = new JComboBox();
        new GuiCommons().buildCombo(completed, list);
        for (JComboBox combo : new JComboBox[] { built, completed }) {
            assertEquals(3, combo.getItemCount());
            assertEquals(MessagesCommons.getString("window.messages.select"), combo.getItemAt(0));
            assertEquals("a", combo.getItemAt(1));
        }
    }

    @Test
    public void buildersReadTextTooltipAndMnemonic() {
        // This GuiCommons is bound to the GUI bundle. Each key yields the text, the tooltip and
        // the mnemonic shown by the checks below.
        GuiCommons commons = new GuiCommons(GUI);
        JMenu menu = commons.menuEntry(new JMenu(), "menu.file", null);
        assertEquals("File", menu.getText());
        assertEquals('F', menu.getMnemonic());
        JMenuItem item = commons.submenuEntry(new JMenuItem(), null, "menu.file.preferences", null);
        assertEquals("Preferences", item.getText());
        assertEquals("Opens the preferences", item.getToolTipText());
        assertEquals('P', item.getMnemonic());
        JButton common = commons.buildCommonButton(new JButton(), "window.config.buttons.apply", null);
        assertEquals("Apply", common.getText());
        assertEquals('A', common.getMnemonic());
        // A bar button takes only the tooltip from its key and keeps an empty text, unlike the
        // common button above.
        JButton bar = commons.buildBarButton(new JButton(), "menu.file.preferences", null);
        assertEquals("", bar.getText());
        assertEquals("Opens the preferences", bar.getToolTipText());
    }
}
