/*
 * Starts DalmeRo under Robolectric and checks its static helpers against faked device state.
 * start() builds and fully starts a fresh activity before each test. Shadows of the application
 * and the system services set what each helper reads. shadowOf(activity) then shows the permission
 * requests, task moves and started intents the helpers send to that activity. Static state such as
 * the headset flag and the default Locale can outlive a test, so tests that depend on it set it
 * first.
 */
package com.dalmero.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class DalmeRoTest
{
	/**
	 * One intent serves two purposes: checking that a receiver for it is registered, and firing
	 * it.
	 */
	private static final Intent NOISY = new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

	private Application app;
	private ActivityController<DalmeRo> controller;
	private DalmeRo activity;

	@Before
	public void start()
	{
		app = RuntimeEnvironment.getApplication();
		// setup() takes the activity through create, start and resume, so receivers registered in
		// those callbacks exist before any test body runs.
		controller = Robolectric.buildActivity(DalmeRo.class).setup();
		activity = controller.get();
	}

	@Test
	public void startsFromManifestAndStops()
	{
		assertEquals("DalmeRo", activity.getTitle().toString());
		assertEquals(0xFF3F51B5, activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorPrimary}).getColor(0, 0));
		assertTrue(shadowOf(app).hasReceiverForIntent(NOISY));
		// Once destroyed, no receiver for NOISY remains, so the activity must unregister it
		// somewhere between pause and destroy.
		controller.pause().stop().destroy();
		assertFalse(shadowOf(app).hasReceiverForIntent(NOISY));
	}

	@Test
	public void headsetFlagStaysUntilReset()
	{
		// The flag is static and may be left set by an earlier test, so it is cleared before
		// broadcasting.
		DalmeRo.resetHeadsetState();
		app.sendBroadcast(NOISY);
		// sendBroadcast only queues delivery on the main looper, and idle() runs it before the
		// flag is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(DalmeRo.isHeadSetUnplugged());
		// Reading twice shows that the getter does not clear the flag; only resetHeadsetState
		// does.
		assertTrue(DalmeRo.isHeadSetUnplugged());
		DalmeRo.resetHeadsetState();
		assertFalse(DalmeRo.isHeadSetUnplugged());
	}

	@Test
	public void formatsDateWithWeekdayClockOrNeither()
	{
		Locale.setDefault(Locale.US);
		String day = new SimpleDateFormat("d. MMMM yyyy", Locale.US).format(new Date());
		// Passing true as the first argument alone already yields both the English weekday and the
		// HH:mm clock, while the second argument adds only the clock.
		assertTrue(DalmeRo.GetDateFormatted(true, false).matches("[A-Z][a-z]+day, " + day + " \\d\\d:\\d\\d"));
		assertTrue(DalmeRo.GetDateFormatted(false, true).matches(day + " \\d\\d:\\d\\d"));
		assertTrue(DalmeRo.GetDateFormatted(false, false).matches(day));
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void reportsDisplayDensity()
	{
		// The hdpi qualifier gives a display density of 240 dpi.
		assertEquals(240, DalmeRo.GetDPI());
	}

	@Test
	public void reportsWifiAddressFirstOctetFirst() throws Exception
	{
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.1.2.3"));
		shadowOf((WifiManager)app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		assertEquals("127.1.2.3", DalmeRo.GetIP());
	}

	@Test
	public void reportsLanguage()
	{
		Locale.setDefault(Locale.GERMANY);
		assertEquals("de", DalmeRo.GetLocale());
	}

	@Test
	public void requestsStoragePermissionOnlyWhenNotGranted()
	{
		String permission = "android.permission.READ_EXTERNAL_STORAGE";
		// With the permission granted, the path comes back and no request is made.
		shadowOf(app).grantPermissions(permission);
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), DalmeRo.GetStoragePath());
		assertNull(shadowOf(activity).getLastRequestedPermission());
		shadowOf(app).denyPermissions(permission);
		// The return value after denial is ignored; the test only checks that a request was
		// issued, with request code 1000 and the permission first.
		DalmeRo.GetStoragePath();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(1000, request.requestCode);
		assertEquals(permission, request.requestedPermissions[0]);
	}

	@Test
	public void checksInternetConnection()
	{
		ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Robolectric's default active network reports as connected, so no setup is needed for the
		// true case.
		assertTrue(DalmeRo.HasInternetConnection());
		// A null active network is what the helper must treat as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(DalmeRo.HasInternetConnection());
	}

	@Test
	public void checksAudioMode()
	{
		AudioManager audio = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
		audio.setMode(AudioManager.MODE_NORMAL);
		assertTrue(DalmeRo.isAudioModeNormal());
		audio.setMode(AudioManager.MODE_IN_CALL);
		assertFalse(DalmeRo.isAudioModeNormal());
	}

	@Test
	public void minimizesWindow()
	{
		DalmeRo.MinimizeWindow();
		assertTrue(shadowOf(activity).isTaskMovedToBack());
	}

	@Test
	public void opensWebPageOnlyWhenResolved()
	{
		Uri page = Uri.parse("https://example.org/");
		DalmeRo.OpenWebBrowser(page.toString());
		// While nothing resolves ACTION_VIEW for the page, the helper starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());
		Intent view = new Intent(Intent.ACTION_VIEW, page);
		// Once a resolver is registered, the same call starts a view intent carrying the page URI.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, ShadowResolveInfo.newResolveInfo("Browser", "browser", "browser.Main"));
		DalmeRo.OpenWebBrowser(page.toString());
		assertEquals(page, shadowOf(activity).getNextStartedActivity().getData());
	}
}
