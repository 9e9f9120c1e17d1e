/*
 * Starts the app on the menu and checks the Game to text, the plus and minus buttons that clamp
 * the limit, and the three mode buttons with the GAME_COUNT each passes on. It also checks the
 * decorative rounds drawn from a bullet pool, and the scale each size checker picks.
 */
package com.ixrator.gunhockeylite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;

import com.ixrator.gunhockey.lib.BulletPool;
import com.ixrator.gunhockey.lib.Cannonade;
import com.ixrator.gunhockey.lib.GunHockeyMenu;
import com.ixrator.gunhockey.lib.utility.SizeCheckerFroyo;
import com.ixrator.gunhockey.lib.utility.SizeCheckerHoneycomb;

import java.util.Arrays;
import java.util.LinkedList;

import org.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main menu: its texts, the score limit, the mode buttons and the decoration rounds. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	/**
	 * These are the camera coordinates of the plus and minus buttons, which share an x.
	 */
	static final float PLUS_X = 550, PLUS_Y = 758, MINUS_Y = 856;
	/**
	 * These are the heights of the three mode buttons, which the tests tap at x 300.
	 */
	static final float HACKEY_Y = 343, AI_Y = 489, VERSUS_Y = 636;

	@Test
	public void appStartsOnTheMenu() {
		Phone phone = new Phone();
		assertEquals(GunHockeyMenuWithAds.class, phone.top().getClass());
		assertEquals(Arrays.asList(" Game to........ 7"), phone.texts());
	}

	@Test
	public void plusAndMinusMoveTheLimitWithin1To99() {
		Phone phone = new Phone();
		phone.tap(PLUS_X, PLUS_Y);
		assertEquals(Arrays.asList(" Game to........ 8"), phone.texts());
		// From 8, 95 more taps would reach 103, but the limit stops at 99; 100 minus taps then
		// stop at 1.
		for (int i = 0; i < 95; i++) {
			phone.tap(PLUS_X, PLUS_Y);
		}
		assertEquals(Arrays.asList(" Game to........ 99"), phone.texts());
		for (int i = 0; i < 100; i++) {
			phone.tap(PLUS_X, MINUS_Y);
		}
		assertEquals(Arrays.asList(" Game to........ 1"), phone.texts());
	}

	@Test
	public void hackeySackButtonOpensHackeySack() {
		Phone phone = new Phone();
		phone.tap(300, HACKEY_Y);
		assertEquals(Arrays.asList("started .HackeySackWithAds null"), phone.takeEvents());
		assertEquals(HackeySackWithAds.class, phone.top().getClass());
		assertTrue(phone.texts().contains("Elapsed Time: 0.00 seconds"));
	}

	@Test
	public void aiButtonOpensTheGameAgainstTheComputerWithTheLimit() {
		Phone phone = new Phone();
		// One plus tap raises the default 7 to 8, which reaches AIModeWithAds as GAME_COUNT.
		phone.tap(PLUS_X, PLUS_Y);
		phone.tap(300, AI_Y);
		assertEquals(Arrays.asList("started .AIModeWithAds Bundle[{GAME_COUNT=8}]"), phone.takeEvents());
		assertEquals(AIModeWithAds.class, phone.top().getClass());
		assertEquals(Arrays.asList("15", "15", "6", "6", "32", "32", "3", "3"), phone.texts());
	}

	@Test
	public void versusButtonOpensVersusWithTheLimit() {
		Phone phone = new Phone();
		// One minus tap lowers the default 7 to 6 for versus.
		phone.tap(PLUS_X, MINUS_Y);
		phone.tap(300, VERSUS_Y);
		assertEquals(Arrays.asList("started com.ixrator.gunhockey.lib.Cannonade Bundle[{GAME_COUNT=6}]"), phone.takeEvents());
		assertEquals(Cannonade.class, phone.top().getClass());
		assertTrue(phone.texts().contains("32"));
	}

	@Test
	public void roundsAreFiredEverySecondThenCulledAndPooled() throws Exception {
		Phone phone = new Phone();
		LinkedList<?> live = Phone.field(phone.top(), GunHockeyMenu.class, "mBulletList");
		BulletPool pool = Phone.field(phone.top(), GunHockeyMenu.class, "mBulletPool");
		phone.play(1.05);
		assertEquals(1, live.size());
		// The default screen is 320dp wide, so the size checker scales the rounds by 1.5.
		assertEquals(1.5f, ((Sprite) live.getFirst()).getScaleX(), 0f);
		// After 30 s fewer than eight rounds are live, and the pool's 40 items are split between
		// those in use and those available.
		phone.play(30);
		assertTrue("rounds off screen are culled, live: " + live.size(), live.size() < 8);
		assertEquals(live.size(), pool.getUnrecycledItemCount());
		assertEquals(40 - live.size(), pool.getAvailableItemCount());
		// Besides one sprite per live round, the scene's last child holds six other children.
		assertEquals(1 + live.size(), phone.top().getEngine().getScene().getLastChild().getChildCount() - 5);
	}

	@Test
	public void sizeCheckersScaleLargerScreensDown() {
		Configuration config = new Configuration();
		// For Honeycomb, a smallest width of 600 gives 1, 599 and 480 give 2, and 479 gives 3.
		int[][] honeycomb = {{600, 1}, {599, 2}, {480, 2}, {479, 3}};
		for (int[] c : honeycomb) {
			config.smallestScreenWidthDp = c[0];
			assertEquals("smallest width " + c[0], c[1], new SizeCheckerHoneycomb().getScale(config));
		}
		// Froyo goes by the size bits alone: xlarge gives 1, large 2, normal 3, and the long flag
		// leaves large at 2.
		int[][] froyo = {{Configuration.SCREENLAYOUT_SIZE_XLARGE, 1}, {Configuration.SCREENLAYOUT_SIZE_LARGE, 2},
				{Configuration.SCREENLAYOUT_SIZE_NORMAL, 3}, {Configuration.SCREENLAYOUT_SIZE_LARGE | Configuration.SCREENLAYOUT_LONG_YES, 2}};
		for (int[] c : froyo) {
			config.screenLayout = c[0];
			assertEquals("layout " + c[0], c[1], new SizeCheckerFroyo().getScale(config));
		}
	}
}
