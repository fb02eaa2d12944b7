package com.brabeto.android.ads;

import android.media.MediaPlayer;

final class PreparedListener implements MediaPlayer.OnPreparedListener{
	private AudioPlayer owner;
	PreparedListener(AudioPlayer owner){this.owner = owner;}
	
	@Override
	public final void onPrepared(MediaPlayer mp){
		owner.bufferController.configure(owner.bufferPercent, owner.startOffset);
		owner.bufferController.stopBuffering();
		if(owner.playback != null) owner.playback.notifyState(1);
		if(owner.showListener != null) owner.showListener.onShow(owner.showId);
	}
}
