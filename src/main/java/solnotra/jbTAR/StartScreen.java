/*
 * Builds the undecorated launcher window that offers tracking or the report writer. A white top
 * panel holds the scaled logo and the title. A two-column grid holds the two large action buttons.
 * A bottom panel holds an Exit button and a footer with the version and build number taken from
 * jbTAR. The Track button only shows a placeholder message. The report button opens a
 * uiReportBuilder window and disposes this one. Exit ends the whole process.
 */
package solnotra.jbTAR;

import solnotra.jbTAR.reporting.uiReportBuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.geom.RoundRectangle2D;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class StartScreen extends JFrame{
  public StartScreen() {
    // Must be called before the frame becomes displayable; a fully transparent background is only
    // allowed on an undecorated frame, so this also has to come before the next line.
    setUndecorated(true);
    setBackground(new Color(0, 0, 0, 0));
    setSize(500, 360);
    setLocationRelativeTo(null);
    setLayout(new BorderLayout());

    // Must follow setSize, since the shape is taken from the current width and height; the
    // 10-pixel arcs give the rounded corners.
    setShape(new RoundRectangle2D.Double(0, 0, getWidth(), getHeight(), 10, 10));

    JPanel topPanel = new JPanel(new BorderLayout());
    topPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
    topPanel.setBackground(Color.WHITE);

    ImageIcon logoIcon = new ImageIcon(getClass().getResource("/files/jbTAR_logo.png"));
    Image scaledImage = logoIcon.getImage().getScaledInstance(64, 64, Image.SCALE_SMOOTH);
    JLabel logoLabel = new JLabel(new ImageIcon(scaledImage));
    logoLabel.setHorizontalAlignment(SwingConstants.CENTER);
    topPanel.add(logoLabel, BorderLayout.NORTH);

    JLabel title = new JLabel("jbTAR – Tracking & Reporting", SwingConstants.CENTER);
    title.setFont(new Font("Segoe UI", Font.BOLD, 22));
    title.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
    topPanel.add(title, BorderLayout.SOUTH);

    add(topPanel, BorderLayout.NORTH);

    // One row and two equal columns with a 20-pixel gap, so both buttons get the same size.
    JPanel centerPanel = new JPanel(new GridLayout(1, 2, 20, 0));
    centerPanel.setBorder(BorderFactory.createEmptyBorder(20, 40, 20, 40));

    // HTML text stacks the large emoji above the caption, both centred.
    JButton trackButton = createStyledButton("<html><center>" +
            "<div style='font-size:30px;margin-bottom:5px;'>📊</div>" +
            "Track Progress" +
            "</center></html>");

    trackButton.addActionListener(e -> {
      JOptionPane.showMessageDialog(this, "Tracking coming soon...");
    });

    JButton reportButton = createStyledButton("<html><center>" +
            "<div style='font-size:30px;margin-bottom:5px;'>📝</div>" +
            "Use Report Writer" +
            "</center></html>");

    reportButton.addActionListener(e -> {
      // The builder window is shown before this frame is disposed, so the application keeps a
      // visible window.
      new uiReportBuilder().setVisible(true);
      dispose();
    });

    centerPanel.add(trackButton);
    centerPanel.add(reportButton);

    add(centerPanel, BorderLayout.CENTER);


    JPanel bottomPanel = new JPanel(new BorderLayout());
    bottomPanel.setBorder(BorderFactory.createEmptyBorder(5, 20, 10, 20));

    JButton exitButton = new JButton("Exit");
    exitButton.setFont(new Font("Segoe UI", Font.PLAIN, 14));
    exitButton.setFocusPainted(false);
    exitButton.setBackground(new Color(200, 60, 60));
    exitButton.setForeground(Color.BLACK);
    exitButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    exitButton.setPreferredSize(new Dimension(100, 30));

    // System.exit stops the JVM, closing every open window, not just this frame.
    exitButton.addActionListener(e -> System.exit(0));

    // The wrapper's default FlowLayout keeps the button at its preferred 100 by 30 size instead of
    // stretching it across the BorderLayout area.
    JPanel exitWrapper = new JPanel();
    exitWrapper.setOpaque(false);
    exitWrapper.add(exitButton);

    // Add button
    bottomPanel.add(exitWrapper, BorderLayout.NORTH);

    // Footer text below
    JLabel footerLabel = new JLabel("<html>&copy; A Morgan 2025 version "
            + jbTAR.VERSION_MAJOR + "." + jbTAR.VERSION_MINOR +
            " (<em>" + jbTAR.VERSION_NAME + "</em>) build " + jbTAR.getBuildVersion() + "</html>", SwingConstants.CENTER);
    footerLabel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));

    // The footer text is fixed when the window is created, since the version values are read once
    // in the constructor.
    bottomPanel.add(footerLabel, BorderLayout.SOUTH);

    add(bottomPanel, BorderLayout.SOUTH);

  }

  /**
   * Shared styling for the two action buttons; focus painting is turned off so no focus rectangle
   * is drawn over the HTML content.
   */
  private JButton createStyledButton(String text) {
    JButton button = new JButton(text);
    button.setFont(new Font("Segoe UI", Font.PLAIN, 16));
    button.setFocusPainted(false);
    button.setBackground(new Color(60, 120, 180));
    button.setForeground(Color.BLACK);
    button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    return button;
  }

}
