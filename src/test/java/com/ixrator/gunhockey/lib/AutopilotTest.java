/*
 * Drives Autopilot directly to check its gun choice, reloads and aim drift; each update puts the
 * puck at a given height, and the helper records which gun would fire.
 */
package com.ixrator.gunhockey.lib;

import static org.junit.Assert.assertEquals;

import com.ixrator.gunhockey.lib.Autopilot.Gun;
import com.ixrator.gunhockey.lib.Autopilot.Mode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The computer player's rules. Autopilot's bands are thirds of its own 1080-unit height. */
@RunWith(RobolectricTestRunner.class)
public class AutopilotTest {

	/** The gun fired on each of the given updates with the puck at height y, null when none is. */
	private static List<Gun> fire(Autopilot autopilot, float y, int updates) {
		// There is one entry per update, and it becomes null once ammoEmpty holds; x stays at 300,
		// so only the height picks the band.
		List<Gun> guns = new ArrayList<>();
		for (int i = 0; i < updates; i++) {
			autopilot.update(300, y);
			guns.add(autopilot.ammoEmpty() ? null : autopilot.getGun());
		}
		return guns;
	}

	@Test
	public void eachBandPrefersItsGunsAndFallsBackUntilEveryClipIsEmpty() {
		// With one round per gun, five updates show a band's whole preference order and then null.
		// 359 is the last height of the first third, 360 the first of the second, and 720 the
		// first of the third.
		assertEquals(Arrays.asList(Gun.Shotgun, Gun.Uzi, Gun.Sniper, Gun.Pistol, null),
				fire(new Autopilot(Mode.Basic, 1, 1, 1, 1, 0), 359, 5));
		assertEquals(Arrays.asList(Gun.Uzi, Gun.Sniper, Gun.Shotgun, Gun.Pistol, null),
				fire(new Autopilot(Mode.Basic, 1, 1, 1, 1, 0), 360, 5));
		assertEquals(Arrays.asList(Gun.Sniper, Gun.Uzi, Gun.Shotgun, Gun.Pistol, null),
				fire(new Autopilot(Mode.Basic, 1, 1, 1, 1, 0), 720, 5));
	}

	@Test
	public void aReloadRefillsThatGunsWholeClip() {
		// The clips are indexed by Gun ordinal, so clips[gun.ordinal()] is that gun's clip size;
		// the ten rounds in all are spent before the eleventh update.
		int[] clips = { 3, 2, 4, 1 };
		Autopilot autopilot = new Autopilot(Mode.Basic, clips[0], clips[1], clips[2], clips[3], 0);
		assertEquals(null, fire(autopilot, 500, 11).get(10));
		for (Gun gun : Gun.values()) {
			autopilot.reload(gun);
			List<Gun> expected = new ArrayList<>(Collections.nCopies(clips[gun.ordinal()], gun));
			expected.add(null);
			assertEquals(expected, fire(autopilot, 500, expected.size()));
		}
	}

	@Test
	public void theAimTightensToNoLessThan25AndLoosensToNoMoreThan375() {
		// Each win moves the aim by 25 and each loss by 25 the other way, clamped at the ends: 75,
		// 50, 25, 25 and 325, 350, 375, 375.
		Autopilot autopilot = new Autopilot(Mode.Basic, 1, 1, 1, 1, 75);
		autopilot.addWin();
		assertEquals(50f, autopilot.getAim(), 0f);
		autopilot.addWin();
		autopilot.addWin();
		assertEquals(25f, autopilot.getAim(), 0f);
		autopilot = new Autopilot(Mode.Basic, 1, 1, 1, 1, 325);
		autopilot.addLoss();
		assertEquals(350f, autopilot.getAim(), 0f);
		autopilot.addLoss();
		autopilot.addLoss();
		assertEquals(375f, autopilot.getAim(), 0f);
	}
}
