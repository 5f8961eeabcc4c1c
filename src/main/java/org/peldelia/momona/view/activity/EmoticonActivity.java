/*
 * Loads the gallery through HttpHelper.url, so the momona.server property can point it at another
 * host, and registers the WebView for a context menu. On a long press onCreateContextMenu asks the
 * WebView what was hit. Only an image, bare or inside a link, records its address and gets the
 * save item. Other hits add nothing.
 */
package org.peldelia.momona.view.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import org.peldelia.momona.R;
import org.peldelia.momona.util.HttpHelper;

/**
 * The emoticon gallery, a page of the app's server. A long press on an image offers to save it.
 */
public class EmoticonActivity extends AppCompatActivity {
    /** The address of the image last long-pressed; SaveEmoticonTask downloads it. */
    String imageUrl;
    private WebView webView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emoticon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.webView = findViewById(R.id.webview);
        registerForContextMenu(this.webView);
        this.webView.loadUrl(HttpHelper.url("https://api.app.example/emoticon/"));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The hit test reports what lies under the touch that opened the menu.
        WebView.HitTestResult result = this.webView.getHitTestResult();
        if (result != null && (result.getType() == WebView.HitTestResult.IMAGE_TYPE
                || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
            // For these two hit types, getExtra is the image's source address.
            this.imageUrl = result.getExtra();
            // The listener gets this activity, so it can read imageUrl when the item is chosen.
            menu.add("保存到手机").setOnMenuItemClickListener(new EmoticonMenuClickListener(this));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pressing home finishes the screen as the up action.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
