/*
 * Checks MainActivity's main-screen actions. Its views must exist and a rate prompt must appear on
 * the third launch. Paste must fill the link field from the clipboard, and share and more-apps
 * must start the right intents. It also checks the toasts for an empty clip and for no market
 * handler.
 */
package com.fenbelor.instadown;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestSupport {

    @Test
    public void startShowsScreenAndRatePromptOnThirdLaunch() {
        for (int id : new int[]{R.id.app_title_tv, R.id.editText, R.id.crpv, R.id.tvPercent, R.id.more_btn, R.id.paste_btn,
                R.id.gallary_btn, R.id.gallaryimg_btn, R.id.button1, R.id.share_btn, R.id.gallaimg_btn, R.id.adViewMin2}) {
            assertNotNull(activity.findViewById(id));
        }
        // With the activity field's launch as the first, this second launch must show no dialog
        // and the next one must.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pasteTakesFirstClipItemAndToastsOnEmptyClip() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("link", "https://www.instagram.com/p/abc/");
        // A second item is added so the paste must take only the first.
        clip.addItem(new ClipData.Item("second"));
        clipboard.setPrimaryClip(clip);
        activity.findViewById(R.id.paste_btn).performClick();
        assertEquals("https://www.instagram.com/p/abc/", ((TextView) activity.findViewById(R.id.editText)).getText().toString());

        // A link copied as a URI rather than as text.
        clipboard.setPrimaryClip(ClipData.newRawUri("link", Uri.parse("https://www.instagram.com/p/uri/")));
        activity.findViewById(R.id.paste_btn).performClick();
        assertEquals("https://www.instagram.com/p/uri/", ((TextView) activity.findViewById(R.id.editText)).getText().toString());

        // ClipData's public factories always create one item, so its item list is emptied by
        // reflection to get a clip with none.
        Field items = ClipData.class.getDeclaredField("mItems");
        items.setAccessible(true);
        ((List<?>) items.get(clipboard.getPrimaryClip())).clear();
        activity.findViewById(R.id.paste_btn).performClick();
        assertEquals(app.getString(R.string.no_data_to_paste), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsChooserWithShareTextAndStoreLink() {
        activity.findViewById(R.id.share_btn).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share intent travels inside the chooser under EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains(app.getString(R.string.share_body)));
        assertTrue(text.contains("https://play.google.com/store/apps/details?id=com.fenbelor.instadown"));
    }

    @Test
    public void moreAppsOpensMarketOrToastsWhenNothingHandlesIt() {
        activity.findViewById(R.id.more_btn).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        // More apps opens the store through the market scheme for this package.
        assertEquals("market://details?id=com.fenbelor.instadown", market.getDataString());

        // With this set, Robolectric's startActivity throws ActivityNotFoundException for an
        // intent nothing resolves, as the market intent does here, so the click must end in the
        // toast.
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.more_btn).performClick();
        assertEquals("Couldn't launch the market", ShadowToast.getTextOfLatestToast());
    }
}
