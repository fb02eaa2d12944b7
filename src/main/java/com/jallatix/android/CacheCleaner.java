/*
 * Scheduled task that deletes plain files in the cache directory older than MAX_AGE;
 * subdirectories and their contents are never touched.
 */
package com.jallatix.android;

import java.io.File;

/**
 * 定期删除缓存目录中超过一天未更新的素材与页面文件. Track 下的文件会重发，不在此删除.
 */
final class CacheCleaner extends BaseTask {

	private static final long MAX_AGE = 24 * 60 * 60 * 1000L;

	CacheCleaner() {
		super();
	}

	@Override
	public final void run() {
		File[] files = new File(CacheFileIO.cacheDir()).listFiles();
		// A missing or unreadable directory gives null, and the run then does nothing.
		if (files == null)
			return;
		long now = System.currentTimeMillis();
		for (File file : files) {
			if (file.isFile() && now - file.lastModified() > MAX_AGE)
				file.delete();
		}
	}
}
