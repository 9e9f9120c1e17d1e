package com.ixrator.gunhockeylite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.entity.text.Text;
import org.andengine.ui.activity.BaseGameActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Does the phone's part for Play and the tests: launches the app, keeps its activity stack,
 * delivers touches (in camera coordinates) and keys, and plays game time on the main looper.
 */
final class Phone {
	final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	/** Activities started and finished since the last call of {@link #takeEvents()}. */
	private final List<String> events = new ArrayList<>();
	private int soundsSeen;

	Phone() {
		this(new Intent().setClassName("com.ixrator.gunhockeylite", GunHockeyMenuWithAds.class.getName()));
	}

	Phone(Intent intent) {
		open(intent);
	}

	BaseGameActivity top() {
		return (BaseGameActivity) stack.peek().get();
	}

	Camera camera() {
		return top().getEngine().getCamera();
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	void touch(int action, float x, float y) {
		View view = ((ViewGroup) top().findViewById(android.R.id.content)).getChildAt(0);
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action,
				x * view.getWidth() / camera().getWidth(), y * view.getHeight() / camera().getHeight(), 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		settle();
	}

	void key(int keyCode) {
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		settle();
	}

	/** Plays the given seconds of game time, acting on started and finished activities every 0.1 s. */
	void play(double seconds) {
		for (long left = Math.round(seconds * 1000); left > 0; left -= 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(left, 100)));
			settle();
		}
	}

	/** The texts the top activity's scene shows. */
	List<String> texts() {
		List<String> texts = new ArrayList<>();
		collect(top().getEngine().getScene(), texts);
		return texts;
	}

	/** The sound assets played since the last call. */
	List<String> sounds() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Sound");
		List<String> sounds = new ArrayList<>();
		for (ShadowLog.LogItem item : logs.subList(Math.min(soundsSeen, logs.size()), logs.size())) {
			sounds.add(item.msg);
		}
		soundsSeen = logs.size();
		return sounds;
	}

	/** The game's saved settings. */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("GunHockeyPrefs", Context.MODE_PRIVATE);
	}

	/** A private field of the game, declared on the given class. */
	@SuppressWarnings("unchecked")
	static <T> T field(Object game, Class<?> declaringClass, String name) throws Exception {
		Field field = declaringClass.getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(game);
	}

	List<String> takeEvents() {
		List<String> taken = new ArrayList<>(events);
		events.clear();
		return taken;
	}

	private static void collect(IEntity entity, List<String> texts) {
		if (!entity.isVisible()) {
			return;
		}
		if (entity instanceof Text) {
			texts.add(((Text) entity).getText().toString());
		}
		for (int i = 0; i < entity.getChildCount(); i++) {
			collect(entity.getChild(i), texts);
		}
	}

	private void open(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> below = stack.peek();
			if (below != null) {
				below.pause();
			}
			stack.push(Robolectric.buildActivity(type, intent).setup());
			if (below != null) {
				below.stop();
			}
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens what the top activity started, and closes it once it finishes. */
	private void settle() {
		shadowOf(Looper.getMainLooper()).idle();
		Activity top = stack.peek().get();
		Intent started = shadowOf(top).getNextStartedActivity();
		if (started != null) {
			events.add("started " + started.getComponent().getShortClassName() + " " + started.getExtras());
			open(started);
		} else if (top.isFinishing()) {
			events.add("finished " + top.getClass().getSimpleName());
			stack.pop().pause().stop().destroy();
			if (!stack.isEmpty()) {
				stack.peek().restart().start().resume();
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
