/*
 * Wraps an Android TextToSpeech engine set to Hindi. initTts replaces any earlier engine and
 * stores text to say. The asynchronous init callback then marks the speaker ready and queues that
 * pending text, or on failure opens the screen for installing voice data. After that, speak
 * flushes the queue and says new text on the music stream.
 */
package obroria.hindidictionaryoffline.hindikeyboard;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;

public class TtsSpeaker {

    private  TextToSpeech tts   = null;
    /**
     * Set only in the successful init callback; until then speak only logs.
     */
    private boolean    ready = false;
    Context context;
    String pendingText;

    private TextToSpeech.OnInitListener initListener = new TextToSpeech.OnInitListener()
    {
        @Override
        public void onInit(int status)
        {
            if (status == TextToSpeech.SUCCESS)
            {
                int                 result = tts.setLanguage(new Locale("hi"));
                ready = true;

                // QUEUE_ADD puts the pending text after anything already queued instead of
                // replacing it.
                tts.speak(pendingText,TextToSpeech.QUEUE_ADD, null);

                if (result == TextToSpeech.LANG_MISSING_DATA ||
                        result == TextToSpeech.LANG_NOT_SUPPORTED)
                {
                    Log.e("error", "This Language is not supported");
                }
            }
            else
            {
                Intent checkTTSIntent = new Intent();
                checkTTSIntent
                        .setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                context.startActivity(checkTTSIntent);
                Log.e("error", "Initialization Failed!");
            }

        }
    };

    public void initTts(Context context,String pendingText) {
        try {
            this.context = context;
            this.pendingText=pendingText;
            // The old engine is released before a new one is bound.
            if (tts != null) {
                tts.shutdown();
            }
            tts = new TextToSpeech(context,initListener);
            // Values below 1.0 make speech lower and slower than normal.
            tts.setPitch(0.8f);
            tts.setSpeechRate(0.7f);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void speak(String text)
    {
        if(ready)
        {
            HashMap<String,String> hash = new HashMap<String,String>();

            // Routes playback to the music stream rather than the engine's default stream.
            hash.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
                    String.valueOf(AudioManager.STREAM_MUSIC));
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, hash);
        }
        else
        {
            Log.e("error", "TTS Not Initialized");
        }
    }

    public boolean isSpeaking()
    {
        // Needs initTts to have run first, since tts starts as null.
        return tts.isSpeaking();
    }

    public void stop()
    {
        tts.stop();
    }

    /** Releases the engine; the owner calls it when it is destroyed. */
    public void shutdown()
    {
        tts.shutdown();
    }
}
