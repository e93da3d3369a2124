/*
 * Shows a modal dialog for editing the report template text next to a list of column headers. The
 * text area starts from the parent's template field. Double-clicking a header inserts a
 * placeholder at the caret. Save writes the text to the stored "template" setting and back to the
 * parent, then closes the dialog.
 */
package solnotra.jbTAR.reporting;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;

/**
 * This class manages a window that shows the contents of the template
 */
public class ReportTemplateEditor extends JDialog {
    private final JTextArea editorArea;
    private final JButton saveButton;
    private final JList<String> columnList;

    public ReportTemplateEditor(uiReportBuilder parent, String[] columnHeaders) {
        // The true flag makes the dialog modal, so it blocks input to the parent builder while it
        // is open.
        super(parent, "Edit Report Template", true);
        setSize(600, 400);
        setLocationRelativeTo(parent);
        setLayout(new BorderLayout(10, 10));

        editorArea = new JTextArea();
        editorArea.setLineWrap(true);
        editorArea.setWrapStyleWord(true);
        editorArea.setText(parent.template);

        JScrollPane textScrollPane = new JScrollPane(editorArea);
        textScrollPane.setPreferredSize(new Dimension(350, 300));
        add(textScrollPane, BorderLayout.CENTER);

        columnList = new JList<>(columnHeaders);
        columnList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane listScrollPane = new JScrollPane(columnList);
        listScrollPane.setPreferredSize(new Dimension(200, 300));
        add(listScrollPane, BorderLayout.EAST);

        columnList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only double-clicks insert: for a header "Name" the text "${Name}" goes in at the
                // caret, and nothing is inserted when no row is selected.
                if (e.getClickCount() == 2) {
                    String selected = columnList.getSelectedValue();
                    if (selected != null) {
                        editorArea.insert("${" + selected + "}", editorArea.getCaretPosition());
                    }
                }
            }
        });

        saveButton = new JButton("Save");
        JPanel bottomPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        bottomPanel.add(saveButton);
        add(bottomPanel, BorderLayout.SOUTH);

        saveButton.addActionListener(e -> {
            String template = editorArea.getText();
            JOptionPane.showMessageDialog(this, "Saved.");
            // If saveSetting throws, the lines after it do not run, so the parent's template keeps
            // its old value and the dialog stays open.
            Setup.saveSetting("template", template);
            parent.template = template;
            dispose();
        });
    }

    /**
     * Because the dialog is modal, setVisible blocks, so this method returns only after the dialog
     * is disposed or closed.
     */
    public static void open(uiReportBuilder parent, String[] columnHeaders) {
        ReportTemplateEditor editor = new ReportTemplateEditor(parent, columnHeaders);
        editor.setVisible(true);
    }
}
