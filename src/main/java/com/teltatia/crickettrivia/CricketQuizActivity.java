/*
 * Runs a cricket quiz: on create it registers the screens, game modes, difficulties and score
 * format, shows a splash dialog, and starts a background task. That task loads argument and
 * field-type tables, copies the bundled database from assets when the stored version is older or a
 * test query fails, and then asks the question generator to prepare questions once a second until
 * it is cancelled. A synchronized count of running tasks decides when the waiting dialog may close
 * and whether setContentView attaches the ad banner. Button callbacks pass the view id to the
 * current screen, and the screen it returns becomes current. The database adapter is closed in
 * onStop and reopened in onResume.
 */
package com.teltatia.crickettrivia;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.teltatia.crickettrivia.logic.Argument;
import com.teltatia.crickettrivia.logic.CricketQuestionGenerator;
import com.teltatia.crickettrivia.logic.Cursor;
import com.teltatia.crickettrivia.logic.DatabaseAdapter;
import com.teltatia.crickettrivia.logic.FieldType;
import com.teltatia.crickettrivia.logic.FileIterable;
import com.teltatia.crickettrivia.logic.GameDifficulty;
import com.teltatia.crickettrivia.logic.GameMode;
import com.teltatia.crickettrivia.logic.ScoreFormatter;
import com.teltatia.crickettrivia.logic.StatsRecord;
import com.teltatia.ui.AboutScreen;
import com.teltatia.ui.HighScoresScreen;
import com.teltatia.ui.MainScreen;
import com.teltatia.ui.PlayScreen;
import com.teltatia.ui.PlaySelectScreen;
import com.teltatia.ui.Screen;
import com.teltatia.ui.SettingsScreen;
import com.teltatia.ui.SummaryScreen;
import com.teltatia.util.web.LinkCreator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class CricketQuizActivity extends Activity {
	
	/**
	 * Name of the private preferences file that holds the stored data version and the score-format
	 * flag.
	 */
	private static final String PREFS_NAME = "CricketQuizPrefs";
	private static final String PREFS_VERSION = "data_version";
	private static final String IS_AUS_SCORE_FORMAT = "is_aus_score_format";
	
	/**
	 * The asset that is read is DB_NAME plus DB_EXTENSION, while the destination path uses DB_NAME
	 * alone.
	 */
	private static final String DB_NAME = "cricket_quiz";
	private static final String DB_EXTENSION = ".jet";
	
	/**
	 * Replaces the app database with the bundled asset while keeping high scores. When a version
	 * is already stored, each high_score row is first turned into an insert statement; after the
	 * copy those statements are replayed, and then the resource version is stored.
	 */
	void copyDatabase() {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		String currentVersion = prefs.getString(PREFS_VERSION, "19000101");
		List<String> highScores = new ArrayList<String>();
			
		// The default version string marks a first run, when there is no earlier database whose
		// scores could be kept.
		if (!currentVersion.equals("19000101")) {
			try {
				DatabaseAdapter.initialise(this);
				Cursor c = DatabaseAdapter.getInstance().runSql("select * from high_score");

				while (c.next()) {
					StringBuilder insert = new StringBuilder("insert into high_score values (");
					// Columns 0 and 1 are written as quoted text with single quotes doubled, and
					// columns 2 to 4 as integers; for example O'Neil becomes 'O''Neil'. Only the
					// first five columns are copied.
					for (int i = 0; i < 5; i++) {
						if (i != 0) insert.append(',');
						insert.append(i < 2 ? "'" + String.valueOf(c.getString(i)).replace("'", "''") + "'" : Integer.toString(c.getInt(i)));
					}
					insert.append(");");
					highScores.add(insert.toString());
				}
				c.close();
			} catch (SQLiteException e) {
				// no readable high scores to keep; copy the database anyway
			} finally {
				// The adapter is closed before the file is overwritten, so no connection is open
				// while the copy runs.
				DatabaseAdapter.cleanup();
			}
		}
		
		try {
	        // mkdir creates only the last directory level.
	        File databaseDir = getDatabasePath(DB_NAME).getParentFile();
	        if(!databaseDir.exists())
	            databaseDir.mkdir();

	        try (InputStream myInput = getResources().getAssets().open(DB_NAME + DB_EXTENSION);
	             OutputStream myOutput = new FileOutputStream(getDatabasePath(DB_NAME))) {
	            byte[] buffer = new byte[1024];
	            // Copies in 1024-byte chunks until read returns -1 at the end of the stream;
	            // try-with-resources closes both streams even when a write fails.
	            for (int length = 0; (length = myInput.read(buffer)) != -1; ) {
	                myOutput.write(buffer, 0, length);
	            }

	            myOutput.flush();
	        }
		} catch (IOException ex) {
			ex.printStackTrace();
			// the version stays unstored, so the next start copies the database again
			return;
		}

		
		// Scores are replayed into the fresh copy through a newly initialised adapter, which is
		// closed again afterwards.
		if(!currentVersion.equals("19000101")) {
			DatabaseAdapter.initialise(this);
			for (String insert : highScores) {
				DatabaseAdapter.getInstance().runWriteSql(insert);
			}
			DatabaseAdapter.cleanup();
		}

		// The version is stored only after the copy and score restore succeed; loadDataIfRequired
		// compares this value with the resource version.
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString(PREFS_VERSION, getResources().getString(R.string.version));
		prefsEditor.commit();
	}
	
	public SharedPreferences getPreferences() {
		return getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	}
	
	/**
	 * Bound to the thread that constructs the activity. The background task posts addAd through it
	 * so that the view work runs on that thread, and onDestroy clears everything posted to it.
	 */
	private Handler timeHandler = new Handler();
	private Dialog dialog;
	/**
	 * Count of busy units of work. While it is non-zero, hideWaitingDialog keeps the dialog and
	 * setContentView skips adding the ad.
	 */
	private int runningTasks;
	private PrepareQuestionsTask prepareQuestionsTask;
	
	public Handler getHandler() {
		return timeHandler;
	}
	
	synchronized void startTask() { runningTasks++; }
	
	synchronized void endTask() { runningTasks--; }
	
	synchronized boolean hasRunningTasks() { return runningTasks != 0; }
	
	/**
	 * Reuses an existing progress dialog by changing its title and message. Any other dialog, such
	 * as the splash, is dismissed first. The new progress dialog is indeterminate.
	 */
	void showWaitingDialog(CharSequence title, CharSequence details) {
		if (dialog != null && !(dialog instanceof ProgressDialog)) {
			dialog.dismiss();
			dialog = null;
		}
		
		if (dialog == null) {
			dialog = ProgressDialog.show(this, title, details, true);
		} else {
			dialog.setTitle(title);
			((ProgressDialog)dialog).setMessage(details);
		}			
	}
	
	/**
	 * Does nothing while any task is counted, so the caller that brings the count to zero and then
	 * calls this closes the dialog, whichever kind it is.
	 */
	void hideWaitingDialog() {
		if (!hasRunningTasks()) {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		}
	}

	private static final String ADMOB_ID = "YOUR_ADMOB_PUBLISHER_ID";
	private static final String APP_PACKAGE_NAME = "com.teltatia.crickettrivia";
	private AdView adView;
	
	/**
	 * Detaches the banner from the old layout before inflating the new one, then moves it into the
	 * new layout only when no task is running.
	 */
	@Override
	public void setContentView(int layoutResID) {
		if (adView != null) {
			ViewGroup layout = (ViewGroup) findViewById(R.id.layout);
			layout.removeView(adView);
		}
		
		super.setContentView(layoutResID);
		
		if (!hasRunningTasks()) {
			if (adView != null && adView.getParent() != null) {
				((ViewGroup)adView.getParent()).removeView(adView);
			}
			addAd();
		}
	}
	
	/**
	 * Wrapper so that the worker thread can post ad placement to the handler's thread.
	 */
	private Runnable addAd = new Runnable() {
		public void run() {
			addAd();
		}
	};
	/**
	 * Creates and loads the banner only once; later calls move the same view into the current
	 * layout, aligned bottom and centred. Does nothing when the current layout has no view with id
	 * layout.
	 */
	private void addAd() {
		ViewGroup layout = (ViewGroup) findViewById(R.id.layout);
		if (layout != null) {
			
			if (adView == null) {
				adView = new AdView(CricketQuizActivity.this, AdSize.BANNER, ADMOB_ID);
	
				AdRequest request = new AdRequest();
				// Registers the emulator and one device as test devices for the request.
				request.addTestDevice(AdRequest.TEST_EMULATOR);
				request.addTestDevice("HT21YVN12910");
				adView.loadAd(request);
			}
	
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			adView.setLayoutParams(layoutParams);
			
			if (adView.getParent() != null) {
				((ViewGroup)adView.getParent()).removeView(adView);
			}
			layout.addView(adView);
		}
	}
	
    /**
     * Replaces dialog with the splash. Because showWaitingDialog dismisses non-progress dialogs,
     * after 5 s a splash that is still open becomes a loading progress dialog. If no task is
     * running by then, that dialog is shown and closed at once.
     */
    protected void showSplashScreen() {
    	dialog = new Dialog(this, R.style.SplashScreen);
    	dialog.setCancelable(false);
    	dialog.show();
    	dialog.setContentView(R.layout.splash);

    	startTask(); // make sure we stay on the splash till at least 2.5 secs pass
    	// Releases the splash's task count; the dialog itself closes at the next hideWaitingDialog
    	// from the question loop once the count reaches zero.
    	timeHandler.postDelayed(new Runnable() {
			public void run() {
				endTask();
			}    	    	
    	}, 2500);
    	timeHandler.postDelayed(new Runnable() {
			public void run() {
				showWaitingDialog("Loading...", "Loading game data...");
				hideWaitingDialog();
			}    	
    	}, 5000);
    }
    
	/**
	 * Created and executed once in onCreate; it sets up data and then loops until onDestroy
	 * cancels it.
	 */
	private class PrepareQuestionsTask extends AsyncTask<Void, Void, Void> {
		/** The system calls this to perform work in a worker thread and
	      * delivers it the parameters given to AsyncTask.execute() */
		protected Void doInBackground(Void... junk) {
			// Counted so the dialog stays up until setup ends.
			startTask();
			
			// first, read the prepared arguments and field types
			
			// prepared args
			try {
				// Lines of prepared_arguments that start with two dashes are skipped; every other
				// line must hold a name and a value separated by a tab.
				BufferedReader preparedArgsFile = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.prepared_arguments)));
				addPreparedArguments(new FileIterable(preparedArgsFile));
				preparedArgsFile.close();

				BufferedReader fieldTypes = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.field_types)));		
				Map<String, Map<String, FieldType>> datasetFieldTypes = new HashMap<String, Map<String, FieldType>>();
				// Each field_types line holds a dataset, a field and a type, separated by tabs;
				// the type is upper-cased to match a FieldType constant name.
				for (String line : new FileIterable(fieldTypes)) {
					StringTokenizer st = new StringTokenizer(line, "\t");
					String dataset = st.nextToken();
					String field = st.nextToken();
					FieldType fieldType = FieldType.valueOf(st.nextToken().toUpperCase());
					Map<String, FieldType> ds = datasetFieldTypes.get(dataset);
					// Creates the per-dataset map the first time a dataset appears.
					if (ds == null) datasetFieldTypes.put(dataset, (ds = new HashMap<String, FieldType>()));
					ds.put(field, fieldType);

					StatsRecord.addFieldType(field, fieldType);
				}
				fieldTypes.close();
				
				// Runs only after both tables are read; an IOException while reading skips it, and
				// the retry loop below then opens whatever database exists.
				loadDataIfRequired();				
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			
			// keep trying the database connection till it is successful
			DatabaseAdapter.initialise(CricketQuizActivity.this);
			// Polls every 100 ms for up to a second, then calls initialise again; the loop ends
			// only once getInstance returns non-null.
			while (DatabaseAdapter.getInstance() == null) {
				// sleep for a second to avoid hitting sqlite again
				for (int i = 0; i < 10 && DatabaseAdapter.getInstance() == null; ++i) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException ex) {
					}
				}

				if (DatabaseAdapter.getInstance() == null)
					DatabaseAdapter.initialise(CricketQuizActivity.this);
			}
			
			CricketQuestionGenerator.getInstance().initialise();
			endTask(); // dont stop the waiting dialog for prepareQuestions. this way if we queue up some questions to be asked they are quick to start
			// Posted rather than called, so the banner is built on the handler's thread and not on
			// this worker.
			CricketQuizActivity.this.timeHandler.post(addAd);

			// now that everything is ready, keep preparing questions for use
			// done until the activity is destroyed so that everytime a question is generated in the game the user is never waiting
			while (!isCancelled()) {
				// A ConcurrentModificationException from a round is dropped, and the next round
				// runs after the pause.
				startTask();
				try {
					CricketQuestionGenerator.getInstance().prepareQuestions();
				} catch (ConcurrentModificationException e) {
				}
				// for the first time, we want to kill the waiting dialog when prepareQuestions returns
				endTask();
				hideWaitingDialog();
				try {
					// isCancelled is checked only at the top of the loop, so cancel(false) ends it
					// after the current round and its one-second sleep.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}			
			return null;
		}

		/**
		 * Each line must have at least two characters and contain a tab, or charAt or the array
		 * index throws.
		 */
		private void addPreparedArguments(Iterable<String> lines) {
			for (String line : lines) {
				if (line.charAt(0) == '-' && line.charAt(1) == '-') continue;
				String[] components = line.split("\t");
				Argument.addPreparedArgument(components[0], components[1]);
			}
		}
		
		private void loadDataIfRequired() {
			SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			String currentVersion = prefs.getString(PREFS_VERSION, "19000101");
			
			// Plain string comparison: the copy runs only when the resource version sorts after
			// the stored one character by character, which on a first run compares it with the
			// default string.
			if(getResources().getString(R.string.version).compareTo(currentVersion) > 0) {
				copyDatabase();
			}
			
			// try to run sql to see if the database is ready. if it fails, copy the database again
			try {
				DatabaseAdapter.initialise(CricketQuizActivity.this);
				Cursor debug = DatabaseAdapter.getInstance().runSql("select * from question");
				debug.next();
				debug.close();
			} catch (Exception e) {
				// Any exception, including a null instance, closes the adapter before recopying;
				// copyDatabase still keeps the high scores if the old table can be read.
				DatabaseAdapter.cleanup();
				copyDatabase();
			}
		}
	}
	

	/**
	 * Screens are initialised before anything can show them. The task counted here keeps the
	 * dialog open while modes and difficulties are registered, alongside the background task
	 * already started.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AboutScreen.initialise(this);
		HighScoresScreen.initialise(this);
		MainScreen.initialise(this);
		PlayScreen.initialise(this);
		PlaySelectScreen.initialise(this);
		SettingsScreen.initialise(this);
		SummaryScreen.initialise(this);
		
		startTask();
		showSplashScreen();
        prepareQuestionsTask = new PrepareQuestionsTask();
        prepareQuestionsTask.execute();

		GameMode.addMode(getResources().getText(R.string.play_test), new int[] { 25, 19, 14, 9, 4, 4 }, 10, Integer.MAX_VALUE, false, 2);
		GameMode.addMode(getResources().getText(R.string.play_odi), new int[] { 25, 19, 14, 9, 4, 4 }, 10, 50, true, 1,
				true, 4, 5, 16, 40);
		GameMode.addMode(getResources().getText(R.string.play_t20), new int[] { 25, 9, 9, 9, 4, 4 }, 10, 20, true, 1);
		GameMode.addMode(getResources().getText(R.string.play_timeless_test), new int[] { 25, 19, 14, 9, 4, 4 }, 10, Integer.MAX_VALUE, true, 1);

		GameDifficulty.addDifficulty(getResources().getText(R.string.difficulty_hard), new int[0]);
		GameDifficulty.addDifficulty(getResources().getText(R.string.difficulty_medium), new int[] { 15 });
		GameDifficulty.addDifficulty(getResources().getText(R.string.difficulty_easy), new int[] { 10, 15 });

		// The saved flag picks the score format, defaulting to the international format.
		boolean isAusFormat = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getBoolean(IS_AUS_SCORE_FORMAT, false);
		ScoreFormatter.getInstance().setFormat(isAusFormat ? ScoreFormatter.AUSTRALIAN_FORMAT : ScoreFormatter.INTERNATIONAL_FORMAT);
		
		endTask();
		// MainScreen is asked to show after 2 s, and its return value becomes the current screen.
		setScreen(MainScreen.getInstance().showAfterDelay(2000));
	}
	
	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		// the question loop and the screens' timed tasks hold this activity, so they end with it
		prepareQuestionsTask.cancel(false);
		timeHandler.removeCallbacksAndMessages(null);
		
		super.onDestroy();
	}
	
	/**
	 * Closes the database while the activity is not visible; onResume reopens it.
	 */
	@Override
	public void onStop() {		
		DatabaseAdapter.cleanup();
		super.onStop();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		DatabaseAdapter.initialise(this);
	}
	
	/**
	 * Goes to the current screen's previous screen when it allows; otherwise the default handling
	 * finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		if (currentScreen.canGoBack()) {
			setScreen(currentScreen.back());
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Click handler for a back button in a layout; unlike the hardware back key, it does not check
	 * canGoBack.
	 */
	public void back(View button) {
		setScreen(currentScreen.back());
	}
	
	private Screen currentScreen;
	/**
	 * Stores the screen that later back and execute calls are delegated to.
	 */
	public void setScreen(Screen screen) {
		currentScreen = screen;
	}
	
	/**
	 * Routes button clicks by view id to the current screen, which returns the next screen.
	 */
	public void execute(View button) {
		setScreen(currentScreen.execute(button.getId()));
	}
	
	/**
	 * Opens a mail link with no recipient, the share subject, and the share message followed by
	 * the app link.
	 */
	public void emailShare(View button) {
		String message = getResources().getString(R.string.share_msg) + " " + getResources().getString(R.string.app_link);
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(LinkCreator.getInstance().createEmailLink(
				null, getResources().getString(R.string.share_subject), message)));
		startActivity(browserIntent);
	}
	
	/**
	 * Opens a tweet link carrying the same share message and app link.
	 */
	public void twitterShare(View button) {
		String message = getResources().getString(R.string.share_msg) + " " + getResources().getString(R.string.app_link);
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(LinkCreator.getInstance().createTwitterTweetLink(message)));
		startActivity(browserIntent);
	}

	/**
	 * Opens the app's store page through the market URI scheme.
	 */
	public void rate(View button) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PACKAGE_NAME)));
	}
}
