package solnotra.jbTAR.reporting;

import javax.swing.JFrame;

public class ReportView extends JFrame {

  public ReportView(String report) {
    throw new UnsupportedOperationException("not written yet");
  }

  public void setContent(String report) {
    throw new UnsupportedOperationException("not written yet");
  }
}
