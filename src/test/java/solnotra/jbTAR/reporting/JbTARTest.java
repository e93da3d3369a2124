/*
 * Tests jbTAR end to end, each test in a child JVM whose working folder is a fresh temporary
 * folder, checking its exit code, its printed lines or the files it leaves there. The drive helper
 * runs JbTARDriver with a job name and its arguments and returns the printed lines, which the
 * tests compare with expected text. The first two tests instead start jbTAR's own main class with
 * -x, then read config.json and the SQLite data.db that first start wrote.
 */
package solnotra.jbTAR.reporting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import solnotra.ProgramRun;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * jbTAR's jobs, each through the program's own classes in a new JVM working in a scratch folder,
 * since jbTAR keeps config.json and data.db in its working folder.
 */
class JbTARTest {

  /**
   * JUnit gives each test a new empty folder, so data.db and config.json from one run never reach
   * another test.
   */
  @TempDir
  Path dir;

  private List<String> drive(String... args) throws Exception {
    ProgramRun run = ProgramRun.run(JbTARDriver.class.getName(), dir, null, args);
    // The child's standard error becomes the failure message, so an exception thrown in the driver
    // shows its stack trace.
    assertEquals(0, run.exitCode, run.err);
    return run.out.lines().toList();
  }

  @Test
  void firstStartWritesConfigAndColumnsFromTheDemoConfig() throws Exception {
    // Any argument other than -g sets up the files and opens no window.
    ProgramRun run = ProgramRun.run("solnotra.jbTAR.jbTAR", dir, null, "-x");
    assertEquals(0, run.exitCode, run.err);
    // The config written on first start must equal the bundled demo config text, read from the
    // test class path.
    assertEquals(new String(getClass().getResourceAsStream("/files/demoConfig.config").readAllBytes()),
        Files.readString(dir.resolve("config.json")));
    List<String> columns = new ArrayList<>();
    try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("data.db"));
         ResultSet rs = conn.createStatement().executeQuery("SELECT * FROM column_info ORDER BY display_order")) {
      while (rs.next()) {
        columns.add(rs.getString("column_id") + "/" + rs.getString("column_name") + "/" + rs.getString("column_type"));
      }
      // The LIST column keeps its options as JSON array text, and first start saves no settings.
      assertEquals("[\"Maths\",\"English\",\"Science\",\"Computing\"]",
          conn.createStatement().executeQuery("SELECT column_data FROM column_info WHERE column_id = 'subject'").getString(1));
      assertEquals(0, conn.createStatement().executeQuery("SELECT COUNT(*) FROM settings").getInt(1));
    }
    assertEquals(List.of("pupilname/Pupil Name/TEXT", "subject/Subject/LIST", "effort/Effort/MAP", "comment/Comment/TEXT"), columns);
  }

  @Test
  void firstStartWithABrokenConfigSetsUpAgainOnceTheConfigIsMended() throws Exception {
    // A config cut off mid-array must make start fail; the second start must then build
    // column_info from the mended file, so the failed start cannot have left a half setup that
    // blocks it.
    Files.writeString(dir.resolve("config.json"), "{\"columns\": [");
    assertNotEquals(0, ProgramRun.run("solnotra.jbTAR.jbTAR", dir, null, "-x").exitCode);
    Files.writeString(dir.resolve("config.json"), "{\"columns\": [{\"name\": \"Pupil Name\", \"type\": \"TEXT\"}]}");
    ProgramRun run = ProgramRun.run("solnotra.jbTAR.jbTAR", dir, null, "-x");
    assertEquals(0, run.exitCode, run.err);
    try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("data.db"))) {
      assertEquals("Pupil Name", conn.createStatement().executeQuery("SELECT column_name FROM column_info").getString(1));
    }
  }

  @Test
  void removeToLastRowTrimsOnlyTrailingBlankRows() throws Exception {
    // Each argument is one table whose rows are split on commas, an empty piece being a blank row,
    // and the driver prints count:cells. A,,B,, has five rows and ends with two blanks, which
    // shrink to one, giving 4:A,,B,; A,B has no trailing blank and stays 2:A,B; three blanks leave
    // one, giving 1:.
    assertEquals(List.of("4:A,,B,", "2:A,B", "3:A,B,", "1:", "3:A,,B"),
        drive("trim", "A,,B,,", "A,B", "A,B,", ",,", "A,,B"));
  }

  @Test
  void importedCsvIsExportedBackTheSame() throws Exception {
    String csv = "Ann,Maths,1,good work\nBen,Science,3,late homework\n";
    Files.writeString(dir.resolve("in.csv"), csv);
    // The count 3 means a blank row follows the two imported rows and survives removeToLastRow,
    // while the CSV printed back holds only the two data lines.
    assertEquals(List.of("3", "Ann,Maths,1,good work", "Ben,Science,3,late homework"),
        drive("csv", dir.resolve("in.csv").toString()));
  }

  @Test
  void exportedCsvImportsBackTheSameTableWithItsLastRow() throws Exception {
    String csv = "ann,,1,\"Likes graphs, tables\"\nBen,Maths,2,\"Said \"\"hi\"\"\nthen left\"\n";
    // The driver prints the export and then the export of its reimport, so the output is the same
    // text twice; the comma and the line break put a note in quotes, and each inner quote is
    // doubled.
    assertEquals((csv + csv).lines().toList(), drive("roundtrip"));
  }

  @Test
  void savedFileOpensAgainStandsInRecentFilesAndGivesTheReport() throws Exception {
    // The saved table reopens with its trailing blank row as nulls; true means a fresh manager
    // reads the saved path as the only recent file; the last line is the template filled from row
    // 0.
    assertEquals(List.of("[ann, Maths, 1, good work]", "[Ben, Science, 3, late homework]", "[null, null, null, null]",
        "true", "ann: ann has worked very hard in Maths this term. Good work."), drive("save"));
  }

  @Test
  void savingOverAFileLeavesOnlyTheTableRows() throws Exception {
    // Only Cat and the blank row remain, so the second save replaced the file's earlier rows
    // instead of adding to them.
    assertEquals(List.of("[[Cat, English, 2, good], [null, null, null, null]]"), drive("saveover"));
  }

  @Test
  void wordExportWritesOneRowPerNonBlankRowInOrder() throws Exception {
    // Only the document's table lines are kept: cells are Pupil Name, Comment, then the filled
    // template, the blank row inserted second gives no line, and a last row of three empty cells
    // is expected.
    assertEquals(List.of("|ann|good work|ann (1)", "|Ben|late homework|Ben (3)", "|||"), drive("word").stream().filter(line -> line.startsWith("|")).toList());
  }

  @Test
  void typedNameSelectsTheDropDownOption() throws Exception {
    // false means the typed letter event was not consumed; both the selection and the editor text
    // become Science in the option's own case, from the lowercase name typed.
    assertEquals(List.of("false Science Science"), drive("combo"));
  }
}
