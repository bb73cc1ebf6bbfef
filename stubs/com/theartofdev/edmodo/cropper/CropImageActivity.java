// Stand-in for Android-Image-Cropper's CropImageActivity (com.theartofdev.edmodo.cropper): lets the
// user pick a picture (or takes the one in its Intent data), copies it uncropped into the cache and
// returns RESULT_OK with the copy's file: Uri as result data; a failed copy returns
// CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the exception.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    private static final int PICK_IMAGE_REQUEST_CODE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getData() != null) {
            returnPicture(getIntent().getData());
        } else if (savedInstanceState == null) {
            // Only opens a gallery pick here, whereas the library's activity offers a chooser that
            // also includes camera sources.
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            startActivityForResult(pick, PICK_IMAGE_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE_REQUEST_CODE) {
            return;
        }
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            returnPicture(data.getData());
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void returnPicture(Uri source) {
        try {
            File copy = File.createTempFile("cropped", ".jpg", getCacheDir());
            try (InputStream in = getContentResolver().openInputStream(source);
                 OutputStream out = new FileOutputStream(copy)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            // The library's activity puts its result in a CROP_IMAGE_EXTRA_RESULT extra, whereas
            // this stub returns the copy's Uri as the Intent data.
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(copy)));
        } catch (IOException | RuntimeException e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE,
                    new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_ERROR, e));
        }
        finish();
    }
}
