/*
 * Plays Versus through the Phone helper. Touches on the top and bottom reticles fire rounds,
 * switch guns, score on an edge and return to the menu. Results are read from the scene's texts,
 * the Sound log, and Cannonade fields reached by reflection.
 */
package com.ixrator.gunhockeylite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.physics.box2d.Body;
import com.ixrator.gunhockey.lib.Cannonade;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.andengine.entity.IEntity;
import org.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Versus and its mute menu: two players, one finger at a time. */
@RunWith(RobolectricTestRunner.class)
public class CannonadeTest {

	@Test
	public void versusFromTheMenuPlaysToTheLimitAndGoesBack() throws Exception {
		Phone phone = new Phone();
		// Six minus taps take the default limit of 7 down to 1, so a single goal ends the game.
		for (int i = 0; i < 6; i++) {
			phone.tap(550, 856);
		}
		phone.tap(300, 636);
		List<String> events = phone.takeEvents();
		assertEquals(1, events.size());
		assertTrue(events.get(0), events.get(0).startsWith("started com.ixrator.gunhockey.lib.Cannonade") && events.get(0).contains("GAME_COUNT=1"));

		phone.key(KeyEvent.KEYCODE_MENU);
		phone.tap(300, 390);
		assertTrue(phone.top().getSharedPreferences("GunHockeyPrefs", 0).getBoolean("muted", false));
		// While muted, a top-reticle tap still fires a pistol round (15 to 14) but logs no sound.
		phone.tap(300, 100);
		assertEquals("14", text(phone, "p2PistolAmmoView"));
		assertEquals(Collections.emptyList(), phone.sounds());
		phone.key(KeyEvent.KEYCODE_MENU);
		phone.tap(300, 491);
		assertFalse(phone.top().getSharedPreferences("GunHockeyPrefs", 0).getBoolean("muted", true));

		phone.play(1);
		phone.touch(MotionEvent.ACTION_DOWN, 300, 100);
		assertEquals("13", text(phone, "p2PistolAmmoView"));
		assertEquals(Arrays.asList("play sfx/pistol.ogg"), phone.sounds());
		// Plays up to ten seconds in half-second steps and stops as soon as Win shows.
		for (int i = 0; i < 20 && !phone.texts().contains("Win"); i++) {
			phone.play(0.5);
		}
		phone.touch(MotionEvent.ACTION_UP, 300, 100);
		// The top player put the puck past the bottom edge, so the first text, which is the bottom
		// player's, reads Loss.
		assertEquals(Arrays.asList("Loss", "Win"), phone.texts().subList(0, 2));
		phone.play(5);
		assertEquals(Arrays.asList("finished Cannonade"), phone.takeEvents());
		assertTrue(phone.top() instanceof GunHockeyMenuWithAds);
	}

	@Test
	public void topGunsFireFromTheirTurnedButtonsAndReload() throws Exception {
		Phone phone = versus(7);
		// button centre, sound, ammo view, delay in seconds; each is held for one delay: two rounds
		Object[][] guns = {
				{ 52, 50, "uzi", "p2UziAmmoView", 0.2, "30" },
				{ 52, 150, "sniper", "p2SniperAmmoView", 2.0, "1" },
				{ 548, 150, "shotgun", "p2ShotgunAmmoView", 1.5, "4" },
				{ 548, 50, "pistol", "p2PistolAmmoView", 0.6, "13" } };
		// Holding for the delay plus 0.1 s fires once at 0 and once at the delay, so each clip
		// drops by exactly two: 32 to 30, 3 to 1, 6 to 4, 15 to 13.
		for (Object[] gun : guns) {
			phone.tap((Integer) gun[0], (Integer) gun[1]);
			phone.sounds();
			phone.touch(MotionEvent.ACTION_DOWN, 200, 60);
			phone.play((Double) gun[4] + 0.1);
			phone.touch(MotionEvent.ACTION_UP, 200, 60);
			assertEquals(Collections.nCopies(2, "play sfx/" + gun[2] + ".ogg"), phone.sounds());
			assertEquals(gun[3].toString(), gun[5], text(phone, (String) gun[3]));
			// Waits longer than the longest delay in the table (2.0 s) before trying the next gun.
			phone.play(2.1);
		}

		// The pistol is still chosen; its 13 rounds at 0.6 s apart fire at 0, 0.6 … 7.2 s, so 8 s
		// empties it.
		phone.touch(MotionEvent.ACTION_DOWN, 200, 60);
		phone.play(8);
		phone.touch(MotionEvent.ACTION_UP, 200, 60);
		assertEquals("0", text(phone, "p2PistolAmmoView"));
		assertFalse(entity(phone, "mTopAim").isVisible());
		assertTrue(entity(phone, "mTopAimEmpty").isVisible());
		assertTrue(entity(phone, "p2PistolShade").isVisible());
		// After 6.2 s more, the pistol clip is full again and its text still ends at x 590. The
		// sniper clip, which was never emptied, keeps its 1.
		phone.play(6.2);
		Text ammo = (Text) entity(phone, "p2PistolAmmoView");
		assertEquals("15", ammo.getText().toString());
		assertEquals(590, ammo.getX() + ammo.getWidth(), 0.01);
		assertTrue(entity(phone, "mTopAim").isVisible());
		assertFalse(entity(phone, "p2PistolShade").isVisible());
		assertEquals("1", text(phone, "p2SniperAmmoView"));
	}

	@Test
	public void eachEdgeScoresForThePlayerShootingAtIt() throws Exception {
		// bottom reticle shoots the puck past the top edge, top reticle past the bottom edge
		float[][] holds = { { 300, 800 }, { 300, 100 } };
		String[][] scores = { { "1-0", "0-1" }, { "0-1", "1-0" } };
		for (int side = 0; side < 2; side++) {
			Phone phone = versus(7);
			// Each side holds its own reticle until the puck entity is gone, for at most 20
			// half-second steps.
			phone.touch(MotionEvent.ACTION_DOWN, holds[side][0], holds[side][1]);
			for (int i = 0; i < 20 && entity(phone, "puck") != null; i++) {
				phone.play(0.5);
			}
			phone.touch(MotionEvent.ACTION_UP, holds[side][0], holds[side][1]);
			assertEquals(Arrays.asList(scores[side]), phone.texts().subList(0, 2));
			// Two seconds after the goal a 3 or 4 is shown; three more seconds bring a puck back
			// and clear the score texts.
			phone.play(2);
			assertTrue(phone.texts().contains("3") || phone.texts().contains("4"));
			phone.play(3);
			assertTrue(entity(phone, "puck") != null);
			assertFalse(phone.texts().contains(scores[side][0]));
		}
	}

	@Test
	public void aSlowPuckIsPulledBackBeforeEitherGoalLine() throws Exception {
		for (int side = 0; side < 2; side++) {
			Phone phone = versus(7);
			Body body = Phone.field(phone.top(), Cannonade.class, "puckbody");
			// 150 px from a goal line, drifting toward it at 1 m/s: unpulled, it crosses in under 5 s
			body.setTransform(300 / 32f, (side == 0 ? 150 : phone.camera().getHeight() - 150) / 32f, 0);
			// At 32 px per metre, 1 m/s covers the 150 px in about 4.7 s, which is inside the 6 s
			// played.
			body.setLinearVelocity(0, side == 0 ? -1 : 1);
			phone.play(6);
			assertNotNull("the puck is still in play", entity(phone, "puck"));
		}
	}

	/**
	 * Starts Cannonade directly with the given GAME_COUNT, so the menu is skipped.
	 */
	private static Phone versus(int limit) {
		return new Phone(new Intent().setClassName("com.ixrator.gunhockeylite", Cannonade.class.getName()).putExtra("GAME_COUNT", limit));
	}

	private static IEntity entity(Phone phone, String name) throws Exception {
		return Phone.field(phone.top(), Cannonade.class, name);
	}

	private static String text(Phone phone, String name) throws Exception {
		return ((Text) entity(phone, name)).getText().toString();
	}
}
