/*
 * Lets the user choose the wallpaper background, either a bundled image from the image/bg assets
 * shown in a grid, or a gallery photo cropped to a square PNG on external storage. The custom
 * button opens the gallery (request 1); the picked image goes to the crop activity (request 4); a
 * returned crop is applied as a custom background. A grid tap applies the asset path instead.
 * applyBackground stores the path and a custom flag and broadcasts the changebg action. Views and
 * the list are built once and kept until onDestroy.
 */
package org.peldelia.momona.view.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.peldelia.momona.R;
import org.peldelia.momona.util.Preferences;
import org.peldelia.momona.util.ToastUtil;
import org.peldelia.momona.view.application.MomonaApplication;

public class ThemeFragment extends Fragment
        implements View.OnClickListener,
        AdapterView.OnItemClickListener {
   /**
    * Created lazily by getInstance; every caller gets this same object.
    */
   private static ThemeFragment instance = null;
   public String TAG = "ThemeFragment";
   private AssetManager assetManager;
   /**
    * Asset file names in listing order; grid position i maps to bgFiles[i].
    */
   private String[] bgFiles;
   private BackgroundAdapter adapter;
   /**
    * One map per asset, with the file name under "image"; this list is what BackgroundAdapter is
    * built with.
    */
   private List backgroundItems;
   private GridView bgGrid;
   private TextView customButton;
   private View rootView = null;

   public static ThemeFragment getInstance() {
      if (instance == null)
         synchronized (ThemeFragment.class) {
            if (instance == null)
               instance = new ThemeFragment();
         }
      return instance;
   }

   private Context getSafeContext() {
      return (getActivity() != null) ? getActivity()
              : MomonaApplication.getAppContext();
   }

   /**
    * 加载背景列表
    */
   private List loadBackgrounds() {
      // Also sets bgFiles, which onItemClick later indexes by grid position.
      assetManager = getSafeContext().getAssets();
      backgroundItems = new ArrayList();
      try {
         bgFiles = assetManager.list("image/bg");
      } catch (IOException e) {
         e.printStackTrace();
      }
      for (int i = 0; i < bgFiles.length; i++) {
         Map map = new HashMap();
         map.put("image", bgFiles[i]);
         backgroundItems.add(map);
      }
      return backgroundItems;
   }

   public void cropImage(Uri sourceUri) {

      // Crop request: 1:1 frame, 1024×1024 output, written as PNG to a fixed file; the result
      // comes back with request code 4.
      Intent intent = new Intent("com.android.camera.action.CROP");
      intent.setDataAndType(sourceUri, "image/*");
      intent.putExtra("crop", "true");
      intent.putExtra("aspectX", 1); // 裁剪框比例
      intent.putExtra("aspectY", 1);
      intent.putExtra("outputX", 1024); // 输出图片大小
      intent.putExtra("outputY", 1024);
      intent.putExtra("scale", true);
      // This path must match the one applyBackground receives in onActivityResult case 4.
      intent.putExtra("output",
              Uri.fromFile(new File("/sdcard/momona/background.png")));
      intent.putExtra("outputFormat", "PNG");
      try {
         startActivityForResult(intent, 4);
      } catch (ActivityNotFoundException e) {
         ToastUtil.show(R.string.no_crop);
         e.printStackTrace();
      }

   }

   public void applyBackground(String bgPath, boolean isCustomBg) {
      // The preferences are written first; the broadcast then carries the same path and flag. The
      // flag tells whether the path is a file (true) or an asset path (false).
      Preferences.set("bgPath", bgPath);
      Preferences.setBoolean("customBg", isCustomBg);
      Intent intent = new Intent();
      intent.setAction("org.peldelia.action.changebg");
      intent.putExtra("bgPath", bgPath);
      intent.putExtra("customBg", isCustomBg);
      getSafeContext().sendBroadcast(intent);
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Code 1 is the gallery pick and code 4 is the finished crop; a null intent means nothing
      // came back.
      switch (requestCode) {
         // 如果是直接从相册获取
         case 1:
            if (data != null && !"".equals(data))
               cropImage(data.getData());
            break;
         // 调用剪裁完成
         case 4:
            if (data != null && !"".equals(data)) {
               // A custom image replaces any asset choice, so the check marks are cleared. Only
               // visible grid rows have child views; getChildAt gives null for the rest.
               for (int i = 0; i < bgGrid.getCount(); i++) {
                  View view = bgGrid.getChildAt(i);
                  if (view != null)
                     view.findViewById(R.id.check)
                             .setVisibility(View.GONE);
               }
               applyBackground("/sdcard/momona/background.png", true);
            } else {
               ToastUtil.show(R.string.theme_fail);
            }
            break;
      }
   }

   @Override
   public void onClick(View v) {
      switch (v.getId()) {
         case R.id.custom_button:
            // The gallery pick returns with code 1, and onActivityResult passes its URI to
            // cropImage.
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*");
            startActivityForResult(intent, 1);
            break;

      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
      // Builds the grid and list only once; later calls return the cached view.
      if (rootView == null) {
         rootView = inflater.inflate(R.layout.fragment_theme, container,
                 false);
         bgGrid = rootView.findViewById(R.id.bg_list);
         customButton = rootView.findViewById(R.id.custom_button);
         // Must run before the adapter is built, because it fills backgroundItems and bgFiles.
         loadBackgrounds();
         adapter = new BackgroundAdapter(this, getSafeContext(),
                 backgroundItems);
         bgGrid.setAdapter(adapter);
         bgGrid.setOnItemClickListener(this);
         customButton.setOnClickListener(this);
      }
      return rootView;
   }

   @Override
   public void onItemClick(AdapterView parent, View view, int position, long id) {
      ImageView check = view.findViewById(R.id.check);
      // Tapping the item already checked does nothing, so no repeat broadcast is sent.
      if (check.getVisibility() != View.VISIBLE) {
         int nums = parent.getCount();
         for (int i = 0; i < nums; i++) {
            View child = parent.getChildAt(i);
            // 未显示的条目没有对应的子视图
            if (child != null)
               child.findViewById(R.id.check)
                       .setVisibility(View.GONE);
         }
         check.setVisibility(View.VISIBLE);
         // Asset-relative path with isCustomBg false; position indexes bgFiles in the same order
         // as the adapter's list.
         applyBackground("image/bg/" + bgFiles[position], false);
      }
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // The next onCreateView rebuilds the views and reloads the asset list.
      rootView = null;
   }

   @Override
   public void onPause() {
      super.onPause();
      MobclickAgent.onPageEnd("ThemePage");
   }

   @Override
   public void onResume() {
      super.onResume();
      MobclickAgent.onPageStart("ThemePage");
   }
}
