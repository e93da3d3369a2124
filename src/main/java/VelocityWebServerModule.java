/*
 * Serves .ywp files for a Velocity server. handle reads the requested file as UTF-8 and fills a
 * variable map with $_SERVER, $_HEADERS, $_GET and $_POST maps taken from the response object.
 * queryToAssoc builds both the $_GET and $_POST maps. handle then runs the file through a
 * ZENWebParser and returns its output with status 200. The headers are fetched from the parser
 * only after parse returns. Any exception becomes a 500 result instead.
 */
import solnotra.HelperFunctions;
import solnotra.velocity.VelocityHandlerData;
import solnotra.velocity.VelocityRequestHandler;
import solnotra.velocity.VelocityServerResponse;
import solnotra.zpe.interfaces.ZPEType;
import solnotra.zpe.types.ZPEMap;
import solnotra.zpe.types.ZPENumber;
import solnotra.zpe.types.ZPEString;
import solnotra.zpe.zen.ZENWebParser;

import java.util.HashMap;

public class VelocityWebServerModule implements VelocityRequestHandler {

	/**
	 * Splits a query string on "&" into name/value pairs. A pair with no "=" keeps equalsIndex at its end, so
	 * "flag" becomes key "flag" with value "".
	 */
	private static ZPEMap queryToAssoc(String q) {
		ZPEMap assoc = new ZPEMap();

		// An empty string gives an empty map; a null string throws here, and handle turns that
		// into a 500.
		if (q.isEmpty())
			return assoc;

		// split drops trailing empty pieces, so "a=1&" yields one pair, while "a=1&&b=2" also
		// yields an empty key with an empty value.
		String[] arguments = q.split("&");

		for (String arg : arguments) {
			int equalsIndex = arg.length();
			for (int i = 0; i < arg.length(); i++) {
				if (arg.charAt(i) == '=') {
					equalsIndex = i;
					break;
				}
			}

			// Math.min keeps the value start in range when no '=' was found; "a=b=c" splits at the
			// first '=' into key "a" and value "b=c". Neither part is URL-decoded.
			assoc.put(new ZPEString(arg.substring(0, equalsIndex)), new ZPEString(arg.substring(Math.min(equalsIndex + 1, arg.length()))));
		}

		return assoc;
	}

	@Override
	public VelocityHandlerData handle(VelocityServerResponse response, String document_root, Object data) {
		try {
			VelocityHandlerData result = new VelocityHandlerData();
			String fileContent = HelperFunctions.readFileAsString(response.getFile(), "utf-8");

			ZENWebParser parser = new ZENWebParser(5);
			HashMap<String, ZPEType> variables = new HashMap<String, ZPEType>();

			ZPEMap $_SERVER = new ZPEMap();

			$_SERVER.put(new ZPEString("REMOTE_ADDRESS"), new ZPEString(response.getRemoteAddress()));
			$_SERVER.put(new ZPEString("SCRIPT"), new ZPEString(response.getFile()));
			$_SERVER.put(new ZPEString("VELOCITY_MAJOR_VERSION"), new ZPENumber((double) response.getServerMajorVersion()));
			$_SERVER.put(new ZPEString("VELOCITY_MINOR_VERSION"), new ZPENumber((double) response.getServerMinorVersion()));
			$_SERVER.put(new ZPEString("DOCUMENT_ROOT"), new ZPEString(document_root));

			variables.put("$_SERVER", $_SERVER);

			ZPEMap $_HEADERS = new ZPEMap();
			$_HEADERS.putAll(response.getHeaders());

			variables.put("$_HEADERS", $_HEADERS);

			ZPEMap $_GET = queryToAssoc(response.getQueryString());
			variables.put("$_GET", $_GET);

			ZPEMap $_POST = queryToAssoc(response.getPOSTString());
			variables.put("$_POST", $_POST);
		
			
			String output = parser.parse(fileContent, variables);

			// X-Powered-By goes into the map returned by the parser and replaces any value the
			// script set for that key.
			HashMap<String, String> headers = parser.getHeaders();
			headers.put("X-Powered-By", "ZPE/YASS 1.13.5");

			result.setStatus(200);
			result.setHeaders(headers);
			result.setContent(output);
			return result;

		} catch (Exception ex) {
			// Any failure while reading, parsing or building the response gives a 500 that carries
			// its message.
			VelocityHandlerData result = new VelocityHandlerData();
			result.setStatus(500);
			result.setHeaders(new HashMap<String, String>());
			result.setContent("500 Internal Server Error: " + ex.getMessage());
			return result;
		}
	}

	@Override
	public String getExtension() {
		return ".ywp";
	}
}
