/*
 * Shows a saved interview read-only, one row per question with every recorded answer listed under
 * it. onCreate reads the interview id from the launching intent, loads that interview's
 * question-and-answer list through QuestManager and hands the list to QuestAdapter, which builds
 * each row from it. If the intent has no id, no adapter is set and the list stays empty. The back
 * button performs an ordinary back press.
 */
package it.jallario.apollo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import it.jallario.apollo.domain.AnagQuestionarioType;
import it.jallario.apollo.domain.FactQuest;
import it.jallario.apollo.domain.FactQuestExt;
import it.jallario.apollo.util.Const;

import java.util.ArrayList;
import java.util.List;

public class ShowFormActivity extends Activity {

    private QuestAdapter dataSource;
    private ListView lstQuest;
    /**
     * Static, so the id last opened is held by the class and shared by every instance of this
     * activity.
     */
    private static String _curId;
    private List<FactQuestExt> modelQuest;
    private AnagQuestionarioType selQst;
    private QuestManager questManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.show_form_activity);
        lstQuest = (ListView) findViewById(R.id.lstQuest);

        modelQuest = new ArrayList<>();
        questManager = new QuestManager(this);
        selQst = questManager.findQuestById(1);

        //Carico intervista selezionata.
        if (getIntent().getStringExtra(Const.ARG_SELECTEDITEM) !=null
                && !getIntent().getStringExtra(Const.ARG_SELECTEDITEM).isEmpty()) {
            _curId = getIntent().getStringExtra(Const.ARG_SELECTEDITEM);
            modelQuest = questManager.findFactListById(_curId);
            // On a fresh instance dataSource is still null at this point, so a new adapter is
            // built around modelQuest.
            if (dataSource == null) {
                dataSource = new QuestAdapter(this, modelQuest);
            } else {
                dataSource.setQstList(modelQuest);
                dataSource.notifyDataSetChanged();
            }
            lstQuest.setAdapter(dataSource);
        }

        Button btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * The ArrayAdapter base gets only a row layout and no data, so getCount and getView are
     * overridden to read qstList instead. qstList must be non-null before the ListView asks for
     * rows.
     */
    public class QuestAdapter extends ArrayAdapter<FactQuestExt> {
        private List<FactQuestExt> qstList;

        /**
         * Only swaps the backing list. Callers must then call notifyDataSetChanged for the
         * ListView to redraw.
         */
        public void setQstList(List<FactQuestExt> qstList) {
            this.qstList = qstList;
        }

        public QuestAdapter(Context context, List<FactQuestExt> qstList) {
            super(context, R.layout.quest_list_row);
            this.qstList = qstList;

        }

        @Override
        public int getCount() {
            return qstList.size();
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // A new row is inflated on every call and convertView is not reused. Passing parent
            // with attach set to false gives the row the ListView's layout params but leaves
            // adding it to the ListView.
            View rowView = inflater.inflate(R.layout.show_form_list_row, parent, false);

            FactQuestExt lQst = qstList.get(position);

            TextView txtDomanda = (TextView) rowView.findViewById(R.id.txtDomanda);
            txtDomanda.setText(lQst.getDomanda().getDescrizione());

            LinearLayout lay = (LinearLayout) rowView.findViewById(R.id.layRisposta);
            // One TextView is appended to layRisposta for each answer fact, so a question with
            // three facts shows three lines in list order.
            for(FactQuest lIt : lQst.getFatti()){
                TextView lTxt = new TextView(getContext());
                lay.addView(lTxt);
                // BOOLEAN and CONFERMAETA show their answer object's description; the listed text
                // formats show rispostadesc. Any other format leaves the text empty.
                switch (lIt.getFormato()) {
                    case STRING:
                    case INTEGER:
                    case DATE:
                    case FLOAT:
                    case NAZIONE:
                    case LISTANAZIONE:
                    case PHONE:
                    case UTENTE:
                    case ISTAT:
                    case LISTA:
                        lTxt.setText(lIt.getRispostadesc());
                        break;
                    case BOOLEAN:
                    case CONFERMAETA:
                        lTxt.setText(lIt.getRisposta().getDescrizione());
                        break;
                }
            }

            return rowView;
        }
    }
}
