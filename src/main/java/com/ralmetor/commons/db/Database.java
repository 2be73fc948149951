package com.ralmetor.commons.db;

import com.ralmetor.commons.Config;
import com.ralmetor.commons.gui.MainGui;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Connection to the database of the loaded configuration
 */
public class Database {

    // // SET UP ///////////////////////
    /**
     * Connection opened by the constructor, null when it failed
     */
    private Connection connection;

    // // LOG4J SET UP //////////////////
    /**
     * logger for this class
     */
    static Logger logger = Logger.getLogger(Database.class.getName());

    // // CONSTRUCTORS //////////////////
    /**
     * Opens a connection with the driver, URL, user and password of the configuration
     *
     * @param autoCommit
     *            auto-commit mode of the connection
     */
    public Database(boolean autoCommit) {
        PropertyConfigurator.configure(ClassLoader.getSystemResource("com/ralmetor/commons/log4j.properties"));
        Config config = MainGui.config;
        try {
            Class.forName(config.getSql_provider());
            connection = DriverManager.getConnection(config.getSql_server(), config.getSql_user(), config.getSql_password());
            connection.setAutoCommit(autoCommit);
        } catch (ClassNotFoundException e) {
            logger.error("Driver not found : " + config.getSql_provider());
        } catch (SQLException e) {
            logger.error("SQLException when connecting to : " + config.getSql_server() + " : " + e.getMessage());
        }
    }

    /**
     * Returns the connection, null when it could not be opened
     */
    public Connection getConnection() {
        return connection;
    }
}
