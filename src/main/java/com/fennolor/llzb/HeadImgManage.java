package com.fennolor.llzb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Head image: takes a photo or picks one from the album, crops it square and keeps the result as
 * headImg.png in the app's external files directory.
 */
public class HeadImgManage {
    private static final String TAG = "HeadImg";
    private static final String HEAD_IMG_NAME = "headImg.png";

    private Activity mActivity;
    /**
     * Set by startPhotoZoom and read by ZLPlayerActivity when the crop result arrives. It is null
     * before the first crop.
     */
    public Uri uritempFile;

    public HeadImgManage(Activity activity) {
        mActivity = activity;
    }

    /**
     * 0 opens the camera (photo written to external storage imgCapture.jpg), 1 opens the album.
     */
    public void TakePhoto(int choose) {
        Intent intent;
        int requestCode;
        if (choose == 0) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // ZLPlayerActivity rebuilds this same path on a PHOTOHRAPH result, so the two file
            // names must stay in step.
            File tempFile = new File(Environment.getExternalStorageDirectory(), "imgCapture.jpg");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
            requestCode = ZLPlayerActivity.PHOTOHRAPH;
        } else {
            intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            requestCode = ZLPlayerActivity.PHOTOZOOM;
        }
        Log.i(TAG, "TakePhoto request " + requestCode);
        mActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * Crops uri to a size x size square; the crop writes its JPEG into uritempFile.
     */
    public void startPhotoZoom(Uri uri, int size) {
        uritempFile = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "imgCrop.jpg"));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        // With return-data false, the cropped image comes back only through the EXTRA_OUTPUT file,
        // not in the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        mActivity.startActivityForResult(intent, ZLPlayerActivity.PHOTORESOULT);
    }

    /**
     * Overwrites headImg.png on each call. The quality argument has no effect for lossless PNG,
     * and the stream is closed even when compress throws.
     */
    public void SaveBitmap(Bitmap bitmap) throws IOException {
        File file = new File(mActivity.getExternalFilesDir(null), HEAD_IMG_NAME);
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } finally {
            out.close();
        }
        Log.i(TAG, "head image saved: " + file.getAbsolutePath());
    }
}
