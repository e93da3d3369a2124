/*
 * Starts the application by setting up the database first. With "-g" as the first argument it
 * opens the report builder directly, and with any other argument it does nothing more. With no
 * arguments it shows the splash screen for two seconds, then opens the start screen. It also
 * exposes the version strings, the build information and the taskbar icon setter.
 */
package solnotra.jbTAR;

import solnotra.HelperFunctions;
import solnotra.jbTAR.reporting.uiReportBuilder;

import java.awt.Taskbar;
import java.awt.Toolkit;

public class jbTAR {
  public static String VERSION_MAJOR = "1.1";
  public static String VERSION_MINOR = "1";
  public static String VERSION_NAME = "Gates";

  public static void main(String[] args) {
    System.out.println("Welcome to Alex Morgan's Tracking and Reporting (TAR) application.");
    solnotra.jbTAR.reporting.Setup.setupDatabase();

    if(args.length > 0){
      if (args[0].equals("-g")) {
        // The window is created and shown on the Swing event thread.
        javax.swing.SwingUtilities.invokeLater(() -> {
          uiReportBuilder app = new uiReportBuilder();
          app.setVisible(true);
        });
      }
    }else{
      SplashScreen splash = new SplashScreen();
      // Blocks main for 2000 ms, so the start screen is queued only after the splash has closed.
      splash.showFor(2000);

      javax.swing.SwingUtilities.invokeLater(() -> {
        StartScreen app = new StartScreen();
        app.setTitle("jbTAR");
        app.setVisible(true);
      });
    }
  }

  public static int getBuildVersion(){
    // Converts the stored build string to an int for display.
    return HelperFunctions.stringToInteger(jbTARBuildInformation.build);
  }

  public static String getBuildDate(){
    return jbTARBuildInformation.date;
  }

  public static String getBuildTime(){ return jbTARBuildInformation.time; }

  /**
   * Reads SplashScreen's static logos, so it has to run after a SplashScreen has loaded them. Any
   * exception, such as an unsupported icon feature, is ignored.
   */
  public static void setTaskbarIcon(){
    try {
      if (Taskbar.isTaskbarSupported()) {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Taskbar taskbar = Taskbar.getTaskbar();
        if (HelperFunctions.isMac()) {
          taskbar.setIconImage(SplashScreen.logoMac.getImage());
        } else {
          taskbar.setIconImage(SplashScreen.logo.getImage());
        }
      }
    }catch(Exception ex){

    }
  }
}
