package obroria.hindidictionaryoffline.hindikeyboard.util;

import java.util.ArrayList;
import java.util.List;

/** Cuts text into pieces a translation request can carry. */
public class TextSplitter {

    /**
     * Pieces of at most max characters that together make the text again. A piece ends after the
     * last white space that fits, so words stay whole; a word longer than max is cut. Empty text
     * gives no pieces.
     */
    public static List<String> split(String text, int max) {
        List<String> pieces = new ArrayList<>();
        int start = 0;
        while (start < text.length()) {
            int end = Math.min(start + max, text.length());
            if (end < text.length()) {
                for (int i = end - 1; i > start; i--) {
                    if (Character.isWhitespace(text.charAt(i))) {
                        end = i + 1;
                        break;
                    }
                }
            }
            pieces.add(text.substring(start, end));
            start = end;
        }
        return pieces;
    }
}
