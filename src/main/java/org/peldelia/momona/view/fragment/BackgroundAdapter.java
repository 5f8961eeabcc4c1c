/*
 * Each grid cell decodes its preset from the assets and shows the check mark by comparing the full
 * asset path with the stored choice. ThemeFragment passes itself, a context and the list of maps
 * in the constructor.
 */
package org.peldelia.momona.view.fragment;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.peldelia.momona.R;
import org.peldelia.momona.util.Preferences;

/**
 * The grid of preset backgrounds: each item is a map whose "image" is a file under image/bg. The
 * stored preset carries the check mark while no custom image is chosen.
 */
class BackgroundAdapter extends BaseAdapter {
    final ThemeFragment fragment;
    private final Context context;
    private final List items;

    BackgroundAdapter(ThemeFragment fragment, Context context, List items) {
        this.fragment = fragment;
        this.context = context;
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        // The position is the id, so ids hold only while the list keeps its order.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it stands; only a new cell is inflated.
        View view = (convertView != null) ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_background, parent, false);
        // The full asset path is built here because the stored bgPath is compared with it in that
        // form. For example, an item whose image is "a.jpg" matches only when bgPath is
        // "image/bg/a.jpg".
        String path = "image/bg/" + ((Map) items.get(position)).get("image");
        try (InputStream in = context.getAssets().open(path)) {
            ((ImageView) view.findViewById(R.id.image)).setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            // A file that can't be opened is only logged, and the check mark is still set below.
            e.printStackTrace();
        }
        // While customBg is on, no cell is checked. With no stored bgPath, the null default makes
        // equals false, so no preset is checked.
        boolean chosen = !Preferences.getBoolean("customBg", false) && path.equals(Preferences.get("bgPath", null));
        view.findViewById(R.id.check).setVisibility(chosen ? View.VISIBLE : View.GONE);
        return view;
    }
}
