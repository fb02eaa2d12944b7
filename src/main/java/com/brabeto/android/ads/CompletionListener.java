package com.brabeto.android.ads;

import android.media.MediaPlayer;

final class CompletionListener implements MediaPlayer.OnCompletionListener{
	private AudioPlayer owner;
	CompletionListener(AudioPlayer owner){this.owner = owner;}
	
	@Override
	public final void onCompletion(MediaPlayer mp){
		if(owner.playback != null) owner.playback.notifyState(3);
	}
}
