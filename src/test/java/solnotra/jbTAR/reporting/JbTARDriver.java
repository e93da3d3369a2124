package solnotra.jbTAR.reporting;

import solnotra.RecentFilesManager;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

/**
 * Runs jbTAR's table logic in a new JVM whose working folder holds data.db (Control and Setup read
 * it from there) and prints what it got, one line per result.
 */
public class JbTARDriver {

  public static void main(String[] args) throws Exception {
    // The database must be set up in the working folder before any case reads columns or settings.
    Setup.setupDatabase();
    switch (args[0]) {
      case "trim" -> {
        // Each argument is one table: the first-column values of its rows, "" for a blank row.
        for (int a = 1; a < args.length; a++) {
          DefaultTableModel model = newModel();
          // A limit of -1 keeps trailing empty strings, so "A,," is three rows: A and two blanks.
          for (String value : args[a].split(",", -1)) {
            model.addRow(new Object[]{value.isEmpty() ? null : value});
          }
          Control.removeToLastRow(model);
          // Printed as "count:values", with blank rows as empty text. "4:A,,B," is four rows, the
          // last one blank.
          StringBuilder out = new StringBuilder(model.getRowCount() + ":");
          for (int r = 0; r < model.getRowCount(); r++) {
            out.append(r > 0 ? "," : "").append(model.getValueAt(r, 0) == null ? "" : model.getValueAt(r, 0));
          }
          System.out.println(out);
        }
      }
      case "csv" -> {
        // The builder's Import then Export to CSV.
        DefaultTableModel model = newModel();
        Control.importFromCsv(args[1], model);
        // removeToLastRow leaves one trailing blank row, so two CSV lines give a count of 3.
        Control.removeToLastRow(model);
        System.out.println(model.getRowCount());
        System.out.print(Control.toCSV(new JTable(model)));
      }
      case "roundtrip" -> {
        // Export to CSV, then Import of that file: an empty cell, a comma, a quote, a line break,
        // and a last row that is not blank since the entry row was removed.
        DefaultTableModel model = newModel();
        // The null in the second column must export as an empty field.
        model.addRow(new Object[]{"ann", null, "1", "Likes graphs, tables"});
        model.addRow(new Object[]{"Ben", "Maths", "2", "Said \"hi\"\nthen left"});
        String csv = Control.toCSV(new JTable(model));
        System.out.print(csv);
        // Written to the working folder, which is the test's scratch folder.
        Files.writeString(Path.of("out.csv"), csv);
        DefaultTableModel imported = newModel();
        Control.importFromCsv("out.csv", imported);
        Control.removeToLastRow(imported);
        System.out.print(Control.toCSV(new JTable(imported)));
      }
      case "saveover" -> {
        // Save As, remove two rows, Save As to the same file: the file holds the table's rows only.
        DefaultTableModel model = pupils();
        // Rows are now ann, Ben, Cat and a blank row. Removing row 0 twice leaves Cat and the
        // blank row.
        model.insertRow(2, new Object[]{"Cat", "English", "2", "good"});
        String file = new File("class.jbtardb").getAbsolutePath();
        Control.saveCellsTableWithDynamicColumns(model, file);
        model.removeRow(0);
        model.removeRow(0);
        Control.saveCellsTableWithDynamicColumns(model, file);
        DefaultTableModel opened = newModel();
        Control.loadGenericTableData(opened, new JTable(opened), file);
        System.out.println(opened.getDataVector());
      }
      case "combo" -> {
        // The drop-down editor: a letter goes into its text, and the typed name selects the option.
        JComboBox<?> combo = Control.createComboBox(new String[]{"Maths", "Science"}, null);
        JTextField editor = (JTextField) combo.getEditor().getEditorComponent();
        // No window delivers keys when headless, so events are built here and handed to the
        // editor's first key listener.
        KeyEvent typed = new KeyEvent(editor, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'e');
        editor.setText("scienc");
        editor.getKeyListeners()[0].keyTyped(typed);
        editor.setText("science");
        // The typed "science" differs in case from the option. The test expects Science to be
        // selected and shown in the editor.
        editor.getKeyListeners()[0].keyReleased(new KeyEvent(editor, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_E, 'e'));
        System.out.println(typed.isConsumed() + " " + combo.getSelectedItem() + " " + editor.getText());
      }
      case "save" -> {
        // Save As, then Open in a fresh table, then Recent files as a restarted builder reads them.
        DefaultTableModel model = pupils();
        String file = new File("class.jbtardb").getAbsolutePath();
        Control.saveCellsTableWithDynamicColumns(model, file);
        DefaultTableModel opened = newModel();
        JTable table = new JTable(opened);
        // The file is added through one manager and read through a new one, as after a restart, so
        // the list must come from what was stored.
        new RecentFilesManager("jbtar.props", "jbTAR").addRecentFile(file);
        Control.loadGenericTableData(opened, table, file);
        for (int r = 0; r < opened.getRowCount(); r++) {
          System.out.println(opened.getDataVector().get(r));
        }
        System.out.println(new RecentFilesManager("jbtar.props", "jbTAR").getRecentFiles().equals(java.util.List.of(file)));
        // The template editor's Save, then the report the report view shows for row 0.
        Setup.saveSetting("template", "${Pupil Name}: ${Effort} ${!Comment}.");
        System.out.println(Control.produceReport(Setup.getSetting("template"), 0, table));
      }
      case "word" -> {
        // Generate Reports: the builder's exportTableToWord on a table with blank rows among others.
        DefaultTableModel model = pupils();
        // A blank row between ann and Ben.
        model.insertRow(1, new Object[4]);
        // allocateInstance makes the builder without running its constructor, so no frame is
        // built. Only tableModel and template are set after.
        uiReportBuilder builder = (uiReportBuilder) unsafe().allocateInstance(uiReportBuilder.class);
        Field modelField = uiReportBuilder.class.getDeclaredField("tableModel");
        modelField.setAccessible(true);
        modelField.set(builder, model);
        builder.template = "${Pupil Name} (${Effort})";
        Map<Integer, String> columns = new LinkedHashMap<>();
        columns.put(0, "Pupil Name");
        columns.put(3, "Comment");
        File docx = new File("reports.docx");
        try {
          builder.exportTableToWord(new JTable(model), docx, columns);
        } catch (java.awt.HeadlessException expected) {
          // the "Exported" message box comes after the file is written
        }
        // Each Word table row prints as "|cell|cell|cell", and the test compares only these lines.
        try (XWPFDocument doc = new XWPFDocument(new FileInputStream(docx))) {
          for (XWPFTableRow row : doc.getTables().get(0).getRows()) {
            StringBuilder out = new StringBuilder();
            for (XWPFTableCell cell : row.getTableCells()) {
              out.append("|").append(cell.getText());
            }
            System.out.println(out);
          }
        }
      }
      // An unknown case throws, so the JVM exits with a nonzero code and the test's exit-code
      // check fails.
      default -> throw new IllegalArgumentException(args[0]);
    }
  }

  private static DefaultTableModel newModel() throws Exception {
    // Column names come through Control, which reads data.db, so call this only after
    // Setup.setupDatabase().
    return new DefaultTableModel(new Object[0][], Control.getColumnNames().toArray());
  }

  private static DefaultTableModel pupils() throws Exception {
    DefaultTableModel model = newModel();
    model.addRow(new Object[]{"ann", "Maths", "1", "good work"});
    model.addRow(new Object[]{"Ben", "Science", "3", "late homework"});
    // A blank last row.
    model.addRow(new Object[4]);
    return model;
  }

  private static sun.misc.Unsafe unsafe() throws Exception {
    // A JFrame cannot be built headless; the export method only needs the model and template.
    Field field = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
    field.setAccessible(true);
    return (sun.misc.Unsafe) field.get(null);
  }
}
