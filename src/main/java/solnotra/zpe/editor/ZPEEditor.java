/*
 * Shows a window with the YASS code above a read-only output area, and toolbar buttons to open,
 * save and run it. Open and Save share the file field: once a file is opened or chosen, Save
 * writes back to it without asking again. Run clears the output and hands the code to
 * ZPECodeRunner as a program, so its output or error appears below.
 */
package solnotra.zpe.editor;

import solnotra.HelperFunctions;
import solnotra.zpe.core.ZPERuntimeEnvironment;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;

/**
 * The ZPE editor: edits YASS code, opens and saves it as a file, and runs it, showing the output
 * below the code.
 */
public class ZPEEditor extends JFrame {

  JTextArea code = new JTextArea();
  JTextArea output = new JTextArea();
  /**
   * Null until a file is opened or chosen in Save's dialog.
   */
  File file = null;

  ZPEEditor() {
    super("ZPE Editor");
    code.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 14));
    output.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 14));
    output.setEditable(false);

    JToolBar toolBar = new JToolBar();
    JButton open = new JButton("Open");
    JButton save = new JButton("Save");
    JButton run = new JButton("Run");
    toolBar.add(open);
    toolBar.add(save);
    toolBar.add(run);
    open.addActionListener(e -> open());
    save.addActionListener(e -> save());
    run.addActionListener(e -> {
      output.setText("");
      // Each run gets a new runtime at the user's permission level, so variables and functions
      // from an earlier run are gone.
      ZPECodeRunner.run(new ZPERuntimeEnvironment(), code.getText(), true, output);
    });

    JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(code), new JScrollPane(output));
    // The code pane takes 70% of any extra height when the window is resized.
    split.setResizeWeight(0.7);
    add(toolBar, BorderLayout.NORTH);
    add(split, BorderLayout.CENTER);
    // Disposes of only this window rather than exiting.
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    setSize(800, 600);
    setLocationRelativeTo(null);
  }

  /**
   * Opens the editor window.
   */
  public static void StartEditor() {
    StartEditor(null);
  }

  /**
   * Opens the editor window with the file at the path (when not null) opened as Open opens it.
   */
  public static void StartEditor(String path) {
    ZPEEditor editor = new ZPEEditor();
    if (path != null) {
      editor.open(new File(path));
    }
    editor.setVisible(true);
  }

  void open() {
    JFileChooser chooser = new JFileChooser();
    if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      open(chooser.getSelectedFile());
    }
  }

  void open(File selected) {
    try {
      code.setText(HelperFunctions.readFileAsString(selected.getPath()));
      // The file and title change only after the read succeeds, so a failed open leaves Save's
      // target as it was.
      file = selected;
      setTitle("ZPE Editor - " + file.getName());
    } catch (IOException e) {
      JOptionPane.showMessageDialog(this, "The file could not be opened: " + e.getMessage());
    }
  }

  void save() {
    if (file == null) {
      JFileChooser chooser = new JFileChooser();
      // Cancelling leaves file null, so the next Save asks again.
      if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
        return;
      }
      // Kept even if the write below fails, so the next Save retries the same file without asking.
      file = chooser.getSelectedFile();
      setTitle("ZPE Editor - " + file.getName());
    }
    try {
      HelperFunctions.writeFile(file.getPath(), code.getText(), false);
    } catch (IOException e) {
      JOptionPane.showMessageDialog(this, "The file could not be saved: " + e.getMessage());
    }
  }
}
