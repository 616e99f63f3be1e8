/*
 * Callback for progress values; copyStream reports the bytes of each chunk.
 */
package com.lb.library;

/**
 * 操作进度监听
 */
public interface ProgressListener {
    public void onProgress(int progress);
}
