package solnotra.zpe.editor;

import solnotra.HelperFunctions;
import solnotra.zpe.core.ZPEKit;
import solnotra.zpe.core.ZPERuntimeEnvironment;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The console window: runs each command typed into it, in one runtime into which the given file's
 * code is loaded first.
 */
public class ZPEEditorConsole extends JFrame {

  /**
   * Output is appended, never cleared, so each command's result stays under its echoed command.
   */
  JTextArea output = new JTextArea();
  JTextField input = new JTextField();
  ZPERuntimeEnvironment runtime;

  /**
   * Opens the window with a runtime of the given permission level, loading the file (when not null)
   * before any command; with caseInsensitive the compiler reads its keywords in any case.
   */
  public ZPEEditorConsole(int permissionLevel, String file, boolean caseInsensitive) {
    super("ZPE Console");
    if (caseInsensitive) {
      // This is a static setting on ZPEKit, so it reaches compiles outside this window too.
      // Passing false leaves the current setting as it was.
      ZPEKit.setCaseInsensitiveCompile(true);
    }
    runtime = new ZPERuntimeEnvironment(permissionLevel);
    output.setEditable(false);
    output.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 14));
    input.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 14));
    // Every command runs in the one runtime that the file was loaded into.
    input.addActionListener(e -> {
      output.append("> " + input.getText() + System.lineSeparator());
      ZPECodeRunner.run(runtime, input.getText(), false, output);
      // Cleared only after the run, so the text is still there while the command executes.
      input.setText("");
    });
    add(new JScrollPane(output), BorderLayout.CENTER);
    add(input, BorderLayout.SOUTH);
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    setSize(700, 450);
    setLocationRelativeTo(null);

    // The caller is not on the event thread, so the window is filled and shown there.
    SwingUtilities.invokeLater(() -> {
      if (file != null) {
        try {
          // This runs before setVisible, so the file's output is already in the window when it
          // first shows. An unreadable file only writes a note, and the window still opens.
          ZPECodeRunner.run(runtime, HelperFunctions.readFileAsString(file), false, output);
        } catch (IOException e) {
          output.append("The file " + file + " could not be read." + System.lineSeparator());
        }
      }
      setVisible(true);
    });
  }
}
