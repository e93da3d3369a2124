// Stand-in for the Velocity web server's host types, which no registry serves: only the members
// that VelocityWebServerModule calls.
package solnotra.velocity;

import java.util.Map;

public class VelocityHandlerData {

  public VelocityHandlerData() {
  }

  public void setStatus(int status) {
    throw new UnsupportedOperationException("not written yet");
  }

  public void setHeaders(Map<String, String> headers) {
    throw new UnsupportedOperationException("not written yet");
  }

  public void setContent(String content) {
    throw new UnsupportedOperationException("not written yet");
  }
}
