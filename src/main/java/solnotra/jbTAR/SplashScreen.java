/*
 * Shows a borderless, rounded window with a logo, the product title and a loading line while the
 * application starts. The constructor also loads the two logo images into static fields and then
 * sets the taskbar icon from them. Those fields stay null until a SplashScreen has been built.
 * showFor blocks its calling thread for the given time, then hides and disposes the window.
 */
package solnotra.jbTAR;

import solnotra.jbTAR.reporting.uiReportBuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.geom.RoundRectangle2D;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

public class SplashScreen extends JWindow {

  public static ImageIcon logo;
  public static ImageIcon logoMac;

  public SplashScreen() {

    URL imagePath = uiReportBuilder.class.getResource("/files/jbTAR_logo.png");
    // assert only checks when assertions are enabled; otherwise a missing resource reaches
    // ImageIcon as a null URL.
    assert imagePath != null;
    logo = new ImageIcon(imagePath);

    imagePath = uiReportBuilder.class.getResource("/files/jbTAR_logo_macos.png");
    assert imagePath != null;
    logoMac = new ImageIcon(imagePath);
    // Must run after logo and logoMac are set, because setTaskbarIcon reads them.
    jbTAR.setTaskbarIcon();


    JPanel content = new JPanel();
    content.setBackground(new Color(40, 75, 99));
    content.setLayout(new BorderLayout(10, 10));

    // Logo
    ImageIcon icon = new ImageIcon(getClass().getResource("/files/jbTAR_logo_white.png"));
    // Scaled to 64 by 64 pixels to fit the north area of the layout.
    Image scaledImage = icon.getImage().getScaledInstance(64, 64, Image.SCALE_SMOOTH);
    JLabel logoLabel = new JLabel(new ImageIcon(scaledImage), SwingConstants.CENTER);
    logoLabel.setHorizontalAlignment(SwingConstants.CENTER);

    // Title
    JLabel title = new JLabel("jbTAR", SwingConstants.CENTER);
    title.setFont(new Font("Segoe UI", Font.BOLD, 26));
    title.setForeground(Color.WHITE);

    JLabel loading = new JLabel("Loading Tracking and Reporting...", SwingConstants.CENTER);
    loading.setFont(new Font("Segoe UI", Font.PLAIN, 14));
    loading.setForeground(Color.LIGHT_GRAY);

    // Margin padding
    content.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));

    // Add to layout
    content.add(logoLabel, BorderLayout.NORTH);
    content.add(title, BorderLayout.CENTER);
    content.add(loading, BorderLayout.SOUTH);

    // Set content
    setContentPane(content);
    setSize(350, 220);
    setLocationRelativeTo(null);

    // Built from getWidth and getHeight, so it must follow setSize; the 30-pixel arcs round the
    // corners.
    setShape(new RoundRectangle2D.Double(0, 0, getWidth(), getHeight(), 30, 30));

  }

  public void showFor(int milliseconds) {
    setVisible(true);
    try {
      // Sleeps on the caller's thread; on the event thread this would freeze the whole UI for that
      // time.
      Thread.sleep(milliseconds);
    } catch (InterruptedException e) {
      // An interrupt only ends the wait early; the window is still hidden and disposed.
      e.printStackTrace();
    }
    setVisible(false);
    dispose();
  }
}
