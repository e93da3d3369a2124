// Stand-in for the Velocity web server's host types, which no registry serves: only the members
// that VelocityWebServerModule calls.
package solnotra.velocity;

import solnotra.zpe.types.ZPEMap;

/**
 * The request a module is asked to answer: the file it names and what the client sent.
 */
public class VelocityServerResponse {

  private final String file;
  private final String remoteAddress;
  private final ZPEMap headers;
  private final String queryString;
  private final String postString;

  /**
   * The query and POST strings are "" when the request has none.
   */
  public VelocityServerResponse(String file, String remoteAddress, ZPEMap headers, String queryString, String postString) {
    this.file = file;
    this.remoteAddress = remoteAddress;
    this.headers = headers;
    this.queryString = queryString;
    this.postString = postString;
  }

  public String getFile() {
    return file;
  }

  public String getRemoteAddress() {
    return remoteAddress;
  }

  /**
   * The stand-in calls itself version 1.0.
   */
  public int getServerMajorVersion() {
    return 1;
  }

  public int getServerMinorVersion() {
    return 0;
  }

  public ZPEMap getHeaders() {
    return headers;
  }

  public String getQueryString() {
    return queryString;
  }

  public String getPOSTString() {
    return postString;
  }
}
