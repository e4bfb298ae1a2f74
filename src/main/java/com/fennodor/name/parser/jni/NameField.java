package com.fennodor.name.parser.jni;

import java.util.ArrayList;
import java.util.List;

/**
 * One field of a parsed name (given names, surname, title or prefix): its namephrases in order.
 */
public class NameField
{
  /**
   * The namephrases of the field, in the order of the input.
   */
  final List namephrases = new ArrayList();

  /**
   * @return The number of namephrases in the field.
   */
  public int getNumNamephrases()
  {
    return namephrases.size();
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * @param i The index of the namephrase, from 0.
   * @return Namephrase i of the field.
   */
  public Namephrase getNamephrase(int i)
  {
    return (Namephrase)namephrases.get(i);
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * @return The keys of the field's namephrases, joined by single spaces, e.g. "DR".
   */
  public String getTransformedText()
  {
    String text = "";
    for (int i = 0; i < namephrases.size(); ++i)
    {
      text += (i > 0 ? " " : "") + getNamephrase(i).key;
    }
    return text;
  }
}
