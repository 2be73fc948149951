/*
 * Resolves keys against the gui resource bundle, which is loaded once at class initialization, so
 * a bundle that cannot be found stops the class from loading. A missing key is logged, not thrown.
 */
package com.ralmetor.commons;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * This is the messages class for the gui bundle
 */
@Deprecated
public class Messages {
    private static final String BUNDLE_NAME = "com.ralmetor.gui.messages";
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    static Logger logger = Logger.getLogger(Messages.class.getName());

    public static String getString(String key) {
        // Reconfigures log4j on every call, so the warning below uses the commons settings.
        PropertyConfigurator.configure(ClassLoader.getSystemResource("com/ralmetor/commons/log4j.properties"));
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            logger.warn("missing key : " + key + " - in file " + BUNDLE_NAME);
            return '!' + key + '!';
        }
    }
    
}
