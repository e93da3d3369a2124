/*
 * Renders table cells with alternating white and light grey row backgrounds and thin grey grid
 * lines. Ordinary cells draw only their top and left edges. The last column adds a right edge and
 * the last row a bottom edge. That way neighbouring cells never double a line and the table still
 * gets a closed outer frame.
 */
package solnotra.jbTAR;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;
import javax.swing.table.DefaultTableCellRenderer;

public class CellRenderer extends DefaultTableCellRenderer {
  private static final Border LAST_CELL_BORDER = new LineBorder(Color.LIGHT_GRAY, 1);
  private static final Border LAST_COLUMN_CELL_BORDER = new MatteBorder(1, 1, 0, 1, Color.LIGHT_GRAY);
  private static final Border LAST_ROW_CELL_BORDER = new MatteBorder(1, 1, 1, 0, Color.LIGHT_GRAY);
  private static final Border CELL_BORDER = new MatteBorder(1, 1, 0, 0, Color.LIGHT_GRAY);

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    // Selected cells keep the selection colour set by the superclass.
    if (!isSelected) {
      comp.setBackground(row % 2 == 0 ? Color.WHITE : new Color(245, 245, 245));
    }
    boolean isLastColumn = column == table.getColumnCount() - 1;
    boolean isLastRow = row == table.getRowCount() - 1;

    // The superclass returns this renderer, a JLabel, so the borders are always applied.
    if (comp instanceof JComponent jComponent) {
      if (isLastColumn && isLastRow) {
        jComponent.setBorder(LAST_CELL_BORDER);
      } else if (isLastColumn) {
        jComponent.setBorder(LAST_COLUMN_CELL_BORDER);
      } else if (isLastRow) {
        jComponent.setBorder(LAST_ROW_CELL_BORDER);
      } else {
        jComponent.setBorder(CELL_BORDER);
      }
    }

    return comp;
  }
}
