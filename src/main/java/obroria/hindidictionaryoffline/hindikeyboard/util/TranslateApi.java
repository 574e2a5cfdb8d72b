package obroria.hindidictionaryoffline.hindikeyboard.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import obroria.hindidictionaryoffline.hindikeyboard.AppConfig;

/**
 * Client of the translation server at AppConfig.serverUrl: "translate" answers a JSON object
 * with the translated "text" and, for a single known word, its "dict" meanings; "tts" answers
 * audio of a text.
 */
public class TranslateApi {

    /**
     * The translation of text from the language code "from" into the code "to". Dictionary
     * meanings follow the text after "\n\n###dict", one per line. Any failure gives "".
     */
    public static String translate(String text, String from, String to) {
        try {
            JSONObject answer = new JSONObject(new String(get("translate?sl=" + encode(from) + "&tl=" + encode(to) + "&q=" + encode(text)), "UTF-8"));
            String translation = answer.getString("text");
            JSONArray dict = answer.optJSONArray("dict");
            if (dict != null && dict.length() > 0) {
                List<String> meanings = new ArrayList<>();
                for (int i = 0; i < dict.length(); i++) {
                    meanings.add(dict.getString(i));
                }
                translation += "\n\n###dict" + String.join("\n", meanings);
            }
            return translation;
        } catch (Exception e) {
            return "";
        }
    }

    /** Audio of the text spoken in the language; no bytes when the server cannot be reached. */
    public static byte[] fetchAudio(String lang, String text) {
        try {
            return get("tts?tl=" + encode(lang) + "&q=" + encode(text));
        } catch (IOException e) {
            return new byte[0];
        }
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8");
    }

    private static byte[] get(String pathAndQuery) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.serverUrl + pathAndQuery).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
