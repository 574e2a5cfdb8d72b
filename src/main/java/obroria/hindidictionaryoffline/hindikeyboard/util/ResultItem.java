package obroria.hindidictionaryoffline.hindikeyboard.util;

/** One row of a result list. Callers name the row's language too; a row shows its text only. */
public class ResultItem {
    private final String text;

    public ResultItem(String text, String language) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
