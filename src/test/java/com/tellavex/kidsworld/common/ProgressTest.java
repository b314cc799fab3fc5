/*
 * Drives the engine's progress calls, NDKActivity.toggleprogress and the KidsWORLDGGHelper loading
 * calls, and reads the resulting views' fields directly. toggle idles the main looper after each
 * call so posted work has run before NDKActivity.progress is read. Each test starts DreamWorld
 * first so the activity these views need exists.
 */
package com.tellavex.kidsworld.common;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import Bluepin.lib.NDKActivity;

import static org.junit.Assert.*;

// The progress dialog and the loading animation, as the engine toggles them
@RunWith(RobolectricTestRunner.class)
public class ProgressTest {
	@Before
	public void start() {
		KidsWorldApp.startDreamWorld();
	}

	private static ProgerssDialog toggle(int what) {
		NDKActivity.toggleprogress(what);
		KidsWorldApp.idle(0);
		return NDKActivity.progress;
	}

	@Test
	public void engineTogglesTheProgressDialog() {
		ProgerssDialog spinner = toggle(0);
		assertTrue(spinner.isShowing());
		assertEquals("", spinner.ProgressTxt.getText().toString());
		assertEquals(View.GONE, spinner.home.getVisibility());

		// A new mode stops the dialog that was showing; mode 2 shows the purchase-check text.
		ProgerssDialog validation = toggle(2);
		assertFalse(spinner.isShowing());
		assertEquals("Checking your purchase…", validation.ProgressTxt.getText().toString());

		// Mode 3 shows the ring, hides the bar and shows the home button; mode 4 also shows home,
		// and mode 5 shows the bar.
		ProgerssDialog loading = toggle(3);
		assertEquals("Now loading", loading.ProgressTxt.getText().toString());
		assertEquals(View.VISIBLE, loading.circle_progress.getVisibility());
		assertEquals(View.GONE, loading.bar.getVisibility());
		assertEquals(View.VISIBLE, loading.home.getVisibility());

		assertEquals(View.VISIBLE, toggle(4).home.getVisibility());
		assertEquals(View.VISIBLE, toggle(5).bar.getVisibility());

		// Mode 1 closes: NDKActivity.progress becomes null and the dialog it held last stops
		// showing.
		ProgerssDialog last = NDKActivity.progress;
		assertNull(toggle(1));
		assertFalse(last.isShowing());
	}

	@Test
	public void percentTextTurnsIntoTheRing() {
		ProgerssDialog loading = toggle(3);
		// A bare percentage moves the ring and leaves the label alone: "45%" gives 45, "97%" gives
		// 100. Text with words before the number replaces the label and leaves the ring at 100.
		loading.ChangeText("45%");
		assertEquals("Now loading", loading.ProgressTxt.getText().toString());
		assertEquals(45, loading.circle_progress.getProgress());
		loading.ChangeText("97%");
		assertEquals(100, loading.circle_progress.getProgress());
		loading.ChangeText("Downloading 45%");
		assertEquals("Downloading 45%", loading.ProgressTxt.getText().toString());
		assertEquals(100, loading.circle_progress.getProgress());
	}

	@Test
	public void loadingAnimationRunsAtTheGivenSize() {
		// The loading view is the single instance shared with the helper's show and hide calls, so
		// its visibility and child image reflect both.
		ProgressLoading loading = ProgressLoading.getInstance();
		KidsWORLDGGHelper.showProgressLoading(50);
		KidsWorldApp.idle(0);
		assertEquals(View.VISIBLE, loading.getVisibility());
		ImageView image = (ImageView) loading.getChildAt(0);
		assertTrue(((AnimationDrawable) image.getBackground()).isRunning());
		int width = ((FrameLayout.LayoutParams) image.getLayoutParams()).width;
		KidsWORLDGGHelper.hideProgressLoading();
		KidsWorldApp.idle(0);
		assertEquals(View.GONE, loading.getVisibility());
		assertFalse(((AnimationDrawable) image.getBackground()).isRunning());
		KidsWORLDGGHelper.showProgressLoading(100);
		KidsWorldApp.idle(0);
		// The size argument scales the image: at 100 the width is twice its width at 50, within 1
		// px of rounding.
		assertEquals(2 * width, ((FrameLayout.LayoutParams) image.getLayoutParams()).width, 1);
	}
}
