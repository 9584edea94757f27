/*
 * Displays the image whose Uri comes in the launching Intent's data and lets the user rotate it in
 * 90-degree steps. On finish, it inserts the shown bitmap into MediaStore, passes the resulting
 * Uri to PhotoUtils and returns RESULT_OK. originalBitmap is never changed, while currentBitmap is
 * what is shown and saved. A missing Uri or an image that cannot be loaded ends the activity with
 * RESULT_CANCELED.
 */
package com.zalnotra.photoupload;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.talmeno.utils.TKLog;
import com.zalnotra.R;
import com.zalnotra.tools.PhotoUtils;

public class PhotoSettingActivity extends FragmentActivity {

    private Uri uri;
    private Bitmap originalBitmap;
    private ImageView ivPhoto;
    private int requestCode;
    int rotation = 0;
    private Bitmap currentBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tk_activity_photo_setting);
        ivPhoto = (ImageView) findViewById(R.id.tk_iv_photo);
        uri = getIntent().getData();
        requestCode = getIntent().getIntExtra("requestCode", 0);
        TKLog.i("PhotoURI:" + uri);
        if (uri == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setImageUri(uri);
        findViewById(R.id.tk_tv_cancel).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        findViewById(R.id.tk_tv_rotation).setOnClickListener(v -> {
            // Each tap rebuilds the view from originalBitmap at the total angle instead of
            // rotating currentBitmap again, so rotations never stack on an already rotated copy.
            // Three taps give 270, and a fourth gives 360 % 360 = 0, the upright image.
            rotation = rotation + 90;
            rotation = rotation % 360;
            currentBitmap = rotateBitmap(rotation, originalBitmap);
            ivPhoto.setImageBitmap(currentBitmap);
        });
        findViewById(R.id.tk_tv_finish).setOnClickListener(v -> {
            Uri newUri;
            try {
                // If the insert throws, or parsing its returned string throws, the original Uri is
                // used instead, so the upload still gets an image but without the rotation.
                newUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(),
                        currentBitmap, String.valueOf(System.currentTimeMillis()), null));
            } catch (Exception e) {
                newUri = uri;
            }
            // requestCode 1 takes the camera path; any other value, including the default 0 when
            // the extra is missing, takes the album path.
            if (requestCode == 1) {
                PhotoUtils.uploadCameraImage(this, requestCode,
                        new Intent().setData(newUri));
            } else {
                PhotoUtils.uploadAlbumImage(this, new Intent().setData(newUri), 105);
            }
            setResult(RESULT_OK);
            finish();
        });
    }

    private void setImageUri(Uri uri) {
        try {
            originalBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            currentBitmap = originalBitmap;
            ivPhoto.setImageBitmap(originalBitmap);
        } catch (Exception e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    public Bitmap rotateBitmap(int rotate, Bitmap bitmap) {
        TKLog.i("photoRotate:" + rotate);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Draws the image rotated about its center onto a new ARGB_8888 bitmap, then shifts it so the
     * rotated picture starts at the origin. A negative angle has 360 added once; any result other
     * than 90, 180 or 270 returns the input bitmap itself.
     */
    private static Bitmap rotateBitmap2(Bitmap bmp, int degrees) {
        if (degrees < 0) {
            degrees = degrees + 360;
        }

        int w = bmp.getWidth();
        int h = bmp.getHeight();
        Matrix mtx = new Matrix();
        mtx.setRotate(degrees, ((float) w) / 2.0f, ((float) h) / 2.0f);
        float dx = 0.0f;
        float dy = 0.0f;
        // For 90 degrees the sides swap and the picture must move right by the old height: w=400,
        // h=300 gives a 300x400 target with x translation 300. values[2] and values[5] hold the
        // current x and y translation, so the postTranslate below makes them exactly dx and dy.
        if (degrees == 90) {
            dx = (float) h;
            int oldW = w;
            w = h;
            h = oldW;
        } else if (degrees == 270) {
            int oldW = w;
            w = h;
            h = oldW;
            dy = (float) h;
        } else if (degrees != 180) {
            return bmp;
        } else {
            dx = (float) w;
            dy = (float) h;
        }
        float[] values = new float[9];
        mtx.getValues(values);
        mtx.postTranslate(dx - values[2], dy - values[5]);
        Bitmap dstbmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(dstbmp).drawBitmap(bmp, mtx, new Paint());
        return dstbmp;
    }
}
