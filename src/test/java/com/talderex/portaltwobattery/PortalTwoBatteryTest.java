/*
 * Tests a battery live wallpaper under Robolectric by starting its engine by hand and reading what
 * it draws from a shadow canvas. start() posts a sticky battery broadcast and runs the engine's
 * lifecycle. frame(), textAfterFrame() and framesIn() then trigger drawing and clear the canvas
 * history, so each assertion sees only its own frames. The settings test shares the default
 * preferences with the wallpaper: a checkbox click there changes the text the next frame draws.
 */
package com.talderex.portaltwobattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.widget.CheckBox;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** Starts the wallpaper and its settings as the host would; the tests play the window that Robolectric lacks. */
@RunWith(RobolectricTestRunner.class)
public class PortalTwoBatteryTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The same default preferences the wallpaper and the settings screen read, so a commit here
	 * takes effect on the next frame.
	 */
	private final SharedPreferences preferences = PreferenceManager
			.getDefaultSharedPreferences(context);
	private PortalTwoWallpaper wallpaper;
	private WallpaperService.Engine engine;
	private ShadowLegacyCanvas canvas;

	/** The battery as a sticky broadcast, then the wallpaper started as the host starts it, on 480x800. */
	private void start(int level, int scale, int plugged) throws Exception {
		context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra("level", level).putExtra("scale", scale).putExtra("plugged", plugged));
		wallpaper = Robolectric.setupService(PortalTwoWallpaper.class);
		engine = wallpaper.onCreateEngine();
		// The engine's own flag is forced true because no window ever attaches to grant it, and
		// the surface holder refuses to lock a canvas without it.
		Field drawingAllowed = WallpaperService.Engine.class.getDeclaredField("mDrawingAllowed");
		drawingAllowed.setAccessible(true);
		drawingAllowed.setBoolean(engine, true);
		SurfaceHolder holder = engine.getSurfaceHolder();
		// The callbacks run in the order a host calls them; the 480x800 size is what picture() and
		// textAfterFrame() use to compute their centred positions.
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, 480, 800);
		engine.onVisibilityChanged(true);
		// Later frames are read through this canvas's shadow. The history is then wiped so that
		// drawing done during start never counts in a test.
		Canvas locked = holder.lockCanvas();
		canvas = Shadow.extract(locked);
		holder.unlockCanvasAndPost(locked);
		canvas.resetCanvasHistory();
	}

	/** What update() draws now. */
	private String frame() {
		wallpaper.update();
		String drawn = canvas.getDescription();
		canvas.resetCanvasHistory();
		return drawn;
	}

	/** How many frames are drawn while the main looper's clock moves on by the given seconds. */
	private int framesIn(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		// Every frame starts by clearing to black, so counting "draw color" counts frames; limit
		// -1 keeps trailing empty pieces, so pieces minus one equals the number of matches.
		int frames = canvas.getDescription().split("draw color", -1).length - 1;
		canvas.resetCanvasHistory();
		return frames;
	}

	/** Black, then the 64x128 placeholder batterybg{number} centred on 480x800. */
	private static String picture(int number) {
		// The position is computed by centring: (480-64)/2 = 208 and (800-128)/2 = 336.
		return "draw color -16777216\nBitmap for resource:com.talderex.portaltwobattery:drawable/batterybg"
				+ number + " at (208,336)";
	}

	@Test
	public void pickerFindsTheWallpaperWithItsSettings() throws Exception {
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> services = packageManager.queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
		assertEquals(1, services.size());
		WallpaperInfo info = new WallpaperInfo(context, services.get(0));
		assertEquals(PortalTwoWallpaper.class.getName(), info.getServiceName());
		assertEquals(context.getString(R.string.app_name), info.loadLabel(packageManager).toString());
		assertEquals(PortalTwoSettings.class.getName(), info.getSettingsActivity());
	}

	@Test
	public void drawsThePictureOfTheLevelCentredOnBlack() throws Exception {
		start(47, 100, 0);
		assertEquals(picture(8), frame());
	}

	@Test
	public void pictureFollowsTheLevelScaledToAPercent() throws Exception {
		// 45 of a scale of 50 is 90 percent, which selects picture 16.
		start(45, 50, 0);
		assertEquals(picture(16), frame());
		start(100, 100, 0);
		assertEquals(picture(17), frame());
		start(5, 100, 0);
		assertEquals(picture(1), frame());
		// No scale leaves the level unknown, which keeps the first picture.
		start(50, 0, 0);
		assertEquals(picture(1), frame());
	}

	@Test
	public void showsThePercentageBelowThePictureWhenAsked() throws Exception {
		start(47, 100, 0);
		// The percentage stays hidden until the preference is set; no text drawn yields "".
		assertEquals("", textAfterFrame());
		preferences.edit().putBoolean("batteryPercentage", true).commit();
		assertEquals("47%", textAfterFrame());
		// A plugged value of 2 is reported as charging.
		start(47, 100, 2);
		assertEquals("47% - charging", textAfterFrame());
	}

	private String textAfterFrame() {
		wallpaper.update();
		if (canvas.getTextHistoryCount() == 0) {
			return "";
		}
		// Exactly one text draw is allowed, horizontally centred at 480/2 = 240.
		assertEquals(1, canvas.getTextHistoryCount());
		assertEquals(240f, canvas.getDrawnTextEvent(0).x, 0f);
		// Below the picture, whose bottom edge is at 464.
		assertTrue(canvas.getDrawnTextEvent(0).y > 464);
		String text = canvas.getDrawnTextEvent(0).text;
		canvas.resetCanvasHistory();
		return text;
	}

	@Test
	public void redrawsEverySecondWhileVisible() throws Exception {
		start(47, 100, 0);
		// Frames arrive once a second, so 3 seconds give 3.
		assertEquals(1, framesIn(1));
		assertEquals(3, framesIn(3));
		engine.onVisibilityChanged(false);
		assertEquals(0, framesIn(5));
		engine.onVisibilityChanged(true);
		// Becoming visible again draws at once and then on the next tick, giving 2 frames within
		// one second.
		assertEquals(2, framesIn(1));
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		assertEquals(0, framesIn(5));
		// With the surface gone, no timed frames follow, but a direct update() still records one
		// frame.
		wallpaper.update();
		assertEquals(1, framesIn(5));
	}

	@Test
	public void settingsStoreThePercentageThatTheWallpaperShows() throws Exception {
		preferences.edit().putBoolean("batteryPercentage", true).commit();
		start(47, 100, 0);
		// The picker, in another app, opens it through the wallpaper's metadata.
		assertTrue(context.getPackageManager().getActivityInfo(
				new ComponentName(context, PortalTwoSettings.class), 0).exported);
		// The checkbox starts checked because the preference was committed before the screen was
		// built.
		PortalTwoSettings settings = Robolectric.buildActivity(PortalTwoSettings.class).setup().get();
		CheckBox box = settings.findViewById(R.id.batteryPercentage);
		assertTrue(box.isChecked());
		box.performClick();
		assertFalse(preferences.getBoolean("batteryPercentage", true));
		// Unchecking commits at once, so the next frame already draws no text without reopening
		// anything.
		assertEquals("", textAfterFrame());
		settings.findViewById(R.id.backButton).performClick();
		assertTrue(settings.isFinishing());

		// A fresh screen reads the stored false value, and checking the box again brings the
		// percentage back.
		settings = Robolectric.buildActivity(PortalTwoSettings.class).setup().get();
		box = settings.findViewById(R.id.batteryPercentage);
		assertFalse(box.isChecked());
		box.performClick();
		assertTrue(preferences.getBoolean("batteryPercentage", false));
		assertEquals("47%", textAfterFrame());
	}
}
