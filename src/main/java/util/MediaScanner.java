/*
 * The constructor starts the scan. connect works asynchronously, onMediaScannerConnected then asks
 * for the file's absolute path with a null MIME type so the extension decides it, and
 * onScanCompleted closes the connection. Each instance serves one file.
 */
package util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Has the media scanner index one saved file, then disconnects.
 */
public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
	private final MediaScannerConnection connection;
	private final File file;

	public MediaScanner(Context context, File file) {
		this.file = file;
		connection = new MediaScannerConnection(context, this);
		connection.connect();
	}

	@Override
	public void onMediaScannerConnected() {
		connection.scanFile(file.getAbsolutePath(), null);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		connection.disconnect();
	}
}
