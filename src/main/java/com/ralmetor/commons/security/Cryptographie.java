package com.ralmetor.commons.security;

import com.ralmetor.commons.GuiCommons;
import com.ralmetor.commons.MessagesCommons;
import com.ralmetor.commons.gui.EscapeInternalFrame;
import com.ralmetor.commons.gui.MainGui;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * "simple" encryption of the passwords, and its window
 */
public class Cryptographie {

    /**
     * Key of the simple mode
     */
    private static final SecretKeySpec KEY = new SecretKeySpec("ralmetor.commons".getBytes(StandardCharsets.UTF_8), "AES");

    public Cryptographie() {
    }

    /**
     * Returns the encrypted form of a text, in Base64; an empty text stays empty
     * @param clear
     */
    public static String crypte(String clear) {
        if (clear.length() == 0) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, KEY);
            return Base64.getEncoder().encodeToString(cipher.doFinal(clear.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the text that crypte turned into this one
     * @param crypted
     * @throws IOException
     *             when the text was not made by crypte
     */
    public static String decrypte(String crypted) throws IOException {
        if (crypted.length() == 0) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, KEY);
            return new String(cipher.doFinal(Base64.getDecoder().decode(crypted.trim())), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IOException("not a simple encrypted text : " + e.getMessage());
        }
    }

    /**
     * Window showing the simple encrypted form of a text
     */
    public class CryptoWindow extends EscapeInternalFrame {

        private static final long serialVersionUID = 1L;

        /**
         * Text to encrypt and its encrypted form
         */
        private JTextField text = new JTextField(20), result = new JTextField(20);

        public CryptoWindow() {
            setTitle(MessagesCommons.getString("window.crypto.title"));
            setName("cryptowindow");
            setClosable(true);
            JPanel pane = new JPanel(new GridLayout(2, 2, 5, 5));
            pane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            pane.add(new JLabel(MessagesCommons.getString("window.crypto.labels.text")));
            pane.add(text);
            pane.add(new JLabel(MessagesCommons.getString("window.crypto.labels.result")));
            result.setEditable(false);
            pane.add(result);
            getContentPane().add(pane);
            new GuiCommons().createButtonBar(this, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    result.setText(crypte(text.getText()));
                }
            });
            pack();
            // Above the preferences window, which opens it
            MainGui.desktop.add(this, JLayeredPane.MODAL_LAYER);
            setLocation(MainGui.centerOnDesktop(getSize()));
            setVisible(true);
            try {
                setSelected(true);
            } catch (PropertyVetoException e) {
            }
        }
    }
}
