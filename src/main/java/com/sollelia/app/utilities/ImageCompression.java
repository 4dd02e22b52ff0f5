package com.sollelia.app.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.sollelia.app.bizlayer.DataCallback;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shrinks a picked image off the main thread and writes it as a JPEG into the app's own files, then
 * hands the new file's path to the callback on the main thread. Executed with the path of the
 * picked image. If the image can't be read or written, the callback is not called.
 */
public class ImageCompression extends AsyncTask<String, Void, String> {
    /**
     * The longer side of the written image, in pixels, at most.
     */
    private static final int MAX_SIDE = 612;
    private static final int JPEG_QUALITY = 80;

    private Context context;
    private DataCallback callback;

    public ImageCompression(Context context, DataCallback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... paths) {
        try {
            // First read only the size, to decode at the smallest power-of-two scale that still
            // covers MAX_SIDE.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(paths[0], options);
            int longer = Math.max(options.outWidth, options.outHeight);
            if (longer <= 0)
                return null;
            int sampleSize = 1;
            while (longer / (sampleSize * 2) >= MAX_SIDE)
                sampleSize *= 2;
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(paths[0], options);
            if (bitmap == null)
                return null;

            float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            if (scale < 1f) {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                        Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
                bitmap.recycle();
                bitmap = scaled;
            }

            File dir = new File(context.getFilesDir(), "images");
            dir.mkdirs();
            File out = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream stream = new FileOutputStream(out);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream);
            } finally {
                stream.close();
                bitmap.recycle();
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String path) {
        if (path != null)
            callback.onDataInserted(path);
    }
}
