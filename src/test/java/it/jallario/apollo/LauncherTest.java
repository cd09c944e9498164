/*
 * Checks that each of the launcher's two buttons starts the expected screen, and that each screen
 * can be built and run from the very intent that started it.
 */
package it.jallario.apollo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherButtonsOpenSurveyListAndSync() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.btnSurvey).performClick();
        // Robolectric records started intents instead of launching them, and
        // getNextStartedActivity takes the next one from that record, so each click is read before
        // the next one is made.
        Intent survey = shadowOf(main).getNextStartedActivity();
        assertEquals(SurveyActivity.class.getName(), survey.getComponent().getClassName());
        Robolectric.buildActivity(SurveyActivity.class, survey).setup();

        main.findViewById(R.id.btnSync).performClick();
        Intent sync = shadowOf(main).getNextStartedActivity();
        assertEquals(SyncActivity.class.getName(), sync.getComponent().getClassName());
        Robolectric.buildActivity(SyncActivity.class, sync).setup();
    }
}
