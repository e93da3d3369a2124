/*
 * Renders a JTable column header as a centred label in the header's own font and colours, edged
 * with light gray lines.
 */
package solnotra.jbTAR;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * Draws column headers centred, in the header's own font and colours, with light gray dividing
 * lines like CellRenderer's grid.
 */
public class HeaderRenderer extends DefaultTableCellRenderer {

  public HeaderRenderer() {
    setHorizontalAlignment(SwingConstants.CENTER);
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    // Selection and focus are passed as false, so a header cell never takes the table's selected
    // or focused look.
    super.getTableCellRendererComponent(table, value, false, false, row, column);
    JTableHeader header = table.getTableHeader();
    setFont(header.getFont());
    setBackground(header.getBackground());
    setForeground(header.getForeground());
    // Column 0 gets a border of top 0, left 0, bottom 1, right 0; every other column also gets a
    // left line of 1, so neighbours share one divider.
    setBorder(BorderFactory.createMatteBorder(0, column == 0 ? 0 : 1, 1, 0, Color.LIGHT_GRAY));
    return this;
  }
}
