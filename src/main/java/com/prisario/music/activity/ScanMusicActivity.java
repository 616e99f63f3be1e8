/*
 * Mirrors the state of MediaScanService: while a scan runs it shows progress, afterwards the
 * counts of the last result. It registers itself as the service's listener for its lifetime and
 * redraws through showState whenever a scan ends or is started here. Returning from the folder
 * picker with success broadcasts a scan request for each chosen folder and then scans the library
 * again.
 */
package com.prisario.music.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.media.mp3.com.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.scan.MediaScanner.ScanResult;
import com.prisario.music.model.scan.ScanManager;
import com.prisario.music.service.MediaScanService;

import java.io.File;

/**
 * Shows the library scan going and then its result, and leads to the folder picker.
 */
public class ScanMusicActivity extends BaseActivity implements View.OnClickListener, MediaScanService.ScanListener {

	/**
	 * Request code of the folder picker, checked again in onActivityResult.
	 */
	private static final int REQUEST_FOLDERS = 1;

	private View progressView;
	private TextView statusView;
	private View resultView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_music);
		progressView = findViewById(R.id.scan_progress);
		statusView = (TextView) findViewById(R.id.scan_status);
		resultView = findViewById(R.id.scan_result);
		findViewById(R.id.scan_back).setOnClickListener(this);
		findViewById(R.id.scan_again).setOnClickListener(this);
		findViewById(R.id.scan_folders).setOnClickListener(this);
		// Set before the first showState, so the screen hears of any scan that ends from here on.
		MediaScanService.setListener(this);
		showState();
	}

	@Override
	protected void onDestroy() {
		// Cleared so the service stops calling back into a destroyed screen.
		MediaScanService.setListener(null);
		super.onDestroy();
	}

	private void showState() {
		boolean scanning = MediaScanService.isScanning();
		ScanResult result = MediaScanService.getLastResult();
		progressView.setVisibility(scanning ? View.VISIBLE : View.GONE);
		// With no scan and no result, the status text is left as the layout has it and both panels
		// stay hidden.
		if (scanning) {
			statusView.setText(R.string.library_scanning);
		} else if (result != null) {
			statusView.setText(R.string.library_scan_done);
		}
		resultView.setVisibility(!scanning && result != null ? View.VISIBLE : View.GONE);
		// Counts are filled even while a new scan runs; their panel stays hidden until it ends.
		if (result != null) {
			((TextView) findViewById(R.id.scan_total)).setText(getString(R.string.library_scan_total, result.totalCount));
			((TextView) findViewById(R.id.scan_added)).setText(getString(R.string.library_scan_added, result.addedCount));
			((TextView) findViewById(R.id.scan_updated)).setText(getString(R.string.library_scan_updated, result.hiddenCount));
			((TextView) findViewById(R.id.scan_skipped)).setText(getString(R.string.library_scan_skipped, result.skippedCount));
		}
	}

	@Override
	public void onScanFinished(ScanResult result) {
		showState();
	}

	private void scan() {
		MediaScanService.startScan();
		// Redrawn at once instead of waiting for onScanFinished, which comes only at the end.
		showState();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scan_back:
			finish();
			break;
		case R.id.scan_again:
			scan();
			break;
		case R.id.scan_folders:
			startActivityForResult(new Intent(this, ScanSettingActivity.class), REQUEST_FOLDERS);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the library as it is.
		if (requestCode == REQUEST_FOLDERS && resultCode == RESULT_OK) {
			// The host's media store adds the audio files of each chosen folder.
			for (String path : ScanManager.getInstance().getPaths()) {
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
			}
			// Posted after the broadcasts, so a media store in this process has added the files
			// before the library is scanned again.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					scan();
				}
			});
		}
	}
}
