/*
 * Shows the credit log. initViews sets up the list and fetches once through DataPuller with a
 * Response_3507 parser. A successful reply fills the sum line from sumAdd and sumConsume and hands
 * logItems to JiFenRemarkAdapter. A failed status, an empty body or a network error leaves the
 * screen empty without a message.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.beandata.base.BaseData;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.net.DataCallback;
import com.tormelin.commonlib.net.TypedDataParser;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.reader.adapter.JiFenRemarkAdapter;
import com.tormelin.reader.net.response.Response_3507;
import com.jr.changduxiaoshuo.R;

/**
 * Credit log: the credits gained and spent and one row per entry (action 3507).
 */
public class JifenRemarkActivity extends BaseViewModelActivity {
    private JiFenRemarkAdapter adapter;
    private TextView sumView;

    @Override
    public int getLayoutId() {
        return R.layout.act_jifen_remark_layout;
    }

    @Override
    public void initViews() {
        sumView = findViewById(R.id.jifen_sum);
        ListView listView = findViewById(R.id.list);
        adapter = new JiFenRemarkAdapter(this);
        listView.setAdapter(adapter);
        loadLogs();
    }

    private void loadLogs() {
        UrlBuilder builder = new UrlBuilder();
        // Asks only for page 1 with 50 entries and never pages further, so entries past the first
        // 50 are not shown.
        builder.putParam("pi", 1);
        builder.putParam("ps", 50);
        String url = builder.buildUrlWithAction(3507);
        DataPuller.getInstance().pullData(url, new DataCallback<Response_3507>() {
            @Override
            public void onData(String key, BaseData<Response_3507> data) {
                if (data.StatusCode == BaseData.SUCCESS_CODE && data.get() != null) {
                    Response_3507 response = data.get();
                    // jifen_log_sum is formatted with the gained total first and the consumed
                    // total second.
                    sumView.setText(getString(R.string.jifen_log_sum, response.sumAdd, response.sumConsume));
                    adapter.setItems(response.logItems);
                }
            }

            @Override
            public void onError(String key, int code) {

            }
        }, new TypedDataParser<>(Response_3507.class));
    }

    /**
     * launch and start both open the screen with no extras.
     */
    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, JifenRemarkActivity.class));
    }

    public static void start(Activity activity) {
        launch(activity);
    }
}
