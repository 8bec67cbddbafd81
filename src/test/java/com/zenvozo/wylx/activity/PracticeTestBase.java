/*
 * Base class for Robolectric tests of OnlinePracticeActivity. Before each test it points
 * LiveConfig at a freshly started StandInServer, clears the token and student info, and resets the
 * static instance field of both database helpers. Its static helpers then build the practice
 * intent, either directly or through a tagged button on QuestionTypeActivity. They start the
 * screen and poll until its pager has an adapter, bring a page forward and get its fragment, click
 * tagged views on that page, and find dialog fragments by tag. answerRight reads the question's
 * answers string from the page fragment's arguments and passes it to tap.
 */
package com.zenvozo.wylx.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zenvozo.wylx.bean.QuestioneDto;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import unnamed.AppConfig;
import unnamed.FavoriteDbHelper;
import unnamed.LiveConfig;
import unnamed.WrongQuestionDbHelper;

/**
 * Starts the practice screens as their callers do, against the stand-in server, each test with
 * empty local question stores and no session.
 */
public abstract class PracticeTestBase {

    @Before
    public void freshSession() throws Exception {
        // The server URL must be set before any activity or task is created in the test, since
        // those read LiveConfig.serverUrl.
        LiveConfig.serverUrl = StandInServer.start().url();
        AppConfig.token = null;
        AppConfig.studentInfo = null;
        // Each helper's static instance field is set to null by reflection, so a helper left over
        // from an earlier test is not reused; a helper without a field named instance makes
        // getDeclaredField throw and fails the setup.
        for (Class<?> helper : new Class<?>[]{FavoriteDbHelper.class, WrongQuestionDbHelper.class}) {
            java.lang.reflect.Field instance = helper.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        CourseTestSupport.await("a condition", condition);
    }

    static Intent practice(String type, String title, int mode) {
        return new Intent(RuntimeEnvironment.getApplication(), OnlinePracticeActivity.class)
                .putExtra("type", type).putExtra("title", title).putExtra("mode", mode);
    }

    /**
     * Starts the screen and waits until its questions are shown.
     */
    static OnlinePracticeActivity start(Intent intent) throws Exception {
        final OnlinePracticeActivity a = Robolectric.buildActivity(OnlinePracticeActivity.class, intent).setup().get();
        // The wait also ends when the activity is finishing, so a screen that closes itself is
        // returned without failing; callers must check isFinishing themselves.
        waitFor(() -> a.questionPager.getAdapter() != null || a.isFinishing());
        return a;
    }

    /**
     * Opens a QuestionTypeActivity as the category button does and taps the button tagged so.
     */
    static Intent pickMode(String title, String type, String tag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionTypeActivity.class)
                .putExtra("title", title).putExtra("type", type);
        Activity types = Robolectric.buildActivity(QuestionTypeActivity.class, intent).setup().get();
        // findViewWithTag returns null when no view carries the tag, so a wrong tag fails here
        // with a NullPointerException; getNextStartedActivity is null if the click started
        // nothing.
        types.getWindow().getDecorView().findViewWithTag(tag).performClick();
        return shadowOf(types).getNextStartedActivity();
    }

    static Fragment page(OnlinePracticeActivity a, int index) {
        // The pager is moved to the page first, then instantiateItem hands back the object the
        // adapter holds for that position, which is cast to Fragment.
        a.questionPager.setCurrentItem(index);
        return (Fragment) a.questionPager.getAdapter().instantiateItem(a.questionPager, index);
    }

    static void tap(OnlinePracticeActivity a, int index, String choices) {
        View view = page(a, index).getView();
        // Choices are comma-separated tags, so "A,C" clicks the view tagged A and then the one
        // tagged C, while a single "B" clicks once.
        for (String choice : choices.split(",")) {
            view.findViewWithTag(choice).performClick();
        }
    }

    static void answerRight(OnlinePracticeActivity a, int index) {
        tap(a, index, ((QuestioneDto) page(a, index).getArguments().getSerializable("question")).answers);
    }

    static View dialog(OnlinePracticeActivity a, String tag) {
        // Pending transactions are run first so a dialog committed but not yet added can be found;
        // the result is null when no fragment has that tag.
        a.getSupportFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog == null ? null : dialog.getView();
    }
}
