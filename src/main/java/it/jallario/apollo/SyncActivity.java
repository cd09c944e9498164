/*
 * Shows a live log of a sync run and receives SyncManager's progress through ISyncListener. The
 * start button disables itself and calls doSync. The listener callbacks then add a start line, a
 * row per task as each task opens and closes, and finally a completion line with a Close button.
 * itemMap links each task to the row made in startLogItem, so stopLogItem can mark that same row
 * finished. Back is refused while the manager reports a run in progress.
 */
package it.jallario.apollo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import it.jallario.apollo.interfaces.IAsyncTask;
import it.jallario.apollo.interfaces.ISyncListener;
import it.jallario.apollo.sync.SyncManager;

import java.util.HashMap;
import java.util.Map;

public class SyncActivity extends Activity implements ISyncListener {

    /**
     * Static, so shared by every activity instance: full-width, content-height params used by each
     * log row and by the Close button.
     */
    private static final RelativeLayout.LayoutParams _layoutParamsParent =
            new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

    /**
     * Placement for a row's title on the left and its progress or check icon on the right. One
     * object of each is reused by every row.
     */
    private RelativeLayout.LayoutParams _layoutParamsItemsLeft;
    private RelativeLayout.LayoutParams _layoutParamsItemsRight;
    private LinearLayout layLogSync;

    private Map<IAsyncTask, LogItemRow> itemMap;
    private SyncManager syncManager;
    private ScrollView scrLogSync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView. The indeterminate-progress
        // feature enables setProgressBarIndeterminateVisibility, which syncStarted and
        // syncCompleted use.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_sync);
        layLogSync = (LinearLayout) findViewById(R.id.layLogSync);
        // Clears any children declared in the layout, so only log entries appear.
        layLogSync.removeAllViews();

        scrLogSync = (ScrollView) findViewById(R.id.scrLogSync);

        itemMap = new HashMap<>();
        _layoutParamsItemsLeft = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        _layoutParamsItemsLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        _layoutParamsItemsLeft.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        // setMargins takes pixels: 10 px on the left for titles, and 25 px on the right for icons
        // below.
        _layoutParamsItemsLeft.setMargins(10, 0, 0, 0);

        _layoutParamsItemsRight = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        _layoutParamsItemsRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        _layoutParamsItemsRight.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        _layoutParamsItemsRight.setMargins(0, 0, 25, 0);


        Button btnStartSync = (Button) findViewById(R.id.btnStartSync);
        btnStartSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button first keeps repeated taps from calling doSync again.
                // Nothing in this class enables it again.
                v.setEnabled(false);
                getSyncManager().doSync();
            }
        });
    }


    @Override
    public void onBackPressed(){
        // While isRunning is true the activity stays open and a toast asks the user to wait.
        // Otherwise back works as usual.
        if(!getSyncManager().isRunning) {
            super.onBackPressed();
        }else{
            Toast lToast = Toast.makeText(this, R.string.msg_need_wait_tx, Toast.LENGTH_LONG);
            lToast.show();
        }
    }

    /**
     * One log line for a task: the task name on the left and a progress spinner on the right. When
     * the task finishes, the spinner gives way to a check icon and the title gains the row count.
     */
    private class LogItemRow extends RelativeLayout {
        private ImageView image;
        private TextView title;
        private ProgressBar bar;

        public LogItemRow(Context context, String aTaskName) {
            super(context);
            this.setLayoutParams(_layoutParamsParent);

            title = new TextView(context);
            title.setLayoutParams(_layoutParamsItemsLeft);
            title.setText(aTaskName);
            title.setPadding(10, 2, 0, 2);
            this.addView(title);

            // If the spinner cannot be created, the failure is logged and the row is kept without
            // it, which is why setFinished checks bar for null.
            try {
                bar = new ProgressBar(context);
                bar.setLayoutParams(_layoutParamsItemsRight);
                bar.getLayoutParams().height = 32;
                bar.getLayoutParams().width = 32;
                this.addView(bar);
            }catch(Exception e){
                Log.e("PROGRESSBAR", e.getLocalizedMessage(), e);
            }
        }

        public void setFinished(Context context, int aiRows){
            if(bar != null) {
                bar.setVisibility(View.GONE);
            }
            // Appends the row count; for example, title T with aiRows 12 becomes "T (12)".
            title.setText(title.getText() + " ("+ aiRows +")");

            image = new ImageView(context);
            image.setLayoutParams(_layoutParamsItemsRight);
            image.setImageResource(R.drawable.check32);
            image.getLayoutParams().height = 32;
            image.getLayoutParams().width = 32;
            this.addView(image);
        }

    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void syncStarted() {
        // Changes views directly, so it must be invoked on the UI thread, unlike startLogItem,
        // which posts its own view work.
        setProgressBarIndeterminateVisibility(true);

        RelativeLayout.LayoutParams lLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

        TextView txtFinished = new TextView(this);
        txtFinished.setLayoutParams(lLayout);
        txtFinished.setText(R.string.tx_started);
        txtFinished.setPadding(10, 20, 0, 2);
        layLogSync.addView(txtFinished);
    }

    @Override
    public void syncCompleted() {
        setProgressBarIndeterminateVisibility(false);

        RelativeLayout.LayoutParams lLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

        TextView txtFinished = new TextView(this);
        txtFinished.setLayoutParams(lLayout);
        txtFinished.setText(R.string.tx_completed);
        txtFinished.setPadding(10, 20, 0, 2);
        layLogSync.addView(txtFinished);

        Button btnClose = new Button(this);
        btnClose.setLayoutParams(_layoutParamsParent);
        btnClose.setText(R.string.btn_close);
        layLogSync.addView(btnClose);
        btnClose.setOnClickListener( new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The scroll is posted so it runs after the new text and button are laid out. Scrolling at
        // once would stop short of them.
        scrLogSync.post(new Runnable() {
            @Override
            public void run() {
                scrLogSync.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    @Override
    public void startLogItem(final IAsyncTask aTask) {
        // The row is built and mapped on the caller's thread. Only adding it to the layout is
        // posted to the UI thread, so this may be called from a background task.
        final LogItemRow lItem = new LogItemRow(this, aTask.getTaskName());
        itemMap.put(aTask, lItem );

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                layLogSync.addView(lItem);
                scrLogSync.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    @Override
    public void stopLogItem(IAsyncTask aTask, int aiRows) {
        // Unknown tasks are ignored. setFinished changes views directly, so this must run on
        // the UI thread.
        if(itemMap.containsKey(aTask)){
            itemMap.get(aTask).setFinished(this, aiRows);
        }
    }


    private SyncManager getSyncManager(){
        // One manager per activity, so onBackPressed checks the same instance the start button
        // used.
        if(syncManager == null){
            syncManager = new SyncManager(this);
        }
        return syncManager;
    }

}
