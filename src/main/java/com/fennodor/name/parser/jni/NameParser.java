package com.fennodor.name.parser.jni;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.StringTokenizer;

/**
 * Splits an input line into names and each name into its fields (given names, surname, title,
 * prefix), with the token counts of a data file and of an external token list.
 */
public class NameParser
{
  /**
   * The letters of the data file's token types, each at the index of its numeric type.
   */
  private static final String TYPES = "?N?PSTQC";
  /**
   * Type and counts of a word found in no table.
   */
  private static final TokenCounts UNKNOWN = new TokenCounts(0, 0, 0);

  /**
   * The data file's tokens: key to TokenCounts.
   */
  private Map tokens = new HashMap();
  /**
   * The external tokens, looked up before the data file's: key to TokenCounts.
   */
  private Map externalTokens = new HashMap();
  /**
   * Keys of the words dropped before anything else.
   */
  private List noiseFilters = new ArrayList();

  /**
   * @return The version line, e.g. "NameParser 1.0".
   */
  public static String getVersion()
  {
    return new Scanner(NameParser.class.getResourceAsStream("version.txt")).nextLine();
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * Loads the token table and the noise filters from a data file of TOKEN,TYPE lines.
   *
   * @param dataFilePath The path of the data file.
   * @throws IOException When the data file can't be read.
   */
  public NameParser(String dataFilePath) throws IOException
  {
    BufferedReader in = new BufferedReader(new FileReader(dataFilePath));
    String line;
    while ((line = in.readLine()) != null)
    {
      // Drop comments; a line with nothing else is skipped:
      line = line.replaceAll("#.*", "").trim();
      if (line.length() == 0)
      {
        continue;
      }
      String token = line.substring(0, line.indexOf(','));
      // The type, then for type N the given-name and surname counts:
      String[] type = line.substring(line.indexOf(',') + 1).split(":");
      if (type[0].equals("X"))
      {
        noiseFilters.add(token);
      }
      else if (type[0].equals("N"))
      {
        tokens.put(token, new TokenCounts(1, Integer.parseInt(type[1]), Integer.parseInt(type[2])));
      }
      else
      {
        tokens.put(token, new TokenCounts(TYPES.indexOf(type[0]), 0, 0));
      }
    }
    in.close();
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * Drops the tables; the parser is not used after this.
   */
  public void close()
  {
    tokens = null;
    externalTokens = null;
    noiseFilters = null;
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * @param externalTokens Token to TokenCounts; replaces any earlier external list.
   */
  public void setExternalTokenList(Map externalTokens)
  {
    this.externalTokens = externalTokens;
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * @param noiseFilters The tokens to drop from the input; replaces the data file's list.
   */
  public void setNoiseFilters(List noiseFilters)
  {
    this.noiseFilters = noiseFilters;
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * Writes each name of a line surname first, e.g. "van Dyke, Dr. John", and joins several names
   * with " & ".
   *
   * @param name The input line.
   * @param isGnFirst Whether the given names come first in the line.
   * @return The line with its names surname first.
   */
  public String insertComma(String name, boolean isGnFirst)
  {
    ParsedNames parsedNames = parseName(name, isGnFirst, false);
    String result = "";
    for (int i = 0; i < parsedNames.getNumNames(); ++i)
    {
      ParsedName pname = parsedNames.getName(i);
      String given = joinText(pname.fields[3], pname.fields[1]);
      result += (i > 0 ? " & " : "") + joinText(pname.fields[4], pname.fields[2]) + ","
                + (given.length() > 0 ? " " + given : "");
    }
    return result;
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * @param first The field written first.
   * @param second The field written next.
   * @return The spelling of the namephrases of both fields, joined by single spaces.
   */
  private static String joinText(NameField first, NameField second)
  {
    List words = new ArrayList(first.namephrases);
    words.addAll(second.namephrases);
    String text = "";
    for (int i = 0; i < words.size(); ++i)
    {
      text += (i > 0 ? " " : "") + ((Namephrase)words.get(i)).getText();
    }
    return text;
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * Parses a line into its names; a name with no surname takes the surname and prefix of the last
   * name of the line that has one.
   *
   * @param name The input line.
   * @param isGnFirst Whether the given names come first in the line.
   * @param singleName Whether the line is one name, not split at AND and &.
   * @return The names found in the line.
   */
  public ParsedNames parseName(String name, boolean isGnFirst, boolean singleName)
  {
    ParsedNames parsedNames = new ParsedNames();
    List words = getWords(name);
    List part = new ArrayList();
    for (int i = 0; i < words.size(); ++i)
    {
      Namephrase np = (Namephrase)words.get(i);
      if (!singleName && np != null && (np.key.equals("AND") || np.key.equals("&")))
      {
        addName(parsedNames, part, isGnFirst);
        part = new ArrayList();
      }
      else
      {
        part.add(np);
      }
    }
    addName(parsedNames, part, isGnFirst);

    ParsedName withSurname = null;
    for (int i = 0; i < parsedNames.getNumNames(); ++i)
    {
      if (parsedNames.getName(i).hasField(2))
      {
        withSurname = parsedNames.getName(i);
      }
    }
    for (int i = 0; withSurname != null && i < parsedNames.getNumNames(); ++i)
    {
      ParsedName pname = parsedNames.getName(i);
      if (!pname.hasField(2))
      {
        pname.fields[2] = withSurname.fields[2];
        pname.fields[4] = withSurname.fields[4];
      }
    }
    return parsedNames;
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * Parses the words of one name into its fields and adds it, unless it has no words.
   *
   * @param parsedNames The names of the line.
   * @param part The words of the name; a null entry stands for a comma.
   * @param isGnFirst Whether the given names come first.
   */
  private static void addName(ParsedNames parsedNames, List part, boolean isGnFirst)
  {
    ParsedName pname = new ParsedName();
    // The words that are neither title nor prefix, and how many stand before the comma (-1: none):
    List rest = new ArrayList();
    int comma = -1;
    for (int i = 0; i < part.size(); ++i)
    {
      Namephrase np = (Namephrase)part.get(i);
      if (np == null)
      {
        comma = comma < 0 ? rest.size() : comma;
      }
      else if (np.counts.type == 5 || np.counts.type == 6)
      {
        pname.fields[3].namephrases.add(np);
      }
      else if (np.counts.type == 3)
      {
        pname.fields[4].namephrases.add(np);
      }
      else
      {
        rest.add(np);
      }
    }

    // The surname is rest[from] to rest[to - 1]; the other words are given names:
    int size = rest.size();
    int from = 0;
    int to = 0;
    if (comma >= 0)
    {
      to = comma;
    }
    else if (size == 1)
    {
      Namephrase np = (Namephrase)rest.get(0);
      to = np.getGivenNameCount() > np.getSurnameCount() ? 0 : 1;
    }
    else if (size > 1 && isGnFirst)
    {
      to = size;
      from = size - 1;
      while (from > 1 && isSurnameLike((Namephrase)rest.get(from - 1)))
      {
        --from;
      }
    }
    else if (size > 1)
    {
      to = 1;
      while (to < size - 1 && isSurnameLike((Namephrase)rest.get(to)))
      {
        ++to;
      }
    }
    for (int i = 0; i < size; ++i)
    {
      pname.fields[i >= from && i < to ? 2 : 1].namephrases.add(rest.get(i));
    }

    if (size > 0 || pname.hasField(3) || pname.hasField(4))
    {
      parsedNames.names.add(pname);
    }
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * @param np A word.
   * @return Whether the word is of type S or C, or more often a surname than a given name.
   */
  private static boolean isSurnameLike(Namephrase np)
  {
    return np.counts.type == 4 || np.counts.type == 7 || np.getSurnameCount() > np.getGivenNameCount();
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * Parses several lines, one ParsedNames each.
   *
   * @param names The input lines.
   * @param count How many of the lines to parse, from the first.
   * @param isGnFirst Whether the given names come first in the lines.
   * @param singleName Whether each line is one name.
   * @return The names of each of the first count lines.
   */
  public ParsedNames[] parseNames(String[] names, int count, boolean isGnFirst, boolean singleName)
  {
    ParsedNames[] parsedNames = new ParsedNames[count];
    for (int i = 0; i < count; ++i)
    {
      parsedNames[i] = parseName(names[i], isGnFirst, singleName);
    }
    return parsedNames;
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * Parses a line in the given order, and adds for each name whose validity score is below the
   * threshold that name parsed in the other order to the alternatives, else null.
   *
   * @param name The input line.
   * @param alternatives Gets one entry per name: a ParsedName or null.
   * @param thresh The validity score below which a name is parsed again.
   * @param isGnFirst Whether the given names come first in the line.
   * @return The names parsed in the given order.
   */
  public ParsedNames parseAndReparse(String name, List alternatives, double thresh, boolean isGnFirst)
  {
    ParsedNames parsedNames = parseName(name, isGnFirst, false);
    ParsedNames reparsed = parseName(name, !isGnFirst, false);
    for (int i = 0; i < parsedNames.getNumNames(); ++i)
    {
      alternatives.add(parsedNames.getName(i).getValidityScore() < thresh ? reparsed.getName(i) : null);
    }
    return parsedNames;
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * @param name The input line.
   * @return Each word of the line after the noise filters, with its counts; no parse.
   */
  public NameStats getNameStats(String name)
  {
    NameStats stats = new NameStats();
    List words = getWords(name);
    for (int i = 0; i < words.size(); ++i)
    {
      if (words.get(i) != null)
      {
        stats.namephrases.add(words.get(i));
      }
    }
    return stats;
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * Splits a line at white space and commas into words, drops those whose key is empty (but for
   * &) or a noise filter, and looks up the others' counts, in the external list first.
   *
   * @param line The input line.
   * @return The words as Namephrases, with a null entry for each comma.
   */
  private List getWords(String line)
  {
    List words = new ArrayList();
    StringTokenizer tok = new StringTokenizer(line, " \t\n\r\f,", true);
    while (tok.hasMoreTokens())
    {
      String text = tok.nextToken();
      String key = text.equals("&") ? text : text.toUpperCase().replaceAll("[^\\p{L}\\p{N}]", "");
      if (text.equals(","))
      {
        words.add(null);
      }
      else if (key.length() > 0 && !noiseFilters.contains(key))
      {
        TokenCounts counts = (TokenCounts)externalTokens.get(key);
        counts = counts != null ? counts : (TokenCounts)tokens.get(key);
        words.add(new Namephrase(text, key, counts != null ? counts : UNKNOWN));
      }
    }
    return words;
  }
}
