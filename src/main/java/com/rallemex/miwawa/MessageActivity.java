/*
 * Shows a two-party message board between the logged-in user and the person passed in the Intent's
 * "targetId" extra. initData reads the saved user id and role, sets up the list adapter and
 * requests the conversation from the server. On success the JSON is parsed into msgListBean, the
 * adapter is refreshed and the list scrolls to its last row. Sending posts the typed text and,
 * once the server accepts it, reloads the whole conversation and clears the input. The adapter
 * draws each row with a send or receive layout depending on whether senderId matches the current
 * user.
 */
package com.rallemex.miwawa;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rallemex.miwawa.base.BaseActivity;
import com.rallemex.miwawa.bean.MessageListBean;
import com.rallemex.miwawa.utils.BitmapHelp;
import com.rallemex.miwawa.utils.ParseJsonUtils;
import com.rallemex.miwawa.utils.SPUtils;
import com.rallemex.miwawa.utils.UIUtils;
import com.rallemex.miwawa.utils.UrlConstant;
import com.rallemex.miwawa.view.RefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 *
 * 消息框
 *
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.tv_send)
    private TextView tv_send;
    @ViewInject(R.id.et_comment)
    private EditText et_comment;
    @ViewInject(R.id.rlv_message)
    private RefreshListView rlv_message;
    @ViewInject(R.id.pb_loading)
    private ProgressBar pbLoading;

    private String strTitle  = "留言板";
    /**
     * Read from SharedPreferences key "user_id"; empty when nothing is stored, which is what makes
     * isLogin false.
     */
    private String user_id;
    private String targetId = "";
    private String curPostUrl;
    private BaseAdapter msgAdapter;
    /**
     * Decides which side of the pair the current user fills: when true the user's id goes in
     * userId and the target's in teacherId, when false the two are swapped, in both the list query
     * and the sent message.
     */
    private Boolean isParent;
    private Boolean isLogin;
    /**
     * The adapter reads this field directly, so processData replaces the whole list and must call
     * notifyDataSetChanged afterwards.
     */
    private List<MessageListBean.Data.Rows> msgListBean = new ArrayList<>();

    @Override
    public View initView() {
        rootView = View.inflate(this, R.layout.activity_messages, null);
        return rootView;
    }

    @Override
    public void findSubView() {
        ViewUtils.inject(this);
    }

    @Override
    public void initTitleView() {
        tv_title.setText(strTitle);
        iv_back_titlebar.setVisibility(View.VISIBLE);
    }

    @Override
    public void initListener() {
        tv_send.setOnClickListener(this);
        iv_back_titlebar.setOnClickListener(this);
    }

    @Override
    public void initData() {
        user_id = SPUtils.getString(UIUtils.getContext(), "user_id", "");
        isParent = SPUtils.getBoolean(UIUtils.getContext(), "is_parent", false);
        isLogin = !TextUtils.isEmpty(user_id);//是否登陆
        Intent intent = getIntent();
        // The extras override the default title; if "strTitle" is missing the title is set to
        // null.
        strTitle = intent.getStringExtra("strTitle");
        targetId = intent.getStringExtra("targetId");

        tv_title.setText(strTitle);

        // For a non-parent user only the input hint and send button text change; the send action
        // itself is the same.
        if(!isParent){
            et_comment.setHint("回复...");
            tv_send.setText("回复");
        }
        msgAdapter = new MultiMsgAdapter();
        rlv_message.setAdapter(msgAdapter);
        // Pull-to-refresh and load-more are wired to a listener that only ends those states, so
        // fresh data arrives only through getDataFromServer.
        rlv_message.setMyOnRefreshListener(new NewsMyOnRefreshListener());
        String cache = "";
        // 如果有缓存 解析缓存
        if (!TextUtils.isEmpty(cache)) {
            processData(cache);
        }
        getDataFromServer();
    }

    /**
     * 获取服务器最新的数据
     */
    private void getDataFromServer() {

        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // Stored in a field that sendMsg overwrites, so it holds whichever request was started
        // last.
        curPostUrl = UrlConstant.PARENT_MSG_LIST_URL;
        params.addBodyParameter("entityClass", "com.app.miwawa.api.app.entity.view.MessageView");
        params.addBodyParameter("limit", "100");
        params.addBodyParameter("offset", "0");

        // Two equality filters joined by AND select one conversation. Example: parent user "u1"
        // with target "t9" sends userId=u1 and teacherId=t9; a non-parent user "t9" with target
        // "u1" sends the same pair, so both sides load the same messages.
        if(isParent) {
            params.addBodyParameter("and[0][operator]", "EQ");
            params.addBodyParameter("and[0][fieldName]", "userId");
            params.addBodyParameter("and[0][fieldValue]", user_id);
            params.addBodyParameter("and[1][operator]", "EQ");
            params.addBodyParameter("and[1][fieldName]", "teacherId");
            params.addBodyParameter("and[1][fieldValue]", targetId);
        }else{
            params.addBodyParameter("and[0][operator]", "EQ");
            params.addBodyParameter("and[0][fieldName]", "userId");
            params.addBodyParameter("and[0][fieldValue]", targetId);
            params.addBodyParameter("and[1][operator]", "EQ");
            params.addBodyParameter("and[1][fieldName]", "teacherId");
            params.addBodyParameter("and[1][fieldValue]", user_id);
        }

        // Ascending createTime puts the newest message last, which is why processData scrolls to
        // the final row.
        params.addBodyParameter("order[0][sort]", "createTime");
        params.addBodyParameter("order[0][order]", "ASC");

        httpUtils.send(HttpRequest.HttpMethod.POST,
                curPostUrl,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        Log.d("test","加载结束-失败"+arg0.toString());
                        pbLoading.setVisibility(View.INVISIBLE);
                    }
                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        Log.d("test","加载结束-成功"+arg0.result);
                        pbLoading.setVisibility(View.INVISIBLE);
                        try {
                            // A false result from checkJson or a JSONException ends the callback,
                            // so processData is never reached and the list keeps its current rows.
                            if (!ParseJsonUtils.checkJson(mActivity, arg0.result)) {
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                        // 解析json
                        processData(arg0.result);
                    }
                });
    }


    public void processData(String result) {
        Gson gson = new Gson();
        // Expects a top-level data object holding a rows array; each row supplies senderId,
        // content and userIcon to the adapter.
        MessageListBean msgBean = gson.fromJson(result, MessageListBean.class);
        msgListBean = msgBean.data.rows;
        // Refreshes rows first and then scrolls to getCount() - 1, the newest message given the
        // ascending sort.
        msgAdapter.notifyDataSetChanged();
        //滚到最下面最新一条数据
        rlv_message.smoothScrollToPosition(rlv_message.getCount() - 1);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send:
                // Trimmed text is checked, so input made only of spaces is rejected with a toast
                // and nothing is sent.
                if(TextUtils.isEmpty(et_comment.getText().toString().trim())){
                    Toast.makeText(mActivity, "内容不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }
                sendMsg();
                break;
            case R.id.iv_back_titlebar:
                finish();
                break;
        }
    }

    /**
     * 发送消息
     */
    private void sendMsg() {
        pbLoading.setVisibility(View.VISIBLE);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        curPostUrl = UrlConstant.SEND_MSG_URL;

        params.addBodyParameter("entityClass", "com.app.miwawa.api.app.entity.wechat.Message");

        // Same role swap as the list query, so the saved message matches the userId and teacherId
        // filter used when the list is reloaded.
        if(isParent){
            params.addBodyParameter("bean[teacherId]", targetId);
            params.addBodyParameter("bean[userId]", user_id);
        }else{
            params.addBodyParameter("bean[teacherId]", user_id);
            params.addBodyParameter("bean[userId]", targetId);
        }
        // Unlike the pair above, receiver and sender do not depend on role: the target always
        // receives and the current user always sends.
        params.addBodyParameter("bean[receiverId]", targetId);
        params.addBodyParameter("bean[senderId]", user_id);
        params.addBodyParameter("bean[content]", et_comment.getText().toString().trim());

        httpUtils.send(HttpRequest.HttpMethod.POST,
                curPostUrl,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        Log.d("test","加载结束-失败"+arg0.toString());
                        pbLoading.setVisibility(View.INVISIBLE);
                    }
                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        Log.d("test","加载结束-成功"+arg0.result);
                        pbLoading.setVisibility(View.INVISIBLE);
                        try {
                            if (!ParseJsonUtils.checkJson(mActivity, arg0.result)) {
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                        // The input is cleared only after the server accepts the message, so on
                        // failure the typed text stays in the box; the reload then brings the new
                        // message in through processData.
                        MessageActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getDataFromServer();
                                et_comment.setText("");
                            }
                        });

                    }
                });
    }


    /**
     * 列表下拉刷新与加载更多：直接结束刷新状态
     */
    class NewsMyOnRefreshListener implements RefreshListView.MyOnRefreshListener {

        /**
         * Ends the refresh state immediately without requesting data again.
         */
        @Override
        public void onRefreshing() {
            //刷新数据结束
            rlv_message.refreshFinished(true);
        }

        @Override
        public void onLoadingMore() {
            rlv_message.loadMoreFinished();
        }
    }


    // ***********************************加载多type数据start************************
    class MultiMsgAdapter extends BaseAdapter {
        public MultiMsgAdapter() {
        }

        @Override
        public int getCount() {
            return msgListBean.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Returns 0 when the row's senderId equals the current user id (own message) and 1
            // otherwise; getView chooses the layout from this value.
            String curId = user_id;
            String senderId = msgListBean.get(position).senderId;
            if(curId.equals(senderId)){
                return 0;
            }else{
                return 1;
            }
        }

        @Override
        public int getViewTypeCount() {
            // BaseAdapter's default count is 1, so this reports 2, matching the two values
            // getItemViewType returns.
            return super.getViewTypeCount() + 1;
        }

        private String imgUrl;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The list only passes back a convertView made for the same view type, so the tag read
            // from it is the holder created with that layout.
            int type = getItemViewType(position);
            switch (type) {
                case 0: {// 我发送的消息
                    MsgListHolder senHolder;
                    if (convertView == null) {
                        convertView = UIUtils.inflate(R.layout.item_send_message);
                        senHolder = new MsgListHolder();
                        senHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                        senHolder.tv_message = (TextView) convertView.findViewById(R.id.tv_message);
                        convertView.setTag(senHolder);
                    } else {
                        senHolder = (MsgListHolder) convertView.getTag();
                    }
                    senHolder.tv_message.setText(msgListBean.get(position).content);
                    break;
                }
                case 1: {// 对方发送的消息
                    MsgListHolder recHolder;
                    if (convertView == null) {
                        convertView = UIUtils.inflate(R.layout.item_receive_message);
                        recHolder = new MsgListHolder();
                        recHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                        recHolder.tv_message = (TextView) convertView.findViewById(R.id.tv_message);
                        convertView.setTag(recHolder);
                    } else {
                        recHolder = (MsgListHolder) convertView.getTag();
                    }
                    recHolder.tv_message.setText(msgListBean.get(position).content);
                    // 非家长时显示对方头像
                    if(!isParent){
                        imgUrl = msgListBean.get(position).userIcon;
                        if (imgUrl != null && !TextUtils.isEmpty(imgUrl.trim())) {
                            // 使用xutils 默认缓存
                            BitmapHelp.getBitmapUtils(mActivity).display(recHolder.iv_icon, imgUrl);
                        }
                    }
                    break;
                }
            }
            return convertView;
        }
    }

    /**
     * Caches the icon and text views of a row layout in the view's tag so findViewById runs only
     * when a row is first inflated.
     */
    static class MsgListHolder {
        public ImageView iv_icon;
        public TextView tv_message;
    }
    // ***********************************加载多type数据end*********************
}
