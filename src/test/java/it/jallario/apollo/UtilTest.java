/*
 * Checks the helpers in Util through Robolectric, which runs each MainActivity on the JVM. The
 * first test passes a ConnectionResult status code to Util.handleGooglePlayServices. It expects
 * the code to either show a message dialog that finishes the activity when cancelled, or start an
 * ACTION_SYNC_SETTINGS activity for a result. The other tests pin the exact strings, numbers and
 * sentinel values that the date, price and placeholder helpers return. They also check that
 * FactQuestExtComparator reports equal items as equal.
 */
package it.jallario.apollo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;

import it.jallario.apollo.domain.AnagDomandaType;
import it.jallario.apollo.domain.FactQuestExt;
import it.jallario.apollo.util.FactQuestExtComparator;
import it.jallario.apollo.util.Util;

import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void playServicesProblemsShowTheErrorDialogOrStartTheResolution() {
        // Parallel to texts: the status code at index i must produce the message at the same
        // index.
        int[] dialogs = {ConnectionResult.SERVICE_MISSING, ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED,
                ConnectionResult.SERVICE_DISABLED};
        String[] texts = {"Google Play Services non installato", "Google Play Services da aggiornare",
                "Google Play Services disattivato"};
        for (int i = 0; i < texts.length; i++) {
            // A new activity is built on each pass because the previous one is expected to be
            // finishing by the end of its pass.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Util.handleGooglePlayServices(dialogs[i], activity);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(texts[i], shadowOf((AlertDialog) dialog).getMessage().toString());
            assertFalse(activity.isFinishing());
            // Finishing is only asserted after TestSupport.idle() has let pending work run. The
            // test therefore accepts a finish that follows the cancel rather than one that happens
            // inside it.
            dialog.cancel();
            TestSupport.idle();
            assertTrue(activity.isFinishing());
        }

        // Each pair is {status code, request code}. All three codes are expected to start the sync
        // settings screen for a result without finishing the activity.
        int[][] resolutions = {{ConnectionResult.SIGN_IN_REQUIRED, Util.GOOGLE_PLAY_SERVICE_SIGN_IN_CODE},
                {ConnectionResult.INVALID_ACCOUNT, Util.GOOGLE_PLAY_SERVICE_INVALID_ACCT_CODE},
                {ConnectionResult.RESOLUTION_REQUIRED, Util.GOOGLE_PLAY_SERVICE_RESOLUTION_CODE}};
        for (int[] r : resolutions) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Util.handleGooglePlayServices(r[0], activity);
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(r[1], started.requestCode);
            assertEquals(Settings.ACTION_SYNC_SETTINGS, started.intent.getAction());
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void dateAndNumberHelpersFormatTheirInputs() {
        // GregorianCalendar months start at 0, so 2 is March: this is 2016-03-05 09:07.
        GregorianCalendar date = new GregorianCalendar(2016, 2, 5, 9, 7);
        // Without a pattern the result is yyyyMMdd only, so the 09:07 is dropped.
        assertEquals("20160305", Util.dateDateToStrDB(date.getTime()));
        assertEquals("201603050907", Util.dateDateToStrDB(date.getTime(), "yyyyMMddHHmm"));
        assertEquals("", Util.dateDateToStrDB(null));
        assertEquals(new GregorianCalendar(2016, 2, 5).getTime(), Util.dateStrToDate("20160305"));
        // A string not in yyyyMMdd form gives null rather than an exception.
        assertNull(Util.dateStrToDate("05/03/2016"));
        assertEquals("2016-03-05", Util.dateStrToStrDB("20160305"));
        assertEquals("20160305", Util.dateStrDBToStr("2016-03-05"));
        assertEquals("05/03/2016", Util.dateStrToHuman("20160305"));
        assertEquals("05/03/2016 09:07", Util.datetimeStrToHuman("201603050907"));
        // A datetime string that has no hour and minute gives an empty string.
        assertEquals("", Util.datetimeStrToHuman("20160305"));
        assertEquals(9, Util.getHourFromTime("0907"));
        assertEquals(7, Util.getMinuteFromTime("0907"));
        // Both helpers expect exactly the HHmm form. A single digit ("9") or a colon ("09:7")
        // gives -1.
        assertEquals(-1, Util.getHourFromTime("9"));
        assertEquals(-1, Util.getMinuteFromTime("09:7"));

        // The boolean only matters for zero: true turns 0 into "", while false gives "0.00".
        // Non-zero values always get two decimals.
        assertEquals("12.50", Util.prezzoToString(12.5, true));
        assertEquals("0.00", Util.prezzoToString(0, false));
        assertEquals("", Util.prezzoToString(0, true));
        // The pattern rounds 3.14159 to three decimals, "3.142". Zero gives "" whatever the
        // pattern.
        assertEquals("3.142", Util.doubleToString(3.14159, "#0.000"));
        assertEquals("", Util.doubleToString(0, "#0.000"));
        // The result is n question marks joined by commas, for n bound SQL parameters. 0 gives "".
        assertEquals("?,?,?", Util.makePlaceHolder(3));
        assertEquals("", Util.makePlaceHolder(0));
    }

    /**
     * Builds an item that has only a progressive number and a question order, the two values these
     * tests vary.
     */
    private static FactQuestExt fact(int aiProg, int aiOrder) {
        AnagDomandaType dmn = new AnagDomandaType();
        dmn.setOrdinamento(aiOrder);
        FactQuestExt item = new FactQuestExt();
        item.setDomanda(dmn);
        item.setProg(aiProg);
        return item;
    }

    @Test
    public void factComparatorCallsEqualPlacesEqual() {
        FactQuestExtComparator cmp = new FactQuestExtComparator();
        FactQuestExt item = fact(1, 40);
        // Comparing an item with itself must give 0. Two distinct items with equal prog and order
        // must also give 0.
        assertEquals(0, cmp.compare(item, item));
        assertEquals(0, cmp.compare(fact(0, 40), fact(0, 40)));
    }
}
