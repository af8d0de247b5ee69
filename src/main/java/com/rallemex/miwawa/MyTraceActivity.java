/*
 * Shows a list of the logged-in user's recent reads, replies or collected articles, chosen by the
 * int extra "user_trace". onCreate reads that flag and builds the views, which lets setTitle pick
 * the title and the entityClass sent to the server. It then attaches listeners and posts a query
 * filtered on the stored user id. The async reply is checked, parsed with Gson into articleBean,
 * and the adapter redraws from that shared list. Tapping a row opens NewsDetailActivity with a
 * detail URL built from the row's articleId and the user id.
 */
package com.rallemex.miwawa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rallemex.miwawa.bean.UserReadTraceInfoBean;
import com.rallemex.miwawa.utils.Constant;
import com.rallemex.miwawa.utils.LogUtils;
import com.rallemex.miwawa.utils.OkHttpClientManager;
import com.rallemex.miwawa.utils.ParseJsonUtils;
import com.rallemex.miwawa.utils.SPUtils;
import com.rallemex.miwawa.utils.ToastUtils;
import com.rallemex.miwawa.utils.UIUtils;
import com.rallemex.miwawa.utils.UrlConstant;
import com.rallemex.miwawa.view.RefreshListView;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 我的收藏跟最近浏览跟我的回复
 */
public class MyTraceActivity extends Activity implements View.OnClickListener {

	private Activity mActivity;
	private ProgressBar progressbar_show;
	private TextView tv_title;
	private ImageView iv_back_titlebar;
	private RefreshListView ll_my_trace;
	
	/**
	 * Defaults to -1 when the extra is absent; setTitle only sets a title and entityClass for the
	 * three Constant values.
	 */
	private int traceFlag=-1;
	private String entityClass;
	private String userId;
	private MyAdapter adapter;

	/**
	 * Shared by the adapter and the item click listener; it starts empty, so the list shows no
	 * rows until a reply is parsed.
	 */
	private List<UserReadTraceInfoBean.Data.Rows> articleBean = new ArrayList<UserReadTraceInfoBean.Data.Rows>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mytrace);
		mActivity=this;
		// Must be read before initView, because setTitle inside it switches on traceFlag; initData
		// runs last because it needs entityClass and the adapter to exist.
		traceFlag=getIntent().getIntExtra("user_trace", -1);
		initView();
		initListener();
		initData();
	}	
	
	
	private void initData() {
		progressbar_show.setVisibility(View.VISIBLE);
		// The id saved in shared preferences under "user_id" is both the query filter here and the
		// userId later appended to detail URLs.
		userId = SPUtils.getString(UIUtils.getContext(),"user_id", "");
		if(!TextUtils.isEmpty(userId)){
	        Map<String, String> params = new HashMap<String, String>();
	        // The and[0] keys form one filter condition: field userId equal to the stored id,
	        // applied to the entity view chosen in setTitle.
	        params.put("entityClass", entityClass);
	        params.put("and[0][operator]", "EQ");
	        params.put("and[0][fieldName]", "userId");
	        params.put("and[0][fieldValue]", userId);
	        
	        // Both callbacks hide the progress bar first, so it does not stay visible after either
	        // a reply or an error.
	        OkHttpClientManager.postAsyn(UrlConstant.GET_USER_INFO, new OkHttpClientManager.ResultCallback<String>() {
				@Override
				public void onError(Request request, Exception e) {
					progressbar_show.setVisibility(View.GONE);
					ToastUtils.showSafeToast(mActivity, e.toString());
				}

				@Override
				public void onResponse(String response) {
					LogUtils.i("MyTraceActivity-response:"+response);
					progressbar_show.setVisibility(View.GONE);
					processData(response);
				}
			}, params);
		}else{
			ToastUtils.showSafeToast(mActivity, "查不到登录信息");
		}
	}
	
	
	/** 
	 * 解析json数据
	 * @param jsonStr
	 */
	public void processData(String jsonStr) {
		Gson gson = new Gson();
		//1.判断错误码等错误
		try {
			// checkJson decides whether the reply carries an error; on false or a JSONException
			// the method returns and the current list stays shown.
			boolean bool = ParseJsonUtils.checkJson(mActivity, jsonStr);
			if(!bool){
				return;
			}
		}catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		
		UserReadTraceInfoBean articleviewbean = gson.fromJson(jsonStr, UserReadTraceInfoBean.class);
		// The field is replaced rather than filled, which works because MyAdapter and
		// MyOnItemClickListener read articleBean on every call instead of keeping the old list.
		articleBean = articleviewbean.data.rows;
		adapter.notifyDataSetChanged();
	}
	
	
	private void initView() {
		progressbar_show=(ProgressBar) findViewById(R.id.progressbar_show);
		progressbar_show.setVisibility(View.GONE);
		tv_title=(TextView) findViewById(R.id.tv_title);
		setTitle();
		iv_back_titlebar=(ImageView) findViewById(R.id.iv_back_titlebar);
		iv_back_titlebar.setVisibility(View.VISIBLE);
		ll_my_trace=(RefreshListView) findViewById(R.id.ll_my_trace);
		// The adapter is attached while articleBean is still empty; processData later calls
		// notifyDataSetChanged to show the parsed rows.
		adapter = new MyAdapter();
		ll_my_trace.setAdapter(adapter);
	}
	
	/**
	 * Maps the trace flag to a title and to the entityClass value that selects which server-side
	 * view initData queries.
	 */
	private void setTitle() {
		switch (traceFlag) {
		case Constant.USER_TRACE_READRECENT:
			tv_title.setText("最近浏览");
			entityClass = "com.app.miwawa.api.app.entity.view.ArticleHitsView";
			break;
		case Constant.USER_TRACE_REPLY:
			tv_title.setText("我的回复");
			entityClass = "com.app.miwawa.api.app.entity.view.ArticleCommentsView";
			break;
		case Constant.USER_TRACE_COLLECTION:
			tv_title.setText("我的收藏");
			entityClass = "com.app.miwawa.api.app.entity.view.ArticleCollectsView";
			break;
		}	
	}
	private void initListener() {
		iv_back_titlebar.setOnClickListener(this);
		ll_my_trace.setMyOnRefreshListener(new NewsMyOnRefreshListener());
		ll_my_trace.setOnItemClickListener(new MyOnItemClickListener());
	}

	@Override
	public void onClick(View v) {
		// Only the back arrow is registered with this listener, so any other id falls through to
		// default and does nothing.
		switch (v.getId()) {
		case R.id.iv_back_titlebar:
			finish();
			break;
		default:
			break;
		}
		
	}

	/**
	 *  listView的刷新加载更多的监听
	 */
	class NewsMyOnRefreshListener implements RefreshListView.MyOnRefreshListener {
		
		@Override
		public void onRefreshing() {
			// Pull-to-refresh and load-more end at once without a new request, so the list only
			// changes through initData.
			ll_my_trace.refreshFinished(true);
		}
		
		@Override
		public void onLoadingMore() {
			ll_my_trace.loadMoreFinished();
		}
	}

	
	class MyOnItemClickListener implements AdapterView.OnItemClickListener{
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Example: tapping the first article arrives as position 1, and subtracting one gives
			// index 0 in articleBean.
			position=position-1;//有个空view
			Intent  intent =new Intent(mActivity,NewsDetailActivity.class);
			intent.putExtra("strTitle", articleBean.get(position).title);
			intent.putExtra("pageDetailType", 1);
			intent.putExtra("articleId", articleBean.get(position).articleId);
			String url=UrlConstant.ARTICLE_DETAIL;
			// For articleId 42 and userId "7", this yields ARTICLE_DETAIL followed by
			// ?articleId=42&userId=7.
			url=url+"?articleId="+articleBean.get(position).articleId+"&userId="+userId;
			intent.putExtra("strUrl", url);
			startActivity(intent);
		}
	}

	/**
	 *	listView的适配器 
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return articleBean.size();
		}

		@Override
		public Object getItem(int position) {
			return articleBean.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows carry no separate id here, so the position itself serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHomeNewsHolder holder = null;

			// Row views are recycled: a new one is inflated and its child views cached in a holder
			// tag only once, and reused rows read that holder instead of calling findViewById
			// again.
			if (convertView == null) {
				convertView = UIUtils.inflate(R.layout.item_home_news);
				holder = new ItemHomeNewsHolder();

				holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
				holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				holder.tv_see = (TextView) convertView.findViewById(R.id.tv_see);
				holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
				convertView.setTag(holder);
			} else {
				holder = (ItemHomeNewsHolder) convertView.getTag();
			}

			String originalUrl ="";
			if (!TextUtils.isEmpty(originalUrl)) {
					try {
						OkHttpClientManager.displayImage(holder.iv_icon, originalUrl,R.drawable.def_home_pic);
					} catch (IOException e) {
						e.printStackTrace();
					}	
			} else {
				holder.iv_icon.setImageResource(R.drawable.def_home_pic);
			}			

			
			holder.tv_title.setText(articleBean.get(position).title);
			holder.tv_desc.setText(articleBean.get(position).summary);
			holder.tv_date.setText(articleBean.get(position).createTime);
			// Appending an empty string turns the counts into strings before they reach setText.
			holder.tv_comment.setText(articleBean.get(position).commentCount+"");
			holder.tv_see.setText(articleBean.get(position).hitCount+"");
			return convertView;
		}
		/**
		 * Holds one row's child views so getView can refill a recycled row directly.
		 */
		class ItemHomeNewsHolder {
			public ImageView iv_icon;
			public TextView tv_title;
			public TextView tv_desc;
			public TextView tv_date;
			public TextView tv_comment;
			public TextView tv_see;
		}

	}
}
