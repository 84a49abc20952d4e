// Stand-in for Cloud Storage for Firebase (com.google.firebase.storage), which needs Google's servers:
// the result of an upload into the file-backed store (see StorageReference), a play-services Task
// whose listeners run on the main thread.
package com.google.firebase.storage;

import android.app.Activity;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.util.concurrent.Executor;

/**
 * Completes as soon as it is built, so the listeners run even when added afterwards; Firebase's
 * upload completes only after the bytes are sent.
 */
public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    /** The state of a finished upload; the app's listeners take it but read nothing from it. */
    public static class TaskSnapshot {
        /**
         * Holds nothing here, unlike Firebase's snapshot, which carries the byte counts, metadata
         * and storage reference.
         */
        TaskSnapshot() {}
    }

    private final Task<TaskSnapshot> task;

    UploadTask(TaskSnapshot done) {
        TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();
        source.setResult(done);
        task = source.getTask();
    }

    UploadTask(Exception failure) {
        TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();
        source.setException(failure);
        task = source.getTask();
    }

    @Override
    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(Activity activity, OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(Executor executor, OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(OnFailureListener listener) {
        task.addOnFailureListener(listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(Activity activity, OnFailureListener listener) {
        task.addOnFailureListener(activity, listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(Executor executor, OnFailureListener listener) {
        task.addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public Exception getException() {
        return task.getException();
    }

    @Override
    public TaskSnapshot getResult() {
        return task.getResult();
    }

    @Override
    public <X extends Throwable> TaskSnapshot getResult(Class<X> type) throws X {
        return task.getResult(type);
    }

    @Override
    public boolean isCanceled() {
        // Always false in this stub, which offers no cancel; Firebase's upload task reports true
        // once cancelled.
        return false;
    }

    @Override
    public boolean isComplete() {
        return task.isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return task.isSuccessful();
    }
}
