/*
 * Runs one line of YASS each time Enter is pressed in the top field, clearing the output area
 * first so it shows only that line's output.
 */
package solnotra.zpe.gui;

import solnotra.zpe.core.ZPERuntimeEnvironment;
import solnotra.zpe.editor.ZPECodeRunner;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * The quickfire window: reads one line of YASS and runs it, showing its output.
 */
public class CommandWindow extends JFrame {

  JTextField input = new JTextField();
  JTextArea output = new JTextArea();

  public CommandWindow() {
    super("ZPE Quickfire");
    input.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 14));
    output.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 14));
    output.setEditable(false);
    input.addActionListener(e -> {
      output.setText("");
      // A new runtime is made for every line, unlike the console window, which keeps one runtime
      // for all its commands.
      ZPECodeRunner.run(new ZPERuntimeEnvironment(), input.getText(), true, output);
    });
    add(input, BorderLayout.NORTH);
    add(new JScrollPane(output), BorderLayout.CENTER);
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    setSize(600, 250);
    setLocationRelativeTo(null);
  }
}
