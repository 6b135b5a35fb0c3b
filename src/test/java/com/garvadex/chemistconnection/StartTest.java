/*
 * Robolectric tests that check where launch leads: the splash screen starts the notification
 * service and opens the choice screen on a fresh install, or the advert once logged in, and the
 * choice screen's two images open login and register.
 */
package com.garvadex.chemistconnection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J1 launch and J2 choose. */
public class StartTest extends AppTestBase {

    @Test
    public void splashOpensChoiceOnFreshInstallAndAdvertOnceLoggedIn() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(GCMNotificationService.class.getName(),
                shadowOf(splash).getNextStartedService().getComponent().getClassName());
        next(splash, ChoiceActivity.class);

        // A stored confirm-password value counts as logged in, so a second splash screen is
        // expected to open AdActivity.
        prefs().edit().putString("confirm-password-key", "asha123").commit();
        next(Robolectric.buildActivity(SplashScreen.class).setup().get(), AdActivity.class);
    }

    @Test
    public void choiceButtonsOpenLoginAndRegisterAndSwapWhenPressed() {
        ChoiceActivity choice = Robolectric.buildActivity(ChoiceActivity.class).setup().get();
        ImageView ivSignin = (ImageView) choice.findViewById(R.id.ivSignin);
        // A touch-down with no click is enough to swap the sign-in image to its pressed drawable.
        ivSignin.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(R.drawable.cc_signin1, shadowOf(ivSignin.getDrawable()).getCreatedFromResId());
        click(choice, R.id.ivSignin);
        next(choice, LoginActivity.class);
        click(choice, R.id.ivJoin);
        next(choice, RegisterActivity.class);
    }
}
