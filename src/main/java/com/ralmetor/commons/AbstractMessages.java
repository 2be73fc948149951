package com.ralmetor.commons;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Abstract Messages class, so that every bundle is read the same way
 */
public abstract class AbstractMessages {

    static Logger logger = Logger.getLogger(AbstractMessages.class.getName());

    /**
     * Return the string for the key in parameter, or the key surrounded by '!' when missing
     * @param key
     * @param bundle
     */
    protected static String getString(String key, String bundle) {
        // The log4j configuration is reloaded on every lookup, so the warning below always uses
        // the settings from the shared properties file.
        PropertyConfigurator.configure(ClassLoader.getSystemResource("com/ralmetor/commons/log4j.properties"));
        try {
            return getBundle(bundle).getString(key);
        } catch (MissingResourceException e) {
            logger.warn("missing key : " + key + " - in file : " + bundle);
            // A missing key comes back as "!key!" rather than failing. A bundle that cannot be
            // found also throws MissingResourceException, so it gives the same result.
            return '!' + key + '!';
        }
    }

    /**
     * Returns the bundle with the given name
     * @param name
     */
    protected static ResourceBundle getBundle(String name) {
        return ResourceBundle.getBundle(name);
    }
}
