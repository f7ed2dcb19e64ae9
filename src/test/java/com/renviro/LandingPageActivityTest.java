/*
 * Robolectric tests drive the landing screen through its tile grid, drawer and dialogs against a
 * local HTTP server that records each request and answers with whatever status and body the test
 * has set. setUp clears the cached settings singletons, starts the server on a free port and
 * points the API address at it, so requests built from that address land in the requests list.
 * Helpers tap tiles by label, fill in and press dialogs, filter recorded requests by path and
 * check their parameters. StartApp.waitFor polls for work that finishes on background threads.
 */
package com.renviro;

import static com.renviro.StartApp.tiles;
import static com.renviro.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.renviro.Database.DataBaseManager;
import com.renviro.Util.CommonPlist;
import com.renviro.Util.CommonUtils;
import com.renviro.Util.Config;
import com.renviro.Util.PreferenceStore;
import com.renviro.Util.Schedule;
import com.renviro.View.Affiliates;
import com.renviro.View.ProgramsActivity;
import com.renviro.View.WebViewer;
import com.renviro.View.pdf.DownloadFile;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class LandingPageActivityTest {

	/**
	 * These are the exact toast texts the screen shows after an accepted vote and when no network
	 * is connected; tests compare the latest toast against them.
	 */
	static final String THANKS = "Your vote has been submitted. Thank you.", OFFLINE = "No! Internet Connection";

	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The server's handler thread adds to this list while the test thread reads it, hence a
	 * copy-on-write list. Each entry is the request URI, a space, then the request body.
	 */
	final List<String> requests = new CopyOnWriteArrayList<>();
	/**
	 * This is where the map tile's download is expected to land: the pdfs folder under external
	 * storage, with the file name the screen uses.
	 */
	final File map = new File(Environment.getExternalStorageDirectory(), "pdfs/2390711");
	HttpServer server;
	/**
	 * The handler reads status and reply on every request, so a test sets them before the call it
	 * wants answered. The defaults are 200 and an empty JSON object.
	 */
	int status = 200;
	String reply = "{}";

	@Before
	public void setUp() throws Exception {
		// The settings singletons outlive a test's application; each test starts from the shipped ones.
		for (Class<?> type : new Class<?>[] {Config.class, CommonPlist.class, Schedule.class}) {
			// Reflection reaches each private static field; setting it to null makes the next
			// getInstance build a fresh object from resources, or, for Schedule, bind to this
			// test's application.
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		// Port 0 lets the system pick a free port, which is read back through getAddress below. A
		// backlog of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The body is read in full before replying. Parameters sent in a query show up in the
			// URI part, and ones sent in a body show up after the space.
			requests.add(exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// The API address ends with a slash, so a path such as api/map appended to it reaches
		// /api/map on this server, which is what the request filters expect.
		CommonPlist.getInstance(app).apiUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * setup runs the screen through create, start and resume, so it has built its tiles and
	 * started its launch work by the time this returns.
	 */
	LandingPageActivity launch() {
		return Robolectric.buildActivity(LandingPageActivity.class).setup().get();
	}

	/**
	 * A tile is found by the index of its label in the list that StartApp.tiles reads from the
	 * screen. That index is passed as both position and id to the grid's item listener, so only
	 * labels that are shown can be tapped.
	 */
	void tap(LandingPageActivity activity, String label) {
		GridView grid = activity.gridView;
		int position = tiles(activity).indexOf(label);
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	AlertDialog openDialog(LandingPageActivity activity, String label, String text) {
		tap(activity, label);
		// The dialog is the latest one Robolectric recorded, so the tapped tile must open a dialog
		// that has a textField. setText passes through the field's own input rules, as the voting
		// test's shortened entry shows.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.textField)).setText(text);
		return dialog;
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling the main looper runs whatever the click posted, such as a dismissal or a toast,
		// before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Requests are matched by URI prefix, so /api/vote counts every request to that path, whatever
	 * its query.
	 */
	List<String> requests(String path) {
		return requests.stream().filter(r -> r.startsWith(path)).collect(Collectors.toList());
	}

	static void assertSent(String request, String... params) {
		// Splitting on space, question mark and ampersand breaks a recorded line into its path and
		// each name=value pair, still URL-encoded. For "/api/vote?poster_num=12&assoc_id=1 ", the
		// pieces include poster_num=12 and assoc_id=1, so a pair is found whether it came in the
		// query or the body.
		for (String param : params)
			assertTrue(request + " lacks " + param, Arrays.asList(request.split("[ ?&]")).contains(param));
	}

	/**
	 * This is the latest toast's text, or null when none has been shown since the last reset.
	 */
	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void launchShowsTitleAndTilesAndCreatesTheDatabase() {
		// With the shipped settings and no login, all eighteen tiles show in this order. A missing
		// toast means that launch found a network and that the default reply announced no new
		// data.
		LandingPageActivity activity = launch();
		assertEquals("Classic View", activity.actionBar.getTitle());
		assertEquals(Arrays.asList("SCHEDULE", "SEARCH", "HAPPENING NOW", "MY SCHEDULE", "POSTERS", "TRAVEL", "ATTENDEES",
				"SPEAKERS", "NETWORKING", "EPOSTERS", "INFO", "MAPS", "NOTES", "NOTIFICATIONS", "FACEBOOK", "TWITTER",
				"FEEDBACK", "POSTER VOTING"), tiles(activity));
		assertTrue(app.getDatabasePath(DataBaseManager.DB_NAME).exists());
		assertNull(toast());
	}

	@Test
	public void tilesFollowFlagsMapUrlAndLoginOnResume() {
		ActivityController<LandingPageActivity> controller = Robolectric.buildActivity(LandingPageActivity.class).setup();
		// Settings change after the first resume, and the list read after pause and resume
		// reflects them. So the screen rebuilds its tiles from Config, CommonPlist and the saved
		// login on each resume: an empty map address hides MAPS, and a saved email puts LOGOUT
		// last.
		Config.getInstance(app).show_posters = false;
		CommonPlist.getInstance(app).mapUrl = "";
		PreferenceStore.saveEmail(app, "a@b.org");
		List<String> tiles = tiles(controller.pause().resume().get());
		assertFalse(tiles.contains("POSTERS"));
		assertFalse(tiles.contains("MAPS"));
		assertEquals("LOGOUT", tiles.get(tiles.size() - 1));
	}

	@Test
	public void tilesOpenTheirScreensTitledByTheLabel() {
		LandingPageActivity activity = launch();
		tap(activity, "SCHEDULE");
		// getNextStartedActivity takes the intent off the queue, so each tap is checked only
		// against its own start.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProgramsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(R.anim.slide_in_right, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
		// The tile's label reaches the started screen in title case as its "title" extra, and that
		// screen shows it as its title.
		assertEquals("Schedule", Robolectric.buildActivity(ProgramsActivity.class, intent).setup().get().getTitle());
		tap(activity, "SPEAKERS");
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Affiliates.class.getName(), intent.getComponent().getClassName());
		assertEquals("Speakers", intent.getStringExtra("title"));
		assertTrue(intent.getBooleanExtra("flag", false));
	}

	@Test
	public void mapsDownloadsTheMapOnceAndOpensIt() throws Exception {
		// The reply doubles as the map file's content, so the saved bytes can be compared with it.
		reply = "%PDF-1.4 map";
		LandingPageActivity activity = launch();
		tap(activity, "MAPS");
		// The download runs off the main thread. waitFor polls until the viewer intent appears,
		// and peek leaves that intent queued for the next line.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 50);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		// The file is handed out as a content URI through the app's FileProvider rather than as a
		// file path.
		assertEquals("content://com.renviro.fileprovider/pdfs/2390711", view.getData().toString());
		assertEquals(reply, new String(Files.readAllBytes(map.toPath()), StandardCharsets.UTF_8));
		assertSent(requests("/api/map").get(0), "assoc_id=1", "conf_id=2019");
		tap(activity, "MAPS");
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 50);
		assertEquals(view.getData(), shadowOf(activity).getNextStartedActivity().getData());
		// The second tap opened the same URI without a second request, so the file already saved
		// was reused.
		assertEquals(1, requests("/api/map").size());
		// The task saves into the folder that it is given.
		String[] saved = new String[1];
		// get() waits for the task's result, and the test relies on the callback having run by the
		// time of the assertion.
		new DownloadFile(new DownloadFile.Callback() {
			public void downloadComplete(String path) { saved[0] = path; }
			public void downloadError() {}
		}, CommonPlist.getInstance(app).apiUrl + "api/map", "guide", "docs").execute().get();
		assertEquals(new File(Environment.getExternalStorageDirectory(), "docs/guide").getPath(), saved[0]);
	}

	@Test
	public void mapsServerErrorLeavesNoFileAndTellsTheUser() {
		// With status 500 the download must fail: no map file is left behind, the error toast
		// shows, and no viewer is started.
		status = 500;
		LandingPageActivity activity = launch();
		tap(activity, "MAPS");
		waitFor(() -> toast() != null, 50);
		assertEquals("The file could not be downloaded.", toast());
		assertFalse(map.exists());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void facebookOpensTheConfiguredPage() {
		LandingPageActivity activity = launch();
		tap(activity, "FACEBOOK");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("Facebook", intent.getStringExtra("title"));
		WebViewer viewer = Robolectric.buildActivity(WebViewer.class, intent).setup().get();
		// WebViewer sets its WebView as the content frame's only child, which is how the test
		// finds it to read the loaded address.
		WebView page = (WebView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("https://www.facebook.com/", shadowOf(page).getLastLoadedUrl());
		assertEquals("Facebook", viewer.getTitle());
	}

	@Test
	public void votingPostsThePosterAndRemembersIt() throws Exception {
		// A reply whose success is 1 counts as accepted. The thanks toast shows, the request
		// carries the poster number with the conference ids and key, and the number joins the
		// posterVotes set in the package's preferences.
		reply = "{\"success\":1}";
		LandingPageActivity activity = launch();
		AlertDialog dialog = openDialog(activity, "POSTER VOTING", "123456789012");
		EditText field = dialog.findViewById(R.id.textField);
		// Twelve digits typed in come back as ten, so the field keeps at most ten characters.
		assertEquals("1234567890", field.getText().toString());
		field.setText("12");
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> toast() != null, 50);
		assertEquals(THANKS, toast());
		assertSent(requests("/api/vote").get(0), "poster_num=12", "assoc_id=1", "conf_id=2019", "api_key=demo-key");
		assertEquals(Collections.singleton("12"), app.getSharedPreferences("com.renviro", 0).getStringSet("posterVotes", null));
		// A later vote reaches the file too, so it outlasts a restart.
		ShadowToast.reset();
		press(openDialog(activity, "POSTER VOTING", "13"), AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> toast() != null, 50);
		assertTrue(new String(Files.readAllBytes(new File(app.getDataDir(), "shared_prefs/com.renviro.xml").toPath())).contains("<string>13</string>"));
	}

	@Test
	public void votingSkipsRepeatsAndEmptyAndShowsTheServersRefusal() {
		// A number already in posterVotes is thanked without any request, an empty entry sends
		// nothing, and a refused vote shows the server's reply as its toast. So exactly one
		// request, for 99, reaches the server.
		app.getSharedPreferences("com.renviro", 0).edit().putStringSet("posterVotes", Collections.singleton("12")).commit();
		status = 400;
		reply = "There is no poster 99.";
		LandingPageActivity activity = launch();
		press(openDialog(activity, "POSTER VOTING", "12"), AlertDialog.BUTTON_POSITIVE);
		// The repeat is thanked on the UI thread during press, so no waiting is needed here.
		assertEquals(THANKS, toast());
		press(openDialog(activity, "POSTER VOTING", ""), AlertDialog.BUTTON_POSITIVE);
		press(openDialog(activity, "POSTER VOTING", "99"), AlertDialog.BUTTON_POSITIVE);
		// The wait compares against reply rather than null, because the repeat's thanks toast is
		// still the latest until the refusal arrives.
		waitFor(() -> reply.equals(toast()), 50);
		assertEquals(reply, toast());
		assertEquals(1, requests("/api/vote").size());
		assertSent(requests("/api/vote").get(0), "poster_num=99");
	}

	@Test
	public void feedbackPostsTheTextWithTheDevice() {
		reply = "{\"success\":1}";
		LandingPageActivity activity = launch();
		// The empty first entry must send nothing, which the single recorded request below
		// confirms.
		press(openDialog(activity, "FEEDBACK", ""), AlertDialog.BUTTON_POSITIVE);
		AlertDialog dialog = openDialog(activity, "FEEDBACK", "Clear\nmaps");
		EditText field = dialog.findViewById(R.id.textField);
		assertFalse(field.isSingleLine());
		assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.feedback_text_height), field.getLayoutParams().height);
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> !requests("/api/feedback").isEmpty(), 50);
		assertEquals(1, requests("/api/feedback").size());
		// The text arrives URL-encoded, with the newline as %0A, together with the platform, its
		// SDK level, the device model, the app version and the conference ids and key.
		assertSent(requests("/api/feedback").get(0), "feedback=Clear%0Amaps", "os=android", "os_version=" + Build.VERSION.SDK_INT,
				"device=" + Build.MODEL, "app_version=1.0.63+%2820190924-203146%29", "assoc_id=1", "conf_id=2019", "api_key=demo-key");
	}

	@Test
	public void logoutClearsTheLoginAndScheduleAndHidesItsTile() {
		// The login is saved before launch so that the LOGOUT tile is shown. The schedule row goes
		// in through a separate DataBaseManager on the same file, and that same connection counts
		// the rows after logout.
		PreferenceStore.saveEmail(app, "a@b.org");
		PreferenceStore.saveAffId(app, 7);
		LandingPageActivity activity = launch();
		SQLiteDatabase db = new DataBaseManager(app).getWritableDatabase();
		db.execSQL("INSERT INTO my_schedule VALUES (1)");
		// The LOGOUT tile logs out at once, without the confirmation the drawer asks for.
		tap(activity, "LOGOUT");
		SharedPreferences prefs = app.getSharedPreferences("com.renviro", 0);
		// Logout sets the four text keys to empty strings rather than removing them, and sets
		// affId to -1. Checking against a null default tells an empty value apart from a removed
		// key.
		for (String key : new String[] {"email", "password", "firstName", "lastName"})
			assertEquals("", prefs.getString(key, null));
		assertEquals(-1, prefs.getInt("affId", 0));
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "my_schedule"));
		assertEquals("Logout Successful", toast());
		assertFalse(tiles(activity).contains("LOGOUT"));
	}

	@Test
	public void drawerOpensTheDialogsAndLogoutAsksFirst() {
		PreferenceStore.saveEmail(app, "a@b.org");
		ListView drawer = launch().findViewById(R.id.drawer_list);
		// Drawer positions 0, 1 and 2 open feedback, voting and the logout question, in that
		// order.
		drawer.performItemClick(null, 0, 0);
		assertEquals("Feedback", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		drawer.performItemClick(null, 1, 1);
		assertEquals("Poster Voting", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		drawer.performItemClick(null, 2, 2);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The question can't be dismissed by back or an outside tap. Its negative button keeps the
		// login, and its positive button ends it.
		assertFalse(shadowOf(confirm).isCancelable());
		press(confirm, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(CommonUtils.isLoggedIn(app));
		drawer.performItemClick(null, 2, 2);
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertFalse(CommonUtils.isLoggedIn(app));
	}

	@Test
	public void newerDataVersionIsStoredAndAnnouncedOnce() {
		// A version above the stored 0 is saved and announced. On the second launch the stored 5
		// equals the reply, so the request is still made but no toast follows.
		reply = "{\"version\": 5}";
		launch();
		waitFor(() -> toast() != null, 50);
		assertEquals("New conference data is available.", toast());
		assertEquals(5, PreferenceStore.getDataVersion(app));
		assertSent(requests("/api/version").get(0), "assoc_id=1", "conf_id=2019", "api_key=demo-key");
		ShadowToast.reset();
		launch();
		waitFor(() -> requests("/api/version").size() == 2, 50);
		// A condition that never holds makes waitFor use its whole allowance, giving the second
		// check time to finish before asserting that no toast came.
		waitFor(() -> false, 5);
		assertNull(toast());
	}

	@Test
	public void noResponseOrReplyWithoutVersionChangesNothing() {
		reply = "{\"other\": 5}";
		LandingPageActivity activity = launch();
		for (int i = 0; i < 2; i++) {
			ProgressDialog progress = ProgressDialog.show(activity, null, "Checking");
			// checkForUpdates is called directly with a showing progress dialog. The first pass
			// gets a reply with no version key; the server is then stopped, so the second pass
			// gets no response. Either way the dialog is dismissed and nothing is stored or
			// announced.
			activity.checkForUpdates(progress);
			waitFor(() -> !progress.isShowing(), 50);
			assertFalse(progress.isShowing());
			server.stop(0);
		}
		assertEquals(0, PreferenceStore.getDataVersion(app));
		assertNull(toast());
		// On a device, Log throws on a null message.
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			assertNotNull(item.msg);
	}

	@Test
	public void networkStateIsKeptCurrentWhileRunning() {
		ShadowConnectivityManager connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
		// With no active network at creation, the screen warns at once and the FACEBOOK tile
		// starts nothing.
		connectivity.setActiveNetworkInfo(null);
		LandingPageActivity activity = launch();
		assertEquals(OFFLINE, toast());
		tap(activity, "FACEBOOK");
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The test takes the first registered callback as the screen's default-network callback,
		// and calls it by hand to switch the state both ways.
		ConnectivityManager.NetworkCallback callback = connectivity.getNetworkCallbacks().iterator().next();
		callback.onAvailable(null);
		tap(activity, "FACEBOOK");
		assertEquals(WebViewer.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		ShadowToast.reset();
		callback.onLost(null);
		// onLost posts its warning through runOnUiThread, so the test waits before reading the
		// toast. Afterwards MAPS also starts nothing while offline.
		waitFor(() -> false, 1);
		assertEquals(OFFLINE, toast());
		tap(activity, "MAPS");
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
