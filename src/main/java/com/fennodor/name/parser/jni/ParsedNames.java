package com.fennodor.name.parser.jni;

import java.util.ArrayList;
import java.util.List;

/**
 * The names parsed from one input line, in the order of the input.
 */
public class ParsedNames
{
  /**
   * The parsed names.
   */
  final List names = new ArrayList();

  /**
   * @return The number of names found in the line.
   */
  public int getNumNames()
  {
    return names.size();
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * @param i The index of the name, from 0.
   * @return Name i of the line.
   */
  public ParsedName getName(int i)
  {
    return (ParsedName)names.get(i);
  }
}
