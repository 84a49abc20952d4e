// Stand-in for Cloud Storage for Firebase (com.google.firebase.storage), which needs Google's servers:
// a path in the file-backed store (see FirebaseStorage). Work is done at the call; the Task listeners
// run on the main thread.
package com.google.firebase.storage;

import android.net.Uri;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder out = new StringBuilder(path);
        for (String seg : pathString.split("/")) {
            if (seg.isEmpty()) continue;
            if (out.length() > 0) out.append('/');
            out.append(seg);
        }
        return new StorageReference(storage, out.toString());
    }

    /** Copies the content of the Uri (content:// or file://) into the store. */
    public UploadTask putFile(Uri uri) {
        try (InputStream in = storage.context().getContentResolver().openInputStream(uri)) {
            if (in == null) throw new FileNotFoundException("Cannot read " + uri);
            return upload(in);
        } catch (IOException | RuntimeException e) {
            // Failures come as an IOException or a RuntimeException, not as Firebase's
            // StorageException.
            return new UploadTask(e);
        }
    }

    private UploadTask upload(InputStream in) {
        File file = storage.fileFor(path);
        File parent = file.getParentFile();
        try {
            if (path.isEmpty() || (!parent.isDirectory() && !parent.mkdirs())) {
                throw new IOException("Cannot store an object at '" + path + "'");
            }
            File part = new File(parent, file.getName() + ".part");
            try (OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
            if (!part.renameTo(file)) throw new IOException("Cannot store an object at '" + path + "'");
            return new UploadTask(new UploadTask.TaskSnapshot());
        } catch (IOException e) {
            return new UploadTask(e);
        }
    }

    /** A file:// Uri of the stored object, which Glide and ContentResolver can open. */
    public Task<Uri> getDownloadUrl() {
        TaskCompletionSource<Uri> result = new TaskCompletionSource<>();
        File file = storage.fileFor(path);
        // A missing object fails here with FileNotFoundException, where Firebase's task fails with
        // a StorageException.
        if (!path.isEmpty() && file.isFile()) result.setResult(Uri.fromFile(file));
        else result.setException(new FileNotFoundException("Object does not exist at location: " + path));
        return result.getTask();
    }
}
