import com.ralmetor.commons.Print;
import com.ralmetor.commons.db.Database;
import com.ralmetor.commons.gui.MainGui;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;

/**
 * Printing example : starts the program, fills a small table on the configured database and prints
 * it twice, from a ResultSet and from the report's own query with a parameter
 */
public class PrintExample {

    public static void main(String[] args) throws Exception {
        MainGui.main(args);

        Connection connection = new Database(true).getConnection();
        connection.createStatement().execute("DROP TABLE fruit IF EXISTS");
        connection.createStatement().execute("CREATE TABLE fruit (name VARCHAR(20), price DECIMAL(5,2))");
        PreparedStatement insert = connection.prepareStatement("INSERT INTO fruit (name, price) VALUES (?, ?)");
        String[][] fruits = { { "Apple", "1.20" }, { "Cherry", "4.50" }, { "Pear", "0.90" } };
        for (String[] fruit : fruits) {
            insert.setString(1, fruit[0]);
            insert.setBigDecimal(2, new BigDecimal(fruit[1]));
            insert.executeUpdate();
        }

        // Every fruit, read by the example itself
        new Print("example", "fruit.jrxml", connection.createStatement().executeQuery("SELECT name, price FROM fruit ORDER BY name"));

        // The report's own query, with its parameter
        HashMap params = new HashMap();
        params.put("MIN_PRICE", new BigDecimal("1.00"));
        new Print("example", "fruit.jrxml", params);
    }
}
