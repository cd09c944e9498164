/*
 * Runs whole interviews against a local server that is started once for the class. Before each
 * test the database is reset and the questionnaires are synced. The tests drive SurveyActivity,
 * InsertFormActivity, InfoDmnActivity and ShowFormActivity through Robolectric and check the rows
 * saved in FactQuestionario. Helpers read the current question and the answer fragment in
 * rspContainer, press Continue, and catch the toast or dialog each step raises. Prepared answer
 * rows let tests resume mid-interview, and the last test calls QuestManager directly.
 */
package it.jallario.apollo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ListFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import it.jallario.apollo.domain.AnagDomandaType;
import it.jallario.apollo.domain.AnagRispostaType;
import it.jallario.apollo.domain.FactQuestExt;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InterviewTest {

    /**
     * Started before the first test of the class and destroyed after the last one.
     */
    private static Process server;
    /**
     * The form under test. startNew, resume and recreate replace it, and every helper reads
     * whichever instance is current.
     */
    private InsertFormActivity form;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Before
    public void setUp() {
        // Each test starts from an empty database plus the synced questionnaires, so interview ids
        // and counts never carry over between tests.
        TestSupport.resetDatabase();
        TestSupport.syncQuestionnaires();
    }

    /**
     * Text of the question currently shown, which the tests use to know which step the form
     * reached.
     */
    private String question() {
        return ((TextView) form.findViewById(R.id.txtDmn)).getText().toString();
    }

    private Fragment fragment() {
        // Runs pending main-looper work first, so a fragment swapped in by the last click is
        // attached before the lookup.
        TestSupport.idle();
        return form.getFragmentManager().findFragmentById(R.id.rspContainer);
    }

    /**
     * Only ever adds checks, so a new selection on the same list needs clearChoices first, as the
     * retries do.
     */
    private void check(int... aiPos) {
        ListView lst = ((ListFragment) fragment()).getListView();
        for (int pos : aiPos) {
            lst.setItemChecked(pos, true);
        }
    }

    /**
     * Builds every row through the adapter and reads it as a single TextView. The result is the
     * answer labels in list order, such as Treno, Autobus, Nessuno.
     */
    private List<String> rows() {
        ListView lst = ((ListFragment) fragment()).getListView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lst.getAdapter().getCount(); i++) {
            rows.add(((TextView) lst.getAdapter().getView(i, null, lst)).getText().toString());
        }
        return rows;
    }

    private List<EditText> fields() {
        return views(fragment().getView(), EditText.class, new ArrayList<>());
    }

    /** The views of a type under aView, in layout order. */
    private static <T extends View> List<T> views(View aView, Class<T> aType, List<T> aFound) {
        // A matching view is collected and not searched further. Otherwise the children are walked
        // depth-first, so index 0 is the first field in the layout.
        if (aType.isInstance(aView)) {
            aFound.add(aType.cast(aView));
        } else if (aView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) aView).getChildCount(); i++) {
                views(((ViewGroup) aView).getChildAt(i), aType, aFound);
            }
        }
        return aFound;
    }

    private void next() {
        // Idling after the click lets the form validate, save and show the next question before
        // the caller inspects it.
        form.findViewById(R.id.btnContinue).performClick();
        TestSupport.idle();
    }

    private String toastAfterNext() {
        // Fails unless exactly one toast appears. A step that raises two toasts must count them
        // itself, as answerChecksRefuseMissingAnswers does.
        int shown = ShadowToast.shownToastCount();
        next();
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        return ShadowToast.getTextOfLatestToast();
    }

    private static String message(AlertDialog aDialog) {
        return shadowOf(aDialog).getMessage().toString();
    }

    private static void select(Spinner aSpinner, int aiPos) {
        aSpinner.setSelection(aiPos);
        TestSupport.idle();
    }

    private static String answer(String asId, int aiDmn) {
        // group_concat joins every row of that question with commas, so a multi-choice or loop
        // answer reads like 1,3. With no rows the result is null.
        Cursor cur = TestSupport.db().rawQuery("SELECT group_concat(risposta) FROM FactQuestionario WHERE _id = ? AND dmnid = ?",
                new String[]{asId, Integer.toString(aiDmn)});
        cur.moveToFirst();
        String value = cur.getString(0);
        cur.close();
        return value;
    }

    /**
     * Kept so results can be delivered back to the list and its refreshed rows checked.
     */
    private SurveyActivity survey;
    /**
     * Held so the form can be recreated, to prove the current question survives a rebuilt
     * activity.
     */
    private ActivityController<InsertFormActivity> formController;

    /** The id of the one interview in the table. */
    private static String interviewId() {
        Cursor cur = TestSupport.db().rawQuery("SELECT DISTINCT _id FROM FactQuestionario", null);
        // Fails if the interview is missing or a second one was created.
        assertEquals(1, cur.getCount());
        cur.moveToFirst();
        String id = cur.getString(0);
        cur.close();
        return id;
    }

    /** Answers the closing question, confirms the close and returns the interview's id. */
    private String closeInterview() {
        assertEquals("Chiusura", question());
        // Position 0 of the closing question leads, after Continue, to the close confirmation. Its
        // positive button finishes the form.
        check(0);
        next();
        assertEquals("Intervista terminata: chiuderla?", answerDialog(DialogInterface.BUTTON_POSITIVE, false));
        assertTrue(form.isFinishing());
        return interviewId();
    }

    /** Opens the survey list on the given spinner row and starts a new interview with "Nuova". */
    private int startNew(int aiSpinnerPos) {
        // A new SurveyActivity each time, so the started intent read below is the one fired by
        // fabNew.
        survey = Robolectric.buildActivity(SurveyActivity.class).setup().get();
        select(survey.findViewById(R.id.spnQuests), aiSpinnerPos);
        survey.findViewById(R.id.fabNew).performClick();
        // The form is built from the intent the survey really started, so its questionnaire extra
        // is what the list passes. For example, spinner row 1 gives 2.
        Intent intent = shadowOf(survey).getNextStartedActivity();
        formController = Robolectric.buildActivity(InsertFormActivity.class, intent).setup();
        form = formController.get();
        TestSupport.idle();
        return intent.getIntExtra("it.jallario.apollo.QSTSELECTED", 0);
    }

    /**
     * Takes questionnaire 2 through each answer format and its checks, a help page, a Back step
     * and a recreate, then closes it and checks the stored values.
     */
    @Test
    public void questionnaire2FromStartToClose() {
        assertEquals(2, startNew(1));
        assertEquals("Soddisfazione", ((TextView) form.findViewById(R.id.txtTitle)).getText().toString());

        assertEquals("Intervistatore", question());
        // The interviewer is preset. The first child shows the id followed by a name, while only
        // the id 7 is stored as answer 1.
        assertEquals("7 - Mario Rossi", ((TextView) ((ViewGroup) fragment().getView()).getChildAt(0)).getText().toString());
        next();

        assertEquals("Data e ora dell'intervista", question());
        ((DatePicker) form.findViewById(R.id.datePicker)).updateDate(2026, 11, 17);
        ((TimePicker) form.findViewById(R.id.timePicker)).setHour(9);
        ((TimePicker) form.findViewById(R.id.timePicker)).setMinute(5);
        // The pickers are read on Continue. Month index 11 is zero-based, so stored answer 2 holds
        // month 12 followed by hour and minute as 0905.
        next();

        assertEquals("Mezzi usati", question());
        assertEquals(List.of("Treno", "Autobus", "Nessuno"), rows());
        // This list takes 1 to 2 choices. None gives the minimum toast, all three give the maximum
        // toast, and neither step advances.
        assertEquals("Selezionare almeno 1 risposta", toastAfterNext());
        check(0, 1, 2);
        assertEquals("Selezionare massimo 2 risposte", toastAfterNext());
        ((ListFragment) fragment()).getListView().clearChoices();
        check(1);
        // Autobus, at position 1, routes straight to Recapito and skips questions 4 and 5.
        next();

        assertEquals("Recapito", question());
        // Recapito opens its help page by itself. The WebView receives the question's HTML, and
        // Close finishes the help activity.
        Intent help = shadowOf(form).getNextStartedActivity();
        InfoDmnActivity info = Robolectric.buildActivity(InfoDmnActivity.class, help).setup().get();
        assertEquals("<p>Chiedere un numero di <b>cellulare</b>.</p>",
                shadowOf((WebView) info.findViewById(R.id.webInfo)).getLastLoadDataWithBaseURL().data);
        info.findViewById(R.id.btnClose).performClick();
        assertTrue(info.isFinishing());

        // Back drops the answer of the question it returns to. Mezzi usati loses its row, and only
        // answers 1 and 2 remain.
        form.findViewById(R.id.btnBack).performClick();
        assertEquals("Mezzi usati", question());
        assertEquals(0, TestSupport.count("SELECT COUNT(*) FROM FactQuestionario WHERE dmnid = 3"));
        assertEquals(2, TestSupport.count("SELECT COUNT(*) FROM FactQuestionario"));
        ((ListFragment) fragment()).getListView().clearChoices();
        // Treno, at position 0, follows the plain order instead and reaches Voto al servizio.
        check(0);
        next();

        assertEquals("Voto al servizio", question());
        // After recreation the same question is shown, so the form's position survives a rebuilt
        // activity.
        form = formController.recreate().get();
        assertEquals("Voto al servizio", question());
        // An empty field, 0, 11 and a number too long for an int each give a range toast; only 8
        // passes.
        assertEquals("Valore non impostato", toastAfterNext());
        fields().get(0).setText("0");
        assertEquals("Valore al di sotto del range previsto", toastAfterNext());
        fields().get(0).setText("11");
        assertEquals("Valore al di fuori del range previsto", toastAfterNext());
        fields().get(0).setText("99999999999");
        assertEquals("Valore al di fuori del range previsto", toastAfterNext());
        fields().get(0).setText("8");
        next();

        assertEquals("Commento", question());
        List<EditText> text = fields();
        // An input filter strips the '#' as it is typed and shows its own toast, so the field
        // keeps the rest of the text.
        text.get(0).setText("Ottimo# servizio");
        assertEquals("Ottimo servizio", text.get(0).getText().toString());
        assertEquals("Carattere non consentito...", ShadowToast.getTextOfLatestToast());
        assertEquals("Valore non impostato", toastAfterNext());
        // With the first field filled, one character in the second field is below its minimum, and
        // an over-long first field is above its maximum. Both fields are saved as separate rows,
        // read back as "Ottimo servizio,MR".
        text.get(1).setText("M");
        assertEquals("Valore al di sotto del range previsto", toastAfterNext());
        text.get(0).setText("Un commento che supera di molto i quaranta caratteri");
        text.get(1).setText("MR");
        assertEquals("Valore al di fuori del range previsto", toastAfterNext());
        text.get(0).setText("Ottimo servizio");
        next();

        assertEquals("Recapito", question());
        fields().get(0).setText("12345");
        // Five digits are rejected as not a phone number, while a number with a space passes.
        assertEquals("Non sembra un numero di telefono...", toastAfterNext());
        fields().get(0).setText("333 1234567");
        next();

        assertEquals("Comune di residenza", question());
        // The region and province spinners filter the locality list. The second province of the
        // first region offers two places, and the checked one is stored by its code, 58091.
        select(form.findViewById(R.id.spnRegione), 0);
        select(form.findViewById(R.id.spnProvincia), 1);
        ListView loc = form.findViewById(R.id.lstLocalita);
        assertEquals(2, loc.getAdapter().getCount());
        loc.setItemChecked(1, true);
        next();

        assertEquals("Nazione di nascita", question());
        check(1);
        next();

        assertEquals("Consiglierebbe il servizio?", question());
        assertEquals(List.of("Si", "No"), rows());
        check(0);
        next();

        String id = closeInterview();
        // Closing sets stato 2 on every saved row of the interview.
        assertEquals(0, TestSupport.count("SELECT COUNT(*) FROM FactQuestionario WHERE stato <> 2"));
        assertEquals("7", answer(id, 1));
        assertEquals("202612170905", answer(id, 2));
        assertEquals("1", answer(id, 3));
        assertEquals("8", answer(id, 4));
        assertEquals("Ottimo servizio,MR", answer(id, 5));
        assertEquals("333 1234567", answer(id, 6));
        assertEquals("58091", answer(id, 7));
        assertEquals("192", answer(id, 8));

        // Delivering RESULT_OK to the survey makes its list show the closed interview with its id
        // and the status Chiusa.
        shadowOf(survey).receiveResult(new Intent(survey, InsertFormActivity.class), android.app.Activity.RESULT_OK, null);
        ListView lst = survey.findViewById(R.id.lstInterviste);
        View row = lst.getAdapter().getView(0, null, lst);
        assertEquals(id, ((TextView) row.findViewById(R.id.txtQuestid)).getText().toString());
        assertEquals("Chiusa", ((TextView) row.findViewById(R.id.txtStatus)).getText().toString());
    }

    /**
     * The loop label for the current family member: the name given in the loop, between brackets
     * and spaces.
     */
    private String ciclo() {
        return ((TextView) form.findViewById(R.id.txtCiclo)).getText().toString();
    }

    /**
     * Presses a button of the latest dialog and returns its message; a blocking alert shows no
     * confirm button, a warning does.
     */
    private static String answerDialog(int aiButton, boolean abBlocking) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The flag must match the dialog, or the assertion fails. Blocking alerts hide their
        // positive button, while warnings keep it.
        assertEquals(abBlocking, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() != View.VISIBLE);
        String text = message(dialog);
        // Positive confirms a warning or a close, and negative stays on the current question.
        dialog.getButton(aiButton).performClick();
        TestSupport.idle();
        return text;
    }

    /**
     * Runs questionnaire 1, whose member questions repeat once per family member, through its
     * coherence alerts and warnings to the close.
     */
    @Test
    public void questionnaire1LoopFromStartToClose() {
        assertEquals(1, startNew(0));
        assertEquals("Campione", question());
        check(0);
        next();
        assertEquals("Numero componenti", question());
        fields().get(0).setText("2");
        next();

        assertEquals("Quanti componenti intervisteremo?", question());
        assertEquals(List.of("1", "2", "3", "4", "5", "6"), rows());
        check(2);
        // Position 2 means three members for a family declared as two. The dialog names the
        // earlier value, and its negative button stays on the question.
        next();
        assertEquals("Valore non coerente con le domande precedenti (2)", answerDialog(DialogInterface.BUTTON_NEGATIVE, false));
        assertEquals("Quanti componenti intervisteremo?", question());
        check(1);
        next();

        assertEquals("Nome capofamiglia", question());
        fields().get(0).setText("Mario");
        next();
        assertEquals("Posizione familiare", question());
        // The label shows the name just given for the current member.
        assertEquals(" [Mario] ", ciclo());
        check(0);
        next();
        assertEquals("Anno di nascita", question());
        // The birth-year question opens its help page on entry.
        assertEquals(InfoDmnActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // A head of household aged 17 is blocked without a confirm button. 1970 then passes, and
        // the next question's text carries the computed age.
        fields().get(0).setText(Integer.toString(year - 17));
        next();
        assertEquals("Valore non coerente: l'eta' del capofamiglia deve essere >= 18", answerDialog(DialogInterface.BUTTON_NEGATIVE, true));
        fields().get(0).setText("1970");
        next();
        assertEquals("Il componente ha " + (year - 1970) + " anni: confermi?", question());
        assertEquals(" [Mario] ", ciclo());
        check(0);
        next();

        assertEquals("Nome del componente", question());
        fields().get(0).setText("Anna");
        next();
        assertEquals(" [Anna] ", ciclo());
        check(0);
        next();
        // A second head of household is refused. Position 2 (answer id 3) is accepted and stored
        // after the first member's answer as 1,3.
        assertEquals("Valore non coerente: non possono essere presenti piu' capofamiglia", answerDialog(DialogInterface.BUTTON_NEGATIVE, true));
        ((ListFragment) fragment()).getListView().clearChoices();
        check(2);
        next();
        // A birth year exactly 18 years back gives an age of 18 in the confirm question.
        fields().get(0).setText(Integer.toString(year - 18));
        next();
        assertEquals("Il componente ha 18 anni: confermi?", question());
        check(0);
        next();

        assertEquals("Cittadinanza dei componenti", question());
        // There is one spinner per member, two here. Picking a foreign nation for one of them
        // raises a warning that Positive accepts.
        List<Spinner> nations = views(fragment().getView(), Spinner.class, new ArrayList<>());
        assertEquals(2, nations.size());
        select(nations.get(0), 1);
        select(nations.get(1), 0);
        next();
        assertTrue(answerDialog(DialogInterface.BUTTON_POSITIVE, false).startsWith("WARNING: hai dichiarato"));

        assertEquals("Chi risponde all'intervista?", question());
        // The respondent choices are the member names given in the loop.
        assertEquals(List.of("Mario", "Anna"), rows());
        check(0);
        next();
        String id = closeInterview();
        // Loop answers join in member order: names, positions and nations.
        assertEquals("Mario,Anna", answer(id, 32));
        assertEquals("1,3", answer(id, 34));
        assertEquals("192,110", answer(id, 43));
        assertEquals("Mario", answer(id, 45));
    }


    /**
     * Two Continues accept the preset interviewer and the pickers' date, and Treno then leads to
     * Voto al servizio before the break.
     */
    @Test
    public void breakLeavesTheInterviewOpenAndTappingItResumesAfterTheLastAnswer() {
        startNew(1);
        next();
        next();
        check(0);
        next();
        assertEquals("Voto al servizio", question());
        form.findViewById(R.id.btnBreak).performClick();
        assertEquals("Interrompere l'intervista? Le risposte date restano salvate.",
                answerDialog(DialogInterface.BUTTON_POSITIVE, false));
        assertTrue(form.isFinishing());
        // After the break the three saved answers stay with stato 1.
        assertEquals(3, TestSupport.count("SELECT COUNT(*) FROM FactQuestionario WHERE stato = 1"));

        shadowOf(survey).receiveResult(new Intent(survey, InsertFormActivity.class), android.app.Activity.RESULT_CANCELED, null);
        ListView lst = survey.findViewById(R.id.lstInterviste);
        assertEquals("Aperta", ((TextView) lst.getAdapter().getView(0, null, lst).findViewById(R.id.txtStatus)).getText().toString());
        // Tapping an open interview restarts the form on it, at the question after the last saved
        // answer.
        lst.performItemClick(null, 0, 0);
        Intent resume = shadowOf(survey).getNextStartedActivity();
        assertEquals(InsertFormActivity.class.getName(), resume.getComponent().getClassName());
        form = Robolectric.buildActivity(InsertFormActivity.class, resume).setup().get();
        assertEquals("Voto al servizio", question());
        fields().get(0).setText("7");
        next();
        assertEquals("Commento", question());

        // Back still removes the answer of the question it returns to, here the vote just given.
        form.findViewById(R.id.btnBack).performClick();
        assertEquals("Voto al servizio", question());
        assertEquals(0, TestSupport.count("SELECT COUNT(*) FROM FactQuestionario WHERE dmnid = 4"));
    }

    @Test
    public void longPressDeletesAndTappingASentInterviewShowsItsAnswers() {
        // Each array is one answer row: questionnaire, question, answer id, loop index, a further
        // code and the answer text. The third argument is the status, 3 for this sent interview
        // and 1 for the open one.
        TestSupport.addAnswers("inviata", "202612171100", 3, new Object[]{2, 1, 1, 0, 13, "7"}, new Object[]{2, 3, 1, 0, 1, "1"},
                new Object[]{2, 3, 2, 0, 1, "2"}, new Object[]{2, 7, 1, 0, 7, "58091"}, new Object[]{2, 9, 1, 0, 12, "1"});
        TestSupport.addAnswers("aperta", "202612171000", 1, new Object[]{2, 1, 1, 0, 13, "7"});
        survey = Robolectric.buildActivity(SurveyActivity.class).setup().get();
        select(survey.findViewById(R.id.spnQuests), 1);
        ListView lst = survey.findViewById(R.id.lstInterviste);
        assertEquals(2, lst.getAdapter().getCount());

        // Row 0 is the sent interview, and tapping it starts an activity carrying its id.
        lst.performItemClick(null, 0, 0);
        Intent show = shadowOf(survey).getNextStartedActivity();
        assertEquals("inviata", show.getStringExtra("it.jallario.apollo.ITEMSELECTED"));
        ShowFormActivity shown = Robolectric.buildActivity(ShowFormActivity.class, show).setup().get();
        ListView quest = shown.findViewById(R.id.lstQuest);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < quest.getAdapter().getCount(); i++) {
            ViewGroup row = (ViewGroup) quest.getAdapter().getView(i, null, quest);
            StringBuilder line = new StringBuilder(((TextView) row.findViewById(R.id.txtDomanda)).getText());
            ViewGroup answers = row.findViewById(R.id.layRisposta);
            for (int j = 0; j < answers.getChildCount(); j++) {
                line.append(" | ").append(((TextView) answers.getChildAt(j)).getText());
            }
            lines.add(line.toString());
        }
        // The two Mezzi usati rows become one line with two answer cells. List answers show their
        // labels, while the other answers show the stored text.
        assertEquals(List.of("Intervistatore | 7", "Mezzi usati | Treno | Autobus", "Comune di residenza | 58091",
                "Consiglierebbe il servizio? | Si"), lines);
        shown.findViewById(R.id.btnBack).performClick();
        assertTrue(shown.isFinishing());

        lst.getOnItemLongClickListener().onItemLongClick(lst, null, 0, 0);
        // The sent interview gets its own delete question and goes at once on Positive.
        assertEquals("Eliminare dal dispositivo l'intervista già inviata?", answerDialog(DialogInterface.BUTTON_POSITIVE, false));
        assertEquals(0, TestSupport.count("SELECT COUNT(*) FROM FactQuestionario WHERE _id = 'inviata'"));
        assertEquals(1, lst.getAdapter().getCount());

        lst.getOnItemLongClickListener().onItemLongClick(lst, null, 0, 0);
        // The open interview warns that unsent answers are lost. Negative keeps it, and Positive
        // removes it.
        assertEquals("Eliminare definitivamente l'intervista? Le risposte non inviate andranno perse.",
                answerDialog(DialogInterface.BUTTON_NEGATIVE, false));
        assertEquals(1, lst.getAdapter().getCount());
        lst.getOnItemLongClickListener().onItemLongClick(lst, null, 0, 0);
        answerDialog(DialogInterface.BUTTON_POSITIVE, false);
        assertEquals(0, lst.getAdapter().getCount());
    }

    /**
     * Opens the form directly on a stored interview of the given questionnaire, as the survey list
     * does on tap.
     */
    private void resume(int aiQst, String asId) {
        Intent resume = new Intent().putExtra("it.jallario.apollo.QSTSELECTED", aiQst).putExtra("it.jallario.apollo.ITEMSELECTED", asId);
        form = Robolectric.buildActivity(InsertFormActivity.class, resume).setup().get();
        TestSupport.idle();
    }

    @Test
    public void answerChecksRefuseMissingAnswers() {
        // Stored answers end with Autobus on question 3, so the resume lands on Recapito.
        TestSupport.addAnswers("sod", "202612171000", 1, new Object[]{2, 1, 1, 0, 13, "7"}, new Object[]{2, 2, 1, 0, 6, "202612170900"},
                new Object[]{2, 3, 2, 0, 1, "2"});
        resume(2, "sod");
        assertEquals("Recapito", question());
        int shown = ShadowToast.shownToastCount();
        next();
        // An empty phone field raises two toasts on one Continue, the latest being the phone
        // message. A number starting with + passes.
        assertEquals(shown + 2, ShadowToast.shownToastCount());
        assertEquals("Non sembra un numero di telefono...", ShadowToast.getTextOfLatestToast());
        fields().get(0).setText("+39 333 1234567");
        next();
        assertEquals("Comune di residenza", question());
        assertEquals("Selezionare almeno 1 risposta", toastAfterNext());
        // The first locality of region 1 is saved as 15146, and Nazione di nascita still refuses
        // an empty choice.
        select(form.findViewById(R.id.spnRegione), 1);
        ((ListView) form.findViewById(R.id.lstLocalita)).setItemChecked(0, true);
        next();
        assertEquals("Nazione di nascita", question());
        assertEquals("Selezionare almeno 1 risposta", toastAfterNext());
        assertEquals("15146", answer("sod", 7));

        TestSupport.addAnswers("fam", "202612171000", 1, new Object[]{1, 3, 1, 0, 1, "1"}, new Object[]{1, 4, 1, 0, 2, "1"},
                new Object[]{1, 31, 1, 0, 1, "1"}, new Object[]{1, 32, 1, 1, 3, "Luca"},
                new Object[]{1, 34, 1, 1, 1, "1"}, new Object[]{1, 36, 1, 1, 2, "2010"},
                new Object[]{1, 39, 1, 1, 12, "1"}, new Object[]{1, 43, 0, 0, 10, "192"});
        resume(1, "fam");
        assertEquals("Chi risponde all'intervista?", question());
        // With this stored history the respondent list has no rows, so Continue can only be
        // refused.
        assertEquals(List.of(), rows());
        assertEquals("Selezionare almeno 1 risposta", toastAfterNext());
    }

    @Test
    public void nazioneFormatSavesQuestion43WhenNoWarningIsDue() {
        // Question 43 becomes a one-answer list of nations sorted by name. Italia, at position 1,
        // is saved as 192 with no dialog.
        TestSupport.db().execSQL("UPDATE AnagDomanda SET formato = 8, rspmin = 1, rspmax = 1 WHERE qstid = 1 AND dmnid = 43");
        Object[][] family = {new Object[]{1, 4, 1, 0, 2, "1"}, new Object[]{1, 31, 1, 0, 1, "1"}, new Object[]{1, 32, 1, 1, 3, "Luca"},
                new Object[]{1, 34, 1, 1, 1, "1"}, new Object[]{1, 36, 1, 1, 2, "1970"}, new Object[]{1, 39, 1, 1, 12, "1"}};
        TestSupport.addAnswers("fam", "202612171000", 1, new Object[]{1, 3, 1, 0, 1, "1"});
        // Calls for the same id add rows, so the shared family rows follow the answer to question
        // 3.
        TestSupport.addAnswers("fam", "202612171000", 1, family);
        resume(1, "fam");
        assertEquals("Famiglia", ((TextView) form.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("Cittadinanza dei componenti", question());
        assertEquals(List.of("Francia", "Italia", "Marocco", "Romania"), rows());
        check(1);
        next();
        assertEquals("Chi risponde all'intervista?", question());
        assertEquals("192", answer("fam", 43));

        // Several choices: too many are refused with no warning, a foreign one among them warns.
        TestSupport.db().execSQL("UPDATE AnagDomanda SET rspmax = 2 WHERE qstid = 1 AND dmnid = 43");
        TestSupport.addAnswers("misti", "202612171000", 1, new Object[]{1, 3, 1, 0, 1, "1"});
        TestSupport.addAnswers("misti", "202612171000", 1, family);
        resume(1, "misti");
        // With a limit of 2, three choices fail on count before any nation check, so no dialog
        // exists. Francia and Italia then warn, and are saved as 110,192.
        check(0, 1, 2);
        assertEquals("Selezionare massimo 2 risposte", toastAfterNext());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ((ListFragment) fragment()).getListView().clearChoices();
        check(0, 1);
        next();
        assertTrue(answerDialog(DialogInterface.BUTTON_POSITIVE, false).startsWith("WARNING: hai dichiarato"));
        assertEquals("110,192", answer("misti", 43));

        // With no answer to question 3 in the interview, the choice is saved as it is.
        TestSupport.addAnswers("senza", "202612171000", 1, family);
        // Marocco, at position 2, is saved as 301, and the form moves on without a dialog.
        resume(1, "senza");
        check(2);
        next();
        assertEquals("Chi risponde all'intervista?", question());
        assertEquals("301", answer("senza", 43));
    }

    /**
     * Resumes in the third loop pass, with two members already given, after adding a one-answer
     * question with tag COMP inside the loop at order 65.
     */
    @Test
    public void resumingInsideTheLoopKeepsItsCountAndFamilyWarningsCanBeConfirmed() {
        TestSupport.addAnswers("fam", "202612171000", 1, new Object[]{1, 3, 2, 0, 1, "2"}, new Object[]{1, 4, 1, 0, 2, "3"},
                new Object[]{1, 31, 3, 0, 1, "3"}, new Object[]{1, 32, 1, 1, 3, "Mario"},
                new Object[]{1, 34, 1, 1, 1, "1"}, new Object[]{1, 36, 1, 1, 2, "1970"},
                new Object[]{1, 39, 1, 1, 12, "1"}, new Object[]{1, 32, 1, 2, 3, "Anna"},
                new Object[]{1, 34, 2, 2, 1, "2"}, new Object[]{1, 36, 1, 2, 2, "1972"},
                new Object[]{1, 39, 1, 2, 12, "1"});
        TestSupport.db().execSQL("INSERT INTO AnagDomanda (qstid, dmnid, descrizione, ordinamento, formato, rspmin, rspmax, tagciclo, attivo)"
                + " VALUES (1, 38, 'Condizione professionale', 65, 1, 1, 1, 'COMP', 1)");
        TestSupport.db().execSQL("INSERT INTO AnagRisposta (qstid, dmnid, rspid, descrizione, ordinamento, termina, attivo) VALUES (1, 38, 1, 'Occupato', 1, 0, 1)");
        resume(1, "fam");
        // Question 31 holds 3 and two members are complete, so the third member's name is asked
        // next.
        assertEquals("Nome del componente", question());
        fields().get(0).setText("Lucia");
        next();
        assertEquals(" [Lucia] ", ciclo());
        // A second spouse raises a warning. Positive keeps answer 2, so the positions read 1,2,2.
        check(1);
        next();
        assertEquals("WARNING: sono presenti piu' coniugi", answerDialog(DialogInterface.BUTTON_POSITIVE, false));
        assertEquals("Anno di nascita", question());
        assertEquals("1,2,2", answer("fam", 34));
        // A 15-year-old member who gets answer 1 on the added question triggers a coherence
        // warning, and Positive still saves the answer.
        fields().get(0).setText(Integer.toString(Calendar.getInstance().get(Calendar.YEAR) - 15));
        next();
        assertEquals("Condizione professionale", question());
        check(0);
        next();
        assertEquals("WARNING: Valore non coerente con le domande precedenti!", answerDialog(DialogInterface.BUTTON_POSITIVE, false));
        assertEquals("1", answer("fam", 38));
        check(0);
        next();
        assertEquals("Cittadinanza dei componenti", question());
        // The nations question passes with nothing chosen here, and the respondent list offers
        // only the first two members.
        next();
        assertEquals("Chi risponde all'intervista?", question());
        assertEquals(List.of("Mario", "Anna"), rows());
    }

    /**
     * Nessuno, at position 2 of Mezzi usati, asks to close. Declining keeps the form open, and
     * after a break the resumed form asks again and closes all three rows.
     */
    @Test
    public void aClosingAnswerAsksToCloseAlsoWhenResumed() {
        startNew(1);
        next();
        next();
        check(2);
        next();
        assertEquals("Intervista terminata: chiuderla?", answerDialog(DialogInterface.BUTTON_NEGATIVE, false));
        assertTrue(!form.isFinishing());
        form.findViewById(R.id.btnBreak).performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE, false);
        resume(2, interviewId());
        assertEquals("Mezzi usati", question());
        assertEquals("Intervista terminata: chiuderla?", answerDialog(DialogInterface.BUTTON_POSITIVE, false));
        assertEquals(3, TestSupport.count("SELECT COUNT(*) FROM FactQuestionario WHERE stato = 2"));
    }

    private static List<Integer> rspids(List<AnagRispostaType> aList) {
        List<Integer> ids = new ArrayList<>();
        for (AnagRispostaType r : aList) {
            ids.add(r.getRspid());
        }
        return ids;
    }

    /**
     * Calls QuestManager directly to check routing by answers, answer filtering, next-question
     * lookup and the loop helpers.
     */
    @Test
    public void questManagerRoutingCoherenceAndLoopLookups() {
        QuestManager qm = new QuestManager(RuntimeEnvironment.getApplication());
        assertEquals("Soddisfazione", qm.findQuestById(2).getDescrizione());
        AnagDomandaType mezzi = qm.findDomandaById(2, 3);
        AnagDomandaType consiglio = qm.findDomandaById(2, 9);

        TestSupport.addAnswers("treno", "202612171000", 1, new Object[]{2, 3, 1, 0, 1, "1"});
        TestSupport.addAnswers("bus", "202612171000", 1, new Object[]{2, 3, 1, 0, 1, "1"}, new Object[]{2, 3, 2, 0, 1, "2"});
        // Routing depends on the stored answers. Treno alone gives null, meaning plain order,
        // while Autobus among the answers jumps to question 6.
        assertNull(qm.findDomandaByFact("treno", mezzi, 0));
        assertEquals(6, qm.findDomandaByFact("bus", mezzi, 0).getDmnid());
        // Question 9's answers are filtered by the Mezzi usati answers. Treno leaves 1 and 2,
        // Autobus adds 3, and an unknown interview leaves none, while Mezzi usati itself is
        // unfiltered.
        assertEquals(List.of(1, 2), rspids(qm.getRisposteValide("treno", consiglio, 0)));
        assertEquals(List.of(1, 2, 3), rspids(qm.getRisposteValide("bus", consiglio, 0)));
        assertEquals(List.of(), rspids(qm.getRisposteValide("nessuna", consiglio, 0)));
        assertEquals(List.of(1, 2, 3), rspids(qm.getRisposteValide("treno", mezzi, 0)));
        // The next question after Mezzi usati by order is 4. Past the last order the result is a
        // question with id 0 rather than null, whereas findDomandaById on an unknown questionnaire
        // gives null.
        assertEquals(4, qm.findNextDomandaByQuest(2, mezzi.getOrdinamento()).getDmnid());
        assertEquals(0, qm.findNextDomandaByQuest(2, 100).getDmnid());
        assertNull(qm.findDomandaById(3, 1));

        for (int rsp = 1; rsp <= 4; rsp++) {
            // Adds one Coerenza row for each answer 1 to 4 of question 34. With them, loop pass 1
            // allows only answer 1, and pass 2 allows all four.
            TestSupport.db().execSQL("INSERT INTO Coerenza VALUES (1, 34, ?, 1, 3, 0, 2, 0, 1)", new Object[]{rsp});
        }
        TestSupport.addAnswers("fam", "202612171000", 1, new Object[]{1, 3, 1, 0, 1, "1"}, new Object[]{1, 31, 2, 0, 1, "2"},
                new Object[]{1, 32, 1, 1, 3, "Mario"}, new Object[]{1, 34, 1, 1, 1, "1"},
                new Object[]{1, 32, 1, 2, 3, "Anna"}, new Object[]{1, 34, 3, 2, 1, "3"}, new Object[]{1, 43, 0, 0, 10, "192"});
        AnagDomandaType posizione = qm.findDomandaById(1, 34);
        assertEquals(List.of(1), rspids(qm.getRisposteValide("fam", posizione, 1)));
        assertEquals(List.of(1, 2, 3, 4), rspids(qm.getRisposteValide("fam", posizione, 2)));
        // Question 32 opens the COMP loop. The loop value is the name given in each pass, and a
        // null tag gives null.
        assertEquals(32, qm.findNextDomandaByTag(1, "COMP").getDmnid());
        assertEquals("Mario", qm.findCurCicloValue("fam", "COMP", 1));
        assertEquals("Anna", qm.findCurCicloValue("fam", "COMP", 2));
        assertNull(qm.findCurCicloValue("fam", null, 1));

        List<String> order = new ArrayList<>();
        for (FactQuestExt item : qm.findFactListById("fam")) {
            order.add(item.getDomanda().getDmnid() + "/" + item.getProg());
        }
        // Rows come in question order with each loop pass kept together: 32 and 34 of pass 1, then
        // of pass 2, then 43.
        assertEquals(List.of("3/0", "31/0", "32/1", "34/1", "32/2", "34/2", "43/0"), order);
        // A fresh instance returns the same 7 rows, so the list does not depend on state from the
        // earlier calls.
        assertEquals(7, new QuestManager(RuntimeEnvironment.getApplication()).findFactListById("fam").size());
    }
}
