/*
 * Turns image sources met by Html.fromHtml into drawables for one TextView, backed by a file
 * cache. getDrawable maps each source to a cache path and returns the cached file, sized by
 * getSuitableSize, when it decodes. Otherwise it returns a ScaledDrawable placeholder and starts a
 * DownloadImageTask. The task saves the download to that path, rebinds the placeholder to the new
 * drawable and resets the TextView's text so the image is drawn.
 */
package com.obdera.jianshe.phone.exam.newexam.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import com.obdera.frame.log.Logger;
import com.obdera.jianshe.phone.R;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class HtmlImageGetter implements Html.ImageGetter {

    private TextView textView;
    private Context context;
    /**
     * Grows by one entry per getDrawable call, duplicates included. Until the first call,
     * getCachedPaths returns a new empty list instead of this field.
     */
    private ArrayList<String> cachedPaths;

    public HtmlImageGetter(Context context, TextView view) {
        this.context = context;
        textView = view;
    }

    public ArrayList<String> getCachedPaths() {
        return cachedPaths == null ? new ArrayList<String>() : cachedPaths;
    }

    @Override
    public Drawable getDrawable(String source) {
        Logger.debug("MyImageGetter", source);
        // The cache file name is ExamUtil.toFileName(source) plus the text after the last dot of
        // the source, so a source ending in ".png" gives a ".png" file. A source with no dot
        // appends the whole source as the extension.
        String fileName = ExamUtil.toFileName(source);
        String folderPath = StorageUtils.getCacheDirectory(context).getAbsolutePath();
        String[] parts = source.split("\\.");
        String lastPart = parts[parts.length - 1];
        String cachedPath = folderPath + "/" + fileName + "." + lastPart;
        if (cachedPaths == null) {
            cachedPaths = new ArrayList<>();
        }
        cachedPaths.add(cachedPath);

        Drawable drawable;
        // A cached file that fails to decode falls through to a new download over the same path.
        if (new File(cachedPath).exists()) {
            drawable = Drawable.createFromPath(cachedPath);
            if (drawable != null) {
                int[] size = getSuitableSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                drawable.setBounds(0, 0, size[0], size[1]);
                return drawable;
            }
        }
        Resources res = context.getResources();
        // The launcher icon is shown until the download finishes and is sized with the same rule
        // as real images.
        ScaledDrawable placeholder = new ScaledDrawable(res.getDrawable(R.drawable.ic_launcher));
        new DownloadImageTask(placeholder).execute(new String[]{cachedPath, source});
        return placeholder;
    }

    /**
     * Fits an image to half the screen: W is screen width / 2, H is screen height / 2, and m = W /
     * 2 is a floor for both sides. Images inside W and H that exceed m on both sides keep their
     * size. Smaller ones grow by the smaller whole-number factor of m / w and m / h, or stay as
     * they are when either factor is 0. Larger ones shrink to width W when w >= W, else to height
     * H. Example: a 1080 by 1920 screen gives W 540, H 960, m 270, and a 100 by 50 image gets
     * factors 2 and 5, becoming 200 by 100.
     */
    private int[] getSuitableSize(int w, int h) {
        Logger.debug("getSuitableSize", "w.h = " + w + "." + h);
        int[] screenSize = ExamUtil.getScreenSize(context);
        int suitableMaxW = screenSize[0] / 2;
        int suitableMaxH = screenSize[1] / 2;
        int[] suitableSize = new int[2];
        int suitableMinW = suitableMaxW / 2;
        if (w < suitableMaxW && h < suitableMaxH) {
            int rltW, rltH;
            if (w > suitableMinW && h > suitableMinW) {
                rltW = w;
                rltH = h;
                suitableSize[0] = rltW;
                suitableSize[1] = rltH;
            } else {
                int scaleW = suitableMinW / w;
                int scaleH = suitableMinW / h;

                if (scaleW == 0 || scaleH == 0) {
                    suitableSize[0] = w;
                    suitableSize[1] = h;
                } else {
                    if (scaleW > scaleH) {
                        rltW = w * scaleH;
                        rltH = h * scaleH;
                    } else {
                        rltW = w * scaleW;
                        rltH = scaleW * h;
                    }
                    suitableSize[0] = rltW;
                    suitableSize[1] = rltH;
                }
            }
        } else {
            if (w >= suitableMaxW) {
                double scale = (double) w / suitableMaxW;
                int rltH = (int) (h / scale);
                int rltW = suitableMaxW;
                suitableSize[0] = rltW;
                suitableSize[1] = rltH;
            } else if (h >= suitableMaxH) {
                double scale = (double) h / suitableMaxH;
                int rltW = (int) (w / scale);
                int rltH = suitableMaxH;
                suitableSize[0] = rltW;
                suitableSize[1] = rltH;
            }
        }
        Logger.debug("getSuitableSize", "suitable.w.h = " + suitableSize[0] + "." + suitableSize[1]);
        return suitableSize;
    }

    /**
     * Draws through a wrapped drawable, so the placeholder already handed to the TextView can
     * later be pointed at the downloaded image without replacing the span.
     */
    public class ScaledDrawable extends BitmapDrawable {
        private Drawable source;

        public ScaledDrawable(Drawable s) {
            super();
            bindSource(s);
        }

        private void bindSource(Drawable s) {
            this.source = s;

            int[] size = getSuitableSize(source.getIntrinsicWidth(), source.getIntrinsicHeight());

            // The wrapped drawable paints within its own bounds, so it takes the same ones.
            source.setBounds(0, 0, size[0], size[1]);
            this.setBounds(0, 0, size[0], size[1]);
        }

        @Override
        public void draw(Canvas canvas) {
            source.draw(canvas);
        }
    }

    /**
     * execute passes {cachedPath, source}. doInBackground downloads off the main thread, and
     * onPostExecute hands the result to applyDrawable on the main thread.
     */
    private class DownloadImageTask extends AsyncTask {

        private ScaledDrawable placeholder;

        public DownloadImageTask(ScaledDrawable placeholder) {
            this.placeholder = placeholder;
        }

        @Override
        protected Object doInBackground(Object[] strings) {
            return download((String[]) strings);
        }

        @Override
        protected void onPostExecute(Object object) {
            applyDrawable((Drawable) object);
        }

        /**
         * The response body is fully buffered by BufferedHttpEntity, then copied to the cache path
         * in 4096-byte chunks, creating parent folders as needed. The decoded file becomes the
         * result, and any I/O or decode failure yields null.
         */
        protected Drawable download(String... urls) {
            Drawable drawable;
            InputStream is = null;
            String cachedPath = urls[0];
            String url = urls[1];
            try {
                HttpGet get = new HttpGet(url);
                HttpResponse response = new DefaultHttpClient().execute(get);
                HttpEntity entity = new BufferedHttpEntity(response.getEntity());
                is = entity.getContent();
            } catch (Exception e) {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e2) {
                    }
                }
            }
            // A failed download gives null, which applyDrawable ignores, so the placeholder stays.
            if (is == null) {
                drawable = null;
            } else {
                try {
                    File file = new File(cachedPath);
                    String folderPath = file.getParent();
                    File folder = new File(folderPath);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    file.createNewFile();
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[4096];

                        int length;
                        while ((length = is.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, length);
                        }
                        fileOutputStream.flush();
                    } finally {
                        fileOutputStream.close();
                    }
                    drawable = Drawable.createFromPath(cachedPath);
                } catch (Exception e) {
                    drawable = null;
                }
            }
            return drawable;
        }

        protected void applyDrawable(Drawable drawable) {
            super.onPostExecute(drawable);
            if (drawable != null) {
                // Rebinding changes the placeholder's image and bounds. Setting the same text
                // again makes the TextView lay out and draw its spans anew, so the downloaded
                // image appears at its new size.
                this.placeholder.bindSource(drawable);
                try {
                    if (textView.getText() != null) {
                        textView.setText(textView.getText());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
