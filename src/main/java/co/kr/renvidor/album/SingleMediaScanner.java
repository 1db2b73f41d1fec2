/*
 * Registers one saved file with the media scanner. The constructor opens the connection, the
 * connected callback starts the scan, and the completion callback closes the connection.
 */
package co.kr.renvidor.album;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * 저장한 사진 한 장을 미디어 스캐너에 알린다. 만들면 연결하고, 스캔이 끝나면 연결을 끊는다.
 */
public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

	private MediaScannerConnection mScanner;

	private File mFile;

	public SingleMediaScanner(Context context, File file) {
		mFile = file;
		mScanner = new MediaScannerConnection(context, this);
		mScanner.connect();
	}

	@Override
	public void onMediaScannerConnected() {
		// A null MIME type lets the scanner infer the type from the file extension.
		mScanner.scanFile(mFile.getAbsolutePath(), null);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		mScanner.disconnect();
	}
}
