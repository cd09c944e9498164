/*
 * Lists the interviews of one active questionnaire and lets the user create, open or delete them.
 * The spinner is filled from AnagQuestionario. Choosing an entry stores its id in curQstId and
 * runs doRefresh, which queries FactQuestionario and rebuilds qstList and the adapter. Click and
 * long-click handlers look up qstList by position, so it must stay the list the adapter shows;
 * doRefresh keeps this true by setting both together. Creating and opening both start activities
 * with one request code, and onActivityResult reloads the list whenever any of them returns.
 */
package it.jallario.apollo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import it.jallario.apollo.db.DBHelper;
import it.jallario.apollo.domain.Status;
import it.jallario.apollo.util.Const;
import it.jallario.apollo.util.Util;

import java.util.ArrayList;
import java.util.List;

public class SurveyActivity extends Activity {

    private ListView lstInterviste;
    private QuestAdapter dataSource;
    /**
     * Rebuilt by every doRefresh and null until the first refresh, which the spinner's initial
     * selection triggers.
     */
    private ArrayList<QuestHolder> qstList;
    private SimpleCursorAdapter qstAdapter;
    private Spinner spnQuests;
    /**
     * qstid of the questionnaire chosen in the spinner, read from the cursor's _id alias; 0 until
     * a selection is made.
     */
    private int curQstId;
    private DBHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_survey);

        FloatingActionButton fabNew = (FloatingActionButton) findViewById(R.id.fabNew);
        fabNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doStartNew();
            }
        });

        lstInterviste = (ListView) findViewById(R.id.lstInterviste);
        lstInterviste.setOnItemLongClickListener( new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                doAskDelete(qstList.get(position));
                return true;
            }
        });

        lstInterviste.setOnItemClickListener( new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                doShowItem(qstList.get(position));
            }
        });
        spnQuests = (Spinner) findViewById(R.id.spnQuests);
        spnQuests.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Cursor cursor = (Cursor) qstAdapter.getItem(position);
                // The adapter's item is the cursor moved to that row, so _id here is the qstid
                // aliased in doRefreshQstSpinner.
                curQstId = cursor.getInt(cursor.getColumnIndex("_id"));
                doRefresh();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Setting a non-empty adapter makes the spinner select its first entry, which fires
        // onItemSelected and so runs the first doRefresh. With no active questionnaires nothing is
        // listed.
        doRefreshQstSpinner();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The spinner's cursor is released with the screen.
        qstAdapter.changeCursor(null);
    }

    /**
     * Creates the helper on first use and reuses it afterwards. doRefresh, doDelete and
     * doRefreshQstSpinner call this first because they then read the dbHelper field directly.
     */
    private DBHelper checkDbHelper(){
        if(dbHelper == null){
            dbHelper = DBHelper.getHelper(this);
        }
        return dbHelper;
    }


    private void doStartNew() {
        Intent intent = new Intent(this, InsertFormActivity.class);
        intent.putExtra(Const.ARG_SELECTEDQSTID, curQstId);
        // This request code is what onActivityResult reacts to. Any activity started with it
        // reloads the list on return.
        startActivityForResult(intent, Const.REQ_CODE_INSERT_FORM_ACTIVITY);
    }

    //Catch response from other activity
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // resultCode is not checked, so the list reloads even when the started activity was
        // cancelled or left with back.
        switch (requestCode){
            case Const.REQ_CODE_INSERT_FORM_ACTIVITY :
                doRefresh();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void doRefresh(){
        checkDbHelper();
        // Grouping by TR._id merges all rows of one interview into a single entry that carries its
        // earliest date and its lowest stato. Only interviews not marked cancellata, whose
        // questionnaire is active and equals curQstId, are listed, newest first. For example, two
        // rows of one interview with dates d1 earlier than d2 give one entry dated d1.
        String lsSql = "SELECT TR._id, MIN(TR.dataintervista) dataintervista, MIN(TR.stato) stato "
                + "FROM FactQuestionario TR, AnagQuestionario TT "
                + "WHERE TR.qstid = TT.qstid AND TT.attivo = 1 "
                + " AND TR.cancellata = 0 "
                + " AND TT.qstid = ? "
                + " GROUP BY TR._id "
                + "ORDER BY MIN(TR.dataintervista) DESC ";
        Cursor cur = dbHelper.getReadableDatabase().rawQuery(lsSql,
                new String[]{Integer.toString(curQstId)});

        qstList = new ArrayList<>();
        QuestHolder lIt;
        // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty list is shown.
        cur.moveToFirst();
        while(!cur.isAfterLast()){
            lIt = new QuestHolder();
            lIt.qstid = cur.getString(cur.getColumnIndex("_id"));
            lIt.dataintervista = cur.getString(cur.getColumnIndex("dataintervista"));
            lIt.stato = Status.get(cur.getInt(cur.getColumnIndex("stato")));
            qstList.add(lIt);
            cur.moveToNext();
        }
        cur.close();

        // After the first refresh the same adapter is kept: it is handed the new list and told to
        // redraw.
        if (dataSource == null) {
            dataSource = new QuestAdapter(this, qstList);
        } else {
            dataSource.setQstList(qstList);
            dataSource.notifyDataSetChanged();
        }
        lstInterviste.setAdapter(dataSource);

    }

    private void doAskDelete(QuestHolder aItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Sent and unsent interviews get different confirmation texts. Either way Yes goes
        // straight to doDelete, and No only closes the dialog.
        builder.setMessage(aItem.stato == Status._SENT ? R.string.msg_ask_remove : R.string.msg_ask_remove_finally)
                .setPositiveButton(R.string.msg_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        doDelete(aItem);
                    }
                })
                .setNegativeButton(R.string.msg_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    private void doDelete(QuestHolder aItem) {
        checkDbHelper();
        // Removes every FactQuestionario row that shares this _id, which means all the rows merged
        // into the one list entry.
        String lsDel = "Delete from FactQuestionario WHERE _id = ? ";
        SQLiteDatabase mDb = dbHelper.getWritableDatabase();
        // If any step throws, the error is only logged. endTransaction without
        // setTransactionSuccessful then rolls the delete back, and the list is refreshed in both
        // cases.
        try {
            mDb.beginTransaction();
            SQLiteStatement delete = mDb.compileStatement(lsDel);
            delete.bindString(1, aItem.qstid);
            delete.executeUpdateDelete();
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("it.jallario.apollo", "Delete " + e.getLocalizedMessage());
        } finally {
            mDb.endTransaction();
        }
        doRefresh();
    }

    /**
     * One list entry. qstid holds the interview's _id as text, not the questionnaire id, and stato
     * holds the status left after MIN() in doRefresh.
     */
    class QuestHolder {
        String qstid;
        String dataintervista;
        Status stato;
    }

    public class QuestAdapter extends ArrayAdapter<QuestHolder> {
        private List<QuestHolder> qstList;

        public QuestAdapter(Context context, List<QuestHolder> qstList) {
            super(context, R.layout.quest_list_row);
            this.qstList = qstList;
        }

        public void setQstList(List<QuestHolder> qstList) {
            this.qstList = qstList;
        }

        /**
         * Counts the held list, because the ArrayAdapter base was created without data.
         */
        public int getCount() {
            return qstList.size();
        }

        public View getView(int position, View convertView,
                            ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View rowView = inflater.inflate(R.layout.quest_list_row, parent, false);

            QuestHolder lQst = qstList.get(position);
            TextView textView = (TextView) rowView.findViewById(R.id.txtQuestid);
            textView.setText(lQst.qstid);

            // The date is shown only after Util.datetimeStrToHuman converts it; the holder keeps
            // the raw stored text.
            String dataInizio = Util.datetimeStrToHuman(lQst.dataintervista);
            textView = (TextView) rowView.findViewById(R.id.txtStartDate);
            textView.setText(dataInizio);

            TextView lTxtStatus = (TextView) rowView.findViewById(R.id.txtStatus);
            // Only the three listed statuses set a label. Any other value leaves the layout's
            // default text.
            switch (lQst.stato) {
                case _OPEN:
                    lTxtStatus.setText(R.string.status_open);
                    break;
                case _CLOSED:
                    lTxtStatus.setText(R.string.status_closed);
                    break;
                case _SENT:
                    lTxtStatus.setText(R.string.status_sent);
                    break;
            }

            return rowView;
        }
    }

    private void doShowItem(QuestHolder aItem){
        Intent intent;
        // Sent interviews open read-only in ShowFormActivity, and all others open for editing in
        // InsertFormActivity. Both receive the questionnaire id, the interview id and the shared
        // request code.
        if(aItem.stato ==  Status._SENT) {
            intent = new Intent(this, ShowFormActivity.class);
        }else{
            intent = new Intent(this, InsertFormActivity.class);
        }
        intent.putExtra(Const.ARG_SELECTEDQSTID, curQstId);
        intent.putExtra(Const.ARG_SELECTEDITEM, aItem.qstid);

        startActivityForResult(intent, Const.REQ_CODE_INSERT_FORM_ACTIVITY);
    }

    private void doRefreshQstSpinner(){
        checkDbHelper();
        // qstid is aliased to _id because CursorAdapter requires an _id column.
        String lsSql = "SELECT qstid as _id, descrizione FROM AnagQuestionario WHERE attivo = 1 ORDER BY descrizione";
        Cursor cur = dbHelper.getReadableDatabase().rawQuery(lsSql, null);
        // FLAG_REGISTER_CONTENT_OBSERVER makes the adapter watch the cursor for content changes.
        // The cursor stays open until onDestroy swaps it out.
        qstAdapter = new SimpleCursorAdapter(
                this,
                R.layout.def_spinner_item,
                cur,
                new String[]{"descrizione"},
                new int[]{android.R.id.text1},
                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        spnQuests.setAdapter(qstAdapter);
    }

}
