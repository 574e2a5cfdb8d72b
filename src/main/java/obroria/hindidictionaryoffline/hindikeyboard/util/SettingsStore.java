package obroria.hindidictionaryoffline.hindikeyboard.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The reading settings, kept in SharedPreferences: text size, language mode, enter to translate. */
public class SettingsStore {
    private final SharedPreferences preferences;

    private SettingsStore(Context context) {
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static SettingsStore getInstance(Context context) {
        return new SettingsStore(context);
    }

    /** Text size in sp, 18 unless set. */
    public int getTextSize() {
        return preferences.getInt("text_size", 18);
    }

    /** The language typed in (see LanguageUtils), English unless set. */
    public int getLanguageMode() {
        return preferences.getInt("language_mode", 1);
    }

    public void setLanguageMode(int mode) {
        preferences.edit().putInt("language_mode", mode).apply();
    }

    /** Whether the enter key starts a translation or search; on unless set. */
    public boolean isEnterToTranslate() {
        return preferences.getBoolean("enter_to_translate", true);
    }
}
