package com.galtenex.plus;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galtenex.plus.module.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The start: boots the launcher activity in Robolectric, lets the 3 s splash pass and prints the
 * screen that comes up. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		System.out.println("Screen: " + (next == null ? "none" : next.getComponent().getClassName()));
	}
}
