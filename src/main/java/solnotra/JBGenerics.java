package solnotra;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Shared pieces of the jbTAR windows: the custom title bar of an undecorated frame and the body of
 * the About box.
 */
public class JBGenerics {

  private static final Color TITLE_BAR_COLOUR = new Color(40, 75, 99);

  /**
   * Builds a title bar for an undecorated frame: the title, then minimise, maximise and close
   * buttons. Dragging the bar moves the frame. Close sends the frame a window-closing event, so the
   * frame's own close operation applies.
   */
  public static JPanel generateCustomTitleBar(JFrame frame, String title, Runnable onMaximise) {
    JPanel titleBar = new JPanel(new BorderLayout());
    titleBar.setBackground(TITLE_BAR_COLOUR);
    // The layout decides the width; the bar is always 32 pixels high.
    titleBar.setPreferredSize(new Dimension(0, 32));
    titleBar.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 4));

    JLabel titleLabel = new JLabel(title);
    titleLabel.setForeground(Color.WHITE);
    titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 13f));
    titleBar.add(titleLabel, BorderLayout.CENTER);

    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 4));
    buttons.setOpaque(false);
    buttons.add(titleBarButton("_", e -> frame.setState(JFrame.ICONIFIED)));
    // The frame is not maximised here; the caller's action decides what maximise does.
    buttons.add(titleBarButton("\u25A1", e -> onMaximise.run()));
    buttons.add(titleBarButton("X", e -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING))));
    titleBar.add(buttons, BorderLayout.EAST);

    // The offset of the press point inside the frame is kept so the frame follows the pointer.
    Point[] pressPoint = new Point[1];
    // A one-element array lets both anonymous listeners share and change the press point.
    titleBar.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        // The point is relative to the bar, so dragging keeps the frame in step only while the bar
        // sits at the frame's top-left corner.
        pressPoint[0] = e.getPoint();
      }
    });
    titleBar.addMouseMotionListener(new MouseAdapter() {
      @Override
      public void mouseDragged(MouseEvent e) {
        Point screen = e.getLocationOnScreen();
        frame.setLocation(screen.x - pressPoint[0].x, screen.y - pressPoint[0].y);
      }
    });
    return titleBar;
  }

  private static JButton titleBarButton(String text, ActionListener action) {
    JButton button = new JButton(text);
    button.setFocusPainted(false);
    button.setMargin(new Insets(0, 6, 0, 6));
    button.addActionListener(action);
    return button;
  }

  /**
   * Builds a dialog whose content pane holds the message, one line per line of text, above the
   * extra button. Callers may show the dialog or take its content pane.
   */
  public static JDialog generateAboutDialog(String message, JButton extraButton) {
    // The dialog has no owner and is not shown here. pack sizes it to the message and button.
    JDialog dialog = new JDialog();
    JPanel content = new JPanel(new BorderLayout(0, 10));
    // A read-only, transparent text area keeps the message's line breaks and shows the dialog's
    // background.
    JTextArea text = new JTextArea(message);
    text.setEditable(false);
    text.setOpaque(false);
    content.add(text, BorderLayout.CENTER);
    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    buttonPanel.add(extraButton);
    content.add(buttonPanel, BorderLayout.SOUTH);
    dialog.setContentPane(content);
    dialog.pack();
    return dialog;
  }
}
