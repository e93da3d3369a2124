/*
 * Shows a modal dialog with one pre-ticked checkbox per table column and records which ones the
 * user keeps. Columns whose cell editor is a DefaultCellEditor wrapping a combo box get no
 * checkbox. The constructor builds the whole window. The caller shows the dialog and, once the
 * modal call returns, reads getSelectedColumns. OK fills the result from the ticked boxes, and
 * Cancel sets it to null.
 */
package solnotra.jbTAR.reporting;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class ColumnSelectionDialog extends JDialog {
    /**
     * Keyed by the table's column index, in the order the boxes were added. Skipped combo-box
     * columns leave gaps in the keys.
     */
    private final Map<Integer, JCheckBox> indexToCheckBox = new LinkedHashMap<>();
    /**
     * Starts as an empty map, so closing the window without pressing either button yields an empty
     * map rather than null.
     */
    private Map<Integer, String> selectedColumns = new LinkedHashMap<>();

    public ColumnSelectionDialog(JFrame parent, JTable table) {
        super(parent, "Select Columns to Include", true);
        setSize(400, 400);
        setLocationRelativeTo(parent);
        setLayout(new BorderLayout(10, 10));

        JLabel instruction = new JLabel("Select columns to include in the report:");
        instruction.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        add(instruction, BorderLayout.NORTH);

        JPanel checkboxPanel = new JPanel();
        checkboxPanel.setLayout(new BoxLayout(checkboxPanel, BoxLayout.Y_AXIS));

        for (int i = 0; i < table.getColumnCount(); i++) {
            TableCellEditor editor = table.getColumnModel().getColumn(i).getCellEditor();

            // Dropdown columns are left out of the choice entirely, so they can never appear in
            // the result.
            if (editor instanceof DefaultCellEditor && ((DefaultCellEditor) editor).getComponent() instanceof JComboBox<?>) {
                continue;
            }

            String colName = table.getColumnName(i);
            JCheckBox checkBox = new JCheckBox(colName, true);
            checkBox.setFont(new Font("Segoe UI", Font.PLAIN, 14));
            checkboxPanel.add(checkBox);
            indexToCheckBox.put(i, checkBox);
        }

        JScrollPane scrollPane = new JScrollPane(checkboxPanel);
        scrollPane.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
        add(scrollPane, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 15, 10));
        JButton okButton = new JButton("OK");
        JButton cancelButton = new JButton("Cancel");

        okButton.addActionListener(e -> {
            // A fresh map is built on each OK press, in index order. For example, ticking columns
            // 0 and 3 gives {0=Name, 3=Mark}.
            selectedColumns = new LinkedHashMap<>();
            for (Map.Entry<Integer, JCheckBox> entry : indexToCheckBox.entrySet()) {
                if (entry.getValue().isSelected()) {
                    selectedColumns.put(entry.getKey(), entry.getValue().getText());
                }
            }
            dispose();
        });

        cancelButton.addActionListener(e -> {
            // Null tells Cancel apart from an OK with nothing ticked, which gives an empty map.
            selectedColumns = null;
            dispose();
        });

        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    public Map<Integer, String> getSelectedColumns() {
        return selectedColumns;
    }
}
