/*
 * Runs the start-up path and prints what ends up on screen rather than asserting it.
 * SignInActivity is set up from the launcher intent, and the test waits until it either starts
 * another activity or shows a sync failure. If an activity was started, that intent is opened as
 * HomeActivity. Otherwise the sign-in screen itself is printed.
 */
package com.gallenex.mymohid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.MasjidServer;

/**
 * Starts the app in its host (README): the masjid server stand-in on 127.0.0.1 behind the proxy
 * setting, the launcher intent from empty preferences, the sync, then prints the screen shown.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Paths.get("") is the current working directory.
        MasjidServer server = new MasjidServer(Paths.get(""), 0).start();
        server.useAsProxy();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity signIn = Robolectric.buildActivity(SignInActivity.class, launcher).setup().get();
        TextView progress = signIn.findViewById(R.id.detail);
        // peekNextStartedActivity only looks at the intent, so getNextStartedActivity below can
        // still take it.
        AppTestBase.waitFor(() -> shadowOf(signIn).peekNextStartedActivity() != null
                || progress.getText().toString().startsWith("Sync Failure"));
        Intent next = shadowOf(signIn).getNextStartedActivity();
        Activity shown = next == null ? signIn : AppTestBase.open(HomeActivity.class, next);
        System.out.println("Screen: " + shown.getClass().getSimpleName() + " - " + shown.getTitle());
        print(shown.getWindow().getDecorView());
        server.stop();
    }

    /**
     * Walks the views depth first and prints each non-empty TextView, indented by two spaces. A
     * view that is not VISIBLE is skipped together with all its children, because that check comes
     * before the recursion.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
