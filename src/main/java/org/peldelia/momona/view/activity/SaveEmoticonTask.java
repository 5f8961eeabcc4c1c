/*
 * Downloads the image at the activity's imageUrl into a Momona/emoticon folder on external storage
 * and registers it with the media gallery. doInBackground builds a time-stamped file name, fetches
 * the URL with HttpURLConnection, streams the body to disk, then inserts the file into MediaStore
 * and broadcasts a scan request. It returns a message string on both success and failure, and
 * onPostExecute shows that string as a toast. Any exception, including a status other than 200,
 * becomes the failure message with its localized text instead of ending the task.
 */
package org.peldelia.momona.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

class SaveEmoticonTask extends AsyncTask<String, Void, String> {
    final EmoticonActivity activity;

    SaveEmoticonTask(EmoticonActivity activity) {
        this.activity = activity;
    }

    protected String doInBackground(String... imageList) {

        try {

            String root = Environment.getExternalStorageDirectory().toString();
            File myDir = new File(root + "/Momona/emoticon");
            if (!myDir.exists()) {
                // If mkdirs cannot create the folder it does not throw, and the error only shows
                // later when the output stream opens.
                myDir.mkdirs();
            }

            // The extension is taken from the last dot of the path's last segment. For example,
            // ".../smile.gif?v=2" saved at time 1500000000000 becomes 1500000000000.gif. A name
            // without a dot gives a file without an extension.
            String name = Uri.parse(activity.imageUrl).getLastPathSegment();
            int i = name.lastIndexOf(".");
            String type = (i < 0) ? "" : name.substring(i);
            // The file name is the current time in milliseconds, so saving the same image twice
            // makes two separate files.
            long time = new Date().getTime();
            File file = new File(root + "/Momona/emoticon/" + time + type);

            URL url = new URL(activity.imageUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // The 20000 ms limit applies only to connecting; no read timeout is set.
            conn.setConnectTimeout(20000);

            // Any other answer fails with its status before the file is made.
            int responseCode = conn.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException(responseCode + " " + conn.getResponseMessage());
            }

            byte[] buffer = new byte[4096];
            int len = 0;
            // try-with-resources closes both streams even when a read or write throws, before the
            // outer catch turns the exception into a message.
            try (InputStream is = conn.getInputStream(); FileOutputStream fos = new FileOutputStream(file)) {
                // read returns -1 at the end of the stream. Only the len bytes of each read are
                // written, so a short last chunk adds no stale bytes from the buffer.
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
            }

            MediaStore.Images.Media.insertImage(activity.getContentResolver(),
                    file.getAbsolutePath(), file.getName(), null);
            activity.sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
                    + file.getAbsolutePath())));

            return "表情已保存至：" + file.getAbsolutePath();

        } catch (Exception e) {
            return "保存失败！" + e.getLocalizedMessage();
        }

    }

    /**
     * Toast needs the UI thread, which onPostExecute runs on.
     */
    protected void showToast(String txt) {
        android.widget.Toast.makeText(activity, txt, android.widget.Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPostExecute(String message) {
        showToast(message);
    }
}
