/*
 * Exercises the screen that sets the gesture password, reached on a first run through the splash
 * and choose-login. It also supplies static helpers used by LocusLoginActivityTest. openSetScreen
 * walks the start-up screens, createGesture draws a pattern twice and waits for the next screen,
 * and awaitNextStarted polls for that screen while the data is written on a background thread. The
 * tests check the minimum-length and mismatch messages, the dots lit in the indicator, and the
 * switch to a text password.
 */
package com.galtenex.plus.module.activity.login;

import static com.galtenex.plus.AppTestSupport.drawPattern;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.galtenex.SWIFTToken.R;
import com.galtenex.plus.AppTestSupport;
import com.galtenex.plus.app.Global;
import com.galtenex.plus.module.activity.WelcomeActivity;
import com.galtenex.plus.module.activity.main.UserListActivity;
import com.galtenex.plus.widget.IndexView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LocusSetActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshInstall();
	}

	/** First run: the splash opens choose-login, "gesture" there opens the set screen. */
	static LocusSetActivity openSetScreen() {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent intent = shadowOf(welcome).getNextStartedActivity();
		assertEquals(ChooseLoginActivity.class.getName(), intent.getComponent().getClassName());
		Activity choose = Robolectric.buildActivity(ChooseLoginActivity.class, intent).setup().get();
		// index_locus is the gesture choice on choose-login; its started intent is the one the set
		// screen is built from.
		choose.findViewById(R.id.index_locus).performClick();
		intent = shadowOf(choose).getNextStartedActivity();
		return Robolectric.buildActivity(LocusSetActivity.class, intent).setup().get();
	}

	/** Sets the gesture password from the app's start; returns the intent that opens the token list. */
	static Intent createGesture(String pattern) throws Exception {
		LocusSetActivity screen = openSetScreen();
		// The first draw records the pattern and the second confirms it; only a matching second
		// draw saves the data and starts the list.
		drawPattern(screen.findViewById(R.id.locusView), pattern);
		drawPattern(screen.findViewById(R.id.locusView), pattern);
		return awaitNextStarted(screen);
	}

	/** The next screen started, waiting for the set screen's background work (the data is written on a thread). */
	static Intent awaitNextStarted(Activity screen) throws InterruptedException {
		Intent intent = shadowOf(screen).getNextStartedActivity();
		// Polls up to 200 times. Each pass advances the main looper 50 ms of virtual time and
		// sleeps 50 ms of real time so the writing thread can progress. If nothing has started
		// after about ten seconds, null is returned.
		for (int i = 0; i < 200 && intent == null; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
			intent = shadowOf(screen).getNextStartedActivity();
		}
		return intent;
	}

	@Test
	public void gestureIsSetWhenDrawnTwiceAlike() throws Exception {
		LocusSetActivity screen = openSetScreen();
		TextView title = (TextView) screen.findViewById(R.id.reset_title);

		drawPattern(screen.findViewById(R.id.locusView), "012");
		// Three dots are below the minimum, and the message is formatted with 4, the length
		// required.
		assertEquals(screen.getString(R.string.MESSAGE_LOCUS_SHORT, 4), title.getText().toString());

		drawPattern(screen.findViewById(R.id.locusView), "0258");
		assertEquals(screen.getString(R.string.MESSAGE_LOCUS_INPUT_AGAIN), title.getText().toString());
		drawPattern(screen.findViewById(R.id.locusView), "0124");
		assertEquals(screen.getString(R.string.MESSAGE_REDO_ERROR), title.getText().toString());
		// The mismatch saved nothing: the database file does not exist yet.
		assertFalse(screen.getDatabasePath("vcard.db").exists());

		// The screen still holds "0258" as the first pattern after the mismatch, so drawing it
		// again completes the set.
		drawPattern(screen.findViewById(R.id.locusView), "0258");
		assertEquals(UserListActivity.class.getName(), awaitNextStarted(screen).getComponent().getClassName());
		assertTrue(screen.getDatabasePath("vcard.db").exists());
		// A completed gesture set records "locus" as the login type.
		assertEquals("locus", ((Global) screen.getApplication()).getLoginType());
	}

	@Test
	public void firstPatternLightsItsDotsInTheIndicator() throws Exception {
		LocusSetActivity screen = openSetScreen();
		View shown = screen.findViewById(R.id.indexView);
		drawPattern(screen.findViewById(R.id.locusView), "0125");

		// the same indicator given the pattern after its first draw
		IndexView drawnFirst = new IndexView(screen);
		drawnFirst.layout(0, 0, shown.getWidth(), shown.getHeight());
		render(drawnFirst);
		drawnFirst.setPassword("0125");
		assertTrue(render(shown).sameAs(render(drawnFirst)));
	}

	private static Bitmap render(View view) {
		// Both views are rendered into bitmaps of the same config and size, which sameAs requires
		// for an equal result.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void otherSwitchesToTextPassword() {
		LocusSetActivity screen = openSetScreen();

		screen.findViewById(R.id.other).performClick();

		// The switch finishes the set screen instead of leaving it on the back stack.
		assertTrue(screen.isFinishing());
		assertEquals(TextLoginActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
