/*
 * Completion callback for a MediaScannerConnection scan that only writes a log line.
 */
package app.profile

import android.media.MediaScannerConnection
import android.net.Uri
import android.util.Log

/** Logs the end of the media scan of a crop target file. */
class MediaScanCompletionListener : MediaScannerConnection.OnScanCompletedListener {
    override fun onScanCompleted(path: String?, uri: Uri?) {
        // uri is null when scanning failed.
        Log.i("TAG", "Scanned $path -> $uri")
    }
}
