/*
 * Draws a live wallpaper of a battery image chosen from the current charge, with an optional
 * percentage line beneath it. Each frame registers a one-shot receiver for the battery-changed
 * broadcast, which stores the level and plug state in the service fields battery and plugged. The
 * engine paints from those fields and the "batteryPercentage" preference. While visible, drawFrame
 * reposts itself through the shared Handler once a second; hiding, surface loss or destruction
 * remove the pending post.
 */
package com.talderex.portaltwobattery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class PortalTwoWallpaper extends WallpaperService {
	private static PortalTwoWallpaper instance;
	private WallpaperEngine engine;

	private final Handler mHandler = new Handler();

	private SharedPreferences preferences;

	/**
	 * Charge as a percentage, or -1 when the broadcast lacks a usable level or scale; 0 until the
	 * first broadcast arrives.
	 */
	private int battery;
	/**
	 * Raw plugged extra from the broadcast; a value above 0 is shown as charging, and -1 means the
	 * extra was absent.
	 */
	private int plugged;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		battery = 0;
		plugged = 0;

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Requests an initial reading; the values reach the fields only when the broadcast is
		// delivered.
		batteryLevel();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Engine onCreateEngine() {
		engine = new WallpaperEngine();
		return engine;
	}

	public void update() {
		engine.drawFrame();
	}

	class WallpaperEngine extends Engine {

		private final Paint paint = new Paint();
		private float centerX;
		private float centerY;
		private boolean visible;
		@SuppressWarnings("unused")
		private int height;
		@SuppressWarnings("unused")
		private int width;

		private final Runnable drawWallpaper = new Runnable() {
			public void run() {
				drawFrame();
			}
		};

		public WallpaperEngine() {
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setColor(Color.WHITE);
			final float scale = getApplicationContext().getResources()
					.getDisplayMetrics().density;
			paint.setTextSize(20 * scale);
			paint.setAntiAlias(true);
			paint.setStrokeWidth(getApplicationContext().getResources()
					.getDisplayMetrics().density);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			mHandler.removeCallbacks(drawWallpaper);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			if (visible) {
				// Drawing on becoming visible also restarts the once-a-second cycle that was
				// cancelled when hidden.
				drawFrame();
			} else {
				mHandler.removeCallbacks(drawWallpaper);
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);

			centerX = width / 2.0f;
			centerY = height / 2.0f;
			this.width = width;
			this.height = height;
			drawFrame();
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			drawFrame();
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);

			visible = false;
			mHandler.removeCallbacks(drawWallpaper);
		}

		void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();
			// Asks for a fresh reading each frame; the receiver fills the fields asynchronously,
			// so this frame may still show the previous values.
			batteryLevel();

			Canvas c = null;
			try {
				c = holder.lockCanvas();
				// lockCanvas can return null when the surface is not ready; the frame is then
				// skipped, but the reschedule below still runs.
				if (c != null) {
					drawBatteryLevel(c);
				}
			} finally {
				if (c != null) {
					holder.unlockCanvasAndPost(c);
				}
			}

			// Removing first keeps at most one redraw pending, however many callbacks call
			// drawFrame.
			mHandler.removeCallbacks(drawWallpaper);
			if (visible) {
				mHandler.postDelayed(drawWallpaper, 1000);
			}
		}

		private void drawBatteryLevel(Canvas c) {
			c.save();
			c.drawColor(Color.BLACK);
			// Each bar covers 6 percent: 50% gives 50 / 6 = 8, mapped to batterybg9; 100% gives
			// 16, the last image; -1 truncates to 0 and uses batterybg1.
			final int bars = battery / 6;
			final Bitmap bm = BitmapFactory.decodeResource(getResources(),
					getDrawableId(bars));
			final int x = (int) centerX - bm.getWidth() / 2;
			final int y = (int) centerY - bm.getHeight() / 2;
			c.drawBitmap(bm, x, y, paint);

			if (preferences.getBoolean("batteryPercentage", false)) {
				if (plugged > 0) {
					c.drawText(battery + "% - charging",
							centerX, centerY + (bm.getHeight() / 2)
									+ (paint.getTextSize() * 2), paint);
				} else {
					c.drawText(battery + "%",
							centerX, centerY + (bm.getHeight() / 2)
									+ (paint.getTextSize() * 2), paint);
				}
			}

			c.restore();
		}

		/**
		 * Maps bar counts 1 through 16 to batterybg2 through batterybg17; 0 and any other count
		 * use batterybg1.
		 */
		private int getDrawableId(int bars) {
			int drawable = R.drawable.batterybg1;
			switch (bars) {
			case 1:
				drawable = R.drawable.batterybg2;
				break;
			case 2:
				drawable = R.drawable.batterybg3;
				break;
			case 3:
				drawable = R.drawable.batterybg4;
				break;
			case 4:
				drawable = R.drawable.batterybg5;
				break;
			case 5:
				drawable = R.drawable.batterybg6;
				break;
			case 6:
				drawable = R.drawable.batterybg7;
				break;
			case 7:
				drawable = R.drawable.batterybg8;
				break;
			case 8:
				drawable = R.drawable.batterybg9;
				break;
			case 9:
				drawable = R.drawable.batterybg10;
				break;
			case 10:
				drawable = R.drawable.batterybg11;
				break;
			case 11:
				drawable = R.drawable.batterybg12;
				break;
			case 12:
				drawable = R.drawable.batterybg13;
				break;
			case 13:
				drawable = R.drawable.batterybg14;
				break;
			case 14:
				drawable = R.drawable.batterybg15;
				break;
			case 15:
				drawable = R.drawable.batterybg16;
				break;
			case 16:
				drawable = R.drawable.batterybg17;
				break;
			}
			return drawable;
		}
	}

	private void batteryLevel() {
		BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					// The receiver unregisters itself on its first delivery, so each batteryLevel
					// call yields one reading; a failure to unregister is swallowed.
					context.unregisterReceiver(this);
				} catch (Exception e) {
				}

				if (intent != null) {
					int rawlevel = intent.getIntExtra("level", -1);
					int scale = intent.getIntExtra("scale", -1);

					plugged = intent.getIntExtra("plugged", -1);

					int level = -1;
					if (rawlevel >= 0 && scale > 0) {
						// Integer division to percent: level 3 on a scale of 4 gives 300 / 4 = 75.
						level = (rawlevel * 100) / scale;
					}

					battery = level;
				}
			}
		};
		IntentFilter batteryLevelFilter = new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED);
		// The battery-changed broadcast is sticky, so registering delivers the latest battery
		// state without waiting for a change.
		registerReceiver(batteryLevelReceiver, batteryLevelFilter);
	}
}
