package com.fennodor.name.parser.jni;

/**
 * One word of a name: its spelling, its key and the counts of its token.
 */
public class Namephrase
{
  /**
   * The word as it was written, e.g. "Dr.".
   */
  private final String text;
  /**
   * The word in upper case with all but letters and digits removed, e.g. "DR".
   */
  final String key;
  /**
   * The type and counts found for the key; type 0 and counts 0/0 for an unknown word.
   */
  final TokenCounts counts;

  /**
   * Makes the namephrase of one word.
   *
   * @param text The word as it was written.
   * @param key The word's key.
   * @param counts The type and counts found for the key.
   */
  Namephrase(String text, String key, TokenCounts counts)
  {
    this.text = text;
    this.key = key;
    this.counts = counts;
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * @return The word as it was written.
   */
  public String getText()
  {
    return text;
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * @return How often the word was seen as a given name.
   */
  public int getGivenNameCount()
  {
    return counts.givenNameCount;
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * @return How often the word was seen as a surname.
   */
  public int getSurnameCount()
  {
    return counts.surnameCount;
  }
}
