package obroria.hindidictionaryoffline.hindikeyboard.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * Language modes and small view helpers. A mode names the language typed in: 1 English (translated
 * into Hindi), 0 Hindi (translated into English).
 */
public class LanguageUtils {

    /** A tapped word of a result list is copied. */
    public static void handleWordClick(Context context, String word) {
        copyToClipboard(context, word);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        Toast.makeText(context, "Text Copied successfully", Toast.LENGTH_SHORT).show();
    }

    /** Text size in sp to pixels on this screen. */
    public static float toPixels(float sp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static void hideKeyboard(Context context, View view) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Whether the speech service speaks the mode's language: both English and Hindi. */
    public static boolean isSpeakable(int mode) {
        return mode == 0 || mode == 1;
    }

    /** The mode of the other language of the pair. */
    public static int otherLanguage(int mode) {
        return mode == 1 ? 0 : 1;
    }
}
