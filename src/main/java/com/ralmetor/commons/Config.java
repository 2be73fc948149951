package com.ralmetor.commons;

import com.jeta.forms.components.panel.FormPanel;
import com.ralmetor.commons.gui.EscapeInternalFrame;
import com.ralmetor.commons.gui.MainGui;
import com.ralmetor.commons.security.Cryptographie;
import com.ralmetor.commons.security.EncryptionClass;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

/**
 * Configuration class : reads and writes XML configuration file.
 */
public class Config {
    /**
     * xmlPath represents the filesystem location of the configuration file
     */
    private String xmlPath;
    /**
     * javax.swing.JTextField, labels and options handled in preferences window
     */
    private JTextField mysqlServer, mysqlUser, mysqlDb;
	/**
	* array of javax.swing.JTextField handled in preferences window
	*/
    private JTextField[] provider, providerName, providerPort, providerAttributes;
	/**
	* array of JComboBox handled in preferences window
	*/
    private JComboBox[] providerMode;
	/**
	* array of JRadioButton handled in preferences window
	*/
    private JRadioButton[] providerDefault;
	/**
	* javax.swing.JPasswordField, labels and options handled in preferences window
	*/
    private JPasswordField mysqlPassword, softRootPassword;
	/**
	* name of this class in conf file
	*/
    public static final String name = "preferences";
    /**
     * variables containing synthesized values of configuration, set in loadConfig
     */
    private String sql_provider, sql_server, sql_db, sql_user, sql_password, mode = "", root_soft_password, lang, server_name, port, provider_name;
    /**
     * String representing the current crypto mode, default to 'nomode' if configuration unreadable
     */
    private String crypto_mode = "nomode";
    /**
     * java.util.list containning all the available providers contained in the configuration file
     */
    private List providers;
    /**
     * boolean representing if the preferences are modified or not
     */
    private boolean modified = false;
    /**
     * boolean to know if the configuration has been loaded
     */
    public boolean loaded = false;
    /**
	* XML classes (org.jdom.Document & org.jdom.element)
	*/
    private Document document;
    private Element racine;
    /**
     * passphrase used when bouncycastle encryption is selected, from the COMMONS_PASSPHRASE
     * environment variable when it is set
     */
    private static final char[] encryptPassPhrase = System.getenv().getOrDefault( "COMMONS_PASSPHRASE", "CHANGE_ME_PASSPHRASE" ).toCharArray();
    /**
	* desired fields size
	*/
    private Dimension fieldsSize = new Dimension( 150, 20 );
    /**
     * Tabbed pane containing all providers tabs
     */
    private JTabbedPane tabbedPane;
    /**
     * Crypto mode checkboxes
     */
    private JRadioButton bouncy_crypt, simple_crypt;
	/**
	* Logger
	*/
    static Logger logger = Logger.getLogger( Config.class.getName() );
    
    /**
     * Constructor of the Config object
     *
     * @param xmlpath (String) path where the XML file is/will be
     */
    public Config( String xmlpath ) {
        // configure log4j
        PropertyConfigurator.configure(ClassLoader.getSystemResource( "com/ralmetor/commons/log4j.properties"));
        // The path is relative to the working directory, e.g. "prefs.xml" becomes
        // ".config/prefs.xml". The .config directory must already exist for makeConfig to write
        // the file there.
        this.xmlPath = new StringBuilder(".config/").append(xmlpath).toString();
    }
    /**
     * Load the configuration into variables from the xml file
     *
     * @param defaultConf boolean to decide whether we load or we set the values to default
     */
    public void loadConfig( boolean defaultConf ) {
        logger.debug("*** LOADING PREFERENCES ***");
        // add the BouncyCastle security provider
        Security.addProvider(new BouncyCastleProvider());
        try {
            SAXBuilder sxb = new SAXBuilder();
            // get the xml file located in the config path
            document = sxb.build(new File(this.xmlPath));
            // get the XML root
            racine = document.getRootElement();
            // get all the elements under sql_providers tag, ie all the elements under each providers
            providers = racine.getChild("sql_providers").getChildren();
            // get the default language
            XPath langPath = XPath.newInstance("//lang[@default='yes']");
            // The file must hold a lang element with default='yes'. For text "English" and file
            // "en", lang becomes "English, file en.jar".
            Element langs = (Element)langPath.selectSingleNode(document);
            lang = new StringBuilder( langs.getText() ).append( ", file ").append( langs.getAttributeValue( "file" )).append( ".jar" ).toString();
            // In default mode only lang and providers are read. The connection fields keep earlier
            // values, or null if never loaded; mode starts as "".
            if ( ! defaultConf ) {
                // get the default provider
                XPath providerPath = XPath.newInstance("//sql_provider[@default='yes']");
                // If several providers have default='yes', the first in document order is used. If
                // none has it, node is null and the lines below throw.
                Element node = (Element)providerPath.selectSingleNode(document);
                // get some other stuff in the config file
                provider_name = node.getAttributeValue("name");
                sql_provider = node.getText();
                port = node.getAttributeValue("port");
                server_name = racine.getChild("sql_server").getText();
                sql_db = racine.getChild("sql_db").getText();
                sql_server = new StringBuilder("jdbc:").append(provider_name).append(":").toString();
                // get the mode, ie file/server connection
                mode = node.getAttributeValue("mode");
                // if it is a file mode
                if ( mode.equalsIgnoreCase("file") ) {
                    sql_server += "file:";
                // if it is a server mode
                } else if ( mode.equalsIgnoreCase("server") ) {
                    sql_server += "//";
                    // get the server name
                    if ( server_name.length() > 0 ) {
                        sql_server += server_name;
                        if ( port.length() > 0 )
                            sql_server += ":" + port;
                        sql_server += "/";
                    } else {
                        // values in config file unmatching, resolved by reseting to defaults
                        MainGui.s.end();
                        logger.debug("          [Failed]");
                        int response = JOptionPane.showConfirmDialog ( MainGui.desktop,
                                MessagesCommons.getString( "window.config.messages.noserver" ),
                                MessagesCommons.getString( "window.config.messages.noserver.title" ),
                                JOptionPane.YES_NO_OPTION,JOptionPane.INFORMATION_MESSAGE );
                        if ( response == JOptionPane.YES_OPTION ) {
                            // On Yes the file is re-read in default mode, which reads only lang
                            // and providers and sets loaded. The return skips the rest of this
                            // load, so the connection fields keep their previous values.
                            loadConfig( true );
                            // The preferences frame names itself Config.name, the same key passed
                            // here, so this call keys on that frame.
                            if ( MainGui.verifUnicite( Config.name, null ) )
                                new ConfigWindow();
                            return;
                        }
                    }
                }
                // get the database name
                sql_server += sql_db;
                // get the connection arguments if any
                String arguments = node.getAttributeValue( "arguments" );
                // Arguments are appended with no separator, so the attribute must carry its own
                // leading character ("?a=b" or ";a=b"). The attribute must exist, even if empty; a
                // missing one throws NullPointerException, which none of the catches here handle.
                if ( arguments.length() > 0 )
                    sql_server += arguments;
                sql_user = racine.getChild("sql_user").getText();
                // get the type of encryption (simple or bouncycastle)
                crypto_mode = racine.getChild("cryptomode").getText();
                // if the mode is bouncy castle type encryption
                if ( crypto_mode.equalsIgnoreCase( "bouncy" ) ) {
                    // convert the password in bytes
                    byte[] pass_sql = racine.getChild("sql_password").getText().getBytes();
                    // decrypt the password
                    sql_password =  new String( EncryptionClass.decrypt( pass_sql, encryptPassPhrase ) );
                    // get the password
                    byte[] pass_appli = racine.getChild("root_soft_password").getText().getBytes();
                    // decrypt it
                    root_soft_password = new String( EncryptionClass.decrypt( pass_appli, encryptPassPhrase ) );
                // if the mode is simple encryption
                } else if ( crypto_mode.equalsIgnoreCase( "simple" ) ) {
                    // decrypt the password
                    sql_password = Cryptographie.decrypte( racine.getChild("sql_password").getText() );
                    // decrypt the password
                    root_soft_password = Cryptographie.decrypte( racine.getChild("root_soft_password").getText() );
                }
            }
            // Set only when parsing and decoding finished without a caught exception.
            this.loaded = true;
            logger.debug("          [Ok]");
        } catch ( FileNotFoundException e ) {
            // config file does not exist
            MainGui.s.end();
            logger.debug("          [Failed]");
            logger.warn( new StringBuilder("FileNotFoundException while loading configuration from ").append( xmlPath ).toString());
            int response = JOptionPane.showConfirmDialog ( MainGui.desktop,
                    MessageFormat.format( MessagesCommons.getString( "window.config.messages.noexist" ), xmlPath ),
                    MessagesCommons.getString( "window.config.messages.noexist.title" ),
                    JOptionPane.YES_NO_OPTION,JOptionPane.INFORMATION_MESSAGE );
            // Yes writes the bundled default file and loads it. No shows an error and ends the
            // program with status 0.
            if ( response == JOptionPane.YES_OPTION ) makeConfig();
            else {
                JOptionPane.showMessageDialog ( MainGui.desktop, MessagesCommons.getString( "window.config.messages.nofile" ),
                        MessagesCommons.getString( "window.config.messages.nofile.title" ), JOptionPane.ERROR_MESSAGE );
                    System.exit(0);
            }
        } catch ( JDOMException e ) {
            logger.debug("          [Failed]");
            logger.fatal( new StringBuilder("JDomException while loading configuration : ").append( e.getMessage() ).toString());
        } catch ( NoSuchProviderException e ) {
            logger.debug("          [Failed]");
            logger.fatal( new StringBuilder("NoSuchProviderException while loading configuration : ").append( e.getMessage() ).toString());
        } catch ( IOException e ) {
            // FileNotFoundException is an IOException, so its handler must stay above this one;
            // the reverse order does not compile. These errors are only logged: loaded stays false
            // and the fields keep their earlier values, so callers must check loaded.
            logger.debug("          [Failed]");
            logger.fatal( new StringBuilder("IOException while loading configuration : ").append( e.getMessage() ).toString());
        } catch ( PGPException e ) {
            logger.debug("          [Failed]");
            logger.fatal( new StringBuilder("PGPException while loading configuration : ").append( e.getMessage() ).toString());
        }
    }
    /**
     * Make initial config if user doesn't have one & loads it
     */
    private void makeConfig() {
        // Any failure to read the bundled default or write it to xmlPath ends the program with
        // status 0.
        try {
            // creating a JDOM SAXBuilder
            SAXBuilder sxb = new SAXBuilder();
            // get the file location from the jar
            Document documentOrig = sxb.build(ClassLoader.getSystemResource( "com/ralmetor/conf/config-orig.xml" ) );
            // get the file to which output befor saving
            XMLOutputter sortie = new XMLOutputter();
            // write the default configuration to the config path
            try ( FileOutputStream out = new FileOutputStream(this.xmlPath) ) {
                sortie.output(documentOrig,out);
            }
            // notify the users about the default configuration and ask them to config it
            JOptionPane.showMessageDialog ( MainGui.desktop, MessagesCommons.getString( "window.config.messages.default" ),
                    MessagesCommons.getString( "window.config.messages.default.title" ), JOptionPane.INFORMATION_MESSAGE );
            // try to load it
            try {
                // A default-mode load only needs lang and providers, which is enough for the
                // window to build its tabs. Exceptions from loading or building the window are
                // logged rather than passed to the caller.
                this.loadConfig( true );
                new ConfigWindow();
            } catch ( Exception e1 ) {
                logger.warn( e1.getMessage() );
            }
        } catch ( JDOMException e ) {
            logger.fatal( new StringBuilder( "JDOMException while making config : " ).append( e.getMessage() ).append( " - EXITING" ).toString() );
            System.exit(0);
        } catch ( FileNotFoundException e ) {
            logger.fatal( new StringBuilder( "FileNotFoundException while making config : " ).append( e.getMessage() ).append( " - EXITING" ).toString() );
            System.exit(0);
        } catch ( IOException e ) {
            // Placed after FileNotFoundException, which is a subclass.
            logger.fatal( new StringBuilder( "IOException while making config : " ).append( e.getMessage() ).append( " - EXITING" ).toString() );
            System.exit(0);
        }
    }
    /**
     * Save the configuration & overwrite the xml file
     * @param close boolean to define if the preferences frame is to be closed or not
     */
    private void saveConfig( boolean close ) {
        String dialog_message = "", dialog_titre = "", dialog_error = "";
        String sqlPass = null, softPass = null;
        boolean result = true;
        int dialog_type = 0;
        try {
            // save the server name
            racine.getChild("sql_server").setText( mysqlServer.getText() );
            // save the database name
            racine.getChild("sql_db").setText( mysqlDb.getText() );
            // save the user name
            racine.getChild("sql_user").setText( mysqlUser.getText() );
            // if the bouncy castle encryption is selected
            if ( bouncy_crypt.isSelected() ) {
                // encrypt information and store them in byte array
                sqlPass = new String(EncryptionClass.encrypt(String.copyValueOf(mysqlPassword.getPassword()).getBytes(), encryptPassPhrase, null, SymmetricKeyAlgorithmTags.AES_256, true));
                softPass = new String(EncryptionClass.encrypt(String.copyValueOf(softRootPassword.getPassword()).getBytes(), encryptPassPhrase, null, SymmetricKeyAlgorithmTags.AES_256, true));
            // if the simple encryption is selected
            } else if ( simple_crypt.isSelected() ) {
                // Simple mode must stay paired with Cryptographie.decrypte in loadConfig, keyed by
                // the cryptomode text written below.
                sqlPass = Cryptographie.crypte( new String( mysqlPassword.getPassword() ) );
                softPass = Cryptographie.crypte( new String( softRootPassword.getPassword() ) );
            }
            // save the password
            racine.getChild("sql_password").setText( sqlPass );
            // save the password
            racine.getChild("root_soft_password").setText( softPass  );
            // get selected crypt mode
            String crypto = bouncy_crypt.isSelected() ? "bouncy" : "simple";
            // set the conf mode
            racine.getChild("cryptomode").setText( crypto );
            // loop on all the tabs
            for ( int y=0; y<tabbedPane.getTabCount(); y ++ ) {
                try {
                    // get the corresponding roots
                    XPath providerPath = XPath.newInstance("//sql_provider[@name='" + tabbedPane.getTitleAt(y) + "']");
                    Element node = (Element)providerPath.selectSingleNode(document);
                    // save
                    node.getAttribute("name").setValue(providerName[y].getText());
                    // the next save looks the node up by this title
                    tabbedPane.setTitleAt( y, providerName[y].getText() );
                    node.getAttribute("port").setValue(providerPort[y].getText());
                    node.getAttribute("mode").setValue(providerMode[y].getSelectedItem().toString());
                    node.getAttribute( "arguments" ).setValue( providerAttributes[y].getText() );
                    String strdefault = "no";
                    // save the global default
                    if ( providerDefault[y].isSelected() ) strdefault = "yes";
                    node.getAttribute("default").setValue( strdefault );
                    node.setText(provider[y].getText());
                } catch (JDOMException e2) {
                    e2.printStackTrace();
                    dialog_error = new StringBuilder("erreur : ").append( e2.getMessage() ).toString();
                    result =  false;
                }
            }
            // writing the whole file
            XMLOutputter sortie = new XMLOutputter();
            // The whole in-memory document is written back, including nodes this window did not
            // edit.
            try ( FileOutputStream out = new FileOutputStream( xmlPath ) ) {
                sortie.output(document, out);
            }
        } catch (FileNotFoundException e) {
            logger.warn( new StringBuilder("FileNotFoundException saving config : ").append( e.getMessage() ).append( " - USER ADVICED" ).toString() );
            dialog_error = new StringBuilder("erreur : ").append( e.getMessage() ).toString();
            result =  false;
        } catch (IOException e) {
            // Placed after FileNotFoundException, which is a subclass.
            logger.warn( new StringBuilder("IOException saving config : ").append( e.getMessage() ).append( " - USER ADVICED" ).toString() );
            dialog_error = new StringBuilder("erreur : ").append( e.getMessage() ).toString();
            result =  false;
        } catch (NoSuchProviderException e ) {
            logger.warn( new StringBuilder("NoSuchProviderException saving config : ").append( e.getMessage() ).append( " - USER ADVICED" ).toString() );
            dialog_error = new StringBuilder("erreur : ").append( e.getMessage() ).toString();
            result =  false;
        } catch (PGPException e ) {
            logger.warn( new StringBuilder("PGPException saving config : ").append( e.getMessage() ).append( " - USER ADVICED" ).toString() );
            dialog_error = new StringBuilder("erreur : ").append( e.getMessage() ).toString();
            result =  false;
        }
        // display the result of the process and if only saved => refresh
        if ( result ) {
            dialog_message = MessagesCommons.getString( "window.config.messages.saved" );
            dialog_titre = MessagesCommons.getString( "window.config.messages.saved.title" );
            dialog_type = JOptionPane.INFORMATION_MESSAGE;
        } else {
            // if not OK, do not close
            close = false;
            dialog_message = new StringBuilder( MessagesCommons.getString( "window.config.messages.notsaved" )).append( "\n(" ).append( dialog_error ).append( ")" ).toString();
            dialog_titre = MessagesCommons.getString( "window.config.messages.notsaved" );
            dialog_type = JOptionPane.ERROR_MESSAGE;
        }
        JOptionPane.showMessageDialog ( MainGui.desktop, dialog_message, dialog_titre, dialog_type );
        // Reloading rebuilds the derived values (sql_server, passwords) from the file. This runs
        // even when writing failed, and it can show the no-server prompt again.
        loadConfig( false );
        // OkClik and ApplyClik clear modified themselves after this call, whatever the result.
        if ( result && close ) modified = false;
    }
    /**
     * Inner class drawing the config window
     */
    public class ConfigWindow extends EscapeInternalFrame{
        /**
         * SerialVersionUID
         */
        private static final long serialVersionUID = 8839486849341653324L;
        /**
         * Buttons for config window
         */
        private JButton okay, annuler, appliquer, simple_crypto_gui;
        /**
         * Labels for config window
         */
        private JLabel serveur_label ,db_label, db_user_label, db_passe_label, passe_label, general_label, datas_label, crypt_label;
        /**
         * GUI object containing commonUtilities for GUI
         */
        private GuiCommons commons = new GuiCommons();
        /**
         * Draw the window
         */
        public ConfigWindow() {
            super.setTitle( MessagesCommons.getString( "window.config.title" ) );
            this.putClientProperty( "JInternalFrame.isPalette", Boolean.TRUE);
            // window building using jeta forms
            FormPanel pane = new FormPanel( "com/ralmetor/commons/gui/descriptions/preferences.jfrm" );
            initLabels( pane );
            // general part
            mysqlServer = pane.getTextField("serveur");
            // Shows the values from the last full load. After a default-only load these may be
            // null, which leaves the field empty.
            configFields( mysqlServer, server_name );
            // Keeps the start of a long server name visible.
            mysqlServer.setCaretPosition( 0 );
            mysqlPassword = (JPasswordField)pane.getTextField("base_passe");
            configFields( mysqlPassword, sql_password );
            softRootPassword = (JPasswordField)pane.getTextField("appli_passe");
            configFields( softRootPassword, root_soft_password );
            mysqlUser = pane.getTextField("base_user");
            configFields( mysqlUser, sql_user );
            mysqlDb = pane.getTextField("base");
            configFields( mysqlDb, sql_db );
            simple_crypt = pane.getRadioButton( "simple_crypt" );
            simple_crypt.setText( MessagesCommons.getString( "window.config.labels.crypto.simple" ) );
            simple_crypt.setToolTipText( MessagesCommons.getString( "window.config.labels.crypto.simple.tooltip" ) );
            // With any other mode, such as "nomode", neither button starts selected, and saving
            // then records "simple".
            if ( crypto_mode.equalsIgnoreCase( "simple" ) ) simple_crypt.setSelected( true );
            simple_crypt.addActionListener( new ModifiedClik() );
            simple_crypt.addKeyListener( new KeyAdapter() {
                public void keyTyped ( KeyEvent e ) {
                    modified = true;
                }
            });
            bouncy_crypt = pane.getRadioButton( "bouncy_crypt" );
            bouncy_crypt.setText( MessagesCommons.getString( "window.config.labels.crypto.bouncy" ) );
            bouncy_crypt.setToolTipText( MessagesCommons.getString( "window.config.labels.crypto.bouncy.tooltip" ) );
            if ( crypto_mode.equalsIgnoreCase( "bouncy" ) ) bouncy_crypt.setSelected( true );
            bouncy_crypt.addActionListener( new ModifiedClik() );
            bouncy_crypt.addKeyListener( new KeyAdapter() {
                public void keyTyped ( KeyEvent e ) {
                    modified = true;
                }
            });
            /// simple crypto gui for new encryption
            simple_crypto_gui = (JButton)pane.getButton("simple_crypto_gui");
            simple_crypto_gui.setText( MessagesCommons.getString( "window.config.labels.simple_crypto_gui" ) );
            simple_crypto_gui.setToolTipText( MessagesCommons.getString( "window.config.labels.simple_crypto_gui.tooltip" ) );
            simple_crypto_gui.addActionListener( new SimpleClik() );
            // buttons
            /// ok button clic listener
            okay = (JButton)pane.getButton("okay");
            commons.buildCommonButton( okay, "window.config.buttons.ok", null );
            okay.addActionListener(new OkClik());
            /// apply button listener
            appliquer = (JButton)pane.getButton("appliquer");
            commons.buildCommonButton( appliquer, "window.config.buttons.apply", null );
            appliquer.addActionListener(new ApplyClik());
            /// cancel button listener
            annuler = (JButton)pane.getButton("annuler");
            commons.buildCommonButton( annuler, "window.config.buttons.cancel", null );
            annuler.addActionListener(new CancelClik());
            // Needs providers, so loadConfig must have parsed the file before this window is
            // built.
            buildTabs( pane );
            // add it to the JFrame
            add(pane);
            // define the close operation as dispose
            setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            // set it closable
            setClosable(true);
            // pack it
            pack();
            // display it
            setVisible(true);
            // This name is the key that verifUnicite is given for the preferences frame.
            setName( Config.name );
            setTitle( MessagesCommons.getString( "window.config.title" ) );
            // remember this as the default button
            getRootPane().setDefaultButton( okay );
            // The modal layer keeps the frame above ordinary internal frames on the desktop.
            MainGui.desktop.add( this, JLayeredPane.MODAL_LAYER );
            // Centering uses the size after pack, so it must follow it.
            setLocation( MainGui.centerOnDesktop( this.getSize() ) );
            // try to select it
            try {
                // A vetoed selection is ignored; the frame stays open but unselected.
                this.setSelected ( true );
            } catch ( PropertyVetoException e ) {}
        }
        /**
         * Initialize labels for main frame
         */
        private void initLabels( FormPanel pane ) {
            serveur_label = pane.getLabel( "serveur_label" );
            serveur_label.setText( MessagesCommons.getString( "window.config.labels.server" ) );
            serveur_label.setToolTipText( MessagesCommons.getString( "window.config.labels.server.tooltip" ) );
            db_label = pane.getLabel( "base_label" );
            db_label.setText( MessagesCommons.getString( "window.config.labels.database" ) );
            db_label.setToolTipText( MessagesCommons.getString( "window.config.labels.database.tooltip" ) );
            db_user_label = pane.getLabel( "user_label" );
            db_user_label.setText( MessagesCommons.getString( "window.config.labels.user" ) );
            db_user_label.setToolTipText( MessagesCommons.getString( "window.config.labels.user.tooltip" ) );
            db_passe_label = pane.getLabel( "user_passe_label" );
            db_passe_label.setText( MessagesCommons.getString( "window.config.labels.password" ) );
            db_passe_label.setToolTipText( MessagesCommons.getString( "window.config.labels.password.tooltip" ) );
            passe_label = pane.getLabel( "appli_passe_label" );
            passe_label.setText( MessagesCommons.getString( "window.config.labels.app_password" ) );
            passe_label.setToolTipText( MessagesCommons.getString( "window.config.labels.app_password.tooltip" ) );
            crypt_label = pane.getLabel( "cryptage_label" );
            crypt_label.setText( MessagesCommons.getString( "window.config.labels.crypto" ) );
            crypt_label.setToolTipText( MessagesCommons.getString( "window.config.labels.crypto.tooltip" ) );
            general_label = pane.getLabel( "general_label" );
            general_label.setText( MessagesCommons.getString( "window.config.labels.general" ) );
            datas_label = pane.getLabel( "datas_label" );
            datas_label.setText( MessagesCommons.getString( "window.config.labels.datas" ) );
        }
        /**
         * Build the database tabs from XML spec
         * @param pane (FormPanel) panel on which the tabs will be added
         */
        private void buildTabs( FormPanel pane ) {
            tabbedPane = pane.getTabbedPane( "tabs" );
            Iterator i = providers.iterator();
            // The arrays are sized to the provider count so that slot count matches tab index
            // count.
            int count = 0, dimTablo = providers.size();
            providerMode = new JComboBox[dimTablo];
            provider = new JTextField[dimTablo];
            providerName = new JTextField[dimTablo];
            providerPort = new JTextField[dimTablo];
            providerDefault = new JRadioButton[dimTablo];
            providerAttributes = new JTextField[dimTablo];
            // group to have global default option
            ButtonGroup group = new ButtonGroup();
            while ( i.hasNext() ) {
                FormPanel tab = new FormPanel( "com/ralmetor/commons/gui/descriptions/database_option_tab.jfrm" );
                JLabel label = tab.getLabel( "mode_label" );
                label.setText( MessagesCommons.getString( "window.config.labels.datas.mode" ) );
                label.setToolTipText( MessagesCommons.getString( "window.config.labels.datas.mode.tooltip" ) );
                label = tab.getLabel( "base_provider_label" );
                label.setText( MessagesCommons.getString( "window.config.labels.datas.provider" ) );
                label.setToolTipText( MessagesCommons.getString( "window.config.labels.datas.provider.tooltip" ) );
                label = tab.getLabel( "base_nom_label" );
                label.setText( MessagesCommons.getString( "window.config.labels.datas.name" ) );
                label.setToolTipText( MessagesCommons.getString( "window.config.labels.datas.name.tooltip" ) );
                label = tab.getLabel( "base_port_label" );
                label.setText( MessagesCommons.getString( "window.config.labels.datas.port" ) );
                label.setToolTipText( MessagesCommons.getString( "window.config.labels.datas.port.tooltip" ) );
                label = tab.getLabel( "base_defaut_label" );
                label.setText( MessagesCommons.getString( "window.config.labels.datas.default" ) );
                label.setToolTipText( MessagesCommons.getString( "window.config.labels.datas.default.tooltip" ) );
                label = tab.getLabel( "attributs_label" );
                label.setText( MessagesCommons.getString( "window.config.labels.datas.attributes" ) );
                label.setToolTipText( MessagesCommons.getString( "window.config.labels.datas.attributes.tooltip" ) );
                Element courant = (Element)i.next();
                tabbedPane.addTab( courant.getAttributeValue( "name" ), tab );
                providerMode[count] = tab.getComboBox( "mode" );
                // modes are fixed in this method whatever is in the configuration file
                providerMode[count].addItem( "server" );
                providerMode[count].addItem( "file" );
                providerMode[count].setSelectedItem( courant.getAttributeValue( "mode" ) );
                providerMode[count].addActionListener( new ModifiedClik() );
                provider[count] = tab.getTextField( "base_provider" );
                configFields( provider[count], courant.getText() );
                providerName[count] = tab.getTextField( "base_nom" );
                configFields( providerName[count], courant.getAttributeValue( "name" ) );
                providerPort[count] = tab.getTextField( "base_port" );
                configFields( providerPort[count], courant.getAttributeValue( "port" ) );
                providerAttributes[count] = tab.getTextField( "attributs" );
                configFields( providerAttributes[count], courant.getAttributeValue( "arguments" ) );
                providerDefault[count] = tab.getRadioButton( "base_defaut" );
                group.add( providerDefault[count] );
                providerDefault[count].addActionListener( new ModifiedClik() );
                // Every provider node must carry a default attribute; getAttribute returns null
                // when it is absent.
                if ( courant.getAttribute( "default" ).getValue().equals( "yes" ) ) {
                    providerDefault[count].setSelected( true );
                    // Each addTab adds one component, so this is the index of the tab just added.
                    // For example, after the third tab the count is 3 and the index is 2.
                    tabbedPane.setSelectedIndex( tabbedPane.getComponentCount() - 1 );
                }
                count ++;
            }
        }
        /**
         * Utility method to make fields of the config form
         */
        private void configFields( JTextField field, String text ) {
            field.setText( text );
            field.setPreferredSize( fieldsSize );
            field.addKeyListener( new KeyAdapter() {
                public void keyTyped ( KeyEvent e ) {
                    modified = true;
                }
            });
        }
        /**
         * Utility method to make password field of the config form
         */
        private void configFields( JPasswordField field, String passe ) {
            // Password fields take this overload because JPasswordField is the more specific
            // parameter type.
            field.setText( passe );
            field.setPreferredSize( fieldsSize );
            field.addKeyListener( new KeyAdapter() {
                public void keyTyped ( KeyEvent e ) {
                    modified = true;
                }
            });
        }
        /*****************
         * Listeners     *
         *****************/
        /**
         * Simple crypto button listener : opens the crypto window
         */
        class SimpleClik implements ActionListener {
            public void actionPerformed (ActionEvent e) {
                // The crypto window opens only when verifUnicite accepts the "cryptowindow" key.
                if ( MainGui.verifUnicite( "cryptowindow", null ) ) {
                    Cryptographie crypto = new Cryptographie();
                    crypto.new CryptoWindow();
                }
            }
        }
        /**
         * Listener of the radio buttons and combos : a click marks the form modified
         */
        class ModifiedClik implements ActionListener {
            public void actionPerformed (ActionEvent e) {
                modified = true;
            }
        }
        /**
         * Ok button listener : deleting frame
         */
        class OkClik implements ActionListener {
            public void actionPerformed (ActionEvent e) {
                if ( modified ) {
                    int response = JOptionPane.showConfirmDialog( MainGui.desktop, MessagesCommons.getString( "window.config.messages.modified" ),
                            MessagesCommons.getString( "window.config.messages.modified.title" ), JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE );
                    if (response == JOptionPane.YES_OPTION)
                        saveConfig( true );
                }
                // Cleared even when the user declines to save, so unsaved edits are dropped with
                // the frame.
                modified = false;
                dispose();
            }
        }
        /**
         * Apply button listener : saves the configuration if modified
         */
        class ApplyClik implements ActionListener {
            public void actionPerformed (ActionEvent e) {
                // Apply without modification writes nothing and shows no dialog.
                if ( modified ) saveConfig( false );
                modified = false;
            }
        }
        /**
         * Cancel button listener : deleting frame
         */
        class CancelClik implements ActionListener {
            public void actionPerformed (ActionEvent e) {
                // Closes without asking and leaves modified as it is.
                dispose();
            }
        }
    }
    // Getters
    public String getProvider_name() { return provider_name; }
    /**
     * These return null until a full load has run; getMode returns "" instead.
     */
    public String getLang() { return lang; }
    public String getSql_provider() { return sql_provider; }
    public String getSql_server() { return sql_server; }
    public String getSql_user() { return sql_user; }
    public String getSql_password() { return sql_password; }
    public String getMode() { return mode; }
    public String getSql_db() { return sql_db; }
}
