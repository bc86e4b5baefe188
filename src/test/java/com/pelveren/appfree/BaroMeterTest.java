/*
 * Drives the barometer activity under Robolectric and checks what it shows: the text, the needle
 * angles and the dial face. Each test launches the activity through the package's launch intent,
 * with or without a shadow pressure sensor, and feeds pressure readings as sensor events. The
 * helpers share the controller and activity fields that launch sets, so launch must come before
 * any helper that reads the screen. Preferences are written where Settings stores them, before a
 * launch or a restart, and restart replays the lifecycle so they take effect. Main-looper time
 * moves only through pass, so any timed behaviour under test depends on it.
 */
package com.pelveren.appfree;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BaroMeterTest {
    /**
     * These are the system UI flags expected on the decor view while full screen is on; with the
     * setting off, only FULLSCREEN is expected.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    /**
     * This sensor is seen by the activity only after launch(true) adds it to the shadow
     * SensorManager, and read tags every event with it.
     */
    private final Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
    /**
     * Set by each launch; a test that launches again then points these at the new instance.
     */
    private ActivityController<baroMeter> controller;
    private baroMeter activity;

    @Before
    public void freshProcess() {
        // no_anim is static, so it outlives a test within the same JVM; resetting it keeps state
        // from an earlier test out of the next one.
        baroMeter.no_anim = false;
    }

    private Intent launchIntent() {
        // Resolves the launcher activity from the manifest instead of naming the class, so the
        // first test also checks that baroMeter is the launcher.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private void launch(boolean withSensor) {
        // The sensor must be added before setup, or the activity finds no pressure sensor and
        // shows the toast instead.
        if (withSensor) shadowOf(sm).addSensor(sensor);
        controller = Robolectric.buildActivity(baroMeter.class, launchIntent()).setup();
        // Idling runs what the activity posted while starting, such as the toast or the stub ad's
        // onAdLoaded.
        ShadowLooper.idleMainLooper();
        activity = controller.get();
    }

    private void restart() {
        // Walks the whole leave-and-return path, so onStart and onResume run again and pick up the
        // current preferences.
        controller.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
    }

    private void read(float hPa) {
        // Delivers one reading in hPa, as values[0], synchronously to every listener registered
        // for this sensor.
        shadowOf(sm).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {hPa}).build());
    }

    private static void pass(long ms) {
        // Advances the looper clock and runs the delayed messages that fall due, which the timing
        // tests rely on.
        ShadowLooper.idleMainLooper(ms, MILLISECONDS);
    }

    private void pref(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    private String text() {
        return ((TextView) activity.findViewById(R.id.Altitude)).getText().toString();
    }

    private float needle(int id, String field) {
        // Reads mFromDegrees or mToDegrees of the RotateAnimation set on a needle by reflection;
        // this fails if no animation is set, so right after launch the activity must already have
        // given both needles one.
        return ReflectionHelpers.getField(activity.findViewById(id).getAnimation(), field);
    }

    private void assertNeedles(float from, float to) {
        // Both needles, Strelka and Strelka1, are expected to turn together.
        for (int id : new int[] {R.id.Strelka, R.id.Strelka1}) assertEquals(from, needle(id, "mFromDegrees"), 0.001);
        assertNeedles(to);
    }

    private void assertNeedles(float to) {
        for (int id : new int[] {R.id.Strelka, R.id.Strelka1}) assertEquals(to, needle(id, "mToDegrees"), 0.001);
    }

    /** How the last animation started on the ad area ends: 1 faded in, 0 faded out. */
    private static float lastFade(View ad) {
        // The shadow keeps every animation started on the view in order, so the last entry is the
        // newest fade.
        List<Animation> started = shadowOf(ad).getAnimations();
        return ReflectionHelpers.getField(started.get(started.size() - 1), "mToAlpha");
    }

    private int background(Activity a, int id) {
        // Returns the drawable resource a background was inflated from, which tells face from
        // face1 and the background variants apart.
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static String toast() {
        // The toast uses its own view, so the message is read from that view's dialog_toast_text
        // child.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.dialog_toast_text)).getText().toString();
    }

    private static List<View> withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches text that contains the word, ignoring case.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    /** Clicks an item of the options menu panel that the app opened. */
    private void menuItem(String title) {
        List<View> found = new ArrayList<>();
        // The window manager holds every window the activity added; the main window is skipped
        // because it holds R.id.Parent, which leaves the menu panel.
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews())
            if (root.findViewById(R.id.Parent) == null) found.addAll(withText(root, title));
        // Exactly one match is required, so a title cannot hit two items at once.
        assertEquals(1, found.size());
        found.get(0).performClick();
    }

    private <T extends Activity> T next(Class<T> type) {
        // Robolectric records the started intent without starting the activity, so this checks the
        // target and then builds that activity itself.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private Settings openSettings() {
        // A tap on the dial face opens the options menu.
        activity.findViewById(R.id.Face).performClick();
        menuItem("Settings");
        return next(Settings.class);
    }

    private View aboutView() {
        // Searches only the activity's own window, so the item in the separate menu panel is never
        // found here.
        return withText(activity.getWindow().getDecorView(), "About").get(0);
    }

    /** Moves the focus to the view, as the D-pad does, and presses the centre key. */
    private void dpadCentre(View view) {
        // requestFocus fails for a view that is not focusable, so this also asserts that the D-pad
        // can reach it.
        assertTrue(view.requestFocus());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
    }

    @Test
    public void launchShowsFullScreenDialAndRegistersForPressure() {
        assertEquals(baroMeter.class.getName(), launchIntent().getComponent().getClassName());
        launch(true);
        Window window = activity.getWindow();
        assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(R.drawable.face, background(activity, R.id.Face));
        // Before the first reading, both needles are at rest at 0 degrees.
        assertNeedles(0, 0);
        assertTrue(((LinearLayout) activity.findViewById(R.id.Ad)).getChildAt(0) instanceof AdView);
        // The screen shows 1000.0 mBar before any reading arrives.
        assertTrue(text().startsWith("Pressure: 1000.0mBar\nEst. altitude: "));
        assertTrue(shadowOf(sm).hasListener(activity, sensor));
    }

    @Test
    public void readingShowsPressureAltitudeAndSwingsNeedles() {
        launch(true);
        read(1013.25f);
        // 1013.25 hPa is standard sea-level pressure, so the altitude is 0.0 m, and the pressure
        // shows rounded to 1013.3.
        assertEquals("Pressure: 1013.3mBar\nEst. altitude: 0.0m", text());
        // The angle matches (1013.25 − 1000) / 0.58 = 22.8448 degrees.
        assertNeedles(0, 22.8448f);
        assertEquals(R.drawable.face, background(activity, R.id.Face));
    }

    @Test
    public void noSensorShowsToastAndDrawsNothing() {
        launch(false);
        assertEquals("Sorry, your device doesn't have a pressure sensor", toast());
        // With no sensor, the activity registers no listener at all.
        assertTrue(shadowOf(sm).getListeners().isEmpty());
        restart();
        assertEquals("", text());
    }

    @Test
    public void tapAndDpadOnReadingToggleRelativeMode() {
        launch(true);
        read(1000);
        activity.findViewById(R.id.Altitude).performClick();
        // Waiting past the 1.2 s that follow the first reading lets the next reading be drawn; the
        // tap has made 1000 hPa the reference, so 990 shows as −10.0 mBar.
        pass(1300);
        read(990);
        assertEquals("Rel. press: -10.0mBar\nRel. altitude: 84.5m", text());
        // The D-pad centre on the same view switches back to absolute mode.
        dpadCentre(activity.findViewById(R.id.Altitude));
        read(995);
        assertTrue(text().startsWith("Pressure: 995.0mBar\nEst. altitude: "));
    }

    @Test
    public void dialOpensMenuByTapAndDpadWithSettingsAboutExit() {
        launch(true);
        openSettings();
        launch(true);
        dpadCentre(activity.findViewById(R.id.Face));
        menuItem("About");
        next(myAbout.class);
        launch(true);
        activity.findViewById(R.id.Face).performClick();
        menuItem("Exit");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unitsChosenOnSettingsScreenShowOnReturn() {
        launch(true);
        Settings settings = openSettings();
        ((ListPreference) settings.findPreference("set_punit")).setValue("2");
        ((ListPreference) settings.findPreference("set_hunit")).setValue("2");
        settings.finish();
        restart();
        read(950);
        // With units 2 and 2, 950 mBar × 0.75006 gives 712.6 mmHg and the altitude shows in ft.
        assertEquals("Pressure: 712.6mmHg\nEst. altitude: 1773ft", text());
    }

    @Test
    public void unitsOutsideTheirRangeLeaveTheirTextEmpty() {
        pref("set_punit", "6");
        pref("set_hunit", "0");
        launch(true);
        read(950);
        // Pressure units run from 1 to 5 and altitude units from 1 to 4, so 6 and 0 print no
        // value.
        assertEquals("Pressure: \nEst. altitude: ", text());
    }

    @Test
    public void convertsEveryPressureAndAltitudeUnitAbsoluteAndRelative() {
        String[] pressure = {"950.0mBar", "712.6mmHg", "28.1inHg", "13.78psi", "0.938Atm"};
        String[] relPressure = {"-50.0mBar", "-37.5mmHg", "-1.5inHg", "-0.73psi", "-0.049Atm"};
        String[] altitude = {"540.4m", "1773ft", "0.336ml", "0.112lg"};
        String[] relAltitude = {"429.5m", "1409ft", "0.267ml", "0.089lg"};
        launch(true);
        read(1000);
        activity.findViewById(R.id.Altitude).performClick();
        pass(1300);
        read(950);
        // Relative mode is already on from the tap above, and the tap at the end of each pass
        // flips it, so the second pass checks absolute values; restarts keep the 1000 reference
        // and the 950 reading, since no reading is sent inside the loop.
        for (int relative = 1; relative >= 0; relative--) {
            for (int p = 0; p < 5; p++) {
                pref("set_punit", String.valueOf(p + 1));
                // There are only four altitude units against five pressure units, so p = 4 reuses
                // unit 1 (m).
                pref("set_hunit", String.valueOf(p % 4 + 1));
                restart();
                assertEquals(relative == 1
                        ? "Rel. press: " + relPressure[p] + "\nRel. altitude: " + relAltitude[p % 4]
                        : "Pressure: " + pressure[p] + "\nEst. altitude: " + altitude[p % 4], text());
            }
            activity.findViewById(R.id.Altitude).performClick();
        }
    }

    @Test
    public void needleDivisorsAndFaceSwapAtTheirBorders() {
        launch(true);
        read(1058);
        // Above 1000 hPa, the angles match (p − 1000) / 0.58: 58 / 0.58 = 100.
        assertNeedles(0, 100);
        pass(1300);
        read(1000);
        // The next swing starts where the last one ended, at 100 degrees.
        assertNeedles(100, 0);
        read(999.9f);
        // Below 1000 hPa the divisor is 0.566: −0.1 / 0.566 = −0.17668 and −99.5 / 0.566 =
        // −175.795.
        assertNeedles(-0.17668f);
        read(900.5f);
        assertNeedles(-175.79506f);
        assertEquals(R.drawable.face, background(activity, R.id.Face));
        read(900);
        // At 900 hPa the divisor becomes 0.5565, since −100 / 0.5565 = −179.6945, and the face
        // changes to face1.
        assertNeedles(-179.69452f);
        assertEquals(R.drawable.face1, background(activity, R.id.Face));
        read(950);
        // Above 900 hPa, the face returns to the normal one.
        assertEquals(R.drawable.face, background(activity, R.id.Face));
    }

    @Test
    public void firstReadingDrawnAtOnceLaterOnesAfterTheStartWindow() {
        launch(true);
        read(1010);
        assertTrue(text().startsWith("Pressure: 1010.0mBar"));
        read(1020);
        // 1020 hPa arrives within 1.2 s of the first reading, so it is not drawn.
        assertTrue(text().startsWith("Pressure: 1010.0mBar"));
        pass(1200);
        read(1030);
        assertTrue(text().startsWith("Pressure: 1030.0mBar"));
    }

    @Test
    public void calibrationScalesReadingsAndBadValueKeepsPreviousFactor() {
        pref("set_calvalue", "1.01");
        launch(true);
        read(1000);
        // A factor of 1.01 turns 1000 hPa into 1010.0.
        assertTrue(text().startsWith("Pressure: 1010.0mBar"));
        pref("set_calvalue", "abc");
        restart();
        // Without this wait, the second reading would fall in the 1.2 s after the first and not be
        // drawn, and the check would see only the old text.
        pass(1300);
        read(1000);
        // A value that cannot be parsed leaves the factor at 1.01 instead of resetting it.
        assertTrue(text().startsWith("Pressure: 1010.0mBar"));
    }

    @Test
    public void backgroundFollowsSettingAndStaysOutsideItsRange() {
        pref("set_background", "5");
        launch(true);
        // Value 5 selects background4, one below the setting.
        assertEquals(R.drawable.background4, background(activity, R.id.Parent));
        pref("set_background", "18");
        restart();
        assertEquals(R.drawable.back_pattern, background(activity, R.id.Parent));
        for (String bad : new String[] {"19", "x"}) {
            pref("set_background", bad);
            restart();
            // Values past 18, or ones that are not numbers, still show back_pattern.
            assertEquals(R.drawable.back_pattern, background(activity, R.id.Parent));
        }
    }

    @Test
    public void keepScreenOnFollowsSetting() {
        launch(true);
        // Keeping the screen on is the default.
        assertTrue(activity.findViewById(R.id.Parent).getKeepScreenOn());
        prefs.edit().putBoolean("set_screen", false).commit();
        restart();
        assertFalse(activity.findViewById(R.id.Parent).getKeepScreenOn());
    }

    @Test
    public void fullScreenReappliedEachSecondUntilSwitchedOff() {
        launch(true);
        View decor = activity.getWindow().getDecorView();
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility());
        decor.setSystemUiVisibility(0);
        pass(1000);
        // With the setting on, cleared flags are set again within a second.
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility());
        prefs.edit().putBoolean("set_fullscreen", false).commit();
        restart();
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, decor.getSystemUiVisibility());
        decor.setSystemUiVisibility(0);
        pass(2000);
        // With it off, nothing puts the flags back.
        assertEquals(0, decor.getSystemUiVisibility());
        prefs.edit().putBoolean("set_fullscreen", true).commit();
        restart();
        controller.pause().stop().destroy();
        decor.setSystemUiVisibility(0);
        pass(2000);
        // After destroy, nothing reapplies the flags, so the repeating work ends with the
        // activity.
        assertEquals(0, decor.getSystemUiVisibility());
    }

    @Test
    public void settingsScreenEditsEveryPreferenceAndResetRestoresDefaults() {
        launch(true);
        Settings settings = openSettings();
        assertTrue(settings.findPreference("set_fullscreen") instanceof CheckBoxPreference);
        assertTrue(settings.findPreference("set_screen") instanceof CheckBoxPreference);
        assertTrue(settings.findPreference("set_calvalue") instanceof EditTextPreference);
        assertTrue(settings.findPreference("set_punit") instanceof ListPreference);
        assertTrue(settings.findPreference("set_hunit") instanceof ListPreference);
        ((ListPreference) settings.findPreference("set_background")).setValue("5");
        restart();
        // ListPreference.setValue stores the value at once, so a restart shows it.
        assertEquals(R.drawable.background4, background(activity, R.id.Parent));

        // Position 6 is expected to be the reset entry; it clears every preference, shows a toast
        // and closes Settings.
        settings.getListView().performItemClick(null, 6, 0);
        assertTrue(prefs.getAll().isEmpty());
        assertEquals("Default settings loaded", toast());
        assertTrue(settings.isFinishing());
        restart();
        // With the preferences cleared, the default background returns.
        assertEquals(R.drawable.background, background(activity, R.id.Parent));
    }

    @Test
    public void aboutViewOpensAboutScreenWithNameAndVersion() {
        launch(true);
        aboutView().performClick();
        myAbout about = next(myAbout.class);
        assertEquals(1, withText(about.getWindow().getDecorView(), "Barometer").size());
        assertEquals(1, withText(about.getWindow().getDecorView(), "Version 1.0").size());
    }

    @Test
    public void adBannerFadesInOnLoadVibratesAndFadesOutWhenOpened() {
        launch(true);
        LinearLayout ad = activity.findViewById(R.id.Ad);
        // After launch, the stub has already called onAdLoaded, and the banner has faded in.
        assertEquals(1f, lastFade(ad), 0);
        ad.getChildAt(0).performClick();
        // A tap makes the stub call onAdOpened and onAdLeftApplication; the app then vibrates for
        // 33 ms and fades the banner out.
        assertEquals(33, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(0f, lastFade(ad), 0);
        // On resume, the stub calls onAdClosed, provided the activity passes its resume on to the
        // AdView, and the banner fades back in.
        controller.pause().resume();
        assertEquals(1f, lastFade(ad), 0);
    }

    @Test
    public void screenTransitionsPlayAfterSettingsOnly() {
        launch(true);
        for (String way : new String[] {"Settings", "About", "Back"}) {
            // Resetting the pending transition first keeps a value left by the previous way from
            // passing.
            activity.overridePendingTransition(0, 0);
            if (way.equals("Settings")) openSettings();
            else if (way.equals("About")) aboutView().performClick();
            else activity.onBackPressed();
            controller.pause();
            // Only leaving for Settings should set sv_app_enter; About and Back set none.
            assertEquals(way, way.equals("Settings") ? R.anim.sv_app_enter : 0,
                    shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
            controller.resume();
        }
    }
}
