/*
 * Exercises the feedback form and the emoticon page's save menu under Robolectric. Each feedback
 * case builds a fresh FeedbackActivity through feedback(), which fills both inputs and presses
 * submit. It then checks the toast, the confirmation dialog and what the server recorded in
 * server.feedbacks. The failure case repeats one send under each of two faults and expects the
 * form to stay open with its loading view hidden. The emoticon case fetches the page the WebView
 * loaded and collects its image sources. It saves two of them through the context menu, checks the
 * files written under external storage, then checks that a missing image adds no file.
 */
package org.peldelia.momona;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.peldelia.momona.view.activity.EmoticonActivity;
import org.peldelia.momona.view.activity.FeedbackActivity;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Saving hands the image to MediaStore, which decodes it: that takes Robolectric's native graphics. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackEmoticonTest extends AppTest {
    /**
     * A new activity is built on every call, so each submission starts from an empty form. The
     * activity is returned so the caller can press submit again or ask whether it finished.
     */
    private Activity feedback(String contact, String content) {
        Activity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        type(feedback, R.id.contact_input, contact);
        type(feedback, R.id.content_input, content);
        click(feedback, R.id.submit);
        return feedback;
    }

    @Test
    public void feedbackIsConfirmedSentAndKept() {
        feedback("", "");
        assertEquals(app.getString(R.string.contactnull), ShadowToast.getTextOfLatestToast());
        // Contact is checked before content: with an empty contact the contactnull toast shows
        // even though content "hi" is filled.
        feedback("", "hi");
        assertEquals(app.getString(R.string.contactnull), ShadowToast.getTextOfLatestToast());
        feedback("qq 123", "");
        assertEquals(app.getString(R.string.contentnull), ShadowToast.getTextOfLatestToast());
        Activity feedback = feedback("qq 123", "more love please");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling the confirmation must send nothing; submit is then pressed on the same
        // activity to reopen the dialog.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(server.feedbacks.isEmpty());
        click(feedback, R.id.submit);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The send completes off the click, so the test waits for the success toast before
        // checking that the activity finishes and the server holds one entry.
        awaitToast(R.string.feedsuccess);
        assertTrue(feedback.isFinishing());
        assertEquals("more love please", server.feedbacks.get(0).get("content"));
        assertEquals("qq 123", server.feedbacks.get(0).get("contact"));
    }

    @Test
    public void failedFeedbackLeavesTheFormUsable() {
        // Each fault is applied in turn: the inherited error-page mode, then a stopped server.
        // Both must end in the feedfail toast.
        for (Runnable fault : new Runnable[] {AppTest::errorPages, server::stop}) {
            fault.run();
            Activity feedback = feedback("qq 123", "more love please");
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            awaitToast(R.string.feedfail);
            assertFalse(feedback.isFinishing());
            // Once the request fails, the loading view must be hidden again so the form can be
            // used.
            assertEquals(View.GONE, feedback.findViewById(R.id.loading_view).getVisibility());
            // Clears the toast so the first round's feedfail cannot satisfy the second round's
            // wait.
            ShadowToast.reset();
        }
    }

    /** Long-presses an image of the page and chooses the save item. */
    private void save(EmoticonActivity emoticons, WebView page, String image) {
        // The activity builds its menu from the WebView's hit-test result, so an IMAGE_TYPE result
        // carrying the image URL stands for a long press on that image.
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        ContextMenuBuilder menu = new ContextMenuBuilder(emoticons);
        emoticons.onCreateContextMenu(menu, page, null);
        MenuItem item = menu.getItem(0);
        assertEquals("保存到手机", item.getTitle());
        // performItemAction returns true only when the item was handled, which is the save being
        // started.
        assertTrue(menu.performItemAction(item, 0));
    }

    @Test
    public void longPressedEmoticonsAreSaved() throws Exception {
        EmoticonActivity emoticons = Robolectric.buildActivity(EmoticonActivity.class).setup().get();
        WebView page = (WebView) emoticons.findViewById(R.id.webview);
        String url = shadowOf(page).getLastLoadedUrl();
        // The page must be /emoticon/ on the server named by the momona.server system property.
        assertEquals(System.getProperty("momona.server") + "/emoticon/", url);
        String html;
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), "UTF-8");
        }
        List<String> images = new ArrayList<>();
        // Captures every double-quoted src value; resolving it against the page URL makes a
        // relative source such as "a.png" into <server>/emoticon/a.png.
        for (Matcher m = Pattern.compile("src=\"([^\"]+)\"").matcher(html); m.find(); ) {
            images.add(new URL(new URL(url), m.group(1)).toString());
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "Momona/emoticon");
        // Only the first two images are saved, so the page must list at least two.
        for (String image : images.subList(0, 2)) {
            // The query is appended so that the saved name must still end in the image's own
            // extension, as checked below; for ".../x.gif?v=1.0" the file must end in ".gif".
            save(emoticons, page, image + "?v=1.0");
            await(() -> ShadowToast.getTextOfLatestToast() != null);
            // Drops the fixed toast prefix by its length, leaving the path of the saved file.
            String saved = ShadowToast.getTextOfLatestToast().substring("表情已保存至：".length());
            assertTrue(saved.startsWith(dir.getPath()) && saved.endsWith(image.substring(image.lastIndexOf('.'))));
            assertTrue(Files.size(new File(saved).toPath()) > 0);
            ShadowToast.reset();
            // Waits a couple of milliseconds between saves; the two saves must leave two separate
            // files, which is checked after the loop.
            Thread.sleep(2);
        }
        assertEquals(2, dir.list().length);
        // An image the server does not have must give the failure toast and leave the file count
        // at two.
        save(emoticons, page, System.getProperty("momona.server") + "/emoticon/gone.png");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("保存失败！"));
        assertEquals(2, dir.list().length);
    }
}
