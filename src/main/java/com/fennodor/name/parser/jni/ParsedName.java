package com.fennodor.name.parser.jni;

/**
 * One parsed name: field 1 holds the given names, 2 the surname, 3 the titles and qualifying
 * words, 4 the surname prefixes.
 */
public class ParsedName
{
  /**
   * Fields 1 to 4, each there but maybe empty; slot 0 is unused.
   */
  final NameField[] fields = { null, new NameField(), new NameField(), new NameField(), new NameField() };

  /**
   * @param n The field number, from 1 to 4.
   * @return Field n of the name, maybe empty.
   */
  public NameField getField(int n)
  {
    return fields[n];
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * @param n The field number, from 1 to 4.
   * @return Whether field n has a namephrase.
   */
  public boolean hasField(int n)
  {
    return fields[n].getNumNamephrases() > 0;
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * The mean, over the given-name and surname namephrases, of g/(g+s) for a given name and s/(g+s)
   * for a surname, where g and s are its given-name and surname counts; 0.5 where g+s is 0.
   *
   * @return The validity score, 0 for a name with no given name and no surname.
   */
  public double getValidityScore()
  {
    double sum = 0.0;
    int count = 0;
    for (int f = 1; f <= 2; ++f)
    {
      for (int i = 0; i < fields[f].getNumNamephrases(); ++i)
      {
        Namephrase np = fields[f].getNamephrase(i);
        int total = np.getGivenNameCount() + np.getSurnameCount();
        sum += total == 0 ? 0.5 : (double)(f == 1 ? np.getGivenNameCount() : np.getSurnameCount()) / total;
        ++count;
      }
    }
    return count == 0 ? 0.0 : sum / count;
  }
}
