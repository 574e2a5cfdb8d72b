/*
 * Plays MP3 audio held in memory by writing it to a temporary file in the cache directory and
 * handing that file's descriptor to a fresh MediaPlayer. One shared instance keeps the current
 * player, and playAudio stops and releases it before starting the next clip, so a new clip cuts
 * off the one before.
 */
package obroria.hindidictionaryoffline.hindikeyboard;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class Mp3Player {
	private MediaPlayer mediaPlayer;
	private Context context;
	private static Mp3Player instance;
	
	private Mp3Player(Context context) {
		this.context = context;
	}
	
	/**
	 * Creates the instance on the first call; later calls ignore their context and reuse the first
	 * one.
	 */
	public static Mp3Player getInstance(Context context) {
		if (instance == null) {
			instance = new Mp3Player(context);
		}
		return instance;
	}

	public void playAudio(byte[] audio) {
		try {
            File tempMp3 = File.createTempFile("playback", "mp3", context.getCacheDir());
            tempMp3.deleteOnExit();
            FileOutputStream fos = new FileOutputStream(tempMp3);
            fos.write(audio);
            fos.close();

            stopPlayback();
            mediaPlayer = new MediaPlayer();
            FileInputStream fis = new FileInputStream(tempMp3);
            mediaPlayer.setDataSource(fis.getFD());
            // The player keeps its own descriptor, so the stream and the file can go at once.
            fis.close();
            tempMp3.delete();
            // prepare blocks the calling thread until playback can start.
            mediaPlayer.prepare();
            mediaPlayer.start();
        }
        catch (Exception e) {
            // Any failure is only printed, and no audio plays.
            e.printStackTrace();
        }
	}
	
	public void stopPlayback() {
	    if (mediaPlayer != null) {
	    	mediaPlayer.stop();
	    	mediaPlayer.release();
	    	mediaPlayer = null;
	    }
	}
}
