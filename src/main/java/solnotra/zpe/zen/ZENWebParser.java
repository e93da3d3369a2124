package solnotra.zpe.zen;

import solnotra.zpe.core.IAST;
import solnotra.zpe.core.YASSByteCodes;
import solnotra.zpe.core.YASSTemplateCompiler;
import solnotra.zpe.core.ZPERuntimeEnvironment;
import solnotra.zpe.core.ZPEVariable;
import solnotra.zpe.exceptions.BreakPointHalt;
import solnotra.zpe.exceptions.CompileException;
import solnotra.zpe.exceptions.ExitHalt;
import solnotra.zpe.interfaces.ZPEType;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs a web page: text in which {@code <?yas ... ?>} blocks hold YASS code and {@code ${ expression }}
 * placeholders are filled in.
 */
public class ZENWebParser {

  private final ZPERuntimeEnvironment runtime;

  /**
   * The whole page shares one runtime, so a variable set in one block can be read by later blocks
   * and placeholders.
   */
  public ZENWebParser(int permissionLevel) {
    this.runtime = new ZPERuntimeEnvironment(permissionLevel);
  }

  /**
   * Runs the page from top to bottom: what each block prints takes the block's place, and each
   * placeholder in the text takes the value of its expression. exit() ends the page.
   *
   * @param variables globals of the page, such as $_GET
   * @return the page to send
   */
  public String parse(String page, Map<String, ZPEType> variables) throws CompileException, BreakPointHalt {
    // Page variables go in as globals before any block runs. A name already present is replaced.
    for (Map.Entry<String, ZPEType> variable : variables.entrySet()) {
      runtime.globalFunction.variableMap.put(variable.getKey(), new ZPEVariable(variable.getKey(), variable.getValue(), YASSByteCodes.GLOBAL, 0, runtime.globalFunction, YASSByteCodes.MIXED_TYPE));
    }

    StringBuilder output = new StringBuilder();
    int position = 0;
    try {
      int start;
      while ((start = page.indexOf("<?yas", position)) != -1) {
        fill(page.substring(position, start), output);
        int end = page.indexOf("?>", start);
        // A block with no "?>" runs to the end of the page.
        end = end == -1 ? page.length() : end;
        // start + 5 skips the five characters of "<?yas".
        ZENServer.run(runtime, page.substring(start + 5, end), output);
        // Without a closing "?>", end + 2 would pass the page length, so min keeps position inside
        // the page.
        position = Math.min(end + 2, page.length());
      }
      // The text after the last block is skipped once exit() has run.
      fill(page.substring(position), output);
    } catch (ExitHalt h) {
      // exit() ends the page.
    }
    return output.toString();
  }

  /**
   * Appends text with each "${ expression }" in it replaced by the value of the expression.
   */
  private void fill(String text, StringBuilder output) throws CompileException, ExitHalt, BreakPointHalt {
    int position = 0;
    int start;
    int end;
    // A "${" with no later "}" stops the search, and the rest of the text is copied as it is.
    while ((start = text.indexOf("${", position)) != -1 && (end = text.indexOf('}', start)) != -1) {
      output.append(text, position, start);
      // The compiled placeholder may be a chain of nodes. Each node's value is appended in order.
      for (IAST node = new YASSTemplateCompiler(text.substring(start, end + 1)).toIAST(); node != null; node = node.next) {
        output.append(runtime.evaluate(node));
      }
      position = end + 1;
    }
    output.append(text.substring(position));
  }

  /**
   * The response headers the page's code set with header(name, value).
   */
  public HashMap<String, String> getHeaders() {
    // This is the runtime's own map, not a copy.
    return runtime.headers;
  }
}
