package com.teltatia.crickettrivia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.teltatia.crickettrivia.logic.CricketQuestionGenerator;
import com.teltatia.crickettrivia.logic.DatabaseAdapter;
import com.teltatia.ui.AboutScreen;
import com.teltatia.ui.HighScoresScreen;
import com.teltatia.ui.MainScreen;
import com.teltatia.ui.PlayScreen;
import com.teltatia.ui.PlaySelectScreen;
import com.teltatia.ui.SettingsScreen;
import com.teltatia.ui.SummaryScreen;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Starts the activity as Android starts it and runs its looper; the app keeps its screens in
 * static singletons, so each test drops the previous test's screens and database first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final int[] ANSWERS = { R.id.answer_0, R.id.answer_1, R.id.answer_2, R.id.answer_3 };

	protected ActivityController<CricketQuizActivity> controller;
	protected CricketQuizActivity activity;
	protected ExecutorService loading;
	protected Dialog splash;
	protected boolean splashShown;

	@Before
	public void resetSingletons() throws Exception {
		for (Class<?> screen : new Class<?>[] { AboutScreen.class, HighScoresScreen.class, MainScreen.class,
				PlayScreen.class, PlaySelectScreen.class, SettingsScreen.class, SummaryScreen.class }) {
			Field instance = screen.getDeclaredField("INSTANCE");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		DatabaseAdapter.cleanup();
		// frames then wait for the game clock instead of moving it on by themselves
		ShadowChoreographer.setPaused(true);
		// the loading task of an earlier test never ends, so this test's one gets its own thread
		ShadowPausedAsyncTask.overrideExecutor(loading = Executors.newSingleThreadExecutor(task -> {
			Thread thread = new Thread(task);
			thread.setDaemon(true);
			return thread;
		}));
		isReady().setBoolean(CricketQuestionGenerator.getInstance(), false);
	}

	private static Field isReady() throws Exception {
		Field isReady = CricketQuestionGenerator.class.getDeclaredField("isReady");
		isReady.setAccessible(true);
		return isReady;
	}

	/** Starts the app and waits, in game time and real time, until loading has ended. */
	protected CricketQuizActivity start() throws Exception {
		controller = Robolectric.buildActivity(CricketQuizActivity.class).setup();
		activity = controller.get();
		splash = ShadowDialog.getLatestDialog();
		splashShown = splash.isShowing();
		idle(6000);
		for (int i = 0; i < 600 && (dialogShowing() || activity.hasRunningTasks() || !isReady().getBoolean(CricketQuestionGenerator.getInstance())); i++) {
			Thread.sleep(50);
			idle(0);
		}
		return activity;
	}

	protected static boolean dialogShowing() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing();
	}

	/** Moves the game clock on by the given milliseconds, running what falls due. */
	protected static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected void click(int id) {
		activity.findViewById(id).performClick();
		idle(0);
	}

	/** Opens the quit dialog with the system back button and quits the game. */
	protected void quitGame() {
		activity.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.quit_quiz).performClick();
		idle(0);
	}

	protected boolean onMainMenu() {
		return activity.findViewById(R.id.play_select) != null;
	}

	protected Intent nextIntent() {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected boolean visible(int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	protected int visibleAnswers() {
		int count = 0;
		for (int id : ANSWERS) {
			count += visible(id) ? 1 : 0;
		}
		return count;
	}
}
