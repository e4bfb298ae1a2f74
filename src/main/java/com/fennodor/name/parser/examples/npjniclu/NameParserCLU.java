/*
 * Reads names one per line from standard input, runs each through a NameParser built from a data
 * file, and prints one chosen rendering per name to standard output. main reads the options,
 * builds the parser, may load extra tokens and noise filters through readExternalTokenFile, then
 * hands each non-empty line to one writer. A leading '<' on a line selects surname-first order,
 * and writeID ends each output line with an optional passed-through ID. Batch mode shares static
 * buffers that writeMarkedNameInBatches fills and flushNameBatch drains, so a final flush is
 * needed after input ends.
 */
package com.fennodor.name.parser.examples.npjniclu;

import com.fennodor.name.parser.jni.NameField;
import com.fennodor.name.parser.jni.NameParser;
import com.fennodor.name.parser.jni.NameStats;
import com.fennodor.name.parser.jni.Namephrase;
import com.fennodor.name.parser.jni.ParsedName;
import com.fennodor.name.parser.jni.ParsedNames;
import com.fennodor.name.parser.jni.TokenCounts;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

public class NameParserCLU
{
  /**
   * Formats validity scores with at most three decimals and no trailing zeros, so 0.8 prints as
   * "0.8" and 0.1234 prints as "0.123".
   */
  private static DecimalFormat df = new DecimalFormat("0.###");

  // used when batch mode is on:
  private static final int    BATCH_SIZE  = 25;
  /**
   * nameBatch and idBatch are parallel: slot k holds a name and the ID read with it.
   */
  private static String[]     nameBatch   = new String[BATCH_SIZE];
  private static String[]     idBatch     = new String[BATCH_SIZE];
  /**
   * Counts the filled batch slots and is also the next write index; it stays between 0 and
   * BATCH_SIZE.
   */
  private static int          batchPtr    = 0;
  /**
   * Name order shared by every name in the pending batch; it starts true, so a surname-first first
   * line only triggers a flush of an empty batch, which returns at once.
   */
  private static boolean      batchGnFirst = true;

  public static void main(String[] args)
  {
    int i;
    boolean prompt = false;
    boolean clean  = false;
    boolean mark = false;
    boolean stats = false;
    boolean id = false;
    boolean batch = false;
    boolean valid = false;
    double  thresh = 0.0;
    String dataFilePath = "../data/NameAnalyzer.dat";
    String externalTokensFile = null;

    // Options are read in order, so a later -data or -add replaces an earlier one; -version prints
    // and keeps going, while help or an unknown option exits with status 1 before any parser is
    // built.
    for (i = 0; i < args.length; ++i)
    {
      if (args[i].equals("-version") ||
          args[i].equals("--version"))
      {
        System.err.println(NameParser.getVersion());
      }
      else if (args[i].equals("-help") ||
               args[i].equals("--help") ||
               args[i].equals("-usage") ||
               args[i].equals("--usage") ||
               args[i].equals("-?"))
      {
        printUsage();
        System.exit(1);
      }
      else if (args[i].equals("-prompt") ||
               args[i].equals("--prompt"))
      {
        prompt = true;
      }
      else if (args[i].equals("-clean") ||
               args[i].equals("--clean"))
      {
        clean = true;
      }
      else if (args[i].equals("-stats") ||
               args[i].equals("--stats"))
      {
        stats = true;
      }
      else if (args[i].equals("-mark") ||
               args[i].equals("--mark"))
      {
        mark = true;
      }
      else if (args[i].equals("-batch") ||
               args[i].equals("--batch"))
      {
        batch = true;
      }
      else if (args[i].startsWith("-valid=") ||
               args[i].startsWith("--valid"))
      {
        valid = true;
        // Takes the text after the first '='; for example -valid=0.5 sets the threshold to 0.5.
        thresh = Double.parseDouble(args[i].substring(args[i].indexOf('=') + 1));
      }
      else if (args[i].equals("-id") ||
               args[i].equals("--id"))
      {
        id = true;
      }
      else if (args[i].startsWith("-data=") ||
               args[i].startsWith("--data="))
      {
        dataFilePath = args[i].substring(args[i].indexOf('=') + 1);
      }
      else if (args[i].startsWith("-add=") ||
               args[i].startsWith("--add="))
      {
        externalTokensFile = args[i].substring(args[i].indexOf('=') + 1);
      }
      else
      {
        System.err.println("Unknown command-line option " + args[i]);
        printUsage();
        System.exit(1);
      }
    }

    NameParser np = null;
    // Stays true until the parser and the token file have both loaded, so the catch block can
    // report which phase failed.
    boolean initializing = true;

    try
    {
      np = new NameParser(dataFilePath);

      // Read external-token list:
      readExternalTokenFile(np, externalTokensFile);

      initializing = false;

      if (prompt)
      {
         System.out.println(NameParser.getVersion());
      }

      BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

      if (prompt)
      {
         System.out.print("Enter name:");
      }

      // Input ends when readLine returns null at end of stream.
      String name = in.readLine();
      String idString = "";

      while (name != null)
      {
        // Empty lines produce no output. A name left empty by -id still reaches the writers.
        if (name.length() != 0)
        {
          // If the ID option is in effect, the IDs will be passed through
          // to the output:
          if (id)
          {
            // The ID is the text after the last comma, so commas inside the name survive; "Smith,
            // John,42" gives name "Smith, John" and ID "42".
            int idPos = name.lastIndexOf(',');
            if (idPos == -1)
            {
              // Resetting here stops the previous line's ID from being written after a line that
              // has none.
              idString = "";
            }
            else
            {
              idString = name.substring(idPos + 1);
              name = name.substring(0, idPos);
            }
          }
          // When several modes are set, mark wins over batch, batch over valid, and valid over
          // stats; with none set the plain or cleaned form is written.
          if (!(mark || stats || valid || batch))
          {
            writeParsedName(np, name, clean, idString);
          }
          else if (mark)
          {
            writeMarkedName(np, name, idString);
          }
          else if (batch)
          {
            writeMarkedNameInBatches(np, name, idString);
          }
          else if (valid)
          {
            doParseAndReparse(np, name, thresh, idString);
          }
          else
          {
            writeNameStats(np, name, idString);
          }
        }
        if (prompt)
        {
           System.out.print("Enter name:");
        }

        name = in.readLine();
      }

      if (batch)
      {
        // Names still buffered when input ends would otherwise never be parsed or printed.
        flushNameBatch(np);
      }
    }
    catch (Throwable t)
    {
      if (initializing)
      {
        System.err.println("Caught exception while initializing NameParser: " + t);
      }
      else
      {
        System.err.println("Caught exception: " + t);
      }
      t.printStackTrace();
      System.exit(1);
      return;
    }
    finally
    {
       np.close();
    }
  }


  //////////////////////////////////////////////////////////////////////////////
  //////////////////////////////////////////////////////////////////////////////
  //////////////////////////////////////////////////////////////////////////////

  private static void printUsage()
  {
    System.err.println("IBM*");
    System.err.println("Licensed Materials - Property of IBM");
    System.err.println("5724-Q17");
    System.err.println("5724-Q18");
    System.err.println("5724-Q19");
    System.err.println("(c) Copyright IBM Corp. 2004, 2006 All Rights Reserved.");
    System.err.println("* Trademark of International Business Machines");
    System.err.println();
    System.err.println("Usage:");
    System.err.println();
    System.err.println("        java -jar NameParserCLU.jar [-prompt] [-data=<data-file-path> [-stats|-mark|-batch|-clean|-valid=<thresh>] [-id] [-add=< file>]");
    System.err.println("where:");
    System.err.println("        prompt - prompts for each input name and displays a version string");
    System.err.println("        <data-file-path> is the full path to the NameAnalyzer.dat file (default is ../data/NameAnalyzer.dat)");
    System.err.println("        stats  - reports stats for each namephrase in the name, but does not parse");
    System.err.println("        mark   - marks up the input name to show field and namephrase boundaries");
    System.err.println("        batch  - same as -mark, but processes input lines in groups of 25 rather than one at a time");
    System.err.println("        clean  - removes noise words and punctuation and converts to upper case");
    System.err.println("        id     - indicates the input records include ID strings that should be passed through to the output");
    System.err.println("        valid=<thresh> - Same as -mark, but reparses the name if its validity score is below <thresh>");
    System.err.println("        add=< file> - loads the external-tokens and noise-filter lists from < file>");
  }

  //////////////////////////////////////////////////////////////////////////////
  //////////////////////////////////////////////////////////////////////////////
  //////////////////////////////////////////////////////////////////////////////

  /**
   * Reads external tokens and noise filters from a file into the
   * given parser.
   *
   * @param np The parser that holds the external tokens and filters.
   * @param fileName The file holding the external tokens and filters.
   */
  private static void readExternalTokenFile(NameParser np, String fileName)
                                                           throws IOException
  {
    // Without -add the parser keeps the token and filter lists it loaded from the data file.
    if (fileName == null)
    {
      return;
    }
    BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(fileName)));

    Map externalTokens = new TreeMap();
    List noiseFilters = new ArrayList();
    char tokenType;
    String inputLine = in.readLine();

    while (inputLine != null)
    {
      // Ignore comments and blank lines:
      int commentPos = inputLine.indexOf('#');
      // Everything from the first '#' onward is dropped before the line is parsed.
      if (commentPos >= 0)
      {
        inputLine = inputLine.substring(0, commentPos);
      }
      // A line holding only a comment or whitespace is skipped.
      if (inputLine.trim().length() == 0)
      {
        inputLine = in.readLine();
        continue;
      }
      // Each entry is token,type: the token is the text before the first comma, and the type code
      // is the first character after it.
      int commaPos = inputLine.indexOf(',');

      String token = inputLine.substring(0, commaPos);
      String typeString = inputLine.substring(commaPos + 1);

      tokenType = typeString.charAt(0);
      // The counts stay 0 for every type except N.
      int numGivenNames = 0;
      int numSurnames = 0;
      switch (tokenType)
      {
      case 'N':
        // Format of type for external given name is:
        // N:<given-name-count>:<surname-count>
        StringTokenizer tok = new StringTokenizer(typeString, ":");
        // For "MARIA,N:120:3" the pieces are "N", "120" and "3", giving 120 given-name uses and 3
        // surname uses.
        tok.nextToken(); // First part is just an N
        numGivenNames = Integer.parseInt(tok.nextToken());
        numSurnames   = Integer.parseInt(tok.nextToken());
        break;

      case 'T':
      case 'P':
      case 'S':
      case 'Q':
      case 'C':
        break;

      // X entries go only to the noise-filter list and skip the token map.
      case 'X':
        // Noise filter:
        noiseFilters.add(token);
        inputLine = in.readLine();
        continue;

      default:
        throw new RuntimeException("Token type must be N, T, P, S, Q, C, or X");
      }

      // Put the token in the external token map (numeric external token types):
      int externalTokenType = 1;
      // Maps the letter to the numeric type stored in TokenCounts; the default case above
      // guarantees one of these cases matches.
      switch (tokenType)
      {
      case 'N':
         externalTokenType = 1; // given name
         break;

      case 'T':
         externalTokenType = 5; // title
         break;

      case 'P':
         externalTokenType = 3; // prefix
         break;

      case 'S':
         externalTokenType = 4; // surname
         break;

      case 'Q':
         externalTokenType = 6; // qualifying word
         break;

      case 'C':
         externalTokenType = 7; // compound surname
         break;

      }
      // A token listed twice replaces its earlier entry, so the last line wins; the TreeMap keeps
      // the tokens sorted.
      externalTokens.put(token, new TokenCounts(externalTokenType,
                                                numGivenNames,
                                                numSurnames));

      inputLine = in.readLine();
    }
    in.close();

    // If we read external tokens, put them in the parser:
    if (externalTokens.size() > 0)
    {
      // Called only when at least one token was read, so a file holding only X lines leaves the
      // parser's token list unchanged.
      np.setExternalTokenList(externalTokens);
    }

    // If we read noise filters, make them the input filters:
    if (noiseFilters.size() > 0)
    {
      // Likewise, the noise filters are replaced only when the file held at least one X line.
      np.setNoiseFilters(noiseFilters);
    }
  }


  //////////////////////////////////////////////////////////////////////////////
  //////////////////////////////////////////////////////////////////////////////
  //////////////////////////////////////////////////////////////////////////////

  private static void writeID(String id)
  {
    // The comma and ID are written only for a non-empty ID, but the line is ended in every case.
    if (id.length() != 0)
    {
       System.out.print(',');
       System.out.print(id);
    }
    System.out.println();
  }

  //////////////////////////////////////////////////////////////////////////////

  private static void writeParsedName(NameParser np, String name, boolean clean, String id)
  {
    // If first character is <, given-name-first is false:
    boolean isGnFirst = name.length() == 0 || name.charAt(0) != '<';
    // An empty name counts as given-name-first, so charAt(0) is never reached; "<Smith John" is
    // parsed as "Smith John" with isGnFirst false.
    if (!isGnFirst)
    {
      // Get rid of <:
      name = name.substring(1);
    }
    if (!clean)
    {
      // Without -clean the whole name is written as insertComma returns it, on one line.
      System.out.print(np.insertComma(name, isGnFirst));
      writeID(id);
    }
    else
    {
      ParsedNames parsedNames = np.parseName(name, isGnFirst, false);

      // Field numbers: 1 = given name, 2 = surname, 3 = given-name title, 4 = surname prefix
      for (int i = 0; i < parsedNames.getNumNames(); ++i)
      {
        // Each name parsed from the line gets its own output line, laid out as "surname
        // prefix,title given"; a surname X, prefix Y and given name Z print as "X Y,Z".
        ParsedName pname = parsedNames.getName(i);
        // Uses getTransformedText, while the marked writers print getText.
        System.out.print(pname.getField(2).getTransformedText());
        if (pname.hasField(4))
        {
          System.out.print(' ' + pname.getField(4).getTransformedText());
        }
        System.out.print(',');
        if (pname.hasField(3))
        {
          System.out.print(pname.getField(3).getTransformedText() + ' ');
        }
        System.out.print(pname.getField(1).getTransformedText());
        writeID(id);
      }
    }
  }

  //////////////////////////////////////////////////////////////////////////////

  private static void doWriteNameField(NameField nf)
  {
    // Each namephrase is written in square brackets followed by a space.
    for (int j = 0; j < nf.getNumNamephrases(); ++j)
    {
      System.out.print("[ " + nf.getNamephrase(j).getText() + " ] ");
    }
  }

  //////////////////////////////////////////////////////////////////////////////

  private static void doWriteMarkedName(ParsedName pname)
  {
    // Field numbers: 1 = given name, 2 = surname, 3 = given-name title, 4 = surname prefix
    if (pname.hasField(3))
    {
      // The full layout is "title { given | surname } prefix", and each brace appears only when
      // its field exists; e.g. "[ DR ] { [ JOHN ] | [ SMITH ] ".
      doWriteNameField(pname.getField(3));
      System.out.print("{ ");
    }
    doWriteNameField(pname.getField(1));
    System.out.print("| ");
    doWriteNameField(pname.getField(2));
    if (pname.hasField(4))
    {
      System.out.print("} ");
      doWriteNameField(pname.getField(4));
    }
  }

  //////////////////////////////////////////////////////////////////////////////

  private static void writeMarkedName(NameParser np, String name, String id)
  {
    // If first character is <, given-name-first is false:
    boolean isGnFirst = name.length() == 0 || name.charAt(0) != '<';
    if (!isGnFirst)
    {
      // Get rid of <:
      name = name.substring(1);
    }

    // One input line can yield several names, and each is written on its own line with the same
    // ID.
    ParsedNames parsedNames = np.parseName(name, isGnFirst, false);

    for (int i = 0; i < parsedNames.getNumNames(); ++i)
    {
      doWriteMarkedName(parsedNames.getName(i));
      writeID(id);
    }
  }

  //////////////////////////////////////////////////////////////////////////////

  private static void writeMarkedNameInBatches(NameParser np, String name, String id)
  {
    boolean isGnFirst = name.length() == 0 || name.charAt(0) != '<';
    if (!isGnFirst)
    {
      // Get rid of <:
      name = name.substring(1);
    }

    // A batch is parsed with a single name-order setting:
    if (batchGnFirst != isGnFirst)
    {
      // A change of order flushes the pending names under the old order first, so output keeps
      // input order; three given-first names followed by a '<' line print those three before the
      // new batch starts.
      flushNameBatch(np);
      batchGnFirst = isGnFirst;
    }

    idBatch[batchPtr] = id;
    nameBatch[batchPtr++] = name;

    // A full batch of 25 names is parsed at once rather than waiting for more input.
    if (batchPtr >= nameBatch.length)
    {
      flushNameBatch(np);
    }
  }

  //////////////////////////////////////////////////////////////////////////////

  private static void flushNameBatch(NameParser np)
  {
    if (batchPtr == 0)
    {
      return;
    }

    // Only the first batchPtr slots are passed, so names left from an earlier, larger batch are
    // ignored; result ni is paired with idBatch[ni].
    ParsedNames[] parsedNames = np.parseNames(nameBatch, batchPtr,
                                              batchGnFirst, false);

    for (int ni = 0; ni < parsedNames.length; ++ni)
    {
      for (int i = 0; i < parsedNames[ni].getNumNames(); ++i)
      {
        doWriteMarkedName(parsedNames[ni].getName(i));
        writeID(idBatch[ni]);
      }
    }
    // Resetting the count lets the next names overwrite the buffers from slot 0.
    batchPtr = 0;
  }

  //////////////////////////////////////////////////////////////////////////////

  private static void doParseAndReparse(NameParser np, String name, double thresh, String id)
  {
    ParsedNames parsedNames;
    List alternatives = new ArrayList();
    // Same '<' rule as the other writers: the marker is stripped and given-name-first is passed as
    // false.
    if (name.length() == 0 || name.charAt(0) != '<')
    {
      // parseAndReparse also fills alternatives; below, entry i is read for parsed name i, and a
      // null entry means no alternative parse is printed.
      parsedNames = np.parseAndReparse(name, alternatives, thresh, true);
    }
    else
    {
      parsedNames = np.parseAndReparse(name.substring(1), alternatives, thresh, false);
    }

    for (int i = 0; i < parsedNames.getNumNames(); ++i)
    {
      doWriteMarkedName(parsedNames.getName(i));
      // The score follows the markup in parentheses, e.g. " (0.75)", before the ID ends the line.
      System.out.print(" (" + df.format(parsedNames.getName(i).getValidityScore()) + ')');
      writeID(id);

      if (alternatives.get(i) != null)
      {
        ParsedName alt = (ParsedName)alternatives.get(i);
        doWriteMarkedName(alt);
        System.out.print(" (" + df.format(alt.getValidityScore()) + ')');
        writeID(id);
      }
    }
  }

  //////////////////////////////////////////////////////////////////////////////

  private static void writeNameStats(NameParser np, String name, String id)
  {
    // A null result is taken to mean the parser does not support stats, and a message is printed
    // in their place; this mode does not strip a leading '<'.
    NameStats ns = np.getNameStats(name);
    if (ns == null)
    {
      System.out.print("getNameStats() not supported by this version of NameParser");
      writeID(id);
    }
    else
    {
      for (int i = 0; i < ns.getNumNamephrases(); ++i)
      {
        Namephrase namephrase = ns.getNamephrase(i);
        if (i > 0)
        {
          System.out.print(", ");
        }
        // All namephrases share one line as text:givenCount/surnameCount, separated by commas;
        // e.g. "JOHN:500/2, SMITH:10/900".
        System.out.print(namephrase.getText() + ":" + namephrase.getGivenNameCount() + "/" + namephrase.getSurnameCount());
      }
      writeID(id);
    }
  }


}
