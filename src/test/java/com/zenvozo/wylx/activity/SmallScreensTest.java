/*
 * Robolectric tests for several small screens: the unanswered-question grid, the two web page
 * screens, the about screen and the agreement dialog. Each test builds its activity or dialog
 * directly and checks shown texts, the URL the WebView loaded, the activity result, or the intent
 * a click started, through Robolectric shadows. None of them calls the server or uses the session.
 */
package com.zenvozo.wylx.activity;

import static com.zenvozo.wylx.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.zenvozo.wylx.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AgreementDialog;

@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

    @Test
    public void unansweredQuestionIsShownOneBasedAndPickedBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnanswerActivity.class);
        // Positions are zero-based, so the third cell holds position 9 and shows "10".
        intent.putExtra("positions", new ArrayList<Integer>(Arrays.asList(0, 4, 9)));
        UnanswerActivity activity = Robolectric.buildActivity(UnanswerActivity.class, intent).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.grid_view);
        View cell = grid.getAdapter().getView(2, null, grid);
        assertEquals("10", text(cell, R.id.item_index));

        // The result comes from the clicked position, not the passed view: item 1 maps to position
        // 4, returned with result code 1 before the screen finishes.
        grid.performItemClick(cell, 1, 0);
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals(4, shadowOf(activity).getResultIntent().getIntExtra("position", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void legalPageShowsTitleAndLoadsUrl() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The page is opened through WebActivity.start from a plain host, and the intent it starts
        // builds the screen, so the extras it passes are what the screen reads.
        WebActivity.start(host, "http://www.docs-portal.example/protocal/privacy.html", "隐私条款");
        Intent started = shadowOf(host).getNextStartedActivity();
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, started).setup().get();
        assertEquals("隐私条款", text(activity, R.id.title_name));
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        // getLastLoadedUrl on the WebView shadow records the URL the screen asked the WebView to
        // load, which is compared here with the one passed to start.
        assertEquals("http://www.docs-portal.example/protocal/privacy.html", shadowOf(webView).getLastLoadedUrl());

        // The left title button closes the web screen.
        activity.findViewById(R.id.title_btn_left).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void privacyClauseShowsItsPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivacyClauseActivity.class);
        intent.putExtra("title", "用户协议");
        intent.putExtra("url", "http://www.docs-portal.example/protocal/user_agreement.html");
        PrivacyClauseActivity activity = Robolectric.buildActivity(PrivacyClauseActivity.class, intent).setup().get();
        assertEquals("用户协议", text(activity, R.id.title_name));
        assertEquals("http://www.docs-portal.example/protocal/user_agreement.html",
                shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void aboutShowsVersion() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("当前版本1.0", text(activity, R.id.about_version));
    }

    @Test
    public void agreementLinksOpenPagesAndButtonsReachListener() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final StringBuilder chosen = new StringBuilder();
        AgreementDialog dialog = new AgreementDialog(host);
        dialog.setOnClickSelect(new AgreementDialog.AgreementListener() {
            @Override
            public void onAgree(View v) {
                chosen.append("agree");
            }

            @Override
            public void onDisagree(View v) {
                chosen.append("disagree");
            }
        });
        dialog.show();
        TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_user_agreement);
        Spanned spanned = (Spanned) text.getText();
        // getSpans returns the clickable spans covering the whole text: two links, the first over
        // the user-agreement title.
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        assertEquals("《用户协议》", spanned.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());
        // Clicking the second link starts a page screen on the host with the privacy URL and title
        // as "url" and "title" extras.
        links[1].onClick(text);
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals("http://www.docs-portal.example/protocal/privacy.html", page.getStringExtra("url"));
        assertEquals("隐私条款", page.getStringExtra("title"));

        // Only the agree button is clicked, so the listener must have recorded "agree" and nothing
        // else.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
        assertEquals("agree", chosen.toString());
    }
}
