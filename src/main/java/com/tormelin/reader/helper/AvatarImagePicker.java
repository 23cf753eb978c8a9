/*
 * Lets the user pick an avatar from the gallery or take one with the camera, optionally crops it
 * to a square JPEG, and reports the final Uri through ResultCallback. pickImage and takePhoto
 * start external activities. The host activity must forward its onActivityResult here, where each
 * request code is routed into cropImage and, after cropping, to the callback. The camera file name
 * comes from a static timestamp and the crop target comes from tempUri, so saveState and
 * restoreState must be wired into the activity's instance-state calls for these to survive
 * recreation.
 */
package com.tormelin.reader.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.fenberen.pay.base.R;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.storage.StoragePaths;
import com.tormelin.reader.logging.LogUtils;

import java.io.File;

/**
 * 拍照与图库选择图片封装
 */
public class AvatarImagePicker {
    /**
     * These request codes are passed to startActivityForResult and matched in onActivityResult, so
     * they must not clash with other request codes the host activity uses.
     */
    public static final int REQUEST_GALLERY = 11;
    public static final int REQUEST_CAMERA = 12;
    public static final int REQUEST_CROP = 13;

    private static final String TEMP_URI_KEY = "KEY_TEMP_URI";
    private static final String CAPTURE_TIME_KEY = "KEY_CAPTURE_TIME";

    public interface ResultCallback {
        void onImageSelected(Uri originUri);
    }

    /**
     * When false, cropImage hands the chosen Uri straight to the callback without starting a crop
     * activity.
     */
    private boolean cropEnabled = true;

    private Activity activity;
    private ResultCallback callback;
    /**
     * The crop activity is told to write its output here, and this Uri is what the callback
     * receives after REQUEST_CROP.
     */
    private Uri tempUri;
    private String tempImagePath = StoragePaths.resolvePath("/temp/imagehead.jpg");
    /**
     * Static, so every picker instance shares it. The camera file name is rebuilt from it when the
     * result arrives; for example, 1234 gives temp/1234.jpg. Zero means no capture has been
     * started.
     */
    private static long captureTimestamp;

    public AvatarImagePicker(Activity activity, ResultCallback callback, boolean cropEnabled) {
        this.activity = activity;
        this.callback = callback;
        this.cropEnabled = cropEnabled;
    }

    public AvatarImagePicker(Activity activity, ResultCallback callback) {
        this(activity, callback, true);
    }

    public void pickImage() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            // Any failure to start, such as no activity that handles the pick intent, is caught
            // and shown as a toast.
            activity.startActivityForResult(intent, REQUEST_GALLERY);
        } catch (Exception ex) {
            LogUtils.print("$$$ No Gallery.");
            ToastUtils.showTopRes(R.string.tip_no_gallery);
        }
    }

    public void takePhoto() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            captureTimestamp = System.currentTimeMillis();
            File pictureFile = new File(StoragePaths.getDir("temp"), captureTimestamp + ".jpg");
            Uri captureUri = null;

            // From Android N on, a FileProvider content Uri is used, with the package name plus
            // ".fileProvider" as its authority and with read and write grants. Earlier versions
            // use a plain file Uri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                captureUri = FileProvider.getUriForFile(
                        activity,
                        activity.getPackageName() + ".fileProvider",
                        pictureFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                captureUri = Uri.fromFile(pictureFile);
            }

            intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
            activity.startActivityForResult(intent, REQUEST_CAMERA);
        } catch (Exception ex) {
            LogUtils.log(ex);
            LogUtils.print("$$$ No Camera.");
            ToastUtils.showTopRes( R.string.tip_no_gallery);
        }
    }

    public void cropImage(Uri uri) {
        if (!this.cropEnabled) {
            if (callback != null) {
                callback.onImageSelected(uri);
            }
            return;
        }
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", true);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 360);
            intent.putExtra("outputY", 360);
            // The crop output always goes to the same fixed temp path, so each new crop overwrites
            // the previous one.
            tempUri = Uri.parse("file:///" + tempImagePath);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivityForResult(intent, REQUEST_CROP);
        } catch (Exception ex) {
            LogUtils.print("$$$ No Gallery.");
            // If no crop activity can be started, the uncropped Uri is delivered instead.
            if (callback != null) {
                callback.onImageSelected(uri);
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are dropped silently, and the callback is not called.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_GALLERY:
                if (data != null) {
                    cropImage(data.getData());
                }
                break;
            case REQUEST_CAMERA:
                // The capture file is found again from captureTimestamp and is cropped only if the
                // camera actually wrote it.
                if (captureTimestamp != 0) {
                    File pictureFile = new File(StoragePaths.getDir("temp"), captureTimestamp + ".jpg");
                    if (pictureFile.exists()) {
                        Uri cropSource = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            cropSource = FileProvider.getUriForFile(
                                    activity,
                                    activity.getPackageName() + ".fileProvider",
                                    pictureFile);
                            cropImage(cropSource);
                        } else {
                            cropSource = Uri.fromFile(pictureFile);
                            cropImage(cropSource);
                        }
                    }
                }
                break;
            case REQUEST_CROP:
                // The result intent is checked only for presence; the Uri reported is tempUri, not
                // anything carried in data.
                if (data != null && callback != null) {
                    callback.onImageSelected(tempUri);
                }
                break;
            default:
                break;
        }
    }

    public void saveState(Bundle outState) {
        if (tempUri != null) {
            outState.putString(TEMP_URI_KEY, tempUri.toString());
        }
        outState.putLong(CAPTURE_TIME_KEY, captureTimestamp);
    }

    public void restoreState(Bundle savedInstanceState) {
        // A missing or empty saved string leaves tempUri null, and a missing timestamp keeps the
        // current static value.
        String uri = savedInstanceState.getString(TEMP_URI_KEY, "");
        tempUri = TextUtils.isEmpty(uri) ? null : Uri.parse(uri);
        captureTimestamp = savedInstanceState.getLong(CAPTURE_TIME_KEY, captureTimestamp);
    }
}
