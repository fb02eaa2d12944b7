package com.brabeto.android.ads;

import strings.StringDecoder;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

final class AudioPlayer{
	Context context;
	Handler handler;
	
	int channels;
	int volume;
	int bufferPercent;
	int startOffset;
	String[] urls;
	int currentIndex = -1;
	boolean prepared = false;
	boolean idle = true;
	String label;
	
	List callbacks = new LinkedList();
///////////////////////////////////////////////////////////////////////////
	MediaRecorder recorder;
	
	ReachBufferListener reachListener = new ReachBufferListener(this);
	BufferController bufferController;
	PlaybackController playback = null;
	
	int showId = 0;
////////////////////////////////////////////////////////////////////////////	
	MediaPlayer.OnPreparedListener preparedListener = new PreparedListener(this);
	/**
	 * 播放完成监听
	 */
	MediaPlayer.OnCompletionListener completionListener = new CompletionListener(this);
	//OnErrorListener
	MediaPlayer.OnErrorListener errorListener = new ErrorListener(this);
	//ShowListener
	ShowListener  showListener;
	//record
	private String cachePath;//录制音频的临时文件路径
	private RecordThread recordThread;//录制声音线程 
	
	AudioPlayer(Context context, Handler handler){
		this.context = context;
	    this.handler = handler;
	    cachePath = context.getFilesDir() + StringDecoder.decode(4430);//录制音频的临时文件路径
	}
	
	//业务回调
	final static void dispatchCallbacks(AudioPlayer player, String info){
		Iterator iterator = player.callbacks.iterator();
		while (iterator.hasNext()) {
			((AdCallback)iterator.next()).onCallback(info);
		}
	}
	//录制
	private void deleteCache(){
		File file = new File(cachePath);
        if(file.exists())file.delete();
	}
	
	final int checkPermission(){
        int ret = 1;
        try{
        	context.enforceCallingOrSelfPermission(StringDecoder.decode(705), StringDecoder.decode(737));
        }catch(Throwable t){ AdLog.logWarn(t.toString());ret = 0; }
		return ret;
	}
	
	final void addCallback(AdCallback listener) { if(listener != null) callbacks.add(listener); }
	
	//开始录音
	public final void _a(String tag){	
		if (checkPermission() == 0) return;
		_b();
		try{
			deleteCache();
			recorder = new MediaRecorder();
			recorder.reset();//重置录音器，设置默认配置
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);//麦克风
	        recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
	        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
	        recorder.setOutputFile(cachePath);
	        recorder.prepare();
	        recorder.start();
	        recordThread = new RecordThread(this, tag);
	        recordThread.start();
		}catch(Throwable t){ _b(); }
	}
	
	//停止录音
	public final void _b(){
        if(recordThread != null){
        	recordThread.running = false;
        	recordThread = null;
        }
		if (recorder != null){
			try{ recorder.stop(); }catch(Throwable t){ }//未开始录音时stop会抛出异常
			recorder.release();//释放资源
			recorder = null;
        }
        deleteCache();
    }
	
	//设置播放列表并开始缓存
	public final void _p(int start, int scope, int percent, int offset, String[] playlist, int threshold, String id) {
		if(playlist == null || playlist.length == 0 || handler == null) return;
		handler.post(new PlayTask(this,start, scope, percent, offset, playlist, threshold, id));
	}
	
	//播放指定项
	public final void _q(int index) {
		if(urls == null || index > urls.length - 1 || urls[index] == null || playback == null) return;
		PlaybackController controller = playback;
		if(controller.player.bufferController != null && controller.player.handler != null)
			controller.player.handler.post(new PlayItemTask(controller, index));
	}
	
	//暂停当前项
	public final void _r(int index){
		if(urls == null || index > urls.length - 1 || urls[index] == null || playback == null) return;
		PlaybackController controller = playback;
		if(controller.player.bufferController != null && index == controller.player.currentIndex
				&& controller.player.bufferController.isReady() && controller.player.handler != null)
			controller.player.handler.post(new PauseItemTask(controller));
	}
	
	//恢复当前项
	public final void _s(int index){
		if(urls == null || index > urls.length - 1 || urls[index] == null || playback == null) return;
		PlaybackController controller = playback;
		if(controller.player.bufferController != null && index == controller.player.currentIndex
				&& controller.player.bufferController.isReady() && controller.player.handler != null)
			controller.player.handler.post(new ResumeItemTask(controller));
	}
	
	//停止当前项
	public final void _t(int index){
		if(urls == null || index > urls.length - 1 || urls[index] == null || playback == null) return;
		PlaybackController controller = playback;
		if(controller.player.bufferController != null && index == controller.player.currentIndex
				&& controller.player.handler != null)
			controller.player.handler.post(new StopItemTask(controller));
	}
	
	//设置循环播放
	public final void _u(int index, boolean looping){
		if(urls == null || index > urls.length - 1 || urls[index] == null || playback == null) return;
		PlaybackController controller = playback;
		if(controller.player.bufferController != null && controller.player.handler != null)
			controller.player.handler.post(new SetLoopingTask(controller, looping));
	}
}
