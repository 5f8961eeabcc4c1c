/*
 * Tests the background theme grid on the home screen. openThemes() stores the pink preset as the
 * current background, skips login to reach home and finds the grid in ThemeFragment. checked()
 * finds the one cell showing its check mark, and changes() collects the changebg broadcasts. The
 * cases cover choosing a preset, picking and cropping a custom image, and a crop that cannot run
 * or returns nothing.
 */
package org.peldelia.momona;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import java.util.List;

import org.junit.Test;
import org.peldelia.momona.view.fragment.ThemeFragment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class ThemeTest extends AppTest {
    private SharedPreferences prefs;
    private Activity home;
    private GridView grid;

    private void openThemes() {
        prefs = app.getSharedPreferences("momona", Context.MODE_PRIVATE);
        prefs.edit().putString("bgPath", "image/bg/bg_pink.png").commit();
        Activity login = launch();
        click(login, R.id.skipLogin);
        home = next(login, null);
        grid = (GridView) ThemeFragment.getInstance().getView().findViewById(R.id.bg_list);
        // Idling lets the grid lay out its cells before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int checked() {
        int checked = -1;
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).findViewById(R.id.check).getVisibility() == View.VISIBLE) {
                // Fails if more than one cell shows a check; -1 is returned when none does.
                assertEquals("one check only", -1, checked);
                checked = i;
            }
        }
        return checked;
    }

    private List<Intent> changes() {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> "org.peldelia.action.changebg".equals(i.getAction())).toList();
    }

    @Test
    public void choosingAPresetChecksItStoresItAndTellsTheWallpaper() throws Exception {
        openThemes();
        String[] files = app.getAssets().list("image/bg");
        // One cell is expected for each file in the preset asset folder.
        assertEquals(files.length, grid.getChildCount());
        int pink = List.of(files).indexOf("bg_pink.png");
        assertEquals(pink, checked());
        // Picks the next preset, wrapping to 0 when pink is last.
        int other = (pink + 1) % files.length;
        grid.performItemClick(grid.getChildAt(other), other, other);
        assertEquals(other, checked());
        assertEquals("image/bg/" + files[other], prefs.getString("bgPath", null));
        assertFalse(prefs.getBoolean("customBg", true));
        assertEquals("image/bg/" + files[other], changes().get(0).getStringExtra("bgPath"));
        assertFalse(changes().get(0).getBooleanExtra("customBg", true));
        // Choosing the preset already in use sends no second broadcast.
        grid.performItemClick(grid.getChildAt(other), other, other);
        assertEquals(1, changes().size());
    }

    @Test
    public void aCustomImageIsPickedCroppedAndStored() {
        openThemes();
        click(home, R.id.custom_button);
        IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // receiveResult hands the pick result to the activity under the pick's own request code,
        // which starts the crop.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picked, crop.intent.getData());
        // The crop asks for an output width of 1024.
        assertEquals(1024, crop.intent.getIntExtra("outputX", 0));
        shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // A custom background unchecks every preset and is stored at a fixed path with customBg
        // true.
        assertEquals(-1, checked());
        assertEquals("/sdcard/momona/background.png", prefs.getString("bgPath", null));
        assertTrue(prefs.getBoolean("customBg", false));
        assertTrue(changes().get(0).getBooleanExtra("customBg", false));
    }

    @Test
    public void aCropWithoutDataOrWithoutACropAppFails() {
        openThemes();
        click(home, R.id.custom_button);
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        // With activity checking on, starting an intent no installed activity handles fails, so
        // the crop start gives the no_crop toast.
        shadowOf(app).checkActivities(true);
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.no_crop)));
        // A result for request code 4 with no data gives the theme_fail toast.
        ThemeFragment.getInstance().onActivityResult(4, Activity.RESULT_OK, null);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.theme_fail)));
        // The pink preset, at index 2 of the asset list, stays checked and no change is broadcast.
        assertEquals(2, checked());
        assertTrue(changes().isEmpty());
    }
}
