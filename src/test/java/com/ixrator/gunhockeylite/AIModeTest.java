package com.ixrator.gunhockeylite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;

import com.badlogic.gdx.physics.box2d.Body;
import com.ixrator.gunhockey.lib.AIMode;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The game against the computer: the player holds the bottom reticle with the sniper chosen,
 * which drives the first puck out past the top edge in about two and a half seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class AIModeTest {
	private static final List<String> FULL_CLIPS = Arrays.asList("15", "15", "6", "6", "32", "32", "3", "3");

	/** Picks the sniper and holds the reticle straight up, toward the puck. */
	private static void holdSniper(Phone phone) {
		phone.tap(550, 731);
		phone.touch(MotionEvent.ACTION_DOWN, 300, 800);
	}

	/** The sum of the computer's four ammo texts: every second one of the last eight. */
	private static int computerAmmo(List<String> texts) {
		int sum = 0;
		for (int i = texts.size() - 7; i < texts.size(); i += 2) {
			sum += Integer.parseInt(texts.get(i));
		}
		return sum;
	}

	@Test
	public void aGoalAtALimitOfOneShowsWinAndLossAndTheMenuComesBack() {
		Phone phone = new Phone();
		for (int i = 0; i < 6; i++) {
			phone.tap(550, 856);
		}
		phone.tap(300, 489);
		assertEquals(Arrays.asList("started .AIModeWithAds Bundle[{GAME_COUNT=1}]"), phone.takeEvents());
		phone.play(1);
		assertEquals("nothing shoots before the player touches", Arrays.asList(), phone.sounds());
		assertEquals(FULL_CLIPS, phone.texts());

		holdSniper(phone);
		phone.play(1);
		List<String> texts = phone.texts();
		assertEquals("2", texts.get(6));
		assertTrue("the computer fires: " + texts, computerAmmo(texts) < 15 + 6 + 32 + 3);
		assertTrue(phone.sounds().contains("play sfx/uzi.ogg"));

		phone.play(2);
		assertEquals(Arrays.asList("Win", "Loss"), phone.texts().subList(0, 2));
		phone.play(5);
		assertEquals(Arrays.asList("finished AIModeWithAds"), phone.takeEvents());
		assertEquals(Arrays.asList(" Game to........ 1"), phone.texts());
	}

	@Test
	public void theSavedAimIsReadBackTightenedByThePlayersGoalAndSavedAgain() {
		Phone.prefs().edit().putFloat("aimAI", 200f).commit();
		Phone phone = new Phone(new Intent(RuntimeEnvironment.getApplication(), AIModeWithAds.class).putExtra("GAME_COUNT", 2));
		holdSniper(phone);
		phone.play(3);
		assertEquals(Arrays.asList("1-0", "0-1"), phone.texts().subList(0, 2));
		assertEquals(175f, Phone.prefs().getFloat("aimAI", 0f), 0f);
	}

	@Test
	public void aSlowPuckIsPulledBackBeforeEitherGoalLine() throws Exception {
		for (int side = 0; side < 2; side++) {
			Phone phone = new Phone(new Intent(RuntimeEnvironment.getApplication(), AIModeWithAds.class).putExtra("GAME_COUNT", 7));
			Body body = Phone.field(phone.top(), AIMode.class, "puckbody");
			// 150 px from a goal line, drifting toward it at 1 m/s: unpulled, it crosses in under 5 s
			body.setTransform(300 / 32f, (side == 0 ? 150 : phone.camera().getHeight() - 150) / 32f, 0);
			body.setLinearVelocity(0, side == 0 ? -1 : 1);
			phone.play(6);
			assertEquals("no goal", FULL_CLIPS, phone.texts());
		}
	}
}
