/*
 * Builds an undecorated, rounded main window for editing a table whose columns, names and dropdown
 * choices come from Control, then wires menus, sidebar buttons and key handlers to load, import,
 * save, export and report on its rows. Cell changes reach the table model, where one listener
 * appends a blank row when the last row gains data and another records undo edits, using
 * previousValueHolder as the cell's value before the change. Key and mouse presses must set that
 * holder before an edit is committed. Reports are text from Control.produceReport over the stored
 * template, shown in one reused ReportView or written to a Word document.
 */
package solnotra.jbTAR.reporting;

import solnotra.HelperFunctions;
import solnotra.JBGenerics;
import solnotra.RecentFilesManager;
import solnotra.jbTAR.CellRenderer;
import solnotra.jbTAR.HeaderRenderer;
import solnotra.jbTAR.jbTAR;
import solnotra.parsers.json.MalformedJSONException;
import solnotra.parsers.json.ZenithJSONParser;
import solnotra.zpe.core.ZPE;
import solnotra.zpe.core.ZPEKit;
import solnotra.zpe.core.ZPERuntimeEnvironment;
import solnotra.zpe.editor.ZPEMacroInterface;
import solnotra.zpe.interfaces.ZPEType;
import solnotra.zpe.os.macos.macOS;
import solnotra.zpe.types.ZPEList;
import solnotra.zpe.types.ZPEMap;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.RoundRectangle2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;

/**
 * A JFrame that draws its own title bar and rounded border; the constructor builds the whole
 * interface, and startUndoService must run after tableModel and table exist because it attaches
 * listeners to both.
 */
public class uiReportBuilder extends JFrame {


  private final UndoManager undoManager = new UndoManager();
  /**
   * Shared by the key and mouse listeners, the Delete handler and the undo edits; the model
   * listener compares it with the new cell value to decide whether anything changed.
   */
  private final Object[] previousValueHolder = new Object[1]; // a cell's value before it changes, for undo
  private final JTable table;
  private final DefaultTableModel tableModel;
  JPanel borderedRoot;
  RecentFilesManager recentFilesManager;
  /**
   * Paints the frame border and background; on platforms other than macOS the constructor replaces
   * it with black.
   */
  Color borderColor = new Color(40, 75, 99);
  private final JPanel _titleBar;

  private JFrame _frame = this;

  /**
   * Null until openReportView first runs; until then, selecting rows does not produce reports.
   */
  ReportView linkedReporter = null;
  ImageIcon logoFull;
  /**
   * Read from the settings once in the constructor; every report, in the viewer or in the Word
   * export, uses this copy.
   */
  String template = "";


  public uiReportBuilder() {

    template = Setup.getSetting("template");

    if (!HelperFunctions.isMac()) {
      borderColor = new Color(0, 0, 0);
    }

    borderedRoot = new JPanel(new BorderLayout());
    // Thickness 3 with a 20-pixel arc, matching the 20-pixel corners of the window shape set
    // below, so the drawn edge follows the clipped outline.
    borderedRoot.setBorder(new RoundedLineBorder(borderColor, 3, 20));
    setContentPane(borderedRoot);
    getContentPane().setBackground(borderColor);
    borderedRoot.setBackground(new Color(0, 0, 0, 0));
    borderedRoot.setOpaque(true);

    // The system title bar is removed, so the custom title bar below supplies moving, closing and
    // the maximise toggle.
    setUndecorated(true);

    setLayout(new BorderLayout());

    _titleBar = JBGenerics.generateCustomTitleBar(this, "jbTAR :: Report Builder", () -> maximiseButtonClicked());

    URL imagePath = uiReportBuilder.class.getResource("/files/jbTAR_logo_big.png");
    // Only checked when assertions are enabled; otherwise a missing logo resource reaches the
    // ImageIcon constructor as null.
    assert imagePath != null;
    logoFull = new ImageIcon(imagePath);


    try {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Exception ex) {

    }

    if (HelperFunctions.isMac()) {
      System.setProperty("apple.laf.useScreenMenuBar", "true");
    }

    setTitle("jbTAR :: Report Builder");
    setSize(800, 600);
    setDefaultCloseOperation(EXIT_ON_CLOSE);
    setLocationRelativeTo(null);

    // Clips the window to rounded corners at its initial 800 by 600 size; maximiseButtonClicked
    // resets or removes this shape when the size changes.
    setShape(new RoundRectangle2D.Double(
        0, 0, getWidth(), getHeight(), 20, 20
            ));

    JMenuBar menuBar = new JMenuBar();

    JMenu fileMenu = new JMenu("File");
    JMenuItem newItem = new JMenuItem("New");
    JMenuItem openItem = new JMenuItem("Open");
    JMenu recentFiles = new JMenu("Recent files");
    JMenuItem importItem = new JMenuItem("Import data from CSV");
    JMenuItem saveAsItem = new JMenuItem("Save As");
    JMenuItem exportToCsvItem = new JMenuItem("Export to CSV");
    JMenuItem exitItem = new JMenuItem("Exit");

    // The recent-file list is read once here, so the Recent files submenu is added only if it
    // already had entries at startup.
    recentFilesManager = new RecentFilesManager("jbtar.props", "jbTAR");

    fileMenu.add(newItem);
    fileMenu.add(new JSeparator());
    fileMenu.add(openItem);
    if (!recentFilesManager.getRecentFiles().isEmpty()) {
      fileMenu.add(recentFiles);
    }
    fileMenu.add(importItem);
    fileMenu.add(new JSeparator());
    fileMenu.add(saveAsItem);
    fileMenu.add(exportToCsvItem);
    fileMenu.add(new JSeparator());
    fileMenu.addSeparator();
    fileMenu.add(exitItem);


    menuBar.add(fileMenu);

    JMenu editMenu = new JMenu("Edit");
    JMenuItem undoItem = new JMenuItem("Undo");
    JMenuItem redoItem = new JMenuItem("Redo");
    editMenu.add(undoItem);
    editMenu.add(redoItem);

    menuBar.add(editMenu);

    //Reporting stuff
    JMenuItem reporting = new JMenu("Reporting");
    JMenuItem openReportTemplateItem = new JMenuItem("Open Report Template Editor");
    JMenuItem generateReportItem = new JMenuItem("Generate Reports");

    reporting.add(openReportTemplateItem);
    reporting.add(generateReportItem);

    menuBar.add(reporting);


    JMenu viewMenu = new JMenu("View");
    JCheckBoxMenuItem showColumnSelection = new JCheckBoxMenuItem("Show column selection");
    JCheckBoxMenuItem showRowSelection = new JCheckBoxMenuItem("Show row selection");
    JMenuItem openReportViewItem = new JMenuItem("Open Report View");
    viewMenu.add(showColumnSelection);
    viewMenu.add(showRowSelection);
    viewMenu.add(new JSeparator());
    viewMenu.add(openReportViewItem);
    menuBar.add(viewMenu);

    JMenu toolsMenu = new JMenu("Tools");

    JMenuItem macroEditorItem = new JMenuItem("Open ZPE Macro Interface Editor");
    toolsMenu.add(macroEditorItem);

    menuBar.add(toolsMenu);

    JMenu helpMenu = new JMenu("Help");
    JMenuItem aboutItem = new JMenuItem("About");
    // On macOS, About is reached through the system application menu registered below instead of
    // this Help entry.
    if (!HelperFunctions.isMac()) {
      helpMenu.add(aboutItem);
    }
    JMenuItem websiteItem = new JMenuItem("Visit my website");

    helpMenu.add(websiteItem);
    menuBar.add(helpMenu);

    // On macOS the bar is also handed to the frame so the screen-menu-bar property set above can
    // apply.
    if (HelperFunctions.isMac()) {
      setJMenuBar(menuBar);
    }

    JPanel topContainer = new JPanel();
    topContainer.setOpaque(false);
    topContainer.setLayout(new BorderLayout());
    topContainer.add(_titleBar, BorderLayout.NORTH);
    topContainer.add(menuBar, BorderLayout.SOUTH);
    add(topContainer, BorderLayout.NORTH);


    if (HelperFunctions.isMac()) {
      try {
        macOS mac = new macOS();
        mac.addAboutDialog(() -> showAbout());
      } catch (Exception ex) {

      }
    }

    String[] columnHeaders;

    try {
      int i = 0;
      // The header names decide the column count; a database error here aborts construction with
      // an unchecked exception.
      List<String> columns = Control.getColumnNames();
      columnHeaders = new String[columns.size()];
      for (String c : columns) {
        columnHeaders[i++] = c;
      }
    } catch (SQLException ex) {
      throw new RuntimeException(ex);
    }

    // Starts with a single empty row so there is always a row to type into.
    tableModel = new DefaultTableModel(1, columnHeaders.length);
    tableModel.setColumnIdentifiers(columnHeaders);
    table = new JTable(tableModel);
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    table.setCellSelectionEnabled(true);
    table.setRowSelectionAllowed(true);
    table.setColumnSelectionAllowed(true);
    table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    table.setIntercellSpacing(new Dimension(0,0));

    CellRenderer renderer = new CellRenderer();

    ZenithJSONParser jsonParser = new ZenithJSONParser();

    // Indexed by the same position as the table columns, so it must hold at least one entry per
    // column, in the same order as the headers.
    ArrayList<HashMap<String, String>> columnData = Control.getColumns();

    for (int i = 0; i < table.getColumnCount(); i++) {
      table.getColumnModel().getColumn(i).setCellRenderer(renderer);

      // A MAP column offers the keys of its decoded JSON object as dropdown choices, in the map's
      // key order; a parse or cast failure is only printed, leaving that column with the default
      // text editor.
      if (columnData.get(i).get("type").equals("MAP")) {
        try {
          ZPEMap mapData = (ZPEMap) jsonParser.jsonDecode(columnData.get(i).get("data"), false);
          String[] dropdownOptions = new String[mapData.size()];

          int j = 0;
          if (columnData.get(i).get("type").equals("MAP")) {
            for (ZPEType key : mapData.keySet()) {
              dropdownOptions[j++] = key.toString();
            }
          }
          table.getColumnModel().getColumn(i).setCellEditor(new DefaultCellEditor(Control.createComboBox(dropdownOptions, table)));
        } catch (Exception parseError) {
          parseError.printStackTrace();
        }
      } else if (columnData.get(i).get("type").equals("LIST")) {
        try {
          ZPEList listData = (ZPEList) (jsonParser.jsonDecode(columnData.get(i).get("data"), false));
          String[] dropdownOptions = new String[listData.size()];
          int j = 0;
          for (ZPEType option : listData) {
            dropdownOptions[j++] = option.toString();
          }
          table.getColumnModel().getColumn(i).setCellEditor(new DefaultCellEditor(Control.createComboBox(dropdownOptions, table)));
        } catch (MalformedJSONException ex) {
          throw new RuntimeException(ex);
        }
      }

    }

    Control.autoResizeColumnWidths(table);

    Font headerFont = UIManager.getFont("TableHeader.font");
    Font customFont = new Font(headerFont.getName(), Font.PLAIN, 14); // Keep the same font family but set your desired style and size
    table.setFont(customFont);
    // With size 14 this gives 24-pixel rows.
    table.setRowHeight(customFont.getSize() + 10);

    table.getTableHeader().setFont(new Font(headerFont.getName(), Font.BOLD, 14));

    table.getTableHeader().setPreferredSize(new Dimension(0, 50));
    table.getTableHeader().setReorderingAllowed(false);
    table.getTableHeader().setBackground(new Color(128, 128, 128));
    table.getTableHeader().setForeground(new Color(51, 51, 51));
    table.getTableHeader().setDefaultRenderer(new HeaderRenderer());

    JScrollPane scrollPane = new JScrollPane(table);
    scrollPane.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 0, Color.GRAY)); // No
    // white
    // line
    // under
    // table
    // header
    borderedRoot.add(scrollPane, BorderLayout.CENTER);

    setBackground(borderColor);

    JPanel sidebar = new JPanel();
    sidebar.setLayout(new BoxLayout(sidebar, BoxLayout.Y_AXIS));
    // Fixes the sidebar at 200 pixels wide on the east edge.
    sidebar.setPreferredSize(new Dimension(200, getHeight()));
    sidebar.setBorder(BorderFactory.createEmptyBorder(20, 10, 5, 10));
    sidebar.setBackground(new Color(230, 230, 230)); // Light gray
    // background
    sidebar.setForeground(Color.BLACK);

    JButton addRowButton = new JButton("Add Row");
    JButton removeRowButton = new JButton("Remove Row");
    JButton openReportViewButton = new JButton("Open Report View");
    JLabel infoLabel = new JLabel("<html><b>Quick Actions</b></html>");

    sidebar.add(infoLabel);
    sidebar.add(Box.createVerticalStrut(10));
    sidebar.add(addRowButton);
    sidebar.add(Box.createVerticalStrut(5));
    sidebar.add(removeRowButton);
    sidebar.add(Box.createVerticalStrut(5));
    sidebar.add(openReportViewButton);

    borderedRoot.add(scrollPane, BorderLayout.CENTER);
    borderedRoot.add(sidebar, BorderLayout.EAST);

    JLabel footerLabel = new JLabel("<html>&copy; A Morgan 2025 version " + jbTAR.VERSION_MAJOR + "." + jbTAR.VERSION_MINOR + " (<em>" + jbTAR.VERSION_NAME + "</em>) build " + jbTAR.getBuildVersion() + "</html>", SwingConstants.CENTER);
    footerLabel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
    footerLabel.setForeground(Color.lightGray);
    borderedRoot.add(footerLabel, BorderLayout.SOUTH);


    // Each recent path is recorded again when chosen, before loading; a load failure shows error
    // 0x1, and the columns are resized either way.
    for (String filePath : recentFilesManager.getRecentFiles()) {
      JMenuItem recentItem = new JMenuItem(filePath);
      recentItem.addActionListener(e -> {
        recentFilesManager.addRecentFile(filePath);
        try {
          Control.loadGenericTableData(tableModel, table, filePath);
        } catch (SQLException ex) {
          JOptionPane.showMessageDialog(this, "Error. Opening this file was unsuccessful. This file could have a different format to the data format (error 0x1).", "Error opening file.", JOptionPane.ERROR_MESSAGE);
        }
        Control.autoResizeColumnWidths(table);
      });
      recentFiles.add(recentItem);
    }

    addRowButton.addActionListener(e ->
    {
      // Appends an empty row sized to the current column count and scrolls so it is visible.
      tableModel.addRow(new Object[tableModel.getColumnCount()]);
      table.scrollRectToVisible(table.getCellRect(tableModel.getRowCount() - 1, 0, true));
    });

    removeRowButton.addActionListener(e ->
    {
      // Only the first selected row is removed when several are selected.
      int selectedRow = table.getSelectedRow();
      if (selectedRow != -1) {
        tableModel.removeRow(selectedRow);
      } else {
        JOptionPane.showMessageDialog(this, "You must select a row first");
      }
    });

    openReportViewButton.addActionListener(e ->
    {
      openReportView();
    });

    // Keeps an existing report viewer in step with the selection, reopening it if it was closed; a
    // single click gives one update because adjusting events are skipped.
    table.getSelectionModel().addListSelectionListener(e ->
    {
      if (!e.getValueIsAdjusting()) { // avoid double firing
        int selectedRow = table.getSelectedRow();
        if (selectedRow != -1 && linkedReporter != null) {

          String report = Control.produceReport(template, table.getSelectedRow(), table);
          linkedReporter.setContent(report);
          if (!linkedReporter.isVisible()) {
            linkedReporter.setVisible(true);
          }
        }
      }
    });

    importItem.addActionListener(e -> {
      JFileChooser fileChooser = new JFileChooser();
      fileChooser.setDialogTitle("Import File");
      fileChooser.setFileFilter(new FileNameExtensionFilter("Comma Separated Values files (*.csv)", "csv"));

      int result = fileChooser.showOpenDialog(null);
      if (result == JFileChooser.APPROVE_OPTION) {
        // User chose a file
        File selectedFile = fileChooser.getSelectedFile();
        String csvPath = selectedFile.getAbsolutePath();
        Control.importFromCsv(csvPath, tableModel);
        Control.autoResizeColumnWidths(table);

      }

      //remove the last blank row
      Control.removeToLastRow(tableModel);
    });


    saveAsItem.addActionListener(e -> {
      JFileChooser fileChooser = new JFileChooser();
      fileChooser.setDialogTitle("Save File");
      fileChooser.setFileFilter(new FileNameExtensionFilter("jbTAR Database Files (*.jbtardb)", "jbtardb"));

      int result = fileChooser.showSaveDialog(null);
      if (result == JFileChooser.APPROVE_OPTION) {
        // User chose a file
        File selectedFile = fileChooser.getSelectedFile();
        // The check ignores case, so "DATA.JBTARDB" is kept as typed while "data" becomes
        // "data.jbtardb".
        if (!selectedFile.getName().toLowerCase().endsWith(".jbtardb")) {
          selectedFile = new File(selectedFile.getAbsolutePath() + ".jbtardb");
        }
        String fullPath = selectedFile.getAbsolutePath();
        Control.saveCellsTableWithDynamicColumns(tableModel, fullPath);
      }
    });

    exportToCsvItem.addActionListener(e -> {
      JFileChooser fileChooser = new JFileChooser();
      fileChooser.setDialogTitle("Save File");
      fileChooser.setFileFilter(new FileNameExtensionFilter("Comma Separated Values files (*.csv)", "csv"));

      int result = fileChooser.showSaveDialog(null);
      if (result == JFileChooser.APPROVE_OPTION) {
        // User chose a file
        File selectedFile = fileChooser.getSelectedFile();
        if (!selectedFile.getName().toLowerCase().endsWith(".csv")) {
          selectedFile = new File(selectedFile.getAbsolutePath() + ".csv");
        }
        String fullPath = selectedFile.getAbsolutePath();

        // The CSV text is taken from the JTable view, not read from a saved file.
        String out = Control.toCSV(table);

        try {
          HelperFunctions.writeFile(fullPath, out, false);
        } catch (IOException ex) {
          JOptionPane.showMessageDialog(this, ex.getMessage(), "Error. The export was unsuccessful.", JOptionPane.ERROR_MESSAGE);
        }

      }
    });

    openItem.addActionListener(e -> {
      JFileChooser fileChooser = new JFileChooser();
      fileChooser.setDialogTitle("Open File");
      fileChooser.setFileFilter(new FileNameExtensionFilter("jbTAR Database Files (*.jbtardb)", "jbtardb"));

      int result = fileChooser.showOpenDialog(null);
      if (result == JFileChooser.APPROVE_OPTION) {
        // User chose a file
        File selectedFile = fileChooser.getSelectedFile();
        String dbPath = selectedFile.getAbsolutePath();
        try {
          // The path is added to the recent list before loading, so it is recorded even if the
          // load then fails.
          recentFilesManager.addRecentFile(dbPath);
          Control.loadGenericTableData(tableModel, table, dbPath);
          Control.autoResizeColumnWidths(table);
        } catch (SQLException ex) {
          JOptionPane.showMessageDialog(this, "Error. Opening this file was unsuccessful. This file could have a different format to the data format (error 0x1).", "Error opening file.", JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    exitItem.addActionListener(e -> System.exit(0));


    undoItem.addActionListener(e ->
    {
      if (undoManager.canUndo()) {
        undoManager.undo();
      }
    });

    redoItem.addActionListener(e ->
    {
      if (undoManager.canRedo()) {
        undoManager.redo();
      }
    });

    // Ticking this item disables row selection, leaving column selection on; unticking it turns
    // row selection back on, then turns column selection off and unticks the row item, so the two
    // items are never both ticked.
    showColumnSelection.addActionListener(
        e -> {
          table.setRowSelectionAllowed(!showColumnSelection.isSelected());
          if (table.getRowSelectionAllowed()) {
            table.setColumnSelectionAllowed(false);
            showRowSelection.setSelected(false);
          }
        }
    );

    // The mirror of the column item: ticking it disables column selection, and unticking it
    // restores columns while turning row selection off and unticking the column item.
    showRowSelection.addActionListener(
        e -> {
          table.setColumnSelectionAllowed(!showRowSelection.isSelected());
          if (table.getColumnSelectionAllowed()) {
            table.setRowSelectionAllowed(false);
            showColumnSelection.setSelected(false);
          }
        }
    );

    openReportViewItem.addActionListener(e -> {
      openReportView();
    });

    openReportTemplateItem.addActionListener(e -> {
      // The editor receives the headers as currently shown in the table.
      String[] headers = new String[table.getColumnCount()];
      for (int colIndex = 0; colIndex < table.getColumnCount(); colIndex++) {
        headers[colIndex] = table.getColumnName(colIndex); // get column name
      }

      ReportTemplateEditor.open(this, headers);
    });

    generateReportItem.addActionListener(e -> {
      JFileChooser fileChooser = new JFileChooser();
      fileChooser.setDialogTitle("Save File");
      fileChooser.setFileFilter(new FileNameExtensionFilter("Microsoft Word files (*.docx)", "docx"));

      int result = fileChooser.showSaveDialog(null);
      if (result == JFileChooser.APPROVE_OPTION) {
        // User chose a file
        File selectedFile = fileChooser.getSelectedFile();
        if (!selectedFile.getName().toLowerCase().endsWith(".docx")) {
          selectedFile = new File(selectedFile.getAbsolutePath() + ".docx");
        }
        String fullPath = selectedFile.getAbsolutePath();

        // A null result from the dialog is treated as cancellation, and no document is written.
        ColumnSelectionDialog dialog = new ColumnSelectionDialog(this, table);
        dialog.setVisible(true);
        Map<Integer, String> selectedColumns = dialog.getSelectedColumns();

        if (selectedColumns != null) {
          exportTableToWord(table, new File(fullPath), selectedColumns);
        } else {
          System.out.println("Selection was cancelled.");
        }
      }
    });

    macroEditorItem.addActionListener(e -> {
      // Each opening builds a new runtime and wraps the live table in a TableObject, so macros act
      // on the on-screen data.
      ZPERuntimeEnvironment runtime = new ZPERuntimeEnvironment(1);
      ZPEMacroInterface macroInterface = new ZPEMacroInterface(runtime, new TableObject(runtime, ZPEKit.getGlobalFunction(runtime), table));
      macroInterface.setVisible(true);
      macroInterface.setLocationRelativeTo(this); // center on parent
    });


    table.addKeyListener(new KeyAdapter() {
      @Override
      public void keyTyped(KeyEvent e
      ) {
        // Digits act as shortcuts in dropdown cells: typing 2 on a cell whose editor is a combo
        // box selects its second item, while 0 or a digit past the item count changes nothing but
        // is still consumed.
        char keyChar = e.getKeyChar();

        if (
            Character.isDigit(keyChar)) {
          int selectedRow = table.getSelectedRow();
          int selectedCol = table.getSelectedColumn();

          if (selectedRow != -1 && selectedCol !=
              -1) {
            // If the cell is already being edited, the current editor is reused rather than
            // started again.
            if (!table.isEditing()) table.editCellAt(selectedRow, selectedCol); // restarting would commit half-typed text

            Component editor = table.getEditorComponent();
            if (editor instanceof JComboBox comboBox) {
              int index = Character.getNumericValue(keyChar);

              if (index > 0 && index <= comboBox.getItemCount()) {
                // Zero-based index
                comboBox.setSelectedIndex(index - 1);
              }

              comboBox.requestFocusInWindow();
              e.consume(); // Only a dropdown cell takes the digit; any other cell gets it as text
            }
          }
        }
      }
    });

    // Catch delete or backspace keys
    table.addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e
      ) {
        if (e.getKeyCode() == KeyEvent.VK_DELETE || e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
          // Clears every cell in the cross product of selected rows and columns; selecting rows 1
          // to 2 and columns 0 to 1 clears four cells, each recorded as its own undo edit.
          int[] selectedRows = table.getSelectedRows();
          int[] selectedCols = table.getSelectedColumns();

          for (
              int row : selectedRows) {
            for (
                int col : selectedCols) {
              previousValueHolder[0] = tableModel.getValueAt(row, col); // so undo restores this cell's own value
              tableModel.setValueAt(null, row, col);  // Set selected cells to null
            }
          }

          e.consume();  // Prevent default behavior
        }
      }
    });


    // Keeps a blank row at the bottom for entry: once any cell of the last row holds
    // non-whitespace text, a new empty row is appended; with 3 rows, typing into row 2 adds row 3,
    // and addRow fires an insert, not an update, so this does not loop.
    tableModel.addTableModelListener(
        e -> {
          if (e.getType() == TableModelEvent.UPDATE) {
            int editedRow = e.getFirstRow();

            // Only if it's the last row
            if (editedRow == tableModel.getRowCount() - 1) {
              // Check if row has any non-empty cell
              boolean rowHasData = false;
              for (
                  int col = 0; col < tableModel.getColumnCount(); col++) {
                Object val = tableModel.getValueAt(editedRow, col);
                if (val != null && !val.toString().trim().isEmpty()) {
                  rowHasData = true;
                  break;
                }
              }

              if (rowHasData) {
                tableModel.addRow(new Object[tableModel.getColumnCount()]); // Add new empty row
              }
            }
          }
        }
    );

// Enable remove button only when a row is selected
    table.getSelectionModel().

        addListSelectionListener(e ->
        {
          // Keeps the Remove Row button disabled while nothing is selected, so its "select a row
          // first" message appears only when no selection exists.
          if (!e.getValueIsAdjusting()) {
            int selectedRow = table.getSelectedRow();
            removeRowButton.setEnabled(selectedRow != -1);
          }
        });

    websiteItem.addActionListener(e -> {
      try {
        HelperFunctions.openWebsite("https://www.projects.example/education/jbtar/");
      } catch (URISyntaxException | IOException ex) {
        throw new RuntimeException(ex);
      }
    });

    // On macOS this item is not in the menu, so this listener applies only on other platforms.
    aboutItem.addActionListener(e -> showAbout());

    startUndoService();

  }

  /**
   * Records each change to a single cell as an undoable edit and binds the platform's menu
   * shortcut key plus Z and Y to undo and redo; the menu items in the constructor share the same
   * UndoManager.
   */
  private void startUndoService() {

    // previousValueHolder holds the cell's value as it was when the user last pressed a key or mouse
    // button on the selected cell; Delete sets it to each cell's own value before clearing that cell.

    // Immediately capture value when user starts editing
    table.addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e
      ) {
        // Captures the value of the selected cell before a key starts editing it, so the model
        // listener can tell what it replaced.
        int row = table.getSelectedRow();
        int col = table.getSelectedColumn();
        if (row != -1 && col != -1) {
          previousValueHolder[0] = table.getValueAt(row, col);
        }
      }
    });

    // Also handle mouse click for editing
    table.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e
      ) {
        // Uses the selection, not the click point, so the captured value belongs to whichever cell
        // is selected when the press is handled.
        int row = table.getSelectedRow();
        int col = table.getSelectedColumn();
        if (row != -1 && col != -1) {
          previousValueHolder[0] = table.getValueAt(row, col);
        }
      }
    });

    // Save edits as undoable actions
    tableModel.addTableModelListener(e -> {
      if (e.getType() == TableModelEvent.UPDATE) {
        int row = e.getFirstRow();
        int col = e.getColumn();
        // Events that cover a whole row or the header carry a negative column or row, and are
        // skipped along with any index outside the model.
        if (row >= 0 && col >= 0 && row < tableModel.getRowCount() && col < tableModel.getColumnCount()) {
          Object newValue = tableModel.getValueAt(row, col);
          Object oldValue = previousValueHolder[0];

          // Committing the same value, such as opening a cell and leaving it unchanged, records
          // nothing.
          if (!Objects.equals(oldValue, newValue)) {
            // Each edit keeps its own row, column and before and after values, so undoing restores
            // that exact cell even after other cells have changed.
            undoManager.addEdit(new AbstractUndoableEdit() {
              final Object before = oldValue;
              final Object after = newValue;

              @Override
              public void undo() throws CannotUndoException {
                super.undo();
                previousValueHolder[0] = before; // so the listener sees no change to record
                tableModel.setValueAt(before, row, col);
              }

              @Override
              public void redo() throws CannotRedoException {
                super.redo();
                previousValueHolder[0] = after; // so the listener sees no change to record
                tableModel.setValueAt(after, row, col);
              }

              @Override
              public String getPresentationName() {
                return "Cell Edit";
              }
            });
          }
        }
      }
    });

    // Keyboard shortcuts for undo and redo
    InputMap im = table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    ActionMap am = table.getActionMap();

    // The mask is Command on macOS and Control elsewhere; the binding works while the focus is
    // anywhere inside the table.
    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()), "Undo");
    am.put("Undo", new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        if (undoManager.canUndo()) {
          undoManager.undo();
        }
      }
    });

    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()), "Redo");
    am.put("Redo", new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        if (undoManager.canRedo()) {
          undoManager.redo();
        }
      }
    });

  }

  /**
   * Builds the about text, then shows it in an application-modal dialog with the large logo and no
   * option buttons, so only the embedded website button and the window's close control act on it.
   */
  private void showAbout() {
    String msg = "";
    msg += "jbTAR Copyright A Morgan 2025 version " + jbTAR.VERSION_MAJOR + "." + jbTAR.VERSION_MINOR + "." + jbTAR.getBuildVersion() + " [" + jbTAR.VERSION_NAME + "]\n";
    msg += "Built on: " + jbTAR.getBuildDate() + " at " + jbTAR.getBuildTime() + "\n";
    msg += "\n";
    msg += "ZPE version 1.13.5." + ZPE.getBuildVersion() + " [Monkgate]\n";
    msg += "Built on: " + ZPE.getBuildDate() + " at " + ZPE.getBuildTime() + "\n";
    msg += "Copyright A Morgan 2011 - 2025";
    msg += "\n\nFor more information visit\nhttps://www.projects.example/education/jbtar/";

    JButton btnVisitWebsiteButton = new JButton("Visit website");
    btnVisitWebsiteButton.addActionListener(e -> {
      try {
        HelperFunctions.openWebsite("https://www.projects.example/education/jbtar/");
      } catch (Exception ex) {
        JOptionPane.showMessageDialog(getContentPane(), "Could not open the solnotra.tracking.uiReportBuilder website", "Failure", JOptionPane.ERROR_MESSAGE);
      }
    });

    JOptionPane op = new JOptionPane(
        JBGenerics.generateAboutDialog(msg, btnVisitWebsiteButton).
            getContentPane(), JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, logoFull, new String[]

        {});
    // Parented to this frame so the dialog centres over it.
    JDialog dlg = op.createDialog(this, "About jbTAR");
    dlg.setModalityType(

        Dialog.ModalityType.APPLICATION_MODAL);
    dlg.setVisible(true);

  }

  /**
   * Writes one Word table row per non-blank table row, with the chosen columns in the map's key
   * order and the row's generated report in the extra last cell; the document is built entirely in
   * memory and written only at the end.
   */
  void exportTableToWord(JTable table, File file, Map<Integer, String> columns) {
    try (XWPFDocument doc = new XWPFDocument()) {

      // Title paragraph (optional)
      XWPFParagraph title = doc.createParagraph();
      title.setAlignment(ParagraphAlignment.CENTER);
      XWPFRun titleRun = title.createRun();
      titleRun.setText("Exported Table Data");
      titleRun.setBold(true);
      titleRun.setFontSize(16);

      // Create Word table with an extra column for the report
      XWPFTable wordTable = doc.createTable(table.getRowCount() + 1, columns.size() + 1);

      // Fill table data
      int wordRow = 0;
      // With three table rows where row 1 is blank, the Word table starts with 4 rows: row 0 fills
      // Word row 0, row 1 removes Word row 1, and row 2 fills the row that moves up into position
      // 1.
      for (int row = 0; row < table.getRowCount(); row++) {

        if (Control.rowIsBlank(tableModel, row) == false) {

          String report = Control.produceReport(template, row, table);
          int i = 0;
          for (int col : columns.keySet()) {
            // Values are read through the view with the map's keys as column indexes, so each key
            // must be a valid column index.
            Object v = table.getValueAt(row, col);
            wordTable.getRow(wordRow).getCell(i).setText(v != null ? v.toString() : "");
            i++;
          }

          // After the loop, i equals the number of chosen columns, which is the index of the extra
          // report column.
          wordTable.getRow(wordRow++).getCell(i).setText(report);

        } else {
          wordTable.removeRow(wordRow);
        }

      }

      // Save document
      try (FileOutputStream out = new FileOutputStream(file)) {
        doc.write(out);
      }

      JOptionPane.showMessageDialog(null, "Exported to Word successfully!");

    } catch (IOException e) {
      // A write failure leaves no document and reports the message; errors that are not
      // IOException are not caught here.
      e.printStackTrace();
      JOptionPane.showMessageDialog(null, "Failed to export: " + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Lets the undecorated frame be resized from an 8-pixel band along its edges: moving the mouse
   * picks a resize cursor from the band it is in, and dragging then moves the matching edges.
   */
  private void enableWindowResizing(JFrame frame) {
    final int BORDER_DRAG = 8;

    frame.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        frame.getRootPane().putClientProperty("mousePress", e.getPoint());
      }
    });

    frame.addMouseMotionListener(new MouseMotionAdapter() {
      public void mouseMoved(MouseEvent e) {
        Point p = e.getPoint();
        int cursorType = Cursor.DEFAULT_CURSOR;

        // Corners are tested before edges, so a point within 8 pixels of both the left and top
        // edges gets the north-west cursor instead of west or north.
        if (p.x < BORDER_DRAG && p.y < BORDER_DRAG) cursorType = Cursor.NW_RESIZE_CURSOR;
        else if (p.x > frame.getWidth() - BORDER_DRAG && p.y < BORDER_DRAG)
          cursorType = Cursor.NE_RESIZE_CURSOR;
        else if (p.x < BORDER_DRAG && p.y > frame.getHeight() - BORDER_DRAG)
          cursorType = Cursor.SW_RESIZE_CURSOR;
        else if (p.x > frame.getWidth() - BORDER_DRAG && p.y > frame.getHeight() - BORDER_DRAG)
          cursorType = Cursor.SE_RESIZE_CURSOR;
        else if (p.x < BORDER_DRAG) cursorType = Cursor.W_RESIZE_CURSOR;
        else if (p.x > frame.getWidth() - BORDER_DRAG) cursorType = Cursor.E_RESIZE_CURSOR;
        else if (p.y < BORDER_DRAG) cursorType = Cursor.N_RESIZE_CURSOR;
        else if (p.y > frame.getHeight() - BORDER_DRAG) cursorType = Cursor.S_RESIZE_CURSOR;

        frame.setCursor(Cursor.getPredefinedCursor(cursorType));
      }

      public void mouseDragged(MouseEvent e) {
        // A drag that did not start with a press recorded on this frame has no reference point and
        // is ignored.
        Point press = (Point) frame.getRootPane().getClientProperty("mousePress");
        if (press == null) return;

        int dx = e.getX() - press.x;
        int dy = e.getY() - press.y;
        Rectangle bounds = frame.getBounds();
        int cursor = frame.getCursor().getType();

        // Moving the north or west edge shifts the origin and shrinks the size by the same amount,
        // so the opposite edge stays in place; dragging the west edge 5 pixels left gives dx of
        // -5, so x drops by 5 and width grows by 5.
        switch (cursor) {
          case Cursor.N_RESIZE_CURSOR:
            bounds.y += dy;
            bounds.height -= dy;
            break;
          case Cursor.S_RESIZE_CURSOR:
            bounds.height += dy;
            break;
          case Cursor.W_RESIZE_CURSOR:
            bounds.x += dx;
            bounds.width -= dx;
            break;
          case Cursor.E_RESIZE_CURSOR:
            bounds.width += dx;
            break;
          case Cursor.NW_RESIZE_CURSOR:
            bounds.x += dx;
            bounds.y += dy;
            bounds.width -= dx;
            bounds.height -= dy;
            break;
          case Cursor.NE_RESIZE_CURSOR:
            bounds.y += dy;
            bounds.width += dx;
            bounds.height -= dy;
            break;
          case Cursor.SW_RESIZE_CURSOR:
            bounds.x += dx;
            bounds.width -= dx;
            bounds.height += dy;
            break;
          case Cursor.SE_RESIZE_CURSOR:
            bounds.width += dx;
            bounds.height += dy;
            break;
        }

        frame.setBounds(bounds);
        // The reference point moves to the current position, so each drag event applies only the
        // movement since the previous one.
        frame.getRootPane().putClientProperty("mousePress", e.getPoint());
      }
    });
  }

  /**
   * Draws the frame outline as a stroked rounded rectangle, or as a plain rectangle while the
   * owning frame is maximised, and reserves its full thickness on every side so content never
   * paints over it.
   */
  class RoundedLineBorder extends AbstractBorder {
    private final Color color;
    private final int thickness;
    private final int arc;

    public RoundedLineBorder(Color color, int thickness, int arc) {
      this.color = color;
      this.thickness = thickness;
      this.arc = arc;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
      // Works on a copy of the graphics context so the stroke and colour changes do not leak to
      // later painting; the copy is disposed at the end.
      Graphics2D g2 = (Graphics2D) g.create();
      g2.setColor(color);
      g2.setStroke(new BasicStroke(thickness));
      g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);

      boolean isMaximised = false;
      Window window = SwingUtilities.getWindowAncestor(c);
      if (window instanceof JFrame frame) {
        // Reads the frame's own extended state, not maximiseButtonClicked's flag, so the square
        // corners follow maximising done by any means.
        isMaximised = (frame.getExtendedState() & JFrame.MAXIMIZED_BOTH) == JFrame.MAXIMIZED_BOTH;
      }

      // Ensure border is fully inset by half the stroke width to prevent clipping
      float offset = thickness / 2f;
      if (isMaximised) {
        g2.drawRect(Math.round(x + offset), Math.round(y + offset),
            Math.round(width - thickness), Math.round(height - thickness));
      } else {
        g2.drawRoundRect(Math.round(x + offset), Math.round(y + offset),
            Math.round(width - thickness), Math.round(height - thickness), arc, arc);
      }


      g2.dispose();
    }

    @Override
    public Insets getBorderInsets(Component c) {
      return new Insets(thickness, thickness, thickness, thickness);
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
      // Fills the caller's Insets object in place instead of allocating a new one.
      insets.set(thickness, thickness, thickness, thickness);
      return insets;
    }
  }

  /**
   * Tracks only this window's own maximise toggle; RoundedLineBorder reads the frame state
   * instead.
   */
  private boolean isMaximised = false;

  /**
   * Toggles between the 800 by 600 centred, rounded window and a window filling the usable screen
   * area; undecorated frames do not manage this themselves, so the bounds and shape are set by
   * hand.
   */
  private void maximiseButtonClicked() {
    if (isMaximised) {
      setExtendedState(JFrame.NORMAL);
      setSize(800, 600);
      setLocationRelativeTo(null);
      setShape(new RoundRectangle2D.Double(0, 0, getWidth(), getHeight(), 20, 20));
    } else {
      setExtendedState(JFrame.MAXIMIZED_BOTH);
      GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
      GraphicsDevice device = env.getDefaultScreenDevice();
      Rectangle bounds = device.getDefaultConfiguration().getBounds();
      // Insets are taken from the screen the window is on, while the bounds come from the default
      // screen.
      Insets screenInsets = Toolkit.getDefaultToolkit().getScreenInsets(getGraphicsConfiguration());

      int x = bounds.x + screenInsets.left;
      int y = bounds.y + screenInsets.top;
      // Subtracts the areas held by system bars, so a 1920 by 1080 screen with a 40-pixel bottom
      // bar gives a 1920 by 1040 window at the screen's origin.
      int width = bounds.width - screenInsets.left - screenInsets.right;
      int height = bounds.height - screenInsets.top - screenInsets.bottom;

      setBounds(x, y, width, height);
      // Drops the rounded clip so a maximised window fills its bounds with square corners.
      setShape(null);
    }
    isMaximised = !isMaximised;
  }

  /**
   * Creates the report viewer on first use and reuses it afterwards, filling it with the selected
   * row's report or the text "No row selected" when no row is selected; later selection changes
   * update it through the constructor's selection listener.
   */
  private void openReportView() {

    String report = "No row selected";
    if (table.getSelectedRow() > -1) {
      report = Control.produceReport(template, table.getSelectedRow(), table);
    }

    if (linkedReporter == null) {
      linkedReporter = new ReportView(report);
      linkedReporter.setVisible(true);
    } else {
      linkedReporter.setContent(report);
      linkedReporter.setVisible(true);
    }

  }


}
