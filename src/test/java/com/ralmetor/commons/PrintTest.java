/*
 * Tests Print with the example's fruit report against the configured database. Before each test a
 * fresh fruit table gets two rows. Each test then prints, reads the report's texts back from the
 * preview's viewer, and checks that the number of open database sessions is unchanged.
 */
package com.ralmetor.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralmetor.commons.db.Database;
import com.ralmetor.commons.gui.MainGui;
import com.ralmetor.commons.gui.PrintPreview;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.swing.JRViewer;
import net.sf.jasperreports.swing.JRViewerController;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

/**
 * Prints the example's model (example/fruit.jrxml, from the tests' working folder target/)
 */
public class PrintTest {

    @Rule
    public TestRule eventThread = TestSupport.ON_EVENT_THREAD;

    private Connection connection;

    @Before
    public void fruits() throws Exception {
        TestSupport.start();
        // Auto-commit is on, so each inserted row is committed as soon as it is written.
        connection = new Database(true).getConnection();
        // Dropping and recreating the table gives every test exactly these two rows, whatever an
        // earlier test did.
        connection.createStatement().execute("DROP TABLE fruit IF EXISTS");
        connection.createStatement().execute("CREATE TABLE fruit (name VARCHAR(20), price DECIMAL(5,2))");
        PreparedStatement insert = connection.prepareStatement("INSERT INTO fruit (name, price) VALUES (?, ?)");
        insert.setString(1, "Apple");
        insert.setBigDecimal(2, new BigDecimal("1.20"));
        insert.executeUpdate();
        insert.setString(1, "Pear");
        insert.setBigDecimal(2, new BigDecimal("0.90"));
        insert.executeUpdate();
    }

    /**
     * Texts of the report shown in the open preview
     */
    private static List<String> shown() throws Exception {
        // Takes the first preview on the desktop and the first viewer inside it. The private
        // viewerContext field is read by reflection to reach the filled JasperPrint.
        List<PrintPreview> previews = TestSupport.all(MainGui.desktop, PrintPreview.class);
        JRViewer viewer = TestSupport.all(previews.get(0), JRViewer.class).get(0);
        Field context = JRViewer.class.getDeclaredField("viewerContext");
        context.setAccessible(true);
        JasperPrint print = ((JRViewerController) context.get(viewer)).getJasperPrint();
        List<String> texts = new ArrayList<String>();
        for (JRPrintPage page : print.getPages()) {
            for (JRPrintElement element : page.getElements()) {
                // The cast assumes every element of every page is a text element.
                texts.add(((JRPrintText) element).getFullText());
            }
        }
        return texts;
    }

    /**
     * Sessions open on the database
     */
    private int sessions() throws Exception {
        // SYSTEM_SESSIONS is HSQLDB's session table. The count includes this test's own
        // connection, so the tests compare it before and after printing.
        ResultSet count = connection.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SYSTEM_SESSIONS");
        count.next();
        return count.getInt(1);
    }

    @Test
    public void printFromResultSet() throws Exception {
        int open = sessions();
        new Print("../example", "fruit.jrxml", connection.createStatement().executeQuery("SELECT name, price FROM fruit ORDER BY name"));
        List<String> texts = shown();
        assertTrue(texts.contains("Apple"));
        assertTrue(texts.contains("Pear"));
        // An equal count means printing from a ResultSet leaves no extra session open.
        assertEquals(open, sessions());
    }

    @Test
    public void printFromOwnQueryWithParameter() throws Exception {
        HashMap params = new HashMap();
        params.put("MIN_PRICE", new BigDecimal("1.00"));
        int open = sessions();
        new Print("../example", "fruit.jrxml", params);
        List<String> texts = shown();
        // With MIN_PRICE 1.00, Apple at 1.20 is kept and Pear at 0.90 is filtered out by the
        // report's own query. The title shows the parameter as 1.00.
        assertTrue(texts.contains("Fruits from 1.00"));
        assertTrue(texts.contains("Apple"));
        assertFalse(texts.contains("Pear"));
        assertEquals(open, sessions());
    }

    @Test
    public void missingModelOpensNothing() throws Exception {
        // A model that does not exist must not open any preview window.
        new Print("../example", "nowhere.jrxml");
        assertEquals(0, TestSupport.all(MainGui.desktop, PrintPreview.class).size());
    }
}
