// Stand-in for the Velocity web server's host types, which no registry serves: only the members
// that VelocityWebServerModule and VelocityExampleHost call.
package solnotra.velocity;

import java.util.Map;

/**
 * The answer a module gives for one request.
 */
public class VelocityHandlerData {

  private int status;
  private Map<String, String> headers;
  private String content;

  public VelocityHandlerData() {
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public int getStatus() {
    return status;
  }

  public void setHeaders(Map<String, String> headers) {
    this.headers = headers;
  }

  public Map<String, String> getHeaders() {
    return headers;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public String getContent() {
    return content;
  }
}
