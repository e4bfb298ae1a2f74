package com.fennodor.name.parser.jni;

/**
 * The type of one token and how often it was seen as a given name and as a surname.
 */
public class TokenCounts
{
  /**
   * 0 unknown, 1 given name, 3 prefix, 4 surname, 5 title, 6 qualifying word, 7 compound surname.
   */
  final int type;
  /**
   * How often the token was seen as a given name.
   */
  final int givenNameCount;
  /**
   * How often the token was seen as a surname.
   */
  final int surnameCount;

  /**
   * Makes the counts of one token.
   *
   * @param type The token type, as in the type field.
   * @param givenNameCount How often the token was seen as a given name.
   * @param surnameCount How often the token was seen as a surname.
   */
  public TokenCounts(int type, int givenNameCount, int surnameCount)
  {
    this.type = type;
    this.givenNameCount = givenNameCount;
    this.surnameCount = surnameCount;
  }
}
