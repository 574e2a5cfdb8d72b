/*
 * Static fields shared across the process for the chosen source and target languages and their
 * labels.
 */
package obroria.hindidictionaryoffline.hindikeyboard;

import android.app.Application;

public class AppState extends Application {
    public static String sourceLabel;
    public static String targetLabel;
    public static String sourceLanguage;
    public static String targetLanguage;
}
