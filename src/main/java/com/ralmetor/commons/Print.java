package com.ralmetor.commons;

import com.ralmetor.commons.db.Database;
import com.ralmetor.commons.gui.PrintPreview;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRResultSetDataSource;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JRJdtCompiler;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Print data for know jrxml model
 */
public class Print {

    // // SET UP ///////////////////////
    /**
     * Model URL
     */
    protected String modelUrl;

    /**
     * Result set used to pull informations
     */
    protected ResultSet rs;

    /**
     * Does this print need a resultset to pull data ?
     */
    protected boolean withRs = false;

    /**
     * Parameters for the filling
     */
    protected Map parameters = new HashMap();

    // // LOG4J SET UP //////////////////
    /**
     * logger for this class
     */
    static Logger logger = Logger.getLogger(Print.class.getName());

    // // CONSTRUCTORS //////////////////
    /**
     * Constructor with resultset
     *
     * @param application
     *            Default package we are in
     * @param model
     *            jrxml model name
     * @param rs
     *            ResultSet we need
     */
    public Print(String application, String model, ResultSet rs) {
        // We attach the resultset
        this.rs = rs;
        // The constructors set every field and then call print(), so building a Print opens the
        // preview at once. Fields must be assigned before that call.
        this.withRs = true;

        // We set the model url
        modelUrl = application + "/" + model;

        // We print
        print();
    }

    /**
     * Constructor without resultset nor parameters
     *
     * @param application
     *            Default package we are in
     * @param model
     *            jrxml model name
     */
    public Print(String application, String model) {
        // We set the model url
        modelUrl = application + "/" + model;

        // We print
        print();
    }

    /**
     * Constructor with resultset
     *
     * @param application
     *            Default package we are in
     * @param model
     *            jrxml model name
     * @param rs
     *            ResultSet we need
     * @param params
     *            Parameters for the fill
     */
    public Print(String application, String model, ResultSet rs, HashMap params) {
        // We attach the resultset
        this.rs = rs;
        this.withRs = true;

        // We set the model url
        modelUrl = application + "/" + model;
        // The caller's map replaces the default empty map and is passed to the fill.
        this.parameters = params;

        // We print
        print();
    }

    /**
     * Constructor without resultset
     *
     * @param application
     *            Default package we are in
     * @param model
     *            jrxml model name
     * @param params
     *            Parameters for the fill
     */
    public Print(String application, String model, HashMap params) {
        // We set the model url
        modelUrl = application + "/" + model;
        this.parameters = params;

        // We print
        print();
    }

    // // JASPERREPORTS ///////////////////////////
    /**
     * Create the print from the current configuration
     */
    private void print() {
        // Configuring the logger
        PropertyConfigurator.configure(ClassLoader.getSystemResource("com/ralmetor/commons/log4j.properties"));
        // The model path is application + "/" + model, for example "reports" and "list.jrxml" give
        // "reports/list.jrxml". The design is recompiled on every print. Only JRException is
        // caught, so other runtime failures propagate out of the constructor.
        // Database connection, closed once the report is filled or has failed
        Connection connection = null;
        try {
            // Load the xml file containing the report model
            JasperDesign jasperDesign = JRXmlLoader.load(modelUrl);

            // Compile the report design in order to produce the report object
            JasperReport jasperReport = new JRJdtCompiler().compileReport(jasperDesign);

            // Creating the database
            Database database = new Database(true);

            // Getting database connection
            connection = database.getConnection();

            // Creating a JasperPrint from the report
            JasperPrint jasperPrint = null;
            // With a ResultSet, rows are read from rs by calling next(), so rows already consumed
            // are skipped and the report's own query is not run. A database connection is still
            // opened in this case.
            if (withRs) {
                // Creating the JRResultSetDataSource from the result set
                JRResultSetDataSource jrRS = new JRResultSetDataSource(rs);

                // Details to fill the jasperreport with data.jrxml file
                jasperPrint = JasperFillManager.fillReport(jasperReport, parameters, jrRS);
            } else {
                // Filling the report through the database connection
                jasperPrint = JasperFillManager.fillReport(jasperReport, parameters, connection);
            }

            // Sending the report to the print preview
            new PrintPreview(jasperPrint);
        } catch (JRException e) {
            // We didn't manage to load the model
            logger.error("JRException when try printing : " + modelUrl + " : " + e.getMessage());
        } finally {
            // The filled report does not need the connection any more
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e) {
                    logger.error("SQLException when closing the connection : " + e.getMessage());
                }
            }
        }
    }
}
