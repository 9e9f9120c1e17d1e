package com.ixrator.gunhockeylite;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app as a phone would and carries out the steps of the file named by
 * -Dsteps (tap/down/move/up X Y, key menu, key back, wait S), printing what the player sees after
 * each. Not a test: run it with mvn -B test -Dtest=Play -Dsteps=FILE.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
	@Test
	public void play() throws Exception {
		String file = System.getProperty("steps");
		List<String> steps = file == null || file.isEmpty() ? Collections.singletonList("wait 3") : Files.readAllLines(Paths.get(file));
		Phone phone = new Phone();
		System.out.println("camera " + phone.camera().getWidth() + "x" + phone.camera().getHeight());
		for (String step : steps) {
			String[] word = step.trim().split("\\s+");
			switch (word[0]) {
				case "tap": phone.tap(Float.parseFloat(word[1]), Float.parseFloat(word[2])); break;
				case "down": phone.touch(MotionEvent.ACTION_DOWN, Float.parseFloat(word[1]), Float.parseFloat(word[2])); break;
				case "move": phone.touch(MotionEvent.ACTION_MOVE, Float.parseFloat(word[1]), Float.parseFloat(word[2])); break;
				case "up": phone.touch(MotionEvent.ACTION_UP, Float.parseFloat(word[1]), Float.parseFloat(word[2])); break;
				case "key": phone.key(word[1].equals("menu") ? KeyEvent.KEYCODE_MENU : KeyEvent.KEYCODE_BACK); break;
				case "wait": phone.play(Double.parseDouble(word[1])); break;
				default: if (!word[0].isEmpty()) throw new IllegalArgumentException("unknown step: " + step); else continue;
			}
			System.out.println("> " + step.trim());
			for (String event : phone.takeEvents()) {
				System.out.println("  " + event);
			}
			System.out.println("  top: " + phone.top().getClass().getSimpleName());
			System.out.println("  texts: " + phone.texts());
			System.out.println("  sounds: " + phone.sounds());
		}
	}
}
