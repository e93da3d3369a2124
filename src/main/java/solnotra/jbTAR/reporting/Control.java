/*
 * Backs a Swing report table with two SQLite files: column definitions come from column_info in
 * data.db, and row values live in the data table of a separate pupils database whose path the
 * caller passes in. loadGenericTableData fills the table model and attaches combo-box editors for
 * MAP and LIST columns, and saveCellsTableWithDynamicColumns writes the model back. importFromCsv
 * and toCSV move rows in and out as CSV text. The load, save and CSV export paths all call
 * removeToLastRow first or last, so each works on a table ending in at most one blank entry row.
 * produceReport fills a text template from one table row, turning MAP keys into their mapped text.
 */
package solnotra.jbTAR.reporting;

import solnotra.HelperFunctions;
import solnotra.jbTAR.CellRenderer;
import solnotra.parsers.csv.ZenithCSVParser;
import solnotra.parsers.json.MalformedJSONException;
import solnotra.parsers.json.ZenithJSONParser;
import solnotra.zpe.interfaces.ZPEType;
import solnotra.zpe.types.ZPEList;
import solnotra.zpe.types.ZPEMap;
import solnotra.zpe.types.ZPEString;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

class Control {

    /**
     * Prefix for SQLite JDBC URLs; the database argument is appended as a file path, so "data.db"
     * gives jdbc:sqlite:data.db.
     */
    private static final String DB_URL = "jdbc:sqlite:";

    /**
     * Opens a new connection on each call. The caller owns it and must close it, which every use
     * in this class does through try-with-resources.
     */
    public static Connection getConnection(String database) throws SQLException {
        return DriverManager.getConnection(DB_URL + database);
    }

    /**
     * Reads config.json as UTF-8 relative to the working directory. It expects a JSON object whose
     * "columns" value is an array of objects, each with "name" and "type", and builds one
     * Setup.JBColumn per entry in array order. "data" is optional and passed as null when absent.
     */
    public static ArrayList<Setup.JBColumn> readConfig() throws IOException {
        String configJson = HelperFunctions.readFileAsString("config.json", "UTF-8");

        ZenithJSONParser parser = new ZenithJSONParser();
        try {
            ZPEMap map = (ZPEMap) parser.jsonDecode(configJson, false);
            ZPEList columnData = (ZPEList) map.get(new ZPEString("columns"));
            ArrayList<Setup.JBColumn> out = new ArrayList<>();

            for (ZPEType columnEntry : columnData) {
                ZPEMap item = (ZPEMap) columnEntry;
                ZPEType data = null;
                if (item.containsKey(new ZPEString("data"))) {
                    data = item.get(new ZPEString("data"));
                }
                Setup.JBColumn c = new Setup.JBColumn(item.get(new ZPEString("name")).toString(), item.get(new ZPEString("type")).toString(), data);
                out.add(c);
            }
            return out;
        } catch (MalformedJSONException e) {
            // Malformed JSON is rethrown unchecked, so only IOException appears in the signature.
            throw new RuntimeException(e);
        }

    }


    public static boolean importFromCsv(String filename, TableModel tableModel) {
        return importFromCsv(filename, tableModel, false);
    }

    /**
     * Replaces every row of the model, which must be a DefaultTableModel, with the CSV rows and
     * then appends one empty row for new entries. A missing file leaves the model untouched. The
     * result is true in every path that returns, and read failures are rethrown unchecked.
     */
    public static boolean importFromCsv(String filename, TableModel tableModel, boolean skipRow1) {
        if (new File(filename).exists()) {

            try {
                String content = HelperFunctions.readFileAsString(filename);
                ZenithCSVParser parser = new ZenithCSVParser();
                ZPEList rows = (ZPEList) parser.CSV_String_To_ZPEList(content);

                // Cast to DefaultTableModel to add rows directly
                DefaultTableModel model = (DefaultTableModel) tableModel;
                model.setRowCount(0); // Clear the existing rows

                // i tracks the model row just added. It lines up because the model was emptied
                // first, so CSV row n lands in model row n and cell j in column j.
                int i = 0;
                for (ZPEType rowData : rows) {
                    // The new row is sized to the model's columns and starts all null. A CSV row
                    // shorter than the model leaves its remaining cells null.
                    model.addRow(new Object[model.getColumnCount()]);
                    int j = 0;
                    for (ZPEType cell : ((ZPEList) rowData)) {
                        tableModel.setValueAt(cell.toString(), i, j);
                        j++;
                    }

                    i++;
                }

                // This trailing empty row is the entry row that removeToLastRow and toCSV treat as
                // blank.
                model.addRow(new Object[model.getColumnCount()]);

            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        return true;

    }

    /** Get list of column names */
    public static List<String> getColumnNames() throws SQLException {
        // Names come back in display_order. Unlike getColumns, a database error propagates to the
        // caller here.
        List<String> columnNames = new ArrayList<>();
        try (Connection conn = getConnection("data.db");
             Statement stmt = conn.createStatement();
             ResultSet rsCols = stmt.executeQuery("SELECT column_name FROM column_info ORDER BY display_order")) {
            while (rsCols.next()) {
                columnNames.add(rsCols.getString("column_name"));
            }
        }
        return columnNames;
    }


    /**
     * Each definition becomes a map with keys id, name, type and data, in display_order. The id is
     * the column's name in the pupils data table, and data holds the JSON options for MAP and LIST
     * types. On a database error the trace is printed and the rows read so far are returned,
     * possibly none.
     */
    public static ArrayList<HashMap<String, String>> getColumns() {
        ArrayList<HashMap<String, String>> columns = new ArrayList<>();
        try (Connection conn = getConnection("data.db");
             Statement stmt = conn.createStatement();
             ResultSet rsCols = stmt.executeQuery("SELECT column_id, column_name, column_type, column_data FROM column_info ORDER BY display_order")) {

            while (rsCols.next()) {
                HashMap<String, String> col = new HashMap<>();
                col.put("id", rsCols.getString("column_id"));
                col.put("name", rsCols.getString("column_name"));
                col.put("type", rsCols.getString("column_type"));
                col.put("data", rsCols.getString("column_data"));

                columns.add(col);

            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return columns;
    }


    /**
     * Loads data from column_info defined columns into the JTable.
     */
    public static boolean loadGenericTableData(DefaultTableModel tableModel, JTable table, String pupilDB) throws SQLException {
        try (Connection conn = getConnection("data.db")) {
            ArrayList<HashMap<String, String>> columns = getColumns();
            ArrayList<String> columnNames = new ArrayList<>();
            for (HashMap<String, String> column : columns) {
                columnNames.add(column.get("name"));
            }

            // With no definitions there is nothing to build, so the user is told and the model is
            // left unchanged.
            if (columns.isEmpty()) {
                JOptionPane.showMessageDialog(null, "No columns defined in column_info.");
                return false;
            }

            try (Connection conn2 = Control.getConnection(pupilDB)) {

                int colCount = 0;
                int rowCount = 0;
                List<Object[]> rowDataList = new ArrayList<>();


                // Fetch data rows
                try (Statement stmt = conn2.createStatement();
                     ResultSet rs = stmt.executeQuery("SELECT * FROM data")) {
                    colCount = rs.getMetaData().getColumnCount();

                    while (rs.next()) {
                        // Each row array follows column_info's display order and picks values by
                        // column_id label rather than by position, so the physical column order of
                        // the data table does not matter. A column_id absent from the data table
                        // makes getObject throw SQLException.
                        Object[] row = new Object[columns.size()];
                        for (int i = 0; i < columns.size(); i++) {
                            row[i] = rs.getObject(columns.get(i).get("id"));
                        }

                        rowDataList.add(row);
                    }
                }

                Object[][] data = rowDataList.toArray(new Object[0][]);
                String[] headers = columnNames.toArray(new String[0]);

                // setDataVector replaces both rows and headers. The headers are the display names,
                // not the column ids.
                tableModel.setDataVector(data, headers);
                for (int i = tableModel.getRowCount(); i < rowDataList.size(); i++) {
                    tableModel.addRow(new Object[tableModel.getColumnCount()]);
                }
                ZenithJSONParser jsonParser = new ZenithJSONParser();

                CellRenderer borderRenderer = new CellRenderer();

                // Renderers and editors are attached after setDataVector, since anything attached
                // before would be lost when the table rebuilds its columns from the new headers.
                // Table column i is paired with definition i, so both must have the same count and
                // order.
                for (int i = 0; i < table.getColumnCount(); i++) {
                    table.getColumnModel().getColumn(i).setCellRenderer(borderRenderer);
                    // A MAP column's data is a JSON object whose keys, in the order keySet yields
                    // them, become the dropdown options. For example, {"1":"Poor","2":"Good"}
                    // offers 1 and 2, and produceReport later turns a chosen key into its text.
                    if (columns.get(i).get("type").equals("MAP")) {
                        try {
                            ZPEMap mapData = (ZPEMap) jsonParser.jsonDecode(columns.get(i).get("data"), false);
                            String[] dropdownOptions = new String[mapData.size()];
                            int j = 0;
                            if (columns.get(i).get("type").equals("MAP")) {
                                for (ZPEType key : mapData.keySet())
                                    dropdownOptions[j++] = key.toString();
                            }

                            table.getColumnModel().getColumn(i).setCellEditor(new DefaultCellEditor(Control.createComboBox(dropdownOptions, table)));

                        } catch (Exception ep) {
                            ep.printStackTrace();
                        }
                    } else if (columns.get(i).get("type").equals("LIST")) {
                        try {
                            ZPEList listData = (ZPEList) jsonParser.jsonDecode(columns.get(i).get("data"), false);
                            String[] dropdownOptions = new String[listData.size()];
                            int j = 0;
                            if (columns.get(i).get("type").equals("LIST")) {
                                for (ZPEType option : listData)
                                    dropdownOptions[j++] = option.toString();
                            }

                            table.getColumnModel().getColumn(i).setCellEditor(new DefaultCellEditor(Control.createComboBox(dropdownOptions, table)));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

                // Trims trailing blank rows so the loaded table ends in at most one blank entry
                // row.
                Control.removeToLastRow(tableModel);

                return true;

            } catch (SQLException e) {
                throw e;
            }
        } catch (SQLException e) {
            throw e;
        }

    }


    /**
     * Trims trailing blank rows until one blank row is left at the end; rows above the last
     * non-blank row are kept. The return value is the index of the final row, which is -1 for an
     * empty model.
     */
    public static int removeToLastRow(TableModel tableModel) {
        try (Connection conn = getConnection("data.db")) {
            // Get column IDs
            List<String> columnIds = new ArrayList<>();
            try (Statement stmt = conn.createStatement();
                 ResultSet rs = stmt.executeQuery("SELECT column_id FROM column_info ORDER BY display_order")) {
                while (rs.next()) columnIds.add(rs.getString("column_id"));
            }

            // Dropping rows needs setRowCount, so a model that is not a DefaultTableModel makes
            // this cast throw ClassCastException.
            DefaultTableModel model = ((DefaultTableModel) tableModel);

            // Walks up from the last row while it is blank, dropping it whenever the row above is
            // blank too, so only the blank row directly below content survives. With rows [A,
            // blank, blank, blank], r=3 and r=2 are dropped and r=1 stays because row 0 holds A,
            // leaving 2 rows and returning 1. Row 0 is never removed, so an all-blank model keeps
            // one row.
            for (int r = tableModel.getRowCount() - 1; r > 0 && rowIsBlank(tableModel, r); r--) {

                if (rowIsBlank(tableModel, r - 1)) {
                    model.setRowCount(r);
                }

            }

            return tableModel.getRowCount() - 1;
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }


    /**
     * Blank means every cell is null or has an empty toString, so a single space counts as
     * content. A model with no columns counts every row as blank, since 0 blanks equals 0 columns.
     */
    public static boolean rowIsBlank(TableModel tableModel, int row) {
        int rowBlanks = 0;

        for (int c = 0; c < tableModel.getColumnCount(); c++) {
            Object cellValue = tableModel.getValueAt(row, c);
            if (cellValue == null || cellValue.toString().isEmpty()) {
                rowBlanks++;
            }
        }
        return rowBlanks == tableModel.getColumnCount();
    }


    /**
     * Saves table data to the pupils database using columns from column_info.
     * Creates the data table if it doesn’t exist.
     */
    public static boolean saveCellsTableWithDynamicColumns(TableModel tableModel, String pupilsDB) {
        // Trimming first means only one trailing blank entry row is saved.
        Control.removeToLastRow(tableModel);

        // Build table schema based on defined columns
        StringBuilder queryStr = new StringBuilder();
        try (Connection conn = getConnection("data.db")) {
            conn.setAutoCommit(false);
            // Get column IDs
            List<String> columnIds = new ArrayList<>();
            // pos counts the definitions read so far so that a comma goes before every one but the
            // first. For example, (name, TEXT) and (effort, MAP) build "name TEXT, effort
            // INTEGER".
            int pos = 0;
            try (Statement stmt = conn.createStatement();
                 ResultSet rs = stmt.executeQuery("SELECT * FROM column_info ORDER BY display_order")) {
                while (rs.next()) {
                    if (pos > 0) {
                        queryStr.append(", ");
                    }
                    String columnDefinition = "";
                    String colId = rs.getString("column_id");
                    columnIds.add(colId);

                    String columnType = rs.getString("column_type");
                    String type = "TEXT";


                    // Only MAP changes the declared type; every other type, LIST included, is
                    // declared TEXT.
                    if (columnType.equals("MAP")) {
                        type = "INTEGER";
                    }

                    columnDefinition += colId + " " + type;

                    queryStr.append(columnDefinition);
                    pos++;
                }
            }


            // Create tables in the pupils database

            try (Connection conn2 = getConnection(pupilsDB)) {
                Statement stmt = conn2.createStatement();
                // IF NOT EXISTS leaves an existing data table as it is, so this statement does not
                // change its columns when column_info changes. pupilNumber is the key the save
                // below uses to replace rows.
                stmt.execute("CREATE TABLE IF NOT EXISTS data (" +
                        "pupilNumber INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        queryStr + ");");

                // Create the comments table if it doesn't exist
                Statement stmt2 = conn2.createStatement();
                stmt2.execute(
                        "CREATE TABLE IF NOT EXISTS comments (commentCode TEXT, commentString TEXT, userId INTEGER, groupNumber TEXT, PRIMARY KEY (commentCode, userId, groupNumber));"
                );

            } catch (SQLException e) {
                // A failure creating the tables is only printed. The insert below then errors on
                // its own if the data table is absent and returns false.
                e.printStackTrace();
            }

            try (Connection conn2 = getConnection(pupilsDB)) {

                // INSERT OR REPLACE keyed on pupilNumber overwrites row n on every save. Rows
                // above the current count in the database are deleted after the inserts.
                StringBuilder sql = new StringBuilder("INSERT OR REPLACE INTO data (pupilNumber");
                // Columns are listed in display_order, which must match the model's column order
                // because the loop below reads cells by position.
                for (String col : columnIds) {
                    sql.append(", ").append(col);
                }
                sql.append(") VALUES (?");
                // There is one placeholder per column after the first one for pupilNumber, so
                // parameter c+2 binds model column c.
                for (int i = 0; i < columnIds.size(); i++) sql.append(", ?");
                sql.append(")");

                int i = 0;
                try (PreparedStatement stmt = conn2.prepareStatement(sql.toString())) {
                    for (int r = 0; r < tableModel.getRowCount(); r++)
                    {
                        // Row r is saved as pupilNumber r, since i always equals r here.
                        stmt.setString(1, "" + (i++));

                        for (int c = 0; c < columnIds.size(); c++) {
                            Object cellValue = tableModel.getValueAt(r, c);
                            // Null cells are stored as SQL NULL, and every other cell as its
                            // toString text.
                            stmt.setString(c + 2, cellValue != null ? cellValue.toString() : null);
                        }
                        // All rows go into one batch, which is executed once after the loop.
                        stmt.addBatch();
                    }
                    stmt.executeBatch();
                }
                // Removes rows left from a longer earlier save. When 3 rows are saved as 0 to 2,
                // every stored pupilNumber of 3 or higher is deleted.
                try (PreparedStatement stmt = conn2.prepareStatement("DELETE FROM data WHERE pupilNumber >= ?")) {
                    stmt.setInt(1, tableModel.getRowCount());
                    stmt.executeUpdate();
                }

                conn.commit();
                return true;

            } catch (SQLException e) {
                e.printStackTrace();
                // Failures here and below are printed and reported as false instead of thrown.
                return false;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Each column gets the widest of 60 pixels, its rendered header and every rendered cell, plus
     * 60 of padding. For example, a 45-pixel header and a 120-pixel widest cell give 180. Cells
     * are measured through prepareRenderer, so the width reflects each cell's own renderer and
     * value.
     */
    public static void autoResizeColumnWidths(JTable table) {
        for (int col = 0; col < table.getColumnCount(); col++) {
            TableColumn column = table.getColumnModel().getColumn(col);
            int width = 60; // min width
            // Header width
            TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();
            Component headerComp = headerRenderer.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, 0, col);
            width = Math.max(width, headerComp.getPreferredSize().width);
            // Cell widths
            for (int row = 0; row < table.getRowCount(); row++) {
                TableCellRenderer cellRenderer = table.getCellRenderer(row, col);
                Component comp = table.prepareRenderer(cellRenderer, row, col);
                width = Math.max(width, comp.getPreferredSize().width);
            }
            column.setPreferredWidth(width + 60); // add padding
        }
    }

    public static String toCSV(JTable table) {
        ZenithCSVParser parser = new ZenithCSVParser();

        // Trims the model first so at most one blank row remains at the end, which the check below
        // then leaves out.
        Control.removeToLastRow(table.getModel());

        StringBuilder output = new StringBuilder();
        // Rows and cells are read through the table, so the output follows the table's current row
        // and column order.
        for (int i = 0; i < table.getRowCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int j = 0; j < table.getColumnCount(); j++) {
                Object v = table.getValueAt(i, j);

                // A null cell is written as nothing, and a value holding a comma, quote or line
                // break is quoted with its quotes doubled, as the CSV parser reads it back.
                String text = v == null ? "" : v.toString();
                row.append(text.matches("(?s).*[,\"\r\n].*") ? "\"" + text.replace("\"", "\"\"") + "\"" : text);
                // Commas go only between cells, so three cells give a,b,c with no trailing comma.
                if (j < table.getColumnCount() - 1) {
                    row.append(",");
                }

            }


            // The last row is left out only when it is the blank entry row. Every row that is
            // written ends with a newline.
            if (i < table.getRowCount() - 1 || !Control.rowIsBlank(table.getModel(), i))
                output.append(row).append("\n");
        }

        return output.toString();
    }


    /**
     * Builds an editable dropdown whose text field is steered by key and focus listeners. The
     * committed text ends up as one of the options with its exact casing, or as typed text that
     * focusLost then replaces with the first option.
     */
    public static JComboBox createComboBox(String[] dropdownOptions, JTable table) {
        JComboBox<String> dropdown = new JComboBox<>(dropdownOptions);
        dropdown.setEditable(true);  // Make it editable

        // Add a key listener to handle matching when typing
        JTextField editor = (JTextField) dropdown.getEditor().getEditorComponent();
        editor.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                // The typed text is matched against the options, ignoring case.
                String input = editor.getText();
                boolean matchFound = false;
                for (int i = 0; i < dropdown.getItemCount(); i++) {
                    if (dropdown.getItemAt(i).equalsIgnoreCase(input)) {
                        matchFound = true;
                        dropdown.setSelectedIndex(i);
                        // Typing "good" with an option "Good" rewrites the field to "Good", so
                        // stored values keep the option's casing.
                        editor.setText(dropdown.getItemAt(i)); // Set the matching value to the editor
                        break;
                    }
                }
                if (!matchFound) {
                    e.consume(); // Prevent adding unmatched characters
                } else {
                    editor.setForeground(Color.BLACK); // Set the text to black if a match is found
                }
            }

            @Override
            public void keyTyped(KeyEvent e) {
                // Digits pick options by position. With three options, typing 2 selects the
                // second, while 0 or 4 select nothing and are swallowed, so a digit can never be
                // typed as text.
                char keyChar = e.getKeyChar();

                // If it's a digit, handle shortcut key
                if (Character.isDigit(keyChar)) {
                    int index = Character.getNumericValue(keyChar);
                    // If valid index, set selection directly
                    if (index > 0 && index <= dropdown.getItemCount()) {
                        dropdown.setSelectedIndex(index - 1);
                        editor.setText(dropdown.getItemAt(index - 1)); // Update the selected item
                        e.consume(); // Prevent the character from being added to the search string

                    } else {
                        e.consume(); // Prevent invalid digits from being processed
                    }
                } else if (e.getKeyChar() == KeyEvent.VK_BACK_SPACE || e.getKeyChar() == KeyEvent.VK_DELETE) {
                    // Backspace or Delete clears the whole field rather than one character.
                    editor.setText(""); // Clear text
                } else {
                    // For non-digit characters, select an option equal to the typed character
                    int matchFound = -1;
                    // A single typed character that equals a whole option, such as y for an option
                    // Y, selects that option at once.
                    String input = "" + keyChar;
                    for (int i = 0; i < dropdown.getItemCount(); i++) {
                        if (dropdown.getItemAt(i).equalsIgnoreCase(input)) {
                            matchFound = i;
                            break;
                        }
                    }
                    if (matchFound >= 0) {
                        dropdown.setSelectedIndex(matchFound);
                        editor.setText(dropdown.getItemAt(matchFound)); // Update the selected item
                        e.consume(); // Prevent the character from being added to the search string
                    } // Any other character is typed into the text, which keyReleased matches
                }
            }
        });

        // Add a focus listener to check for matches when focus is lost
        editor.addFocusListener(new FocusAdapter() {
            // Text that matches no option is replaced by the first option when the field loses
            // focus. With options Poor and Good and Go typed, the field ends up as Poor. With no
            // options, the typed text stays.
            public void focusLost(FocusEvent e) {
                String input = editor.getText();
                boolean matchFound = false;
                for (int i = 0; i < dropdown.getItemCount(); i++) {
                    if (dropdown.getItemAt(i).equalsIgnoreCase(input)) {
                        matchFound = true;
                        break;
                    }
                }
                if (!matchFound && dropdown.getItemCount() > 0) {
                    // Set to the first available option if no match is found
                    dropdown.setSelectedIndex(0);
                    editor.setText(dropdown.getItemAt(0));
                }
                // Reset the text color to black once focus is lost
                editor.setForeground(Color.BLACK);
            }
        });

        return dropdown;
    }


    /**
     * Substitutes one row's values into a template in three forms: ${Name} as the value, ${!Name}
     * with its first letter upper-cased and ${?Name} lower-cased. For a combo-box column whose
     * decoded data is a map, the cell text is looked up as a key and the mapped text is used; a
     * key not in the map keeps the cell text. columnDataMap is read by table column index, so its
     * keys must follow the table's column order. Placeholders inside mapped text are not expanded
     * again here.
     */
    public static String parseTemplate(String template, JTable table, int rowIndex, HashMap<Integer, ZPEType> columnDataMap) {
        for (int col = 0; col < table.getColumnCount(); col++) {
            String columnName = table.getColumnName(col);
            Object cellValue = table.getValueAt(rowIndex, col);
            String replacement = cellValue != null ? cellValue.toString() : "";

            String placeholder = "${" + columnName + "}";

            JComboBox<?> comboBox = null;

            TableCellEditor editor = table.getColumnModel().getColumn(col).getCellEditor();
            boolean isComboBoxColumn = false;

            if (editor instanceof DefaultCellEditor) {
                DefaultCellEditor dce = (DefaultCellEditor) editor;
                Component comp = dce.getComponent();
                if (comp instanceof JComboBox) {
                    comboBox = (JComboBox<?>) comp;

                    if (columnDataMap.get(col) instanceof ZPEMap) {
                        ZPEMap data = columnDataMap.get(col) != null ? ((ZPEMap) columnDataMap.get(col)) : new ZPEMap();
                        if (cellValue != null && data.containsKey(new ZPEString(cellValue.toString()))) {
                            replacement = data.get(new ZPEString(cellValue.toString())).toString();
                        }

                    }
                }
            }

            // Columns are handled in table order, and each replace swaps every occurrence, so a
            // name used twice in the template is filled twice.
            template = template.replace("${" + columnName + "}",
                    replacement
            );
            template = template.replace("${!" + columnName + "}",
                    capitalise(replacement)
            );
            template = template.replace("${?" + columnName + "}",
                    replacement.toLowerCase()
            );
        }

        return template;
    }

    /**
     * Produces a report from the given template string by replacing placeholders:
     *                     Supported placeholders:
     *  - ${COLUMN_NAME} → value from the table (or its mapped value for map dropdown columns)
     *  - ${!COLUMN_NAME} → capitalised value
     *  - ${?COLUMN_NAME} → lowercase value
     *
     * @param template The report template containing placeholders like ${NAME}, ${MARK}, etc.
     * @param rowIndex The row index in the table to use for the replacement values.
     * @param table    The JTable containing the data.
     * @return The parsed report string with placeholders replaced by actual values.
     */
    public static String produceReport(String template, int rowIndex, JTable table) {
        // Ensure the row index is valid
        if (rowIndex < 0 || rowIndex >= table.getRowCount()) {
            // An out-of-range row yields this marker text rather than an exception.
            return "[Invalid row index]";
        }

        // Definitions are re-read from data.db on each call. MAP and LIST data are decoded into
        // columnDataMap under their display position, and other types get null. Malformed option
        // JSON aborts the report with an unchecked exception.
        ArrayList<HashMap<String, String>> columnData = getColumns();
        HashMap<Integer, ZPEType> columnDataMap = new HashMap<>();
        int i = 0;
        ZenithJSONParser parser = new ZenithJSONParser();
        for (HashMap<String, String> column : columnData) {
            if (columnData.get(i).get("type").equals("MAP") || columnData.get(i).get("type").equals("LIST")) {
                try {
                    columnDataMap.put(i, parser.jsonDecode(columnData.get(i).get("data"), false));
                } catch (MalformedJSONException e) {
                    throw new RuntimeException(e);
                }
            } else {
                columnDataMap.put(i, null);
            }


            i++;
        }

        // Definition position i is used as table column i below, so the table's columns must be in
        // display_order.
        for (int col = 0; col < table.getColumnCount(); col++) {
            String columnName = table.getColumnName(col);
            Object cellValue = table.getValueAt(rowIndex, col);
            String replacement = cellValue != null ? cellValue.toString() : "";

            JComboBox<?> comboBox = null;

            TableCellEditor editor = table.getColumnModel().getColumn(col).getCellEditor();
            boolean isComboBoxColumn = false;

            if (editor instanceof DefaultCellEditor) {
                DefaultCellEditor dce = (DefaultCellEditor) editor;
                Component comp = dce.getComponent();
                if (comp instanceof JComboBox) {
                    comboBox = (JComboBox<?>) comp;

                    // Only map data changes the text. A cell holding key 2 with data {"2":"good
                    // effort"} is written as good effort, while list columns and keys not in the
                    // map keep the cell text.
                    if (columnDataMap.get(col) instanceof ZPEMap) {
                        ZPEMap data = columnDataMap.get(col) != null ? ((ZPEMap) columnDataMap.get(col)) : new ZPEMap();
                        if (cellValue != null && data.containsKey(new ZPEString(cellValue.toString()))) {
                            replacement = data.get(new ZPEString(cellValue.toString())).toString();
                        }

                    }
                }
            }

            if (replacement.contains("${") && replacement.contains("}")) { // some reports use placeholders rather than lists so we need to nest this
                // Expansion runs once against the same row. Mapped text "${!Name} tries hard" with
                // Name sam becomes "Sam tries hard" before it enters the template.
                replacement = Control.parseTemplate(replacement, table, rowIndex, columnDataMap);
            }

            // ${!Name} and ${?Name} also take the expanded text, so capitalising and lower-casing
            // apply to the whole mapped sentence.
            template = template.replace("${" + columnName + "}",
                    replacement
            );
            template = template.replace("${!" + columnName + "}",
                    capitalise(replacement)
            );
            template = template.replace("${?" + columnName + "}",
                    replacement.toLowerCase()
            );


        }

        return template;
    }


    /**
     * Upper-cases only the first character and leaves the rest untouched, so "good work" gives
     * "Good work" and "mARK" gives "MARK". Null and empty strings come back unchanged.
     */
    public static String capitalise(String word) {
        if (word == null || word.isEmpty()) {
            return word;
        }
        if (word.length() == 1) {
            return word.toUpperCase();
        }
        return word.substring(0, 1).toUpperCase() + word.substring(1);
    }
}
