package solnotra;

import java.util.List;

public class RecentFilesManager {

  public RecentFilesManager(String propsFile, String appName) {
    throw new UnsupportedOperationException("not written yet");
  }

  public List<String> getRecentFiles() {
    throw new UnsupportedOperationException("not written yet");
  }

  public void addRecentFile(String path) {
    throw new UnsupportedOperationException("not written yet");
  }
}
