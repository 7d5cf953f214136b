package com.sydabex.gamersarmyknife;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Plays short preloaded sounds through a SoundPool of up to 2 streams on the music stream.
 */
public class MySoundPlayer {
	
	Context context = null;
	
	private SoundPool soundPool;
	private SparseIntArray soundPoolMap;
	
	boolean autoadjustmaxvolume = false;
	float maxvolume = 1.0f;

	// Create sound player
    public MySoundPlayer(Context context, boolean autoAdjustMaxVolume ) {
    	super();
    	this.context = context;
    	soundPoolMap = new SparseIntArray(2);
    	soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
    
    	autoadjustmaxvolume = autoAdjustMaxVolume;
    	maxvolume = 1.0f;
	}

	// Add sound
    public void addSound(int soundID) {
	    // Maps the raw resource id to the pool's sample id. Loading is asynchronous, so playing
	    // straight after adding may produce no sound.
	    soundPoolMap.put(soundID, soundPool.load(context, soundID, 1));
    }

	// Play sound
    public void play(int soundID, float volume) {
	    
	    // Volumes are scaled against the loudest value seen so far. With a maximum of 4, volume 2
	    // plays at 0.5 and volume 0 plays at full volume, 1.
	    if( autoadjustmaxvolume )
	    {
	    	if( volume > maxvolume )
	    		maxvolume = volume;
	    		
	    	if( volume == 0 )
	    	{
	    		volume = 1.0f;
	    	}
	    	else
	    	{
	    		volume = volume / maxvolume;
	    	}
	    }    
	    
		// An unknown soundID gives sample id 0, which SoundPool does not play.
		soundPool.play( soundPoolMap.get(soundID), volume, volume, 1, 0, 1f );
	}
}
