package solnotra.jbTAR.reporting;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Window showing the report produced for one row. Closing it only hides it, so the builder can
 * show it again with new content.
 */
public class ReportView extends JFrame {

  private final JTextArea reportArea = new JTextArea();

  /**
   * Hiding on close comes from JFrame's default close operation, which is left as it is.
   */
  public ReportView(String report) {
    super("jbTAR :: Report View");
    reportArea.setEditable(false);
    reportArea.setLineWrap(true);
    reportArea.setWrapStyleWord(true);
    reportArea.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 14));
    reportArea.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    add(new JScrollPane(reportArea));
    setContent(report);
    setSize(500, 400);
  }

  public void setContent(String report) {
    reportArea.setText(report);
    // Putting the caret at 0 makes the scroll pane show the start of the new report.
    reportArea.setCaretPosition(0);
  }
}
