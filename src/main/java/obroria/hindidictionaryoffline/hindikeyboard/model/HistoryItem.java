package obroria.hindidictionaryoffline.hindikeyboard.model;

/**
 * One saved translation or lookup: what was typed (text1) and what came back (text2). Lists of
 * these are stored as JSON under "History" and "DictHistory".
 */
public class HistoryItem {
    private String text1;
    private String text2;

    public String getText1() {
        return text1;
    }

    public void setText1(String text1) {
        this.text1 = text1;
    }

    public String getText2() {
        return text2;
    }

    public void setText2(String text2) {
        this.text2 = text2;
    }
}
