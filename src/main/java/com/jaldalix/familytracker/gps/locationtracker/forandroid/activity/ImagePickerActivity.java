/*
 * Runs a pick-then-crop flow for a single image: onCreate reads crop settings and a picker option
 * from the launching intent, then asks Dexter for camera and storage permissions with a permission
 * listener that holds this activity. Camera and gallery results come back to onActivityResult,
 * which passes the image Uri to startCrop. startCrop copies the settings into extras for
 * UCropActivity, and the cropped Uri is returned to the caller under "path". Every cancel or error
 * path ends in cancelAndFinish, and a camera result needs the static cameraFileName to name the
 * captured file by then.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.jaldalix.familytracker.gps.locationtracker.forandroid.listener.CameraPermissionListener;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.listener.GalleryPermissionListener;

import com.jaldalix.familytracker.gps.locationtracker.forandroid.R;
import com.karumi.dexter.Dexter;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.IOException;

import timber.log.Timber;

public class ImagePickerActivity extends AppCompatActivity {

    public static final String TAG = ImagePickerActivity.class.getSimpleName();
    /**
     * Static name of the camera capture file. onActivityResult reads it on a successful request 0
     * to rebuild the Uri through getCameraImageUri, and nothing in this class assigns it.
     */
    public static String cameraFileName;

    /**
     * Callback for showPickerDialog: the tapped dialog item decides which of the two methods runs.
     */
    public interface PickerListener {
        void onTakeCamera();

        void onChooseGallery();
    }

    /**
     * Overwritten in onCreate from intent extras, and both fall back to false there rather than to
     * these initial values.
     */
    public boolean lockAspectRatio = false,
            setBitmapMaxWidthHeight = false;

    /**
     * Defaults that onCreate passes as fallbacks to getIntExtra, so each applies only when the
     * caller omits its extra; with no "compression_quality" extra the quality stays 80.
     */
    public int ASPECT_RATIO_X = 16,
            ASPECT_RATIO_Y = 9,
            bitmapMaxWidth = 1000,
            bitmapMaxHeight = 1000,
            compressionQuality = 80;

    /**
     * Static, so a caller can show it without this activity running. The click index picks the
     * callback: 0 runs onTakeCamera, 1 runs onChooseGallery, and any other index does nothing.
     */
    public static void showPickerDialog(Context context, PickerListener pickerListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String title = context.getString(R.string.lbl_set_profile_photo);
        builder.setTitle(title);

        String[] items = {context.getString(R.string.lbl_take_camera_picture), context.getString(R.string.lbl_choose_from_gallery)};

        DialogInterface.OnClickListener itemClickListener = (dialog, which) -> {
            switch (which) {
                case 0:
                    pickerListener.onTakeCamera();
                    break;
                case 1:
                    pickerListener.onChooseGallery();
                default:
                    break;
            }
        };
        builder.setItems(items, itemClickListener);
        builder.create().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);
        Intent intent = getIntent();
        if (null != intent) {
            ASPECT_RATIO_X = intent.getIntExtra("aspect_ratio_x", ASPECT_RATIO_X);
            // The Y ratio is read under the key "aspect_ratio_Y" with a capital Y, so the caller
            // must use exactly that key.
            ASPECT_RATIO_Y = intent.getIntExtra("aspect_ratio_Y", ASPECT_RATIO_Y);

            compressionQuality = intent.getIntExtra("compression_quality", compressionQuality);

            // Unlike the int settings, these two flags default to false and not to the current
            // field values.
            lockAspectRatio = intent.getBooleanExtra("lock_aspect_ratio", false);
            setBitmapMaxWidthHeight = intent.getBooleanExtra("set_bitmap_max_width_height", false);
            bitmapMaxWidth = intent.getIntExtra("max_width", bitmapMaxWidth);
            bitmapMaxHeight = intent.getIntExtra("max_height", bitmapMaxHeight);

            // Option 0 takes the camera branch; any other value, including the -1 used when the
            // extra is missing, takes the gallery branch.
            int imagePickerOption = intent.getIntExtra("image_picker_option", -1);
            if (imagePickerOption == 0) {
                String[] permission = {
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };

                // Dexter reports the outcome of the permission request to this listener, which is
                // given this activity.
                CameraPermissionListener listener = new CameraPermissionListener(this);

                Dexter.withActivity(this)
                        .withPermissions(permission)
                        .withListener(listener).check();

            } else {
                String[] permission = {
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };

                GalleryPermissionListener listener = new GalleryPermissionListener(this);

                Dexter.withActivity(this)
                        .withPermissions(permission)
                        .withListener(listener).check();
            }

        } else {
            // With no intent the activity only shows a toast, stays open, and sets no result.
            Toast.makeText(getApplicationContext(), getString(R.string.toast_image_intent_null), Toast.LENGTH_LONG).show();
        }
    }

    // Request codes: 0 camera, 1 gallery, 69 crop result, 96 crop error
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                // The camera result carries no usable Uri here, so the Uri is rebuilt from
                // cameraFileName in the external cache "camera" folder.
                startCrop(getCameraImageUri(cameraFileName));
            } else {
                cancelAndFinish();
            }

        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // A gallery pick returns the chosen image's Uri in the result intent's data.
                startCrop(data.getData());
            } else {
                cancelAndFinish();
            }
        } else if (requestCode == 69) {
            if (resultCode == RESULT_OK) {
                if (null == data) {
                    cancelAndFinish();
                } else {
                    // Reads the output Uri that UCrop puts in its result and returns it under
                    // "path" as a parcelable Uri, not as a string path.
                    final Uri resultUri = data.getParcelableExtra("com.yalantis.ucrop.OutputUri");
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("path", resultUri);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            } else {
                cancelAndFinish();
            }
        } else if (requestCode == 96) {
            // Logs the error that UCrop attached to its result before cancelling.
            final Throwable cropError = (Throwable) data.getSerializableExtra("com.yalantis.ucrop.Error");
            Timber.tag(TAG).e("Crop error: " + cropError);
            cancelAndFinish();
        } else {
            cancelAndFinish();
        }
    }

    public final void startCrop(Uri uri) {
        File directory = this.getCacheDir();
        Cursor returnCursor = getContentResolver().query(uri, null, null, null, null);
        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        returnCursor.moveToFirst();
        // Wrapping the display name in File and taking getName keeps only its last segment, so
        // "a/b.jpg" becomes "b.jpg".
        String name = new File(returnCursor.getString(nameIndex)).getName();
        returnCursor.close();
        File destFile = new File(directory, name);
        // Crops only when the destination resolves inside the cache directory; otherwise the
        // caller gets RESULT_CANCELED.
        if (!isInsideDirectory(directory, destFile)) {
            cancelAndFinish();
            return;
        }
        final Uri dest_uri = Uri.fromFile(destFile);

        Bundle ucropOption = new Bundle();
        // The keys are UCrop's extra names, and the toolbar, status bar and active widget colours
        // all use colorPrimary.
        ucropOption.putInt("com.yalantis.ucrop.CompressionQuality", compressionQuality);
        ucropOption.putInt("com.yalantis.ucrop.ToolbarColor", ContextCompat.getColor(this, R.color.colorPrimary));
        ucropOption.putInt("com.yalantis.ucrop.StatusBarColor", ContextCompat.getColor(this, R.color.colorPrimary));
        ucropOption.putInt("com.yalantis.ucrop.UcropColorWidgetActive", ContextCompat.getColor(this, R.color.colorPrimary));

        // The ratio is sent only when locked, converted to float, so the defaults 16 and 9 become
        // 16.0f and 9.0f.
        if (lockAspectRatio) {
            float x = ASPECT_RATIO_X;
            float y = ASPECT_RATIO_Y;
            ucropOption.putFloat("com.yalantis.ucrop.AspectRatioX", x);
            ucropOption.putFloat("com.yalantis.ucrop.AspectRatioY", y);
        }

        if (setBitmapMaxWidthHeight) {
            int max_width = bitmapMaxWidth;
            int max_height = bitmapMaxHeight;
            ucropOption.putInt("com.yalantis.ucrop.MaxSizeX", max_width);
            ucropOption.putInt("com.yalantis.ucrop.MaxSizeY", max_height);
        }

        Intent intent = new Intent();
        Bundle cropExtras = new Bundle();
        cropExtras.putParcelable("com.yalantis.ucrop.InputUri", uri);
        cropExtras.putParcelable("com.yalantis.ucrop.OutputUri", dest_uri);
        // Merges the options into the same bundle as the input and output Uris, so UCropActivity
        // receives one flat set of extras.
        cropExtras.putAll(ucropOption);

        intent.setClass(ImagePickerActivity.this, UCropActivity.class);
        intent.putExtras(cropExtras);
        // Request code 69 routes the crop result back to the matching branch in onActivityResult.
        startActivityForResult(intent, 69);
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The trailing separator
     * stops a sibling folder with the same prefix from matching: base "/data/cache/" rejects
     * "/data/cache2/x.jpg". An IOException counts as outside.
     */
    private static boolean isInsideDirectory(File directory, File file) {
        try {
            String base = directory.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns RESULT_CANCELED with an empty intent and closes the activity.
     */
    public final void cancelAndFinish() {
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Puts the file in a "camera" subfolder of the external cache, creating the folder if it is
     * missing. FileProvider builds the content Uri with the authority package name plus
     * ".provider", which must match a provider declared for the app.
     */
    public final Uri getCameraImageUri(String filename) {
        File dir = new File(getExternalCacheDir(), "camera");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File file = new File(dir, filename);
        return FileProvider.getUriForFile(this, getPackageName()+ ".provider", file);

    }
}
