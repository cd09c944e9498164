/*
 * Checks the survey screen's interview list against rows written directly into a freshly reset
 * database. The rows are two questionnaires, only one of them active, and two interviews of the
 * active one. The spinner must offer only the active questionnaire. The list must show each
 * interview's id, formatted start time and status.
 */
package it.jallario.apollo;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SurveyActivityTest {

    @Before
    public void setUp() {
        // Clears the app's static database helper so that rows from an earlier test cannot show up
        // here.
        TestSupport.resetDatabase();
    }

    /**
     * Builds row aiPos through the adapter with no view to recycle, then returns the text of that
     * row's child whose id is aiId.
     */
    private static String rowText(ListView aList, int aiPos, int aiId) {
        View row = aList.getAdapter().getView(aiPos, null, aList);
        return ((TextView) row.findViewById(aiId)).getText().toString();
    }

    @Test
    public void listShowsInterviewsOfActiveQuestionnaireWithDateAndStatus() {
        TestSupport.db().execSQL("INSERT INTO AnagQuestionario VALUES (2, 'Soddisfazione', 1)");
        TestSupport.db().execSQL("INSERT INTO AnagQuestionario VALUES (3, 'Vecchio', 0)");
        TestSupport.db().execSQL("INSERT INTO FactQuestionario VALUES ('a-1', 4, '201612011030', 2, 1, 1, 0, 13, '7', 1, 0)");
        TestSupport.db().execSQL("INSERT INTO FactQuestionario VALUES ('b-2', 4, '201612021545', 2, 1, 1, 0, 13, '7', 2, 0)");

        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class).setup().get();
        ListView lst = survey.findViewById(R.id.lstInterviste);
        assertEquals(1, ((Spinner) survey.findViewById(R.id.spnQuests)).getAdapter().getCount());

        // Both interviews belong to questionnaire 2, and b-2, the later start, comes first. Its
        // timestamp string is shown as day/month/year hour:minute. Its stato 2 reads "Chiusa",
        // while stato 1 for a-1 reads "Aperta".
        assertEquals(2, lst.getAdapter().getCount());
        assertEquals("b-2", rowText(lst, 0, R.id.txtQuestid));
        assertEquals("02/12/2016 15:45", rowText(lst, 0, R.id.txtStartDate));
        assertEquals("Chiusa", rowText(lst, 0, R.id.txtStatus));
        assertEquals("a-1", rowText(lst, 1, R.id.txtQuestid));
        assertEquals("01/12/2016 10:30", rowText(lst, 1, R.id.txtStartDate));
        assertEquals("Aperta", rowText(lst, 1, R.id.txtStatus));
    }
}
