/*
 * Robolectric tests of the main screen and the app list, driven by real clicks. Each test seeds
 * SharedPreferences and installed packages, starts MainActivity, and then checks the stored flags,
 * the drawable resource each button shows and the total text. The numbers rest on these shares: 33
 * for the CPU card, 11 for each chosen connection, and 8 for each switched-on app up to 33, all
 * against the cap of 50. setUp resets the static shares, and tearDown resets the static root flag.
 */
package com.evvario.battery.saver.sleep.hibernation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rm.rmswitch.RMSwitch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * These are ListView child indexes; child 0 is the divider, matching the order in which
     * MainActivity.onResume adds its entries.
     */
    private static final int CPU = 1, SETTINGS = 2, HIBERNATE = 3;
    private SharedPreferences prefs;
    private MainActivity activity;

    @Before
    public void setUp() {
        // the cards keep their shares in static fields
        CpuButton.contribution = 0;
        SettingsPanel.savingPercent = 0;
        AppListPager.savingPercent = 0;
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // Setting firstStart to false stops selectActiveApps from choosing apps on its own; only
        // the first-start test removes the key.
        prefs.edit().putBoolean("firstStart", false).commit();
        // AsyncTasks run on the calling thread, so their effects are visible as soon as
        // performClick returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        ShadowAlertDialog.reset();
        // The root flag is static and would otherwise carry over into the next test.
        com.d.a.a_2.grantRoot(false);
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private View card(int position, int id) {
        // getChildAt counts only the rows on screen, so this finds a card only while the list is
        // unscrolled and all four entries fit.
        return ((ListView) activity.findViewById(R.id.list)).getChildAt(position).findViewById(id);
    }

    private String total() {
        return ((TextView) activity.findViewById(R.id.percent)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) card(HIBERNATE, id)).getText().toString();
    }

    private static int imageOf(View view) {
        // Robolectric records the resource a drawable was created from, so the assertions compare
        // resource ids, not pixels.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** Installs apps app0..app(n-1) and selects the first ones on the app list. */
    private void selectApps(int installed, int selected) {
        for (int i = 0; i < installed; i++) {
            Device.installApp("com.example.app" + i, "App " + i, false, false);
            // Apps at an index equal to selected or above get an explicit false; for example, (10,
            // 9) chooses app0 to app8 and leaves app9 out.
            prefs.edit().putBoolean("com.example.app" + i + "selector", i < selected).commit();
        }
    }

    @Test
    public void mainScreenShowsTheThreeCardsAndTheTotal() {
        start();
        // The divider entry's text, "dividerBattery saving", is expected to appear without its
        // prefix and in capitals.
        assertEquals("BATTERY SAVING", ((TextView) activity.findViewById(R.id.text)).getText().toString());
        assertNotNull(card(CPU, R.id.s1));
        assertNotNull(card(SETTINGS, R.id.data_text));
        assertNotNull(card(HIBERNATE, R.id.settings));
        assertEquals("0%", total());
    }

    @Test
    public void cpuCardTurnsSavingOnAndOff() {
        start();
        // This first tap must store cpuState, check the switch, show cpu_on and bring the total to
        // the CPU's 33 alone.
        card(CPU, R.id.b1).performClick();
        assertTrue(prefs.getBoolean("cpuState", false));
        assertEquals(33, CpuButton.contribution);
        assertTrue(((RMSwitch) card(CPU, R.id.s1)).isChecked());
        assertEquals(R.drawable.cpu_on, imageOf(card(CPU, R.id.b1)));
        assertEquals("33%", total());

        // A second control on the same card must reset all four of these to their off state.
        card(CPU, R.id.b3).performClick();
        assertFalse(prefs.getBoolean("cpuState", true));
        assertFalse(((RMSwitch) card(CPU, R.id.s1)).isChecked());
        assertEquals(R.drawable.cpu_off, imageOf(card(CPU, R.id.b1)));
        assertEquals("0%", total());
    }

    @Test
    public void cpuTapLeavesTheRootShellsToABackgroundTask() {
        List<Runnable> background = new ArrayList<>();
        // This executor only collects tasks, so the test can inspect the state between the tap and
        // the shell command.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        com.d.a.a_2.grantRoot(true);
        // With cpuState already true and a stored governor, the tap turns saving off, which should
        // write "interactive" back.
        prefs.edit().putBoolean("cpuState", true).putString("defaultGovernor", "interactive").commit();
        start();
        int before = com.d.a.a_2.commandLines().size();
        card(CPU, R.id.b1).performClick();
        assertFalse(prefs.getBoolean("cpuState", true));
        // No command line has been recorded yet, so the tap itself has not touched the root shell.
        assertEquals(before, com.d.a.a_2.commandLines().size());

        // get(before) is the first line recorded after the tap, because the recorded list keeps
        // the lines of earlier tests.
        background.get(0).run();
        assertEquals("echo \"interactive\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n",
                com.d.a.a_2.commandLines().get(before));
    }

    @Test
    public void connectionsCardTogglesChoiceIconAndShare() {
        start();
        // mobile data is hidden above API 19, so each of the other three is a third of 33
        assertEquals(View.GONE, card(SETTINGS, R.id.b3).getVisibility());
        card(SETTINGS, R.id.b1).performClick();
        card(SETTINGS, R.id.b4).performClick();
        assertTrue(prefs.getBoolean("Swifi", false));
        assertTrue(prefs.getBoolean("Ssync", false));
        assertEquals(R.drawable.wifi_on, imageOf(card(SETTINGS, R.id.b1)));
        assertEquals(R.drawable.bt_off, imageOf(card(SETTINGS, R.id.b2)));
        // Two of the three visible connections give 11 + 11 = 22.
        assertEquals(22, SettingsPanel.savingPercent);
        assertEquals("22%", total());

        card(SETTINGS, R.id.b1).performClick();
        assertFalse(prefs.getBoolean("Swifi", true));
        assertEquals(R.drawable.wifi_off, imageOf(card(SETTINGS, R.id.b1)));
        assertEquals("11%", total());
    }

    @Test
    public void hibernateCardPagesTheSelectedAppsAndStoresRowSwitches() {
        selectApps(10, 9);
        start();
        // With four rows to a page, nine selected apps fill pages holding apps 0-3, 4-7 and 8,
        // which makes three pages.
        assertEquals("1/3", text(R.id.currText));
        // Paging left from the first page wraps to the last page, which holds only app 8, so the
        // second row is hidden.
        card(HIBERNATE, R.id.left).performClick();
        assertEquals("3/3", text(R.id.currText));
        assertEquals("App 8", text(R.id.tv1));
        assertEquals(View.GONE, card(HIBERNATE, R.id.l2).getVisibility());
        card(HIBERNATE, R.id.right).performClick();
        assertEquals("1/3", text(R.id.currText));
        card(HIBERNATE, R.id.right).performClick();
        assertEquals("2/3", text(R.id.currText));
        // The second row of page 2 is index 5, the sixth selected app.
        assertEquals("App 5", text(R.id.tv2));

        card(HIBERNATE, R.id.b2).performClick();
        // A row switch stores the bare package-name key, which is separate from the selector key
        // that the app list writes.
        assertTrue(prefs.getBoolean("com.example.app5", false));
        // One switched-on app out of nine selected gives a single 8.
        assertEquals(8, AppListPager.savingPercent);
        assertEquals("8%", total());

        card(HIBERNATE, R.id.settings).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Only the class of the started intent is checked; ListActivity itself is not built.
        assertEquals(ListActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void hibernateCardWithNoSelectedAppsSaysSo() {
        selectApps(2, 0);
        start();
        // With no installed app selected, the card shows its empty message, hides the app rows and
        // leaves the page counter blank.
        assertEquals("You have no battery drainging apps. installed", text(R.id.pomText));
        assertEquals(View.GONE, card(HIBERNATE, R.id.main).getVisibility());
        assertEquals("", text(R.id.currText));
    }

    @Test
    public void appListTogglesTheSelection() {
        Device.installApp("com.example.mail", "Mail", false, false);
        Device.installApp("com.example.phone", "Phone", true, false);
        ListView list = Robolectric.buildActivity(ListActivity.class).setup().get().getListView();
        // the user apps (this one and Mail) under their divider, then the system ones
        assertEquals("my_dividerUser", ((AppItem) list.getItemAtPosition(0)).title);
        assertEquals("Mail", ((AppItem) list.getItemAtPosition(2)).title);
        assertEquals("my_dividerSystem", ((AppItem) list.getItemAtPosition(3)).title);
        assertEquals("Phone", ((AppItem) list.getItemAtPosition(4)).title);

        // Child 2 is Mail's row, since the list is unscrolled and every row is on screen.
        ImageButton toggle = list.getChildAt(2).findViewById(R.id.button);
        assertEquals(R.drawable.off, imageOf(toggle));
        toggle.performClick();
        // The toggle writes the package name plus "selector", the same key that selectApps sets
        // for the hibernate card.
        assertTrue(prefs.getBoolean("com.example.mailselector", false));
        assertEquals(R.drawable.on, imageOf(toggle));
        toggle.performClick();
        assertFalse(prefs.getBoolean("com.example.mailselector", true));
        assertEquals(R.drawable.off, imageOf(toggle));
    }

    @Test
    public void firstStartOnlyPreselectsUserAppsThatTakePushMessages() {
        // Removing firstStart makes the next start run the one-time selection.
        prefs.edit().remove("firstStart").commit();
        Device.installApp("com.example.mail", "Mail", false, true);
        Device.installApp("com.example.notes", "Notes", false, false);
        Device.installApp("com.example.phone", "Phone", true, true);
        start();
        // Only Mail is both a user app and holder of the push permission; Phone holds the
        // permission too but is a system app.
        assertTrue(prefs.getBoolean("com.example.mailselector", false));
        assertFalse(prefs.getBoolean("com.example.notesselector", false));
        assertFalse(prefs.getBoolean("com.example.phoneselector", false));

        // A second start must keep Mail unchosen, because firstStart is now false.
        prefs.edit().putBoolean("com.example.mailselector", false).commit();
        start();
        assertFalse(prefs.getBoolean("com.example.mailselector", false));
    }

    @Test
    public void turningOnPastTheLimitIsRefusedWithTheOverlayButTurningOffNeverIs() {
        start();
        card(SETTINGS, R.id.b1).performClick();
        card(SETTINGS, R.id.b2).performClick();
        assertEquals("22%", total());
        // 22 + 33 > 50
        card(CPU, R.id.b1).performClick();
        // The refused tap leaves cpuState off and shows the limit_reached dialog instead.
        assertFalse(prefs.getBoolean("cpuState", false));
        AlertDialog overlay = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(overlay.isShowing());
        assertEquals(activity.getString(R.string.limit_reached), shadowOf(overlay).getMessage().toString());

        ShadowAlertDialog.reset();
        // Turning a connection off is never refused and frees 11, so 11 + 33 = 44 now fits under
        // 50.
        card(SETTINGS, R.id.b1).performClick();
        assertFalse(prefs.getBoolean("Swifi", true));
        card(CPU, R.id.b1).performClick();
        assertTrue(prefs.getBoolean("cpuState", false));
        assertEquals("44%", total());
        // 44 + 8 > 50, yet cpu still turns off
        card(SETTINGS, R.id.b4).performClick();
        assertFalse(prefs.getBoolean("Ssync", false));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        card(CPU, R.id.b1).performClick();
        assertFalse(prefs.getBoolean("cpuState", true));
        assertEquals("11%", total());
    }

    @Test
    public void hibernateShareIsEightAnAppUpTo33AndAFifthAppIsNeverRefused() {
        selectApps(9, 9);
        // Four of the nine selected apps are switched on, and with wifi's 11 this makes the 43
        // checked below.
        for (int i = 0; i < 4; i++)
            prefs.edit().putBoolean("com.example.app" + i, true).commit();
        prefs.edit().putBoolean("Swifi", true).commit();
        start();
        assertEquals("43%", total());
        // four apps on give 32; the fifth adds at most 1, so 43 + 8 does not refuse it
        card(HIBERNATE, R.id.right).performClick();
        // The first row of the next page is app4, the fifth app.
        card(HIBERNATE, R.id.b1).performClick();
        assertTrue(prefs.getBoolean("com.example.app4", false));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The hibernate share is capped at 33, so the fifth app lifts it from 32 only to 33.
        assertEquals("44%", total());
        // a connection still counts 8 and is refused
        card(SETTINGS, R.id.b2).performClick();
        // 44 + 8 = 52 is over 50, so Sbt stays false.
        assertFalse(prefs.getBoolean("Sbt", false));
    }

    @Test
    public void hibernateShareIs33WhenEverySelectedAppIsOn() {
        selectApps(2, 2);
        prefs.edit().putBoolean("com.example.app0", true).commit();
        start();
        assertEquals("8%", total());
        card(HIBERNATE, R.id.b2).performClick();
        // With every selected app on, the share becomes the full 33 instead of 2 × 8 = 16.
        assertEquals("33%", total());
    }
}
