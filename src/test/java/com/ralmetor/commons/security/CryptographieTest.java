/*
 * Covers three encryption paths. The crypto window is opened from the preferences, and its output
 * must decrypt back to the typed text. The simple static mode is tried on empty and foreign input,
 * and the PGP pass-phrase mode on a wrong phrase. Only the first test starts the program; the
 * others call static methods directly.
 */
package com.ralmetor.commons.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralmetor.commons.TestSupport;
import com.ralmetor.commons.gui.MainGui;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.Security;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JTextField;

import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

public class CryptographieTest {

    @Rule
    public TestRule eventThread = TestSupport.ON_EVENT_THREAD;

    @Test
    public void cryptoWindowFromPreferences() throws Exception {
        TestSupport.start();
        // find throws AssertionError if the preferences hold no component of that name.
        JButton open = (JButton) TestSupport.find(TestSupport.preferences(), "simple_crypto_gui");
        open.doClick();
        JInternalFrame window = TestSupport.frame("cryptowindow");
        // all returns fields in component order; the test takes field 0 as the plain-text input
        // and field 1 as the output.
        List<JTextField> fields = TestSupport.all(window, JTextField.class);
        JButton okay = (JButton) TestSupport.find(window, "okay");

        String[] results = new String[2];
        String[] texts = { "first secret", "second" };
        for (int i = 0; i < texts.length; i++) {
            // Clearing first stops the second text from being appended to the first.
            fields.get(0).setText("");
            // Typing key by key sends the input through the field's key handling, as a user's
            // input would.
            TestSupport.type(fields.get(0), texts[i]);
            okay.doClick();
            results[i] = fields.get(1).getText();
            assertEquals(texts[i], Cryptographie.decrypte(results[i]));
        }
        // Two different texts must not give the same output.
        assertNotEquals(results[0], results[1]);

        // Deselecting, then clicking again, shows that the button reuses the open window: one
        // CryptoWindow remains, and it is selected again.
        window.setSelected(false);
        open.doClick();
        assertEquals(1, TestSupport.all(MainGui.desktop, Cryptographie.CryptoWindow.class).size());
        assertTrue(window.isSelected());
        ((JButton) TestSupport.find(window, "cancel")).doClick();
        assertTrue(window.isClosed());
    }

    @Test
    public void simpleModeKeepsEmptyAndRefusesForeignText() throws Exception {
        // Empty text stays empty both ways instead of raising an error.
        assertEquals("", Cryptographie.crypte(""));
        assertEquals("", Cryptographie.decrypte(""));
        try {
            // Text not made by crypte must be refused with IOException; reaching fail means it was
            // accepted.
            Cryptographie.decrypte("c2VjcmV0");
            fail("not made by crypte");
        } catch (IOException e) {
        }
    }

    @Test
    public void bouncyModeRefusesAnotherPassPhrase() throws Exception {
        // Registers the Bouncy Castle provider with the JCA so the PGP calls below can use it.
        Security.addProvider(new BouncyCastleProvider());
        byte[] encrypted = EncryptionClass.encrypt("secret".getBytes(StandardCharsets.UTF_8), "one".toCharArray(), null, SymmetricKeyAlgorithmTags.AES_256, true);
        // The check shows the last argument true gives ASCII-armored output, starting with the PGP
        // message header.
        assertTrue(new String(encrypted, StandardCharsets.US_ASCII).startsWith("-----BEGIN PGP MESSAGE-----"));
        try {
            // A pass phrase other than the one used to encrypt must raise PGPException.
            EncryptionClass.decrypt(encrypted, "other".toCharArray());
            fail("wrong pass phrase");
        } catch (PGPException e) {
        }
    }
}
