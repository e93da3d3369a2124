/*
 * Exposes a Swing JTable to ZPE scripts as a structure named "table" with six native methods. Each
 * method is an inner class that reads the outer table field, so all of them act on the JTable
 * given at construction. Row and column arguments arrive as ZPE values, are turned into text,
 * parsed to integers and passed to the JTable unchecked. Every method here asks for permission
 * level 0.
 */
package solnotra.jbTAR.reporting;

import solnotra.HelperFunctions;
import solnotra.generic.BinarySearchTree;
import solnotra.zpe.core.ZPEObject;
import solnotra.zpe.core.ZPERuntimeEnvironment;
import solnotra.zpe.core.ZPEStructure;
import solnotra.zpe.exceptions.ExitHalt;
import solnotra.zpe.exceptions.IncorrectDataTypeException;
import solnotra.zpe.exceptions.ZPERuntimeException;
import solnotra.zpe.interfaces.ZPEObjectNativeMethod;
import solnotra.zpe.interfaces.ZPEPropertyWrapper;
import solnotra.zpe.interfaces.ZPEType;
import solnotra.zpe.types.ZPEBoolean;
import solnotra.zpe.types.ZPENumber;
import solnotra.zpe.types.ZPEString;

import java.io.IOException;

import javax.swing.JTable;

public class TableObject extends ZPEStructure {

    JTable table;

    /**
     * Each command is registered under the same name its getName returns, so the registered names
     * and the names the commands report stay in step.
     */
    protected TableObject(ZPERuntimeEnvironment z, ZPEPropertyWrapper parent, JTable table) {
        super(z, parent, "table");
        this.table = table;

        this.setId("table");
        this.addNativeMethod("row_count", new row_count_Command());
        this.addNativeMethod("column_count", new column_count_Command());
        this.addNativeMethod("read_cell", new read_cell_Command());
        this.addNativeMethod("write_cell", new write_cell_Command());
        this.addNativeMethod("empty_cell", new empty_cell_Command());
        this.addNativeMethod("to_csv", new to_csv_Command());

    }

    class row_count_Command implements ZPEObjectNativeMethod {
        @Override
        public String[] getParameterNames() {
            return new String[0];
        }

        @Override
        public ZPEType MainMethod(BinarySearchTree<String, ZPEType> params, ZPEObject zpeObject) throws ZPERuntimeException, ExitHalt, IncorrectDataTypeException {
            // JTable.getRowCount counts rows in view terms, so rows hidden by a row filter are not
            // counted.
            return new ZPENumber(table.getRowCount());
        }

        @Override
        public int getRequiredPermissionLevel() {
            return 0;
        }

        @Override
        public String getName() {
            return "row_count";
        }
    }

    class column_count_Command implements ZPEObjectNativeMethod {
        @Override
        public String[] getParameterNames() {
            return new String[0];
        }

        @Override
        public ZPEType MainMethod(BinarySearchTree<String, ZPEType> params, ZPEObject zpeObject) throws ZPERuntimeException, ExitHalt, IncorrectDataTypeException {
            return new ZPENumber(table.getColumnCount());
        }

        @Override
        public int getRequiredPermissionLevel() {
            return 0;
        }

        @Override
        public String getName() {
            return "column_count";
        }
    }

    class read_cell_Command implements ZPEObjectNativeMethod {
        @Override
        public String[] getParameterNames() {
            // These names are the keys MainMethod looks up in params.
            return new String[]{"row", "column"};
        }

        @Override
        public ZPEType MainMethod(BinarySearchTree<String, ZPEType> params, ZPEObject zpeObject) throws ZPERuntimeException, ExitHalt, IncorrectDataTypeException {

            // Indices pass through text, so a number value is parsed from its string form.
            // JTable.getValueAt takes view indices, which differ from model indices once the table
            // is sorted or its columns are moved.
            int r = HelperFunctions.stringToInteger(params.get("row").toString());
            int c = HelperFunctions.stringToInteger(params.get("column").toString());

            Object value = table.getValueAt(r, c);
            // A null cell reads as an empty string, so a cell cleared by empty_cell and one
            // holding empty text look the same to a script.
            if (value != null) {
                return new ZPEString(value.toString());
            } else {
                return new ZPEString("");
            }
        }

        @Override
        public int getRequiredPermissionLevel() {
            return 0;
        }

        @Override
        public String getName() {
            return "read_cell";
        }
    }

    class write_cell_Command implements ZPEObjectNativeMethod {
        @Override
        public String[] getParameterNames() {
            return new String[]{"row", "column", "value"};
        }

        @Override
        public ZPEType MainMethod(BinarySearchTree<String, ZPEType> params, ZPEObject zpeObject) throws ZPERuntimeException, ExitHalt, IncorrectDataTypeException {

            int r = HelperFunctions.stringToInteger(params.get("row").toString());
            int c = HelperFunctions.stringToInteger(params.get("column").toString());
            // The ZPE value object itself is stored in the cell, not its text; read_cell later
            // returns its toString form.
            Object value = params.get("value");

            table.setValueAt(value, r, c);
            return new ZPEBoolean(true);
        }

        @Override
        public int getRequiredPermissionLevel() {
            return 0;
        }

        @Override
        public String getName() {
            return "write_cell";
        }
    }

    class empty_cell_Command implements ZPEObjectNativeMethod {
        @Override
        public String[] getParameterNames() {
            return new String[]{"row", "column"};
        }

        @Override
        public ZPEType MainMethod(BinarySearchTree<String, ZPEType> params, ZPEObject zpeObject) throws ZPERuntimeException, ExitHalt, IncorrectDataTypeException {

            int r = HelperFunctions.stringToInteger(params.get("row").toString());
            int c = HelperFunctions.stringToInteger(params.get("column").toString());

            // Null marks the cell as empty; read_cell then reports it as an empty string.
            table.setValueAt(null, r, c);
            return new ZPEBoolean(true);
        }

        @Override
        public int getRequiredPermissionLevel() {
            return 0;
        }

        @Override
        public String getName() {
            return "empty_cell";
        }
    }

    class to_csv_Command implements ZPEObjectNativeMethod {
        @Override
        public String[] getParameterNames() {
            return new String[]{"filename"};
        }

        @Override
        public ZPEType MainMethod(BinarySearchTree<String, ZPEType> params, ZPEObject zpeObject) throws ZPERuntimeException, ExitHalt, IncorrectDataTypeException {

            // The whole table is turned into CSV text by Control.toCSV before any file is touched.
            String output = Control.toCSV(table);
            try {
                HelperFunctions.writeFile(params.get("filename").toString(), output, false);
            } catch (IOException e) {
                // A write failure is reported to the script as false instead of being raised, so
                // the script has to check the result to notice it.
                return new ZPEBoolean(false);
            }

            return new ZPEBoolean(true);
        }

        @Override
        public int getRequiredPermissionLevel() {
            return 0;
        }

        @Override
        public String getName() {
            return "to_csv";
        }
    }

}
