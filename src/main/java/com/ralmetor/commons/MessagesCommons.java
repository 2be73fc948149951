/*
 * Resolves keys for the commons classes against their own resource bundle, which is loaded once
 * when the class initializes. A missing key does not throw: it is logged and returned marked.
 */
package com.ralmetor.commons;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 *
 * This is the messages class for all commons classes
 */
public class MessagesCommons {
    private static final String BUNDLE_NAME = "com.ralmetor.commons.gui.messages";
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    static Logger logger = Logger.getLogger(MessagesCommons.class.getName());
    
    public static String getString(String key) {
        PropertyConfigurator.configure(ClassLoader.getSystemResource("com/ralmetor/commons/log4j.properties"));
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            logger.warn("missing key : " + key + " - in file : " + BUNDLE_NAME);
            // For example, a missing key "title" comes back as "!title!", so the gap shows
            // wherever the text is displayed.
            return '!' + key + '!';
        }
    }
}
