package com.brabeto.android.ads;

import strings.StringDecoder;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 负责下载的线程
 */
final class DownloadThread extends Thread {
    private DownloadState state;

    private Context context;

    /**
     * 达到缓存大小事件
     */
    ReachBufferListener reachListener;

    /**
     * 缓存进度
     */
    BufferProgressListener progressListener;

    /**
     * 为false时停止下载
     */
    boolean running;

    private boolean reachNotified = false;// 默认下为false,当为true时为不通知

    private int percent = 0;// 百分比

    /**
     * 构造函数
     */
    DownloadThread(Context context, DownloadState state) {
        this.context = context;
        this.state = state;
    }

    /**
     * 实现多任务执行时通过调用progressListener来刷新正在下载的多个任务的即时进度
     */
    private final void reportProgress() {
        boolean reachedThreshold = false; // 默认下为false,当为true时为达到缓存大小
        if (state.totalSize > 0) {
            int progress = (int) (state.downloadedSize * 100L / state.totalSize);
            if (progress >= state.thresholdPercent) {
                reachedThreshold = true;
            }
        }
        if (reachedThreshold && !reachNotified) {
            reachNotified = true;
            if (reachListener != null) {
                reachListener.onDownloadReachBuffer(state.url);
            }
        }

        percent = state.totalSize > 0 ? (int) (state.downloadedSize * 100L / state.totalSize) : 100;
        if (progressListener != null) {
            progressListener.onDownloadBufferUpdate(percent);
        }
    }

    public final void run() {
        HttpURLConnection connection = null;
        InputStream stream = null;
        FileOutputStream fos = null;
        URL url;
        try {
            url = new URL(state.url);
            connection = (HttpURLConnection) url.openConnection();
            if (state.downloadedSize > 0) {
                String headerValue = new StringBuffer(StringDecoder.decode(672))
                        .append(state.downloadedSize).append(StringDecoder.decode(679))
                        .toString();
                connection.setRequestProperty(StringDecoder.decode(681), headerValue);
                if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    state.downloadedSize = 0;// 服务器未续传,返回的是整个文件,从头写入
                }
            }

            if (state.totalSize <= 0) {
                int total = connection.getContentLength();
                if (total >= 0) {
                    state.totalSize = total + state.downloadedSize;
                    state.saveTotal();
                    if (state.isComplete()) {// 已经下载好整个文件,直接返回
                        if (reachListener != null) {
                            reachListener.onDownloadReachBuffer(state.url);// 已下载好的文件,触发此事件
                        }
                        return;
                    }
                }
            }

            stream = connection.getInputStream();
            String key = DownloadCache.getKey(state.url);
            fos = context.openFileOutput(key, state.downloadedSize > 0 ? Context.MODE_APPEND : Context.MODE_PRIVATE);
            byte buffer[] = new byte[100 * 1024];
            int length = 0;
            if (fos != null) {
                running = true;
                for (;;) {
                    if (!running) {
                        break;
                    }
                    length = stream.read(buffer);// 每次最多读取100K
                    if (length != -1) {
                        fos.write(buffer, 0, length);// 写入缓存
                        fos.flush();
                        state.downloadedSize += length;
                        if (state.totalSize > 1) {
                            reportProgress();// 报告下载的进度
                        }
                    } else {
                        if (state.totalSize <= 0) {
                            state.totalSize = state.downloadedSize;// 将已下载量作为文件总大小
                            state.saveTotal();
                            reportProgress();
                        }
                        break;
                    }
                }
            }
        } catch (Exception ignore) {
        } finally {
            try {
                if (fos != null) {
                    fos.close();// 下载完释放文件输出流
                }
            } catch (Exception e) {
            }
            try {
                if (stream != null) {
                    stream.close();// 下载完释放网络输入流
                }
            } catch (Exception e) {
            }
            if (connection != null) {
                connection.disconnect();
            }
            DownloadCache.getDownloads().remove(state.path);
        }
    }
}
