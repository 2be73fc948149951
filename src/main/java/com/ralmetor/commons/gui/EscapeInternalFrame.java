/*
 * Internal frame that the Escape key disposes. The key is bound on the root pane for
 * WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so it fires while any component inside the frame has focus.
 * Subclasses get this just by calling this constructor.
 */
package com.ralmetor.commons.gui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.KeyStroke;

/**
 * Internal frame that the Escape key closes
 */
public class EscapeInternalFrame extends JInternalFrame {

    private static final long serialVersionUID = 1L;

    public EscapeInternalFrame() {
        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
        getRootPane().getActionMap().put("escape", new AbstractAction() {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
    }
}
