/*
 * Opens a window where YASS code typed in the upper pane runs against a runtime the caller passes
 * in, with a caller-given object bound as the global variable $table. Pressing Run clears the
 * lower pane and passes the code to runMacro, which binds $table first and then hands the code to
 * ZPECodeRunner.run, which writes into that pane. The runtime field holds the caller's own
 * runtime, not a new one.
 */
package solnotra.zpe.editor;

import solnotra.zpe.core.YASSByteCodes;
import solnotra.zpe.core.ZPEObject;
import solnotra.zpe.core.ZPERuntimeEnvironment;
import solnotra.zpe.variables.ZPEObjectVariable;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

/**
 * The macro editor: runs YASS code in the given runtime, where the table object is the variable
 * $table.
 */
public class ZPEMacroInterface extends JFrame {

  JTextArea code = new JTextArea();
  JTextArea output = new JTextArea();
  ZPERuntimeEnvironment runtime;
  ZPEObject table;

  public ZPEMacroInterface(ZPERuntimeEnvironment rt, ZPEObject table) {
    super("ZPE Macro Interface Editor");
    this.runtime = rt;
    this.table = table;
    code.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 14));
    output.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 14));
    output.setEditable(false);

    JButton run = new JButton("Run");
    run.addActionListener(e -> {
      // Cleared first so the pane shows only this run's output, not earlier runs.
      output.setText("");
      runMacro(runtime, table, code.getText(), output);
    });

    JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(code), new JScrollPane(output));
    // The code pane takes 70% of any extra height when the window is resized.
    split.setResizeWeight(0.7);
    add(run, BorderLayout.NORTH);
    add(split, BorderLayout.CENTER);
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    setSize(700, 500);
  }

  /**
   * Runs the macro code in the runtime with the table as the variable $table.
   */
  static void runMacro(ZPERuntimeEnvironment runtime, ZPEObject table, String code, JTextArea output) {
    // Put again on every run, so any $table value earlier code set in the global variable map is
    // replaced by the table object.
    runtime.globalFunction.variableMap.put("$table", new ZPEObjectVariable("$table", table, YASSByteCodes.PUBLIC, 0, runtime.globalFunction, YASSByteCodes.OBJECT_TYPE));
    ZPECodeRunner.run(runtime, code, true, output);
  }
}
