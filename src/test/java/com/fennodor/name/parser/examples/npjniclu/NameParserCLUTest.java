package com.fennodor.name.parser.examples.npjniclu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;

import org.junit.Test;

/**
 * Runs the CLU as a user does: a child java process in target/, so that its default data path is
 * ../data/NameAnalyzer.dat, with names on its standard input.
 */
public class NameParserCLUTest
{
  /**
   * Standard error of the last run.
   */
  private String err;
  /**
   * Exit code of the last run.
   */
  private int exitCode;

  /**
   * Starts the CLU over target/classes, writes the input to it and waits for it to end.
   *
   * @param input The lines on standard input.
   * @param args The options.
   * @return What the CLU wrote to standard output.
   */
  private String run(String input, String... args) throws Exception
  {
    String[] command = new String[args.length + 4];
    command[0] = System.getProperty("java.home") + "/bin/java";
    command[1] = "-cp";
    command[2] = "classes";
    command[3] = NameParserCLU.class.getName();
    System.arraycopy(args, 0, command, 4, args.length);
    Process p = new ProcessBuilder(command).directory(new File("target")).start();
    OutputStream in = p.getOutputStream();
    in.write(input.getBytes());
    in.close();
    String out = new String(p.getInputStream().readAllBytes());
    err = new String(p.getErrorStream().readAllBytes());
    exitCode = p.waitFor();
    return out;
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * @param text The lines of the file.
   * @return The path of a new temporary file holding the text.
   */
  private static String writeFile(String text) throws Exception
  {
    File file = File.createTempFile("npclu", ".txt");
    file.deleteOnExit();
    FileWriter out = new FileWriter(file);
    out.write(text);
    out.close();
    return file.getAbsolutePath();
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * The default job: each name surname first, with a comma.
   */
  @Test
  public void insertsCommaInEitherNameOrder() throws Exception
  {
    assertEquals("Smith, John\nSmith, John\nvan Dyke, Dr. John\n",
                 run("John Smith\n<Smith John\nDr. John van Dyke\n"));
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * -clean: SURNAME PREFIX,TITLE GIVEN in keys.
   */
  @Test
  public void cleansToUpperCaseFields() throws Exception
  {
    assertEquals("BEETHOVEN VAN,DR LUDWIG\n", run("Dr. Ludwig van Beethoven\n", "-clean"));
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * -mark: the markup, a line split at AND, and the surname shared.
   */
  @Test
  public void marksFieldsAndSharesSurname() throws Exception
  {
    assertEquals("[ John ] | [ Smith ] \n[ Mary ] | [ Smith ] \n[ Dr. ] { [ John ] | [ Dyke ] } [ van ] \n",
                 run("John and Mary Smith\nDr. John van Dyke\n", "-mark"));
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * -batch: a full batch, a change of name order and the last batch, each with its ID.
   */
  @Test
  public void batchKeepsOrderAndIdsAcrossFlushes() throws Exception
  {
    String input = "";
    String expected = "";
    for (int i = 0; i < 26; ++i)
    {
      input += "John Smith," + i + "\n";
      expected += "[ John ] | [ Smith ] ," + i + "\n";
    }
    assertEquals(expected + "[ Mary ] | [ Smith ] ,26\n", run(input + "<Smith Mary,26\n", "-batch", "-id"));
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * -valid: a low score adds the reparse, a high one adds nothing.
   */
  @Test
  public void reparsesOnlyBelowThreshold() throws Exception
  {
    assertEquals("[ Smith ] | [ John ]  (0.035)\n[ John ] | [ Smith ]  (0.965)\n[ John ] | [ Smith ]  (0.965)\n",
                 run("Smith John\nJohn Smith\n", "-valid=0.5"));
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * -stats: every word but noise words, with its counts, unsplit.
   */
  @Test
  public void statsCountEachWordAfterNoiseFilters() throws Exception
  {
    assertEquals("John:95/5, and:0/0, Zork:0/0, Smith:2/98\n", run("John NMN and Zork, Smith\n", "-stats"));
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * -id: the ID is passed through.
   */
  @Test
  public void idIsTheTextAfterTheLastComma() throws Exception
  {
    assertEquals("Smith, John,42\n", run("Smith, John,42\n", "-id"));
    // A line holding only an ID has an empty name, and the run goes on.
    assertEquals(",42\nSmith, John,7\n", run(",42\nSmith, John,7\n", "-id"));
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * -add: its tokens count, and its noise filters replace the data file's.
   */
  @Test
  public void addFileSuppliesTokensAndReplacesNoiseFilters() throws Exception
  {
    String add = writeFile("# extra\nZORK,S\n  \n  # indented\nJUNK,X\n");
    assertEquals("[ Mary ] | [ Zork ] [ Smith ] [ NMN ] \n", run("Mary Zork Smith Junk NMN\n", "-mark", "-add=" + add));
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * -data: the counts come from the file named.
   */
  @Test
  public void dataOptionChoosesTheDataFile() throws Exception
  {
    assertEquals(", Zork\n", run("Zork\n", "-data=" + writeFile("ZORK,N:9:0\n")));
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * -prompt and -version: the version line and the prompts.
   */
  @Test
  public void promptAndVersionShowTheVersion() throws Exception
  {
    assertEquals("NameParser 1.0\nEnter name:Smith, John\nEnter name:", run("John Smith\n", "-prompt", "-version"));
    assertEquals("NameParser 1.0\n", err);
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * -help and an unknown option: usage on standard error, exit 1.
   */
  @Test
  public void helpAndUnknownOptionPrintUsage() throws Exception
  {
    run("", "-help");
    assertEquals(1, exitCode);
    assertTrue(err.contains("(default is ../data/NameAnalyzer.dat)"));
    run("", "-bogus");
    assertEquals(1, exitCode);
    assertTrue(err.startsWith("Unknown command-line option -bogus\n") && err.contains("Usage:"));
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * A comma name, a surname-like run, the first or last word kept as given name, one word alone, a shared prefix.
   */
  @Test
  public void nameOrderRules() throws Exception
  {
    assertEquals("Smith, John\nGarcia Smith, John\nJones, Smith\nSmith Jones, Mary\nSmith, Jones\n, Mary\nSmith,\n"
                 + "van Dyke, John & van Dyke, Mary\n",
                 run("Smith, John\nJohn Garcia Smith\nSmith Jones\n<Smith Jones Mary\n<Smith Jones\nMary\nSmith\n"
                     + "John and Mary van Dyke\n"));
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * A missing data file and a bad -add type end the run before any name.
   */
  @Test
  public void badInputFilesFailInitialization() throws Exception
  {
    run("John\n", "-data=no/such/file.dat");
    assertEquals(1, exitCode);
    assertTrue(err.startsWith("Caught exception while initializing NameParser: java.io.FileNotFoundException"));
    run("John\n", "-add=" + writeFile("ZORK,Z\n"));
    assertEquals(1, exitCode);
    assertTrue(err.contains("Token type must be N, T, P, S, Q, C, or X"));
  }
}
