// Stand-in for the Velocity web server's host types, which no registry serves: only the members
// that VelocityWebServerModule calls.
package solnotra.velocity;

/**
 * A module of the web server that renders the files with its extension.
 */
public interface VelocityRequestHandler {

  VelocityHandlerData handle(VelocityServerResponse response, String documentRoot, Object data);

  String getExtension();
}
