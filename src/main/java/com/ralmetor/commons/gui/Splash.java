package com.ralmetor.commons.gui;

import com.jeta.forms.components.panel.FormPanel;
import com.ralmetor.commons.GuiCommons;

import java.util.ResourceBundle;

import javax.swing.JWindow;

/**
 * Splash shown while the program starts : the application header
 */
public class Splash extends JWindow {

    private static final long serialVersionUID = 1L;

    /**
     * Shows the header of the application described in the bundle
     * @param bundle
     *            bundle holding the appli.* keys
     */
    public Splash(ResourceBundle bundle) {
        FormPanel pane = new FormPanel("com/ralmetor/commons/gui/descriptions/header.jfrm");
        GuiCommons.createHeader(pane, "logo", bundle);
        getContentPane().add(pane);
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }

    /**
     * Closes the splash
     */
    public void end() {
        dispose();
    }
}
