package com.brabeto.android.ads;

class BufferProgressListener {
    final BufferController owner;
    BufferProgressListener(BufferController controller){ owner = controller; }
	/**
	 * 缓存进度更新
	 * @param progress 进度百分比
	 */
	public void onDownloadBufferUpdate(int progress){
	    owner.bufferPercent = progress;
	}
}
