package com.miletor.zh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.miletor.server.ServerStandIn;
import com.miletor.ui.CustomSurfaceView;
import com.miletor.ui.WordCircle;
import com.miletor.utils.FileUtils;
import com.miletor.utils.HttpUtils;
import com.miletor.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the app in its host, Robolectric, as a user would (the README's start command):
 * mvn -q test -Dtest=Launcher -Dsteps='STEP|STEP|...'
 * Steps: TEXT taps what shows that text, #id taps the view with that id, #id=VALUE types into it
 * (sets a seek bar to VALUE), #id/TEXT taps what shows TEXT inside the view with that id
 * (a word circle of the bubble game is tapped by its text too),
 * back presses back, wait lets background work finish, push:ClassName pushes the app's view controller
 * com.miletor.viewcontrollers.ClassName on the current tab root manager's stack (for a screen no route opens),
 * c2dm ACTION NAME=VALUE delivers a C2DM intent (REGISTRATION, RECEIVE) with that extra to the app as the
 * host would, notification TITLE taps that notification.
 * #map@LAT,LNG drags that map until LAT,LNG is in its middle and taps there (a marker there); the text of a link
 * follows it; a web view shows its address and its page. The screen is printed after each step,
 * and target/screen.png shows the last one. Tests drive the app through the same steps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	private final List<Activity> activities = new ArrayList<Activity>();
	/** The intents the app started services with, in order. */
	public final List<Intent> startedServices = new ArrayList<Intent>();
	private String lastToast;
	private final AtomicInteger pendingTasks = new AtomicInteger();
	private final ExecutorService tasks = Executors.newSingleThreadExecutor(task -> {
		Thread thread = new Thread(task, "AsyncTask");
		thread.setDaemon(true);
		return thread;
	});

	@Test
	public void run() throws Exception {
		try {
			start();
			System.out.println("== start\n" + screen());
			String steps = System.getProperty("steps", "");
			for (String step : steps.split("\\|")) {
				if (step.trim().length() == 0)
					continue;
				perform(step.trim());
				System.out.println("== " + step.trim() + "\n" + screen());
			}
			writePng(new File("target/screen.png"));
		} finally {
			ServerStandIn.stop();
		}
	}

	/**
	 * Starts the server stand-in and points the server setting at it, then the app as the launcher does:
	 * the activity through create, start, resume, visible.
	 */
	public void start() throws IOException {
		System.setProperty("fiftylanguages.server", ServerStandIn.start());
		// a new device: no files of an earlier run
		awaitEarlierDownloads();
		delete(new File(FileUtils.ROOT, "fiftylanguages"));
		// a new process: Utils.init reads the language codes again from this run's preferences
		try {
			Field listener = Utils.class.getDeclaredField("ospcl");
			listener.setAccessible(true);
			listener.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// the device's part: media it is asked to play is there and lasts ten seconds
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		// the app's AsyncTasks run one after another, as on a device, and are counted until they end
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			pendingTasks.incrementAndGet();
			tasks.execute(() -> {
				try {
					task.run();
				} finally {
					pendingTasks.decrementAndGet();
				}
			});
		});
		activities.add(Robolectric.buildActivity(FiftyLanguagesActivity.class).setup().get());
		settle();
	}

	private static void delete(File file) {
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			delete(files[i]);
		file.delete();
	}

	public FiftyLanguagesActivity activity() {
		return (FiftyLanguagesActivity) activities.get(0);
	}

	public Activity current() {
		return activities.get(activities.size() - 1);
	}

	/** Performs the steps in order. */
	public void perform(String... steps) {
		for (String step : steps)
			perform(step);
	}

	/** The view with that id that shows: on a dialog when one shows, else on the screen; or null. */
	public View shown(int id) {
		View view = find(root(), v -> v.getId() == id && v.isShown());
		return view != null ? view : find(current().getWindow().getDecorView(), v -> v.getId() == id && v.isShown());
	}

	public void perform(String step) {
		if (step.equals("back")) {
			Dialog dialog = topDialog();
			if (dialog != null)
				dialog.onBackPressed();
			else
				current().onBackPressed();
		} else if (step.equals("wait")) {
			waitForBackgroundWork();
		} else if (step.matches("#\\w+@.*")) {
			tapMap(step.substring(1, step.indexOf('@')), step.substring(step.indexOf('@') + 1));
		} else if (step.startsWith("push:")) {
			try {
				com.custom.tab.AbstractTabRootManager manager = (com.custom.tab.AbstractTabRootManager) field(activity(), "tabRootManager");
				manager.pushViewController((com.custom.tab.AbstractViewController) Class.forName("com.miletor.viewcontrollers." + step.substring(5))
						.getConstructor(com.custom.tab.AbstractTabRootManager.class).newInstance(manager));
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		} else if (step.startsWith("#")) {
			int eq = step.indexOf('=');
			// #id/TEXT: the name ends at the first '/' that comes before any '='
			int slash = step.indexOf('/');
			if (slash >= 0 && (eq < 0 || slash < eq))
				eq = slash;
			String name = step.substring(1, eq < 0 ? step.length() : eq);
			int id = current().getResources().getIdentifier(name, "id", current().getPackageName());
			View view = find(root(), v -> v.getId() == id && v.isShown());
			if (view == null)
				throw new AssertionError("no view #" + name + " on the screen");
			if (eq < 0)
				click(view);
			else if (eq == slash) {
				String text = step.substring(eq + 1);
				View inside = find(view, v -> v.isShown() && shows(v, text));
				if (inside == null)
					throw new AssertionError("nothing in #" + name + " shows '" + text + "'\n" + screen());
				click(inside);
			} else if (view instanceof SeekBar)
				((SeekBar) view).setProgress(Integer.parseInt(step.substring(eq + 1)));
			else
				((EditText) view).setText(step.substring(eq + 1));
		} else if (step.startsWith("c2dm ")) {
			// the host delivers a C2DM intent, as Google's C2DM sends it, to the service the manifest declares for it:
			// c2dm ACTION NAME=VALUE, e.g. c2dm REGISTRATION registration_id=ID or c2dm RECEIVE payload=BASE64
			String[] parts = step.split(" ", 3);
			Intent intent = new Intent("com.google.android.c2dm.intent." + parts[1]).addCategory(current().getPackageName()).setPackage(current().getPackageName());
			if (parts.length > 2)
				intent.putExtra(parts[2].substring(0, parts[2].indexOf('=')), parts[2].substring(parts[2].indexOf('=') + 1));
			android.content.pm.ResolveInfo service = current().getPackageManager().resolveService(intent, 0);
			if (service == null)
				throw new AssertionError("no service takes " + intent);
			try {
				Robolectric.buildService(Class.forName(service.serviceInfo.name).asSubclass(android.app.Service.class), intent).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
			waitForBackgroundWork();
			for (android.service.notification.StatusBarNotification shown : notifications())
				System.out.println("-- notification: " + shown.getNotification().extras.getCharSequence(android.app.Notification.EXTRA_TITLE)
						+ ": " + shown.getNotification().extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
		} else if (step.startsWith("notification ")) {
			// taps the notification with that title in the status bar: its intent is sent
			android.service.notification.StatusBarNotification tapped = null;
			for (android.service.notification.StatusBarNotification shown : notifications())
				if (step.substring(13).equals(String.valueOf(shown.getNotification().extras.getCharSequence(android.app.Notification.EXTRA_TITLE))))
					tapped = shown;
			if (tapped == null)
				throw new AssertionError("no notification '" + step.substring(13) + "'");
			try {
				tapped.getNotification().contentIntent.send();
			} catch (android.app.PendingIntent.CanceledException e) {
				throw new AssertionError(e);
			}
		} else {
			tap(step);
		}
		settle();
	}

	/** The notifications the status bar shows. */
	public android.service.notification.StatusBarNotification[] notifications() {
		return ((android.app.NotificationManager) current().getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getActiveNotifications();
	}

	/** #map@LAT,LNG: the map with that id is dragged until LAT,LNG is in its middle, then tapped there (on a marker there). */
	private void tapMap(String name, String latLng) {
		int id = current().getResources().getIdentifier(name, "id", current().getPackageName());
		View view = find(root(), v -> v.getId() == id && v.isShown());
		com.google.android.gms.maps.GoogleMap map = map(view);
		if (map == null)
			throw new AssertionError("no map #" + name + " on the screen");
		String[] parts = latLng.split(",");
		map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new com.google.android.gms.maps.model.LatLng(
				Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())), map.getCameraPosition().zoom));
		view.performClick();
	}

	/** The map a SupportMapFragment shows in view, or null. */
	private static com.google.android.gms.maps.GoogleMap map(View view) {
		if (view == null || view.getId() <= 0 || !(view.getContext() instanceof android.support.v4.app.FragmentActivity))
			return null;
		Object fragment = ((android.support.v4.app.FragmentActivity) view.getContext()).getSupportFragmentManager().findFragmentById(view.getId());
		if (!(fragment instanceof com.google.android.gms.maps.SupportMapFragment) || ((com.google.android.gms.maps.SupportMapFragment) fragment).getView() != view)
			return null;
		return (com.google.android.gms.maps.GoogleMap) field(fragment, "map");
	}

	private static Object field(Object object, String name) {
		try {
			Field field = object.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(object);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** A map: its middle, its markers and its lines with their points. */
	private static void describeMap(View view, StringBuilder out) {
		com.google.android.gms.maps.GoogleMap map = map(view);
		if (map == null)
			return;
		com.google.android.gms.maps.model.LatLng middle = map.getCameraPosition().target;
		out.append(String.format(java.util.Locale.ENGLISH, "[map %.6f,%.6f", middle.latitude, middle.longitude));
		for (Object marker : (List<?>) field(map, "markers")) {
			com.google.android.gms.maps.model.LatLng position = ((com.google.android.gms.maps.model.Marker) marker).getPosition();
			out.append(String.format(java.util.Locale.ENGLISH, " | marker %.6f,%.6f", position.latitude, position.longitude));
		}
		for (Object line : (List<?>) field(map, "polylines"))
			out.append(" | line of ").append(((com.google.android.gms.maps.model.Polyline) line).getPoints().size()).append(" points");
		out.append("]\n");
	}

	private void tap(String text) {
		View root = root();
		View view = find(root, v -> v.isShown() && shows(v, text));
		if (view != null) {
			click(view);
			return;
		}
		// a list item out of sight: scroll to it first
		View list = find(root, v -> v.isShown() && v instanceof AdapterView && !(v instanceof Spinner) && itemPosition((AdapterView<?>) v, text) >= 0);
		if (list != null) {
			((AdapterView<?>) list).setSelection(itemPosition((AdapterView<?>) list, text));
			settle();
			view = find(root, v -> v.isShown() && shows(v, text));
			if (view != null) {
				click(view);
				return;
			}
		}
		// a word circle of the bubble game, drawn on its surface
		View surface = find(root, v -> v.isShown() && v instanceof CustomSurfaceView && circle((CustomSurfaceView) v, text) != null);
		if (surface != null) {
			List<WordCircle> circles = ((CustomSurfaceView) surface).getWordCircles();
			WordCircle circle = circle((CustomSurfaceView) surface, text);
			// a point of the circle that no circle drawn over it covers; while there is none, the circles
			// float on a step, as the surface's drawing thread (not run here) moves them on a device
			for (int step = 0; step < 1000; step++) {
				for (int i = 0; i < 25; i++) {
					float x = (float) (circle.getCenterX() + circle.getR() * (i % 5 - 2) / 3), y = (float) (circle.getCenterY() + circle.getR() * (i / 5 - 2) / 3);
					boolean covered = !circle.isInCircle(x, y);
					for (int j = circles.indexOf(circle) + 1; j < circles.size(); j++)
						covered |= circles.get(j).isInCircle(x, y);
					if (!covered) {
						for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
							surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
						return;
					}
				}
				for (WordCircle floating : circles)
					floating.update();
			}
			throw new AssertionError("the circle '" + text + "' is covered");
		}
		// an item of a spinner that is closed
		View spinner = find(root, v -> v.isShown() && v instanceof Spinner && itemPosition((Spinner) v, text) >= 0);
		if (spinner == null)
			throw new AssertionError("nothing shows '" + text + "' on the screen\n" + screen());
		((Spinner) spinner).setSelection(itemPosition((Spinner) spinner, text));
	}

	/** The circle on the surface that shows text and can still be tapped. */
	private static WordCircle circle(CustomSurfaceView surface, String text) {
		for (WordCircle circle : surface.getWordCircles())
			if (circle.isInCircle((float) circle.getCenterX(), (float) circle.getCenterY()) && text.equals(text(circle)))
				return circle;
		return null;
	}

	private static String text(WordCircle circle) {
		return String.valueOf(field(circle, "text")).trim().replaceAll("\\s+", " ");
	}

	private void click(View view) {
		// a link in a text (a phone number, a website): its span, as a touch on it does
		if (view instanceof TextView && ((TextView) view).getText() instanceof android.text.Spanned) {
			android.text.Spanned text = (android.text.Spanned) ((TextView) view).getText();
			android.text.style.ClickableSpan[] links = text.getSpans(0, text.length(), android.text.style.ClickableSpan.class);
			if (links.length > 0) {
				links[0].onClick(view);
				return;
			}
		}
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.getParent() instanceof AdapterView && !(v.getParent() instanceof Spinner)) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				if (v.hasOnClickListeners() || list.getOnItemClickListener() == null)
					v.performClick();
				else
					list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return;
			}
			if (v.hasOnClickListeners() || v instanceof Checkable) {
				v.performClick();
				return;
			}
		}
		view.performClick();
	}

	private static int itemPosition(AdapterView<?> list, String text) {
		Adapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, list);
			if (find(item, v -> shows(v, text)) != null)
				return i;
		}
		return -1;
	}

	/** A text view showing text, white space aside. */
	private static boolean shows(View view, String text) {
		return view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim().replaceAll("\\s+", " "));
	}

	/** The top dialog when one shows, else the current activity's content. */
	public View root() {
		Dialog dialog = topDialog();
		return dialog != null ? dialog.getWindow().getDecorView() : current().getWindow().getDecorView();
	}

	private static Dialog topDialog() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--)
			if (dialogs.get(i).isShowing())
				return dialogs.get(i);
		return null;
	}

	/** The intents the app started activities with, in order. */
	public final List<Intent> startedActivities = new ArrayList<Intent>();

	/**
	 * Runs what is due on the main looper, giving the app's background work up to ten seconds to answer;
	 * an activity that an intent started comes up, a finished one goes.
	 */
	public void settle() {
		long end = System.currentTimeMillis() + 10000;
		for (int i = 0; i < 5 || (activeWorkers() > 0 && System.currentTimeMillis() < end); i++) {
			if (i >= 5)
				pause();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i < 5 ? 600 : 50));
			Intent intent = shadowOf(current()).getNextStartedActivity();
			if (intent != null) {
				System.out.println("-- started " + intent);
				startedActivities.add(intent);
				if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(current().getPackageName())) {
					try {
						Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
						activities.add(Robolectric.buildActivity(type, intent).setup().get());
					} catch (ClassNotFoundException e) {
						throw new AssertionError(e);
					}
				}
			}
			Intent service = shadowOf(current()).getNextStartedService();
			if (service != null) {
				System.out.println("-- started service " + service);
				startedServices.add(service);
			}
			while (activities.size() > 1 && current().isFinishing())
				activities.remove(activities.size() - 1);
		}
		String toast = toast();
		if (toast != null && ShadowToast.getLatestToast() != null && !toast.equals(lastToast)) {
			lastToast = toast;
			System.out.println("-- toast: " + toast);
		}
	}

	/** The text of the last toast: its own, or the texts of the view it shows (the app's toasts have one). */
	public static String toast() {
		String toast = ShadowToast.getTextOfLatestToast();
		if (toast == null && ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null) {
			StringBuilder texts = new StringBuilder();
			describe(ShadowToast.getLatestToast().getView(), texts);
			toast = texts.toString().trim().replace('\n', ' ');
		}
		return toast;
	}

	/** Lets background threads finish their work and the main looper run what they post. */
	public void waitForBackgroundWork() {
		long end = System.currentTimeMillis() + 30000;
		int quiet = 0;
		while (quiet < 15 && System.currentTimeMillis() < end) {
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || activeWorkers() > 0;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			quiet = busy ? 0 : quiet + 1;
			pause();
		}
	}

	private static void pause() {
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Waits until no download of an earlier run still writes files: that device is switched off. */
	public static void awaitEarlierDownloads() {
		long end = System.currentTimeMillis() + 30000;
		while (downloading() && System.currentTimeMillis() < end)
			pause();
	}

	private static boolean downloading() {
		for (StackTraceElement[] frames : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : frames)
				if (frame.getClassName().equals(FileUtils.class.getName()))
					return true;
		return false;
	}

	/** AsyncTasks not yet ended, and threads other than this one that run the app's code (the server stand-in's aside). */
	private int activeWorkers() {
		int n = pendingTasks.get();
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (thread.getKey() == Thread.currentThread())
				continue;
			for (StackTraceElement frame : thread.getValue()) {
				String name = frame.getClassName();
				if ((name.startsWith("com.miletor.") || name.startsWith("com.zalnotor.") || name.startsWith("com.utils."))
						&& !name.startsWith("com.miletor.server.")) {
					n++;
					break;
				}
			}
		}
		return n;
	}

	/** The texts of the visible views, and of a dialog when one shows. */
	public String screen() {
		StringBuilder out = new StringBuilder();
		if (activities.size() > 1)
			out.append("[activity ").append(current().getClass().getSimpleName()).append("]\n");
		describe(current().getWindow().getDecorView(), out);
		Dialog dialog = topDialog();
		if (dialog != null) {
			out.append("[dialog]\n");
			describe(dialog.getWindow().getDecorView(), out);
		}
		return out.toString();
	}

	private static void describe(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof Spinner) {
			Spinner spinner = (Spinner) view;
			out.append("[spinner:");
			for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
				StringBuilder item = new StringBuilder();
				describe(spinner.getAdapter().getView(i, null, spinner), item);
				out.append(i == spinner.getSelectedItemPosition() ? " *" : " ").append(item.toString().trim().replace('\n', ' '));
			}
			out.append("]\n");
			return;
		}
		if (view instanceof CustomSurfaceView) {
			for (WordCircle circle : ((CustomSurfaceView) view).getWordCircles())
				if (circle.isInCircle((float) circle.getCenterX(), (float) circle.getCenterY()))
					out.append("(").append(text(circle)).append(")\n");
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
			if (view instanceof EditText)
				out.append("[edit #").append(name).append(": ").append(text).append("]\n");
			else if (view instanceof Checkable)
				out.append(((Checkable) view).isChecked() ? "[x] " : "[ ] ").append(text).append("\n");
			else if (text != null && text.length() > 0)
				out.append(text).append("\n");
		}
		describeMap(view, out);
		if (view instanceof WebView)
			out.append("[web ").append(((WebView) view).getUrl()).append("]\n").append(webPage(((WebView) view).getUrl()));
		if (view instanceof AdapterView) {
			// every item of a list, those out of sight too
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
				describe(list.getAdapter().getView(i, null, list), out);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				describe(group.getChildAt(i), out);
		}
	}

	/** The text of a web page from the server setting's server (a web view's part), tags left out. */
	private static String webPage(String url) {
		if (url == null || !url.startsWith("http"))
			return "";
		try (java.io.InputStream in = new java.net.URL(HttpUtils.getServerUrl(url)).openStream()) {
			String text = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).replaceAll("<[^>]*>", "\n");
			return text.replaceAll("\\s*\n\\s*", "\n").trim() + "\n";
		} catch (IOException e) {
			return "[web page not found: " + e + "]\n";
		}
	}

	public void writePng(File file) throws Exception {
		View content = current().findViewById(android.R.id.content);
		int w = content.getWidth() > 0 ? content.getWidth() : 480, h = content.getHeight() > 0 ? content.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		content.draw(canvas);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private interface Match {
		boolean test(View view);
	}

	private static View find(View view, Match match) {
		if (match.test(view))
			return view;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), match);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
