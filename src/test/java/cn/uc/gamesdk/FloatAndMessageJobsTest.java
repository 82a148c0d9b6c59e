package cn.uc.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.uc.gamesdk.core.callback.ActivityDialogRegistry;
import cn.uc.gamesdk.core.view.floater.ActivityFloatView;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.testing.SdkHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/**
 * Float button, notices, messages, tips, inbox, feedback and screenshot jobs, from the front. The
 * SDK keeps process-wide statics (database, resource project, files dir) while each test gets a
 * new app and files dir, so each test names its own sandbox (a fresh class loader) in its Config.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatAndMessageJobsTest {

	private final SdkHarness host = new SdkHarness();

	@After
	public void close() {
		host.close();
	}

	private void init() {
		host.invoke(Commands.InitSdk, host.initArgs());
		SdkHarness.Call init = host.awaitCall("InitSdk", 30000);
		assertNotNull("no init callback", init);
		assertEquals(0, init.code);
	}

	private static Bundle position(double x, double y, boolean visible) {
		Bundle b = new Bundle();
		b.putDouble("x", x);
		b.putDouble("y", y);
		b.putBoolean("visible", visible);
		return b;
	}

	private ActivityFloatView createAndShowFloat() {
		host.invoke(Commands.CreateFloatButton, null);
		host.invoke(Commands.ShowFloatButton, position(100, 50, true));
		ActivityFloatView afv = ActivityDialogRegistry.dialogs.get(host.game);
		assertNotNull(afv);
		return afv;
	}

	/** Clicks the clickable view that holds a text view with this text. */
	private static boolean clickText(View root, String text) {
		View v = findText(root, text);
		while (v != null && !v.hasOnClickListeners()) {
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		}
		return v != null && v.performClick();
	}

	private static View findText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void touch(View v, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	private void shake(SensorManager sensors) {
		tilt(sensors, 9f);
		sleep(400);
		tilt(sensors, -9f);
		host.pump();
	}

	private static void tilt(SensorManager sensors, float z) {
		Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] { 0, 0, z }).build());
	}

	@Test
	@Config(instrumentedPackages = "sandbox.floatButtonIsCreatedShownAndDestroyed")
	public void floatButtonIsCreatedShownAndDestroyed() {
		init();
		ActivityFloatView afv = createAndShowFloat();
		View root = afv.getRootLayout();
		assertTrue(root.isAttachedToWindow());
		assertEquals(View.VISIBLE, root.getVisibility());
		host.invoke(Commands.DestroyFloatButton, null);
		assertNull(ActivityDialogRegistry.dialogs.get(host.game));
		assertFalse(root.isAttachedToWindow());
	}

	@Test
	@Config(instrumentedPackages = "sandbox.draggingToTheHiddenAreaAndConfirmingHidesTheButton")
	public void draggingToTheHiddenAreaAndConfirmingHidesTheButton() {
		init();
		ActivityFloatView afv = createAndShowFloat();
		View button = afv.getFloatView();
		touch(button, MotionEvent.ACTION_DOWN, 24, 24);
		sleep(40);
		touch(button, MotionEvent.ACTION_MOVE, 24 - 160, 24 + 200);
		touch(button, MotionEvent.ACTION_UP, 24, 24);
		host.pump();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("no hide confirm", dialog);
		assertTrue(dialog.isShowing());
		assertTrue(clickText(dialog.getWindow().getDecorView(), "隐 藏"));
		host.pump();
		assertFalse(dialog.isShowing());
		assertTrue(afv.isHiddenByUser());
		assertEquals(View.GONE, afv.getRootLayout().getVisibility());
		assertTrue(host.await(() -> host.server.reportedEvents().contains("c_hide_floatbutton"), 20000));
		// A hidden-by-user button ignores ShowFloatButton.
		host.invoke(Commands.ShowFloatButton, position(0, 10, true));
		assertEquals(View.GONE, afv.getRootLayout().getVisibility());
	}

	@Test
	@Config(instrumentedPackages = "sandbox.shakingTogglesTheButton")
	public void shakingTogglesTheButton() {
		SensorManager sensors = (SensorManager) host.game.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		init();
		ActivityFloatView afv = createAndShowFloat();
		shake(sensors);
		assertEquals(View.GONE, afv.getRootLayout().getVisibility());
		assertTrue(afv.isHiddenByUser());
		shake(sensors);
		assertEquals(View.VISIBLE, afv.getRootLayout().getVisibility());
		assertFalse(afv.isHiddenByUser());
	}
}
