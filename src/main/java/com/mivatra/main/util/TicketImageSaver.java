/*
 * Captures a view as a bitmap and saves it to the device's shared pictures; it also offers a
 * permission-check helper. saveTicketImage shows the loading dialog, then writes the bitmap on the
 * calling thread through one of two paths chosen by API level. It then shows a success or failure
 * toast and closes the loading dialog. Below Android 10 the image is written as a JPEG file into a
 * ticket folder at the external storage root, followed by a media-scan broadcast. From Android 10
 * on it is written as a PNG through MediaStore into DCIM/ticket.
 */
package com.mivatra.main.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.mivatra.main.R;
import com.mivatra.main.display.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TicketImageSaver {
    /**
     * An ImageView holding a BitmapDrawable yields that drawable's own bitmap, not the view as
     * drawn, so padding and scaling are left out. Any other view is drawn at its current size.
     */
    public static Bitmap captureView(View v) {
        if (v instanceof ImageView) {
            Drawable d = ((ImageView) v).getDrawable();
            if (d instanceof BitmapDrawable) {
                return ((BitmapDrawable) d).getBitmap();
            }
        }
        v.clearFocus();
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        if (bitmap != null) {
            Canvas canvas = new Canvas(bitmap);
            v.draw(canvas);
            // Detaches the bitmap from the canvas once drawing is done.
            canvas.setBitmap(null);
        }
        return bitmap;
    }

    /**
     * Returns true only if every permission is granted. When called with no permissions, it
     * returns true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            boolean b = ContextCompat.checkSelfPermission(context, permission)
                    == PackageManager.PERMISSION_GRANTED;
            if (!b) {
                return false;
            }
        }
        return true;
    }


    /**
     * A null bitmap returns before the loading dialog appears. Both outcomes close the loading
     * dialog after showing their toast.
     */
    public static void saveTicketImage(FragmentManager fragmentManager, Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        boolean result;
        LoadingDialog.show(fragmentManager);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            result = saveToExternalStorage(context, bitmap);
        } else {
            result = saveToMediaStore(context, bitmap);
        }
        if (result) {
            Toast.makeText(context, context.getString(R.string.ticket_pic_save_success), Toast.LENGTH_LONG).show();
            LoadingDialog.dismissCurrent();
        } else {
            Toast.makeText(context, context.getString(R.string.ticket_pic_save_fail), Toast.LENGTH_LONG).show();
            LoadingDialog.dismissCurrent();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    private static boolean saveToMediaStore(Context context, Bitmap bitmap) {
        // One timestamp feeds both the file name and the date columns. MediaStore stores those
        // columns in seconds, hence the division by 1000.
        long currentTime = System.currentTimeMillis();
        // The name only changes once per second, so two saves within the same second ask for the
        // same display name.
        String fileName = String.format("ticket_%s.png", new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date(currentTime)));
        final ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + "ticket");
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        contentValues.put(MediaStore.MediaColumns.DATE_ADDED, currentTime / 1000);
        contentValues.put(MediaStore.MediaColumns.DATE_MODIFIED, currentTime / 1000);
        contentValues.put(MediaStore.MediaColumns.DATE_MODIFIED, currentTime / 1000);
        contentValues.put("datetaken", currentTime / 1000);
        // IS_PENDING set to 1 keeps the new item hidden from other apps while the bytes are
        // written. It is cleared to 0 only after a successful write.
        contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);

        Uri uri;
        // Falls back to the internal images collection when external storage is not mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else {
            uri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
        }

        ContentResolver contentResolver = context.getContentResolver();
        Uri itemUri = contentResolver.insert(uri, contentValues);
        // insert returns null when the provider refuses the row. Nothing was created in that case,
        // so there is nothing to delete.
        if (itemUri == null) {
            return false;
        }

        OutputStream outputStream = null;
        try {
            outputStream = contentResolver.openOutputStream(itemUri);
            // A false compress result is turned into an exception, so that the catch below removes
            // the unfinished row.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) {
                throw new IOException();
            }

            contentValues.clear();
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
            contentResolver.update(itemUri, contentValues, null, null);
            return true;
        } catch (Exception e) {
            // Any failure after the insert deletes the pending row, so no empty entry is left
            // behind.
            contentResolver.delete(itemUri, null, null);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    private static boolean saveToExternalStorage(Context context, Bitmap bitmap) {
        // Writing at the external storage root below Android 10 needs the write-external-storage
        // permission, which hasPermissions can check.
        String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ticket";
        boolean fileSaved = false;
        File fileDir = new File(savePath);
        if (!fileDir.exists()) {
            // The mkdir result is not checked. If the folder cannot be created, the
            // FileOutputStream below throws and the method returns false.
            fileDir.mkdir();
        }
        // Millisecond timestamp names keep successive saves from overwriting each other.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(fileDir, fileName);
        FileOutputStream fileOutput;
        try {
            fileOutput = new FileOutputStream(file);
            // JPEG at quality 60 trades detail for file size. The method returns whatever compress
            // reports.
            fileSaved = bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fileOutput);
            fileOutput.flush();
            fileOutput.close();

            Uri uri = Uri.fromFile(file);
            // Asks the media scanner to index the new file so that gallery apps list it.
            context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
            return fileSaved;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

}
