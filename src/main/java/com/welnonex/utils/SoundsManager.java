/*
 * Gives the app one shared place to get notification sounds, in two forms: a map from lowercase
 * names to sound URIs (two raw resources plus the system default notification sound), and a
 * SoundPool preloaded with one clip under the key INCOMING_BOARD_MESSAGE. Both are built in the
 * constructor, which getInstance calls on first use.
 */
package com.welnonex.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.provider.Settings;

import com.welnonex.WelnonexApplication;
import com.welnonex.library.R;

import java.util.HashMap;

public class SoundsManager {

	private static SoundsManager _singleInstance;
	private HashMap<String,Uri> soundFiles;
	private SoundPool soundPool;
	private HashMap<Integer, Integer> soundPoolMap;
	
	public static int INCOMING_BOARD_MESSAGE = 1;
	
	
	public static SoundsManager getInstance(){
		if (_singleInstance == null)
			_singleInstance = new SoundsManager();
		return _singleInstance; 
	}
	
	SoundsManager(){
		initSoundsForNotifications();
		initSoundsForSoundPool();
	}
	
	private void initSoundsForNotifications(){
		soundFiles = new HashMap<String,Uri>();
		
		soundFiles.put("i.mp3", fromResourceIdToUri(R.raw.i));
		soundFiles.put("o.mp3", fromResourceIdToUri(R.raw.o));
		soundFiles.put("default", Settings.System.DEFAULT_NOTIFICATION_URI);
	}
	
	private Uri fromResourceIdToUri(int resource){
		return Uri.parse("android.resource://" + WelnonexApplication.getApplication().getPackageName() + "/" + resource);
	}
	
	public Uri getSoundUri(String logicalName){
		// The name is lowercased before lookup, so "I.MP3" finds "i.mp3"; an unknown name returns
		// null.
		return soundFiles.get(logicalName.toLowerCase());
	}
	
	public void playSound(int sound){
		// Plays at full left and right volume with no loop and normal speed; the argument must be
		// a key already stored in soundPoolMap.
		soundPool.play(soundPoolMap.get(sound), 1, 1, 1, 0, 1f);
	}
	
	
	private void initSoundsForSoundPool(){
		Context context = WelnonexApplication.getApplication();
		// At most two sounds from this pool play at once.
		soundPool = new SoundPool(2, AudioManager.STREAM_NOTIFICATION, 100);
		soundPoolMap = new HashMap<Integer,Integer>();
		soundPoolMap.put(INCOMING_BOARD_MESSAGE,  soundPool.load(context, R.raw.o, 1));
	}
	

	
}
