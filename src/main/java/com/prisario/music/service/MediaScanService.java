/*
 * Runs the media scan on a worker thread inside a started service. Static fields carry the state
 * that screens read: whether a scan is running, the last result, and one listener. A second start
 * while a scan runs adds nothing, because the running scan serves it. The result, the flags and
 * the listener call are all handled on the main thread, and then the service stops itself.
 */
package com.prisario.music.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.model.scan.MediaScanner;
import com.prisario.music.model.scan.MediaScanner.ScanResult;

/**
 * Runs a library scan off the UI thread. The screen that shows it reads isScanning() and
 * getLastResult(), and hears the end through its listener on the main thread.
 */
public class MediaScanService extends Service {

	public interface ScanListener {
		void onScanFinished(ScanResult result);
	}

	/**
	 * These fields are static, so screens can read them without binding. They are written only on
	 * the main thread, apart from the early mark in startScan.
	 */
	private static boolean scanning;
	private static ScanResult lastResult;
	/**
	 * Only one listener is held, so setting a new one replaces the old one. The screen must clear
	 * it itself.
	 */
	private static ScanListener listener;

	/**
	 * Belongs to the service instance and guards against a second worker while the first one runs.
	 */
	private boolean working;

	/** Starts a scan; while one runs, the request joins it. */
	public static void startScan() {
		// Marked at once, so a screen opened right after shows the scan going.
		scanning = true;
		MyApplication.instance.startService(new Intent(MyApplication.instance, MediaScanService.class));
	}

	public static boolean isScanning() {
		return scanning;
	}

	public static ScanResult getLastResult() {
		return lastResult;
	}

	public static void setListener(ScanListener scanListener) {
		listener = scanListener;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (working) {
			return START_NOT_STICKY;
		}
		working = true;
		// Created on the calling thread and bound to the main looper, so the result is posted back
		// to the UI thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				// The scan runs off the main thread, so a long scan does not block the UI.
				final ScanResult result = MediaScanner.scan(getApplicationContext(), true);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Both flags are cleared before the listener runs, so a listener that
						// reads isScanning() sees false.
						working = false;
						scanning = false;
						lastResult = result;
						if (listener != null) {
							listener.onScanFinished(result);
						}
						// Stops after the result has been delivered. The next startScan creates a
						// new instance, with working false.
						stopSelf();
					}
				});
			}
		}.start();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
