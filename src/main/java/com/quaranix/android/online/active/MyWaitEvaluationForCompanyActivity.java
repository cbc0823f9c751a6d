/*
 * Lists the records CompanyComentBaoMing returns for the current Basic.UserID and opens
 * EvaluationForCompanyActivity for a tapped row, using the activity_my_wait_evaluation layout.
 * Loads run on one worker thread at a time: the thread field is set while a fetch runs, and
 * MyHandler, on the main thread, appends the posted rows, redraws the list and clears the field.
 * onResume and pull-to-refresh reset to page 1 and clear the list before loading. Load-more, when
 * no load is running, moves to the next page so that its rows are appended. onCreate only builds
 * the views and leaves the first fetch to onResume.
 */
package com.quaranix.android.online.active;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaranix.android.adapter.MyBaseAdapter;
import com.quaranix.android.lib.ImageLoader;
import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.model.ListItemModel;
import com.quaranix.android.online.data.Basic;
import com.quaranix.android.online.data.BasicDataSource;
import com.quaranix.android.widget.PullToRefreshListView;
import com.quaranix.android.widget.PullToRefreshRelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;

public class MyWaitEvaluationForCompanyActivity extends Activity implements
        PullToRefreshRelativeLayout.OnRefreshListener, View.OnClickListener, MyBaseAdapter.IConvertView {

    public ImageView mBackImageView;

    private PullToRefreshRelativeLayout mRefreshRelativeLayout;// 下拉加载
    private PullToRefreshListView mRefreshListView;

    public MyBaseAdapter myBaseAdapter = null;
    /**
     * Shared with MyBaseAdapter. It is changed only on the main thread, by the handler and by the
     * two reset paths, and each change is followed by notifyDataSetChanged.
     */
    private ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();

    private PromptMessage mPromptMessage;
    private MyHandler mHandler = new MyHandler(this);
    public Context context;

    /**
     * pageSize stays 20. After a reset the first request asks for page 1. One load-more makes
     * pageIndex 2, and those rows are appended, so a full second page leaves 40 rows in the list.
     */
    private int pageSize = 20;
    private int pageIndex = 1;

    /**
     * Busy flag: non-null while a worker is running. loadDataSource and onLoadMore both check it,
     * and stopThread resets it.
     */
    private Thread thread;

    public ImageLoader mImageLoader = null;

    static class MyHandler extends Handler {
        /**
         * Because the reference is weak, a pending message does not keep the activity alive;
         * handleMessage returns early if it is gone.
         */
        WeakReference<MyWaitEvaluationForCompanyActivity> mActivity;

        public MyHandler(MyWaitEvaluationForCompanyActivity activity) {
            mActivity = new WeakReference<MyWaitEvaluationForCompanyActivity>(
                    activity);
        }

        /**
         * Runs on the main thread once the worker posts message 0 with its rows. It hides the
         * loading prompt, frees the busy flag, appends the rows and refreshes the adapter.
         */
        @Override
        public void handleMessage(Message msg) {
            MyWaitEvaluationForCompanyActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            activity.mPromptMessage.CloseLoadingRelativeLayout();
            activity.stopThread();
            @SuppressWarnings("unchecked")
            ArrayList<ListItemModel> rows = (ArrayList<ListItemModel>) msg.obj;
            activity.list.addAll(rows);
            activity.myBaseAdapter.notifyDataSetChanged();
            // Basic.msg is static shared state read after the rows are shown; any non-empty value
            // is reported through the error prompt.
            if (!Basic.msg.equals("")) {
                activity.mPromptMessage.ErrorPrompt(Basic.msg);
            }
            super.handleMessage(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_wait_evaluation);
        // No load is started here; onResume runs next and does the first fetch, so start-up
        // requests page 1 only once.
        context = this;
        // Created before onResume, whose loadDataSource uses it to show the loading prompt.
        mPromptMessage = new PromptMessage(findViewById(R.id.mPromprMessage));
        initView();
    }

    /**
     * Refetches page 1 on every resume, so rows evaluated on the next screen drop out when the
     * user comes back. The list is cleared first because the handler appends.
     */
    @Override
    protected void onResume() {
        pageIndex = 1;
        list.clear();
        myBaseAdapter.notifyDataSetChanged();
        loadDataSource();
        super.onResume();
    }

    // 数据源
    private void loadDataSource() {
        // Returns without doing anything while a worker is running, so overlapping calls are not
        // queued.
        if (thread == null) {
            mPromptMessage
                    .LoadingPrompt(
                            false,
                            MyWaitEvaluationForCompanyActivity.this
                                    .getString(R.string.loading_01));
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // If the fetch throws JSONException, the empty list is still posted, so the
                    // handler closes the prompt and frees the busy flag.
                    ArrayList<ListItemModel> _list = new ArrayList<ListItemModel>();
                    try {
                        // Basic.UserID is read on the worker thread when the request is built. The
                        // handler appends the results to the list the adapter shares.
                        _list = BasicDataSource
                                .CompanyComentBaoMing(Basic.UserID,
                                        pageIndex, pageSize);
                    } catch (JSONException e) {
                        Log.i("mlog", "loadDataSource异常信息:" + e.getMessage());
                    }
                    // The handler does not check the what value; any message it receives is
                    // treated as a result list.
                    mHandler.obtainMessage(0, _list).sendToTarget();
                }
            });
            if (!thread.isAlive()) {
                thread.start();
            }
        }
    }

    /**
     * Clearing the field frees the busy flag; it does not interrupt a worker that is already
     * running.
     */
    private void stopThread() {
        if (thread != null) {
            mHandler.removeCallbacks(thread);
            thread = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Only the busy flag is reset here; a running worker still finishes and posts to the
        // handler.
        stopThread();
        super.onDestroy();
    }

    private void initView() {
        mBackImageView = (ImageView) this.findViewById(R.id.mBackImageView);
        mBackImageView.setOnClickListener(this);
        mRefreshListView = (PullToRefreshListView) this
                .findViewById(R.id.mRefreshListView);
        // Load-more is switched off on the list view itself, separately from the onLoadMore
        // callback below.
        mRefreshListView.setLoadMore(false);
        myBaseAdapter = new MyBaseAdapter(this, R.layout.list_item, list, this);
        myBaseAdapter.setIConvertView(this);
        mRefreshListView.setAdapter(myBaseAdapter);
        mRefreshRelativeLayout = (PullToRefreshRelativeLayout) this
                .findViewById(R.id.mRefreshRelativeLayout);
        mRefreshRelativeLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout) {
        // Same reset as onResume: page 1, an empty list and a redraw, so the appended rows start
        // from scratch.
        pageIndex = 1;
        list.clear();
        myBaseAdapter.notifyDataSetChanged();
        loadDataSource();
        // Code 0 is reported right after the worker starts, so the indicator closes before the
        // rows arrive.
        pullToRefreshLayout.refreshFinish(0);
    }

    @Override
    public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout) {
        // While a load is still running the request is dropped and pageIndex stays.
        if (thread == null) {
            // The page moves forward before loadDataSource because the worker reads pageIndex when
            // it runs, and the guard ensures a worker really starts. For example, pageIndex 1
            // while idle becomes 2, and the worker requests page 2.
            pageIndex++;
            loadDataSource();
        }
        // The indicator is closed whether or not a load was started.
        pullToRefreshLayout.loadmoreFinish(0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mBackImageView:
                this.finish();
                this.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
        }
    }

    @Override
    public void ConvertView(int position, View view, final ListItemModel model) {
        TextView mTitleTextView = (TextView) view
                .findViewById(R.id.mTitleTextView);
        mTitleTextView.setText(model.getTitle());

        TextView mPriceTextView = (TextView) view
                .findViewById(R.id.mPriceTextView);
        mPriceTextView.setText(model.getUnitName());
        TextView mTimeTextView = (TextView) view
                .findViewById(R.id.mTimeTextView);
        mTimeTextView.setText(model.getCreatedt());
        TextView mAddressTextView = (TextView) view
                .findViewById(R.id.mAddressTextView);
        mAddressTextView.setText(model.getAddress());

        LinearLayout mListItemLinearLayout = (LinearLayout) view
                .findViewById(R.id.mListItemLinearLayout);

        // A fresh listener is bound on each call and captures this row's model, so a reused row
        // view opens the record it currently displays.
        mListItemLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // EvaluationForCompanyActivity receives only the record id, under the key "id".
                bundle.putString("id", model.getId());
                intent.putExtras(bundle);
                intent.setClass(MyWaitEvaluationForCompanyActivity.this,
                        EvaluationForCompanyActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);

            }
        });
    }

}
