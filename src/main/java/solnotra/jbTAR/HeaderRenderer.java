package solnotra.jbTAR;

import javax.swing.table.DefaultTableCellRenderer;

public class HeaderRenderer extends DefaultTableCellRenderer {

  public HeaderRenderer() {
  }
}
