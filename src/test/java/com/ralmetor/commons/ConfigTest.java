/*
 * JUnit tests of Config loading and the preferences window, run on the Swing event thread through
 * the TestSupport rule. Loading tests write a configuration file through TestSupport.writeConfig,
 * altered by text pairs, load it, and check the JDBC settings it yields. Window tests open the
 * preferences, click components found by name, and answer dialogs queued in advance with
 * TestSupport.answer. Each answer list records the messages actually asked. Saved results are
 * checked by reading the program's preferences file back.
 */
package com.ralmetor.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralmetor.commons.gui.MainGui;
import com.ralmetor.commons.security.EncryptionClass;

import java.awt.Container;
import java.awt.event.KeyEvent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.bouncycastle.openpgp.PGPException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

public class ConfigTest {

    @Rule
    public TestRule eventThread = TestSupport.ON_EVENT_THREAD;

    /**
     * Pairs of text and its replacement. They take the default flag off the provider whose text
     * starts with org and put it on the one starting with com, which the server tests then see
     * producing jdbc:mysql URLs.
     */
    private static final String[] MYSQL_DEFAULT = { "default=\"yes\">org", "default=\"no\">org", "default=\"no\">com", "default=\"yes\">com" };

    /**
     * Writes the altered file, then loads it. defaultConf goes straight to loadConfig and selects
     * the partial load.
     */
    private static Config load(boolean defaultConf, String name, String... replacements) throws Exception {
        TestSupport.writeConfig(name, replacements);
        Config config = new Config(name);
        config.loadConfig(defaultConf);
        return config;
    }

    /**
     * The program's configuration file as it is written
     */
    private static String written() throws Exception {
        return new String(Files.readAllBytes(TestSupport.PREFERENCES.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Concatenates the default-switching pairs with the test's own pairs, defaults first. For
     * example, mysql("a", "b") returns six strings, with "a" and "b" last.
     */
    private static String[] mysql(String... more) {
        String[] all = new String[MYSQL_DEFAULT.length + more.length];
        System.arraycopy(MYSQL_DEFAULT, 0, all, 0, MYSQL_DEFAULT.length);
        System.arraycopy(more, 0, all, MYSQL_DEFAULT.length, more.length);
        return all;
    }

    @Test
    public void firstRunWritesDefaultAndOpensPreferences() throws Exception {
        TestSupport.start();
        // Deleting the preferences file makes main meet a first run. Two answers are queued: yes
        // to the first question, then OK.
        TestSupport.PREFERENCES.delete();
        List<Object> asked = TestSupport.answer(JOptionPane.YES_OPTION, JOptionPane.OK_OPTION);
        MainGui.main(new String[0]);
        assertEquals(2, asked.size());
        assertTrue(asked.get(0).toString().contains(".config/preferences.xml"));
        String written = written();
        assertTrue(written.contains("<sql_provider name=\"hsqldb\""));
        JInternalFrame window = TestSupport.frame(Config.name);
        assertNotNull(window);
        // The first run leaves the preferences window open, with its two tabs.
        assertEquals(2, ((JTabbedPane) TestSupport.find(window, "tabs")).getTabCount());
    }

    @Test
    public void loadBuildsFileAndServerUrls() throws Exception {
        Config file = load(false, "file.xml");
        assertTrue(file.loaded);
        assertEquals("org.hsqldb.jdbc.JDBCDriver", file.getSql_provider());
        // In file mode the URL is built from sql_db. Traced: .config/hsqldb/commons gives
        // jdbc:hsqldb:file:.config/hsqldb/commons;shutdown=true.
        assertEquals("jdbc:hsqldb:file:.config/hsqldb/commons;shutdown=true", file.getSql_server());
        assertEquals("SA", file.getSql_user());
        assertEquals("", file.getSql_password());

        Config server = load(false, "server.xml", mysql("<sql_db>.config/hsqldb/commons", "<sql_db>shop", "arguments=\"\"", "arguments=\"?useSSL=false\""));
        assertEquals("jdbc:mysql://localhost:3306/shop?useSSL=false", server.getSql_server());
        assertEquals("server", server.getMode());

        // With an empty port the ":port" part is left out entirely, and the empty default
        // arguments add nothing.
        Config noPort = load(false, "noport.xml", mysql("<sql_db>.config/hsqldb/commons", "<sql_db>shop", "port=\"3306\"", "port=\"\""));
        assertEquals("jdbc:mysql://localhost/shop", noPort.getSql_server());
    }

    @Test
    public void defaultLoadReadsOnlyLanguageAndProviders() throws Exception {
        // A default load fills only the language and the providers, so the server URL stays null.
        Config config = load(true, "default.xml");
        assertTrue(config.loaded);
        assertEquals("English, file en.jar", config.getLang());
        assertNull(config.getSql_server());
    }

    @Test
    public void unreadablePasswordLeavesConfigUnloaded() throws Exception {
        // Both empty forms of the password element are replaced with text that the decryption
        // cannot read. The load then ends with loaded false instead of throwing.
        Config config = load(false, "badpass.xml", "<sql_password />", "<sql_password>not encrypted</sql_password>",
                "<sql_password></sql_password>", "<sql_password>not encrypted</sql_password>");
        assertFalse(config.loaded);
    }

    @Test
    public void serverModeWithoutServerAsksAndOpensPreferences() throws Exception {
        // A server-mode file with an empty server asks exactly one question. Answered yes, the
        // configuration still counts as loaded and the preferences window opens.
        TestSupport.start();
        List<Object> asked = TestSupport.answer(JOptionPane.YES_OPTION);
        Config config = load(false, "noserver.xml", mysql("<sql_server>localhost</sql_server>", "<sql_server></sql_server>"));
        assertEquals(1, asked.size());
        assertTrue(config.loaded);
        assertNotNull(TestSupport.frame(Config.name));
    }

    @Test
    public void preferencesSaveAndReloadInEachMode() throws Exception {
        TestSupport.start();
        // Each crypto mode is saved through the window and then read back, so both ways of storing
        // the password are covered.
        for (String mode : new String[] { "simple", "bouncy" }) {
            JInternalFrame window = TestSupport.preferences();
            JPasswordField password = (JPasswordField) TestSupport.find(window, "base_passe");
            // The field is cleared before typing so that it holds exactly "pw-" plus the mode
            // name.
            password.setText("");
            TestSupport.type(password, "pw-" + mode);
            ((JRadioButton) TestSupport.find(window, mode + "_crypt")).doClick();
            // Pressing okay raises two dialogs, answered yes then OK. The window must then be
            // closed.
            List<Object> asked = TestSupport.answer(JOptionPane.YES_OPTION, JOptionPane.OK_OPTION);
            ((JButton) TestSupport.find(window, "okay")).doClick();
            assertEquals(2, asked.size());
            assertTrue(window.isClosed());

            String xml = written();
            assertTrue(xml.contains("<cryptomode>" + mode + "</cryptomode>"));
            assertFalse(xml.contains("pw-" + mode));
            assertEquals("pw-" + mode, MainGui.config.getSql_password());
            Config reloaded = new Config(Config.name + ".xml");
            reloaded.loadConfig(false);
            assertEquals("pw-" + mode, reloaded.getSql_password());
        }
        // the tests set COMMONS_PASSPHRASE: the built-in passphrase does not open the password
        String xml = written();
        // 14 is the length of "<sql_password>", so the substring is exactly the element's content,
        // the armored message.
        byte[] armored = xml.substring(xml.indexOf("<sql_password>") + 14, xml.indexOf("</sql_password>")).getBytes();
        // Either decrypt throws PGPException or it yields some other text. Both outcomes pass.
        try {
            assertFalse(new String(EncryptionClass.decrypt(armored, "CHANGE_ME_PASSPHRASE".toCharArray())).equals("pw-bouncy"));
        } catch (PGPException e) {
        }
    }

    /**
     * Clicks apply, answers its single OK dialog, and returns the file as saved. This lets each
     * step below check what was written.
     */
    private static String applied(JInternalFrame window) throws Exception {
        List<Object> asked = TestSupport.answer(JOptionPane.OK_OPTION);
        ((JButton) TestSupport.find(window, "appliquer")).doClick();
        assertEquals(1, asked.size());
        return written();
    }

    @Test
    public void clicksAndRenamesAreSaved() throws Exception {
        TestSupport.start();
        JInternalFrame window = TestSupport.preferences();
        ((JRadioButton) TestSupport.find(window, "bouncy_crypt")).doClick();
        JTabbedPane tabs = (JTabbedPane) TestSupport.find(window, "tabs");
        ((JRadioButton) TestSupport.find((Container) tabs.getComponentAt(1), "base_defaut")).doClick();
        String xml = applied(window);
        assertTrue(xml.contains("<cryptomode>bouncy</cryptomode>"));
        assertTrue(xml.contains("name=\"mysql\" port=\"3306\" mode=\"server\" arguments=\"\" default=\"yes\""));

        JTextField name = (JTextField) TestSupport.find(window, "base_nom");
        // Whatever the name field holds after typing must be saved, and this is checked after two
        // successive edits.
        TestSupport.type(name, "2");
        assertTrue(applied(window).contains("name=\"" + name.getText() + "\""));
        TestSupport.type(name, "x");
        assertTrue(applied(window).contains("name=\"" + name.getText() + "\""));
    }

    @Test
    public void escapeAndCancelClosePreferences() throws Exception {
        TestSupport.start();
        JInternalFrame window = TestSupport.preferences();
        // Escape is sent to a field inside the window, not to the window itself, and still closes
        // it.
        TestSupport.press(TestSupport.find(window, "serveur"), KeyEvent.VK_ESCAPE);
        assertTrue(window.isClosed());

        window = TestSupport.preferences();
        ((JButton) TestSupport.find(window, "annuler")).doClick();
        assertTrue(window.isClosed());
        // After cancel, no frame with the configuration's name is left on the desktop.
        assertNull(TestSupport.frame(Config.name));
    }
}
