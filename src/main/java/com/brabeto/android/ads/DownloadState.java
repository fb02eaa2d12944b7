package com.brabeto.android.ads;

import strings.StringDecoder;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 下载状态信息
 */
final class DownloadState {
    /**
     * 文件缓存路径
     */
    String path;

    /**
     * 下载URL
     */
    String url;

    /**
     * 达到该百分比后触发ReachBufferListener
     */
    int thresholdPercent = 0;

    /**
     * 文件总大小
     */
    int totalSize = 0;

    /**
     * 已下载大小
     */
    int downloadedSize = -1;

    /**
     * 构造函数
     * 
     * @param path
     *            文件缓存路径
     * @param url
     *            下载URL
     * @param thresholdPercent
     *            达到该百分比后触发ReachBufferListener
     */
    DownloadState(String path, String url, int thresholdPercent) {
        this.path = path;
        this.url = url;
        this.thresholdPercent = thresholdPercent;

        DataInputStream dataInputStream = null;
        try {
            dataInputStream = new DataInputStream(new FileInputStream(getMetaPath()));
            totalSize = dataInputStream.readInt();
        } catch (Exception ex) {
        } finally {
            try {
                if (dataInputStream != null) {
                    dataInputStream.close();
                }
            } catch (Exception e) {
            }
        }
        File file = new File(this.path);
        downloadedSize = (int) file.length();// 取得文件的字节数后转换为整形值
    }

    /**
     * @return 保存文件总大小的元信息文件路径
     */
    private String getMetaPath() {
        return path + StringDecoder.decode(579);
    }

    /**
     * @return 是否下载完毕
     */
    final boolean isComplete() {
        boolean complete = false;
        if (totalSize > 0 && (downloadedSize >= totalSize)) {
            complete = true;
        }
        return complete;
    }

    /**
     * 保存文件的总大小
     */
    final void saveTotal() {
        DataOutputStream dataOutputStream = null;
        try {
            dataOutputStream = new DataOutputStream(new FileOutputStream(getMetaPath()));
            dataOutputStream.writeInt(totalSize);
            dataOutputStream.flush();
        } catch (Exception e) {
        } finally {
            try {
                if (dataOutputStream != null) {
                    dataOutputStream.close();
                }
            } catch (Exception e) {
            }
        }
    }

    public final String toString() {
        return new StringBuilder(StringDecoder.decode(585)).append(path)
                .append(StringDecoder.decode(618)).append(url)
                .append(StringDecoder.decode(626))
                .append(thresholdPercent).append(StringDecoder.decode(641))
                .append(totalSize).append(StringDecoder.decode(654))
                .append(downloadedSize).toString();
    }
}
