package org.peldelia.momona.view.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.io.InputStream;

import org.peldelia.momona.util.Preferences;

/**
 * Stand-in for the live wallpaper: the character renderer is not rebuilt. Its engine draws the
 * background that the theme page stores (an asset path, or a file when customBg is true), and draws
 * again on "org.peldelia.action.changebg".
 */
public class LiveWallpaperService extends WallpaperService {
    @Override
    public Engine onCreateEngine() {
        return new BackgroundEngine();
    }

    public class BackgroundEngine extends Engine {
        public Bitmap background;

        private final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                load(intent.getStringExtra("bgPath"), intent.getBooleanExtra("customBg", false));
                draw();
            }
        };

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            load(Preferences.get("bgPath", null), Preferences.getBoolean("customBg", false));
            registerReceiver(receiver, new IntentFilter("org.peldelia.action.changebg"));
        }

        @Override
        public void onDestroy() {
            unregisterReceiver(receiver);
            super.onDestroy();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            draw();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                draw();
            }
        }

        void load(String path, boolean custom) {
            background = null;
            if (path == null) {
                return;
            }
            if (custom) {
                background = BitmapFactory.decodeFile(path);
                return;
            }
            try (InputStream in = getAssets().open(path)) {
                background = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        void draw() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = (holder == null) ? null : holder.lockCanvas();
            if (canvas == null) {
                return;
            }
            try {
                canvas.drawColor(Color.BLACK);
                if (background != null) {
                    canvas.drawBitmap(background, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
                }
            } finally {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }
}
