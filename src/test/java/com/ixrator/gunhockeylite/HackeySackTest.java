/*
 * Plays Hackey Sack through the Phone helper. Held touches in the bottom reticle fire the chosen
 * gun, and texts 2 to 5 (pistol, shotgun, uzi, sniper) count down and reload. A falling puck ends
 * a run and may save a best time, and the pause and mute menus are checked against the clock and
 * preferences.
 */
package com.ixrator.gunhockeylite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.ixrator.gunhockey.lib.HackeySack;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.andengine.entity.IEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Hackey Sack and its mute menu: camera 600x881, reticle 150..450 x 731..881. */
@RunWith(RobolectricTestRunner.class)
public class HackeySackTest {
	private static final String PISTOL = "play sfx/pistol.ogg";

	@Test
	public void fromTheMenuHeldFireCountsDownAndAMissSetsTheBestTime() {
		Phone phone = new Phone();
		phone.tap(300, 343);
		assertEquals(Collections.singletonList("started .HackeySackWithAds null"), phone.takeEvents());
		// Three seconds held, with pistol rounds 0.6 s apart, fire at 0, 0.6, 1.2, 1.8 and 2.4 s:
		// five shots, taking the clip from 15 to 10.
		phone.touch(MotionEvent.ACTION_DOWN, 300, 860);
		phone.play(3);
		phone.touch(MotionEvent.ACTION_UP, 300, 860);
		List<String> texts = phone.texts();
		assertEquals(Collections.nCopies(5, PISTOL), phone.sounds());
		assertEquals("10", texts.get(2));
		assertEquals(3, seconds(texts.get(1)), 0.05);

		// Twelve untouched seconds let the puck fall. The run's time becomes the best, saved in
		// milliseconds, and the miss restarts the clock and refills the clips.
		phone.play(12);
		texts = phone.texts();
		double best = seconds(texts.get(0));
		assertTrue(texts.toString(), best > 3);
		assertEquals(best, Phone.prefs().getLong("bestTime", 0) / 1000.0, 0.01);
		assertTrue(seconds(texts.get(1)) < best);
		assertEquals(Arrays.asList("15", "6", "32", "3"), texts.subList(2, 6));
	}

	@Test
	public void eachGunFiresAtItsRateAndAnEmptyClipReloadsAfterItsTime() throws Exception {
		Phone phone = hackeySack();
		HackeySack game = (HackeySack) phone.top();
		// Pinned, the puck cannot fall, so no miss refills the clips.
		this.<Body>field(game, "puckbody").setType(BodyType.StaticBody);
		// The pistol fires at 0, 0.6 and 1.2 s: three rounds, 15 to 12.
		hold(phone, 1.5);
		assertEquals("12", phone.texts().get(2));
		assertEquals(Collections.nCopies(3, PISTOL), phone.sounds());

		phone.play(2);
		// The bottom-right button picks the uzi, and the shade moves to the button centre less 50
		// on each axis.
		phone.tap(548, 831);
		assertEquals(498, this.<IEntity>field(game, "mBottomShade").getX(), 0);
		assertEquals(781, this.<IEntity>field(game, "mBottomShade").getY(), 0);
		// The uzi fires every 0.2 s, from 0 to 0.8 s: five rounds, 32 to 27.
		hold(phone, 0.9);
		assertEquals("27", phone.texts().get(4));

		phone.play(2);
		// The top-left button picks the shotgun. One press adds six rounds to mBulletList, and 2 s
		// at a 1.5 s delay fire twice, 6 to 4.
		phone.tap(52, 731);
		assertEquals(681, this.<IEntity>field(game, "mBottomShade").getY(), 0);
		int rounds = this.<List<?>>field(game, "mBulletList").size();
		phone.touch(MotionEvent.ACTION_DOWN, 300, 860);
		assertEquals(rounds + 6, this.<List<?>>field(game, "mBulletList").size());
		phone.play(2);
		phone.touch(MotionEvent.ACTION_UP, 300, 860);
		assertEquals("4", phone.texts().get(3));

		phone.play(2);
		// The top-right button picks the sniper. Rounds at 0 and 2.0 s leave 1, and the one at 4.0
		// s empties it.
		phone.tap(548, 731);
		phone.touch(MotionEvent.ACTION_DOWN, 300, 860);
		phone.play(2.5);
		assertEquals("1", phone.texts().get(5));
		phone.play(2);
		phone.touch(MotionEvent.ACTION_UP, 300, 860);
		phone.play(1);
		assertEquals("0", phone.texts().get(5));
		// With the clip empty, the empty reticle replaces the aim, and the sniper's shade shows at
		// 24/25 height one second after the release.
		assertTrue(this.<IEntity>field(game, "mBottomAimEmpty").isVisible());
		assertFalse(this.<IEntity>field(game, "mBottomAim").isVisible());
		IEntity shade = field(game, "p1SniperShade");
		assertTrue(shade.isVisible());
		assertEquals(24f / 25, shade.getScaleY(), 0.001);

		// The clip is still empty 25 s after the release and reads 3 again by 26 s.
		phone.play(24);
		assertEquals("0", phone.texts().get(5));
		phone.play(1);
		assertEquals("3", phone.texts().get(5));
		assertFalse(shade.isVisible());
		assertTrue(this.<IEntity>field(game, "mBottomAim").isVisible());
	}

	@Test
	public void aMissKeepsALongerBestTimeAndRefillsEveryClip() throws Exception {
		// A saved best of 60 s is longer than this run, so it must survive the miss.
		Phone.prefs().edit().putLong("bestTime", 60000).commit();
		Phone phone = hackeySack();
		HackeySack game = (HackeySack) phone.top();
		Object puck = field(game, "puck");
		// One shot from each gun in turn (sniper, pistol, uzi, shotgun) takes each clip down by
		// one.
		phone.tap(548, 731);
		phone.tap(300, 860);
		phone.play(2);
		phone.tap(52, 831);
		phone.tap(300, 860);
		phone.tap(548, 831);
		phone.play(0.3);
		phone.tap(300, 860);
		phone.tap(52, 731);
		phone.play(1.5);
		phone.tap(300, 860);
		assertEquals(Arrays.asList("14", "5", "31", "2"), phone.texts().subList(2, 6));

		// The miss brings a new puck object, keeps the 60 s best, restarts the clock and refills
		// the clips.
		phone.play(3);
		List<String> texts = phone.texts();
		assertNotSame(puck, field(game, "puck"));
		assertEquals("Best Time:    60.00 seconds", texts.get(0));
		assertEquals(60000, Phone.prefs().getLong("bestTime", 0));
		assertTrue(seconds(texts.get(1)) < 3);
		assertEquals(Arrays.asList("15", "6", "32", "3"), texts.subList(2, 6));
	}

	@Test
	public void timeStandsStillWhilePausedOrInTheMenu() throws Exception {
		Phone phone = hackeySack();
		phone.play(1);
		// The 3 s spent paused add nothing, so 1 s plus 0.5 s reads 1.5.
		phone.stack.peek().pause();
		phone.play(3);
		phone.stack.peek().resume();
		phone.play(0.5);
		assertEquals(1.5, seconds(phone.texts().get(1)), 0.05);

		IEntity puck = field(phone.top(), "puck");
		float y = puck.getY();
		// The menu opens a child scene and freezes the puck; after it closes, 0.5 s more takes the
		// clock to 2.
		phone.key(KeyEvent.KEYCODE_MENU);
		phone.play(3);
		assertEquals(y, puck.getY(), 0);
		phone.key(KeyEvent.KEYCODE_MENU);
		assertFalse(phone.top().getEngine().getScene().hasChildScene());
		phone.play(0.5);
		assertEquals(2, seconds(phone.texts().get(1)), 0.05);

		phone.key(KeyEvent.KEYCODE_MENU);
		// Pausing and resuming while the menu is open must not restart time, so 0.5 s after
		// closing the clock reads 2.5.
		phone.stack.peek().pause();
		phone.stack.peek().resume();
		phone.key(KeyEvent.KEYCODE_MENU);
		phone.play(0.5);
		assertEquals("paused with the menu open", 2.5, seconds(phone.texts().get(1)), 0.05);
	}

	@Test
	public void muteIsSavedAndSilencesTheShotsUntilUnmuted() {
		Phone phone = hackeySack();
		// The menu stacks mute (300x100) over unmute, centred in the camera.
		phone.key(KeyEvent.KEYCODE_MENU);
		// Mute is saved and closes the menu; the next tap fires a pistol round (15 to 14) with no
		// sound logged.
		phone.tap(300, 390);
		assertTrue(Phone.prefs().getBoolean("muted", false));
		assertFalse(phone.top().getEngine().getScene().hasChildScene());
		phone.tap(300, 860);
		assertEquals("14", phone.texts().get(2));
		assertEquals(Collections.emptyList(), phone.sounds());

		phone.key(KeyEvent.KEYCODE_MENU);
		phone.tap(300, 491);
		assertFalse(Phone.prefs().getBoolean("muted", true));
		phone.play(1);
		phone.tap(300, 860);
		assertEquals(Collections.singletonList(PISTOL), phone.sounds());
	}

	private static Phone hackeySack() {
		return new Phone(new Intent().setClassName("com.ixrator.gunhockeylite", HackeySackWithAds.class.getName()));
	}

	private static void hold(Phone phone, double seconds) {
		phone.touch(MotionEvent.ACTION_DOWN, 300, 860);
		phone.play(seconds);
		phone.touch(MotionEvent.ACTION_UP, 300, 860);
	}

	/** The seconds in "Best Time:    S.CC seconds" or "Elapsed Time: S.CC seconds". */
	private static double seconds(String text) {
		// The greedy prefix drops everything up to the last colon and its spaces, so "Elapsed
		// Time: 3.02 seconds" yields 3.02.
		return Double.parseDouble(text.replaceAll(".*:\\s+(\\S+) seconds", "$1"));
	}

	/**
	 * Reads a private field declared on HackeySack by reflection.
	 */
	private <T> T field(Object game, String name) throws Exception {
		return Phone.field(game, HackeySack.class, name);
	}
}
