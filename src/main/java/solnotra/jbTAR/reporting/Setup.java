/*
 * Keeps the report's persistent state in data.db: a column_info table describing each configured
 * column and a settings table of key-value pairs. setupDatabase runs its work only when data.db is
 * absent. It first makes sure config.json exists, seeding it from a bundled demo config, then
 * reads the columns through Control.readConfig and writes one column_info row per column.
 * saveSetting and getSetting open a fresh connection per call and work on the settings table, so
 * settings persist only once setupDatabase has created that table.
 */
package solnotra.jbTAR.reporting;

import solnotra.HelperFunctions;
import solnotra.parsers.json.ZenithJSONParser;
import solnotra.zpe.interfaces.ZPEType;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class Setup {

    /**
     * Holds one configured column. The friendly name is the name lower-cased with spaces removed,
     * so "Due Date" becomes "duedate", and setupDatabase uses it as the column_id key.
     */
    public static class JBColumn {
        private final String name;
        private final String type;
        private final String friendlyname;
        private final ZPEType data;

        public JBColumn(String name, String type, ZPEType data) {
            this.name = name;
            this.type = type;
            this.data = data;
            this.friendlyname = name.toLowerCase().replace(" ", "");
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public ZPEType getData() {
            return data;
        }

        public String getFriendlyName() {
            return friendlyname;
        }
    }

    /**
     * The function {@code saveSetting} saves a setting to the database
     */
    public static void saveSetting(String setting, String value) {
        try (Connection conn = Control.getConnection("data.db")) {
            // INSERT OR REPLACE makes this an upsert keyed on setting_id, so saving an existing
            // setting overwrites its value instead of adding a second row.
            PreparedStatement stmt = conn.prepareStatement("INSERT OR REPLACE INTO settings (setting_id, setting_value) VALUES (?, ?);");
            stmt.setString(1, setting);
            stmt.setString(2, value);
            stmt.executeUpdate();
            stmt.close();
            conn.close();
        } catch (SQLException e) {
            // SQL failures are rethrown unchecked, so whatever the caller does after this call is
            // skipped.
            throw new RuntimeException(e);
        }
    }

    /**
     * The function {@code getSetting} gets a setting from the database or blank if it does not exist
     */
    public static String getSetting(String setting) {
        try (Connection conn = Control.getConnection("data.db")) {
            PreparedStatement stmt = conn.prepareStatement("SELECT * FROM settings WHERE setting_id = ?;");
            stmt.setString(1, setting);
            ResultSet rs = stmt.executeQuery();
            if (rs.next()) {
                String settingValue = rs.getString("setting_value");
                rs.close();
                stmt.close();
                conn.close();
                return settingValue;
            }
            rs.close();
            stmt.close();
            conn.close();
        } catch (SQLException e) {
            // Any SQL error, such as a missing settings table, yields the same empty string as an
            // absent setting, and a stored empty value reads back the same way, so callers cannot
            // tell these cases apart.
            return "";
        }
        return "";
    }

    public static void setupDatabase() {
        // An existing data.db is taken as finished setup, so later edits to config.json never
        // reach column_info through this method.
        if (new File("data.db").exists()) {
            return;
        }

        ZenithJSONParser jsonParser = new ZenithJSONParser();

        try {
            String configData = HelperFunctions.getResource("/files/demoConfig.config");
            // An existing config.json is kept as it is; the demo config only fills in a missing
            // file.
            if (!new File("config.json").exists()) {
                HelperFunctions.writeFile("config.json", configData, false);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        try (Connection conn = Control.getConnection("data.db")) {

            Statement createTableStmt;

            ArrayList<JBColumn> columns;
            try {
                columns = Control.readConfig();
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }

            createTableStmt = conn.createStatement();
            createTableStmt.execute("CREATE TABLE IF NOT EXISTS column_info (column_id TEXT PRIMARY KEY, column_name TEXT, column_type TEXT, column_data TEXT, display_order INTEGER);");
            // The placeholders run column_id, column_name, column_type, display_order,
            // column_data, so index 4 is the order and index 5 the data, unlike the table's own
            // column order.
            PreparedStatement initialColumnInfoStmt = conn.prepareStatement("INSERT OR REPLACE INTO column_info (column_id, column_name, column_type, display_order, column_data) VALUES (?, ?, ?, ?, ?);");

            // i is the column's position in the config list and becomes its display_order, so the
            // third column gets 2.
            int i = 0;

            for (JBColumn column : columns) {
                // Two names that differ only in case or spaces share a friendly name, and INSERT
                // OR REPLACE then keeps only the later column's row.
                initialColumnInfoStmt.setString(1, column.getFriendlyName());
                initialColumnInfoStmt.setString(2, column.getName());
                String columnDefinition = "";

                // Types other than TEXT, MAP, RMAP... or LIST... are stored as given, with no data.
                if (column.getType().equals("TEXT")) {
                    columnDefinition = column.getFriendlyName() + " TEXT";
                    initialColumnInfoStmt.setString(3, "TEXT");
                    initialColumnInfoStmt.setString(5, "");
                } else if (column.getType().equals("MAP") || column.getType().startsWith("RMAP")) {
                    initialColumnInfoStmt.setString(3, column.getType());
                    initialColumnInfoStmt.setString(5, jsonParser.jsonEncode(column.getData()));
                    columnDefinition = column.getFriendlyName() + " INTEGER";
                } else if (column.getType().startsWith("LIST")) {
                    initialColumnInfoStmt.setString(3, column.getType());
                    initialColumnInfoStmt.setString(5, jsonParser.jsonEncode(column.getData()));
                    columnDefinition = column.getFriendlyName() + " TEXT";
                } else {
                    initialColumnInfoStmt.setString(3, column.getType());
                    initialColumnInfoStmt.setString(5, "");
                }

                initialColumnInfoStmt.setInt(4, i);
                initialColumnInfoStmt.execute();

                if ((i + 1) != columns.size()) {
                    columnDefinition += ", ";
                }

                i++;
            }

            createTableStmt = conn.createStatement();
            // The settings table is created after the loop, so it exists even with an empty column
            // list.
            createTableStmt.execute("CREATE TABLE IF NOT EXISTS settings (setting_id TEXT PRIMARY KEY, setting_value TEXT);");

        } catch (SQLException | RuntimeException e) {
            // A failure (in the SQL or the config) removes the partly built data.db, so setup runs
            // again on the next start.
            new File("data.db").delete();
            throw new RuntimeException(e);
        }
    }
}
