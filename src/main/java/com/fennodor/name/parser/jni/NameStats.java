package com.fennodor.name.parser.jni;

/**
 * The words of an input line after the noise filters, each a namephrase with its counts, in order
 * and not split into names or fields.
 */
public class NameStats extends NameField
{
}
