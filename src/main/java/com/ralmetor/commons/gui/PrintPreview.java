package com.ralmetor.commons.gui;

import com.ralmetor.commons.MessagesCommons;

import java.beans.PropertyVetoException;

import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.swing.JRViewer;

/**
 * Print preview of a filled report, on the desktop
 */
public class PrintPreview extends EscapeInternalFrame {

    private static final long serialVersionUID = 1L;

    /**
     * Shows the report in JasperReports' viewer
     * @param jasperPrint
     *            the filled report
     */
    public PrintPreview(JasperPrint jasperPrint) {
        setTitle(MessagesCommons.getString("window.print.title") + " : " + jasperPrint.getName());
        setClosable(true);
        setResizable(true);
        setMaximizable(true);
        setIconifiable(true);
        getContentPane().add(new JRViewer(jasperPrint));
        setSize(MainGui.desktop.getSize());
        MainGui.desktop.add(this);
        setVisible(true);
        try {
            setSelected(true);
        } catch (PropertyVetoException e) {
        }
    }
}
