package solnotra;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Keeps an application's recently opened files, newest first, in a properties file in the folder
 * ~/appName, so the list outlives a restart.
 */
public class RecentFilesManager {

  private static final int MAXIMUM_FILES = 10;

  private final File propsFile;
  private final List<String> recentFiles = new ArrayList<>();

  /**
   * Reads the list from ~/appName/propsFile; a missing or unreadable file gives an empty list.
   */
  public RecentFilesManager(String propsFile, String appName) {
    this.propsFile = new File(new File(System.getProperty("user.home"), appName), propsFile);
    Properties properties = new Properties();
    try (InputStream in = new FileInputStream(this.propsFile)) {
      properties.load(in);
    } catch (IOException e) {
      // Returning here leaves the list empty.
      return;
    }
    // Keys are read from recent.0 up to the first missing index, so a gap ends the list.
    for (int i = 0; properties.getProperty("recent." + i) != null; i++) {
      recentFiles.add(properties.getProperty("recent." + i));
    }
  }

  public List<String> getRecentFiles() {
    // The list itself is returned. A change made through it is saved only by the next
    // addRecentFile.
    return recentFiles;
  }

  /**
   * Moves the path to the top of the list, keeps the newest ten and saves the list. A failed save
   * is printed and the list stays in memory.
   */
  public void addRecentFile(String path) {
    // Removing first means a path opened again moves up instead of appearing twice.
    recentFiles.remove(path);
    recentFiles.add(0, path);
    while (recentFiles.size() > MAXIMUM_FILES) {
      recentFiles.remove(recentFiles.size() - 1);
    }
    Properties properties = new Properties();
    for (int i = 0; i < recentFiles.size(); i++) {
      properties.setProperty("recent." + i, recentFiles.get(i));
    }
    // This creates ~/appName on the first save. Its result is ignored, so a failure shows only
    // when the file is opened.
    propsFile.getParentFile().mkdirs();
    try (OutputStream out = new FileOutputStream(propsFile)) {
      properties.store(out, "Recent files");
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
