package com.brabeto.android.ads;

final class PlayTask implements Runnable {
	private AudioPlayer    owner;
	private int    		   channels;
	private int            volume;
	private int            bufferPercent;
	private int            startOffset;
	private String[]       urls;
	private int            percent;
	private String         label;
	
	PlayTask(AudioPlayer owner, int channels, int scope, int bufferPercent
			, int offset, String[] playlist,  int percent, String label){
		this.owner         = owner;
		this.channels      = channels;
		this.volume        = scope;
		this.bufferPercent = bufferPercent;
		this.startOffset   = offset;
		this.urls          = playlist;
		this.percent       = percent;
		this.label         = label;
	}
	
	public final void run(){
		try{
			AudioPlayer player = owner;
			int channels = this.channels;
			int volume = this.volume;
			int bufferPercent = this.bufferPercent;
			int startOffset = this.startOffset;	
			String[] urls = this.urls;
			int percent = this.percent;
			String label = this.label;
			
			player.urls = urls;
			player.channels = channels;
			player.volume = volume;
			player.bufferPercent = bufferPercent;
			player.startOffset = startOffset;
			player.prepared = true;
			player.label = label;
			player.playback = new PlaybackController(player);
			if(player.bufferController == null){
				player.bufferController = new BufferController(player.context);
				player.bufferController.configure(player.bufferPercent, player.startOffset);
				player.bufferController.thresholdPercent = bufferPercent;
				player.bufferController.startOffset = startOffset;
				player.bufferController.preparedListener = player.preparedListener;
				player.bufferController.completionListener = player.completionListener;
				player.bufferController.errorListener = player.errorListener;
			}
			//百分比限定在0~100
			if(percent < 0) percent = 0;
			if(percent > 100) percent = 100;
				
			if(percent > 0){
			    player.idle = false;	
				int length = urls.length;
				for(int i = 0; i < length; i++){
					String url = urls[i];
					if(url == null || url.length() == 0) continue;
						
					DownloadCache.startDownload(player.context, url, percent, player.reachListener);
				}
			}else{
				player.currentIndex = 0;
				String url = urls[player.currentIndex];
				if(url != null && url.length() != 0 && player.reachListener != null) player.reachListener.onDownloadReachBuffer(url);
			}
		}catch(Throwable t){ }
	}
}
