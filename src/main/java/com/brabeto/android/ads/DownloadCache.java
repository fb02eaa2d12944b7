package com.brabeto.android.ads;

import strings.StringDecoder;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载缓存类
 */
final class DownloadCache {

    private static Map downloads = new HashMap();

    private DownloadCache() {
    }

    /**
     * 通过URL设置cache id值
     * 
     * @param url
     *            要下载的文件全路径
     * @return cache id
     */
    static final String getKey(String url) {
        return hashKey(url);
    }

    /**
     * 取所有正在下载的下载
     * 
     * @return 正在下载的项的键值对(key=缓存文件路径，value=下载类对象)
     */
    static final Map getDownloads() {
        return downloads;
    }

    /**
     * @param url
     *            要下载的文件全路径
     * @param thresholdPercent
     *            下载达到多少百分比触发ReachBufferListener
     */
    static final void startDownload(Context context, String url, int thresholdPercent,
            ReachBufferListener reachListener) {
        boolean downloading = false;
        String path = getCachePath(context, url);
        if (downloads.containsKey(path)) {
            downloading = true;
        }
        if (!downloading) {
            DownloadState state = new DownloadState(path, url, thresholdPercent);
            if (state.isComplete()) {
                if (reachListener != null) {
                    reachListener.onDownloadReachBuffer(url);
                }
            } else {
                DownloadThread downloadThread = new DownloadThread(context, state);
                if (reachListener != null) {
                    downloadThread.reachListener = reachListener;
                }
                downloads.put(path, downloadThread);
                downloadThread.start();
            }
        }
    }

    /**
     * 为缓存文件路径挂入BufferProgressListener事件
     */
    static final void attachProgressListener(String path, BufferProgressListener progressListener) {
        if (downloads.containsKey(path)) {
            DownloadThread downloadThread = (DownloadThread) downloads.get(path);
            if (progressListener != null) {
                downloadThread.progressListener = progressListener;
            }
        } else {
            DownloadState state = new DownloadState(path, StringDecoder.decode(576), 20);
            if (state.isComplete()) {
                if (progressListener != null) {
                    progressListener.onDownloadBufferUpdate(100);
                }
            }
        }
    }

    /**
     * 通过URL设置缓存文件路径
     * 
     * @param url
     *            要下载的文件全路径
     * @return 缓存文件全路径
     */
    static final String getCachePath(Context context, String url) {
        String key = hashKey(url);
        return new File(new StringBuilder(context.getFilesDir() + StringDecoder.decode(186))
                        .append(key).toString()).getAbsolutePath();
    }

    /**
     * 将指定URL转换为缓存ID
     * 
     * @param url
     *            要下载的文件全路径
     * @return 由URL的哈希值取前8个字符
     */
    private static String hashKey(String url) {
        return AdUtils.digestHex(url).substring(0, 8);
    }

    /**
     * 取消单个file下载
     * 
     * @param url
     *            要下载的文件全路径
     */
    static final void cancelDownload(Context context, String url) {
        String path = getCachePath(context, url);
        if (downloads.containsKey(path)) {
            ((DownloadThread) downloads.remove(path)).running = false;// 用标记方式停下线程
        }
    }
}
