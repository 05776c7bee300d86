/*
 * Returns a new StringJoiner built from the given delimiter, prefix and suffix.
 */
package app.text;

import java.util.StringJoiner;

public abstract class StringJoinerFactory {
    public static StringJoiner createStringJoiner(CharSequence delimiter, CharSequence prefix, CharSequence suffix){
        return new StringJoiner(delimiter, prefix, suffix);
    }
}
