// Stand-in for the Velocity web server's host types, which no registry serves: only the members
// that VelocityWebServerModule calls.
package solnotra.velocity;

import solnotra.zpe.types.ZPEMap;

public class VelocityServerResponse {

  public String getFile() {
    throw new UnsupportedOperationException("not written yet");
  }

  public String getRemoteAddress() {
    throw new UnsupportedOperationException("not written yet");
  }

  public int getServerMajorVersion() {
    throw new UnsupportedOperationException("not written yet");
  }

  public int getServerMinorVersion() {
    throw new UnsupportedOperationException("not written yet");
  }

  public ZPEMap getHeaders() {
    throw new UnsupportedOperationException("not written yet");
  }

  public String getQueryString() {
    throw new UnsupportedOperationException("not written yet");
  }

  public String getPOSTString() {
    throw new UnsupportedOperationException("not written yet");
  }
}
