/*
 * Walks the app's start-up chain and records each step. It builds the launcher activity, then
 * repeats a fixed loop: drain the main looper, sleep briefly so background threads can post their
 * results, then follow any activity start it finds by building the started activity from its
 * intent. A newly showing dialog is saved once, over the screen it belongs to. The shot counter
 * numbers the files in the order they were reached.
 */
package com.zenvozo.wylx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvozo.wylx.activity.StartActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;
import unnamed.LiveConfig;

/**
 * Starts the app as its host does (README: the start command): the launcher activity against the
 * stand-in back-end, then every screen the app starts by itself, while the main looper and the
 * network tasks run. Each screen and dialog it reaches is saved as a PNG under target/screens and
 * its visible texts are printed. It presses nothing: screens waiting for the user stay as they are.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    /**
     * Output folder, relative to the working directory; start creates it before the first save.
     */
    private final File out = new File("target/screens");
    /**
     * Number of images saved so far; save increments it before use, so the first file gets the
     * prefix 01.
     */
    private int shots;

    @Test
    public void start() throws Exception {
        // Points the app at a freshly started test server before any activity exists, so every
        // request from the launcher onward goes there.
        LiveConfig.serverUrl = StandInServer.start().url();
        out.mkdirs();
        Activity screen = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog shownDialog = null;
        // A fixed 100 rounds of about 50 ms each bound the real waiting to roughly five seconds,
        // however many screens follow.
        for (int round = 0; round < 100; round++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            // Starts made through the application context are checked first, then those made by
            // the current activity. Each call consumes the intent it returns, so one start is
            // followed only once.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(screen).getNextStartedActivity();
            }
            // An intent with no component names no activity class to build, so it is not followed.
            if (next != null && next.getComponent() != null) {
                // The screen being left is saved now, because only the newest activity is tracked
                // after this.
                save(screen.getWindow().getDecorView(), screen.getClass().getSimpleName());
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                // Building from the started intent lets the new activity read the extras its
                // starter put there.
                screen = Robolectric.buildActivity(type, next).setup().get();
                // Skips the dialog check this round; the new screen gets a looper idle before
                // anything else is looked at.
                continue;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Comparing with the last saved dialog keeps a dialog that stays open from being saved
            // again every round.
            if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
                shownDialog = dialog;
                // Idles again so the dialog's content is laid out and drawn before it is captured.
                ShadowLooper.idleMainLooper();
                save(dialog.getWindow().getDecorView(), screen.getClass().getSimpleName() + "-dialog");
            }
        }
        // The screen where the run ends, often one waiting for input, is saved last.
        save(screen.getWindow().getDecorView(), screen.getClass().getSimpleName());
    }

    private void save(View root, String name) throws Exception {
        // A view not yet laid out has no size, and a bitmap cannot be made with zero width or
        // height. It is skipped without using a shot number.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The counter is padded to two digits, e.g. 03-StartActivity.png, so files list in capture
        // order up to 99.
        File file = new File(out, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream png = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("screen " + file + ":" + texts);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A hidden or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields extend TextView, so their texts are printed too; empty texts add
        // nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth-first in their index order, so texts print in view-tree
            // order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
