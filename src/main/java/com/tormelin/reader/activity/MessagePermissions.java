/*
 * Gates the message screen's image picker behind storage and camera permissions. checkAndRequest
 * opens the picker at once when all three are already held, and otherwise asks for them.
 * onRequestResult, given the outcome of that request, opens the picker only if every permission
 * was granted.
 */
package com.tormelin.reader.activity;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class MessagePermissions {
    private static final String[] PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"};

    private static final int REQUEST_CODE = 0;

    private MessagePermissions() {
    }

    static void checkAndRequest(@NonNull MessageActivity mainActivity) {
        if (PermissionUtils.hasSelfPermissions(mainActivity, PERMISSIONS)) {
            mainActivity.showImagePicker();
        } else {
            ActivityCompat.requestPermissions(mainActivity, PERMISSIONS, REQUEST_CODE);
        }
    }

    static void onRequestResult(@NonNull MessageActivity mainActivity, int requestCode, int[] grantResults) {
        // A result with another request code is ignored, and any denial leaves the picker closed
        // with no further action.
        if (requestCode == REQUEST_CODE) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                mainActivity.showImagePicker();
            }
        }
    }
}
