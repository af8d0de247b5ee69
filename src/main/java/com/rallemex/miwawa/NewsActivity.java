/*
 * Shows one of four lists, chosen by the launching intent's pageItemType: 1 and 2 are article
 * lists, 3 is the recent-conversation list and 4 is the contacts list. initData reads the user id
 * and parent flag from SPUtils, sets up the title-bar menu button and the RefreshListView, shows
 * any cached JSON for types 1, 2 and 4 at once, and then always POSTs to the server through
 * getDataFromServer. A reply that passes the check is cached for those same types and parsed by
 * processData with Gson into one of three lists. ArticleAdapter reads whichever list matches
 * pageItemType. Pull-to-refresh repeats the request, and item clicks open a detail or message
 * screen for the clicked row.
 */
package com.rallemex.miwawa;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rallemex.miwawa.base.BaseActivity;
import com.rallemex.miwawa.bean.ArticleBean;
import com.rallemex.miwawa.bean.ContactsBean;
import com.rallemex.miwawa.bean.RecentContactsBean;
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
 * 资讯页面
 */
public class NewsActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Filled by ViewUtils.inject in findSubView, so it stays null until that call has run.
	 */
	@ViewInject(R.id.rlv_news)
	private RefreshListView rlv_items;
	/**
	 * One adapter serves every page type; on each call it picks its data list and row layout from
	 * pageItemType.
	 */
	private ArticleAdapter articleAdapter;
	/**
	 * SPUtils keys under which the last accepted server reply for each page type is kept; type 3
	 * reads no cache here, so its list starts empty until the server answers.
	 */
	public String HOME_YEBD="HOME_育儿宝典";
	public String HOME_RMHD="HOME_热门活动";
	public String HOME_CONTACTS="HOME_通讯录";
	public String RECENT_CONTACTS="HOME_最近联系";
	@ViewInject(R.id.pb_loading)
	private ProgressBar pbLoading;
	private String strTitle  ="资讯列表";
	private String curPostUrl;
	/**
	 * Overwritten in initData from the intent, defaulting to 1; every switch in this class
	 * branches on it, and a value outside 1 to 4 matches no case, so the adapter reports zero
	 * rows.
	 */
	private int pageItemType=1;//1育儿宝典,2热门活动3最近联系人更新表4通讯录
	/**
	 * Only one of these three lists is filled for a given page, and processData swaps in the
	 * parsed list instead of appending, so each reply fully replaces what was shown, cached rows
	 * included.
	 */
	private List<ArticleBean.Data.Rows> articleBean = new ArrayList<ArticleBean.Data.Rows>();
	private List<ContactsBean.Data.Rows> contactsBean = new ArrayList<ContactsBean.Data.Rows>();
	private List<RecentContactsBean.Data> rContactsBean = new ArrayList<RecentContactsBean.Data>();
	/**
	 * Set only by the pull-to-refresh listener, so the request callbacks call refreshFinished only
	 * for loads that a refresh started, not for the first load from initData.
	 */
	private boolean isRefreshing=false;//是否正在下拉刷新
	private Intent intent;
	private String user_id;
	/**
	 * isLogin only means a non-empty user id is stored; here it only decides whether the login
	 * toast appears.
	 */
	private Boolean isParent,isLogin;

	@Override
	public View initView() {
		rootView = View.inflate(this, R.layout.activity_news, null);
		return rootView;
	}
	@Override
	public void findSubView() {
		ViewUtils.inject(this);
	}
	@Override
	public void initTitleView() {
		tv_title.setText(strTitle);
		tv_menu.setVisibility(View.VISIBLE);
		iv_back_titlebar.setVisibility(View.VISIBLE);
	}
	@Override
	public void initListener() {
		tv_menu.setOnClickListener(this);
		iv_back_titlebar.setOnClickListener(this);
	}
	@Override
	public void initData() {
		user_id = SPUtils.getString(UIUtils.getContext(), "user_id", "");
		isParent = SPUtils.getBoolean(UIUtils.getContext(), "is_parent", false);
		isLogin=!TextUtils.isEmpty(user_id);
		Intent intent = getIntent();
		// Title and type come only from the launching intent; a missing pageItemType extra falls
		// back to 1.
		strTitle = intent.getStringExtra("strTitle");
		pageItemType = intent.getIntExtra("pageItemType", 1);
		tv_title.setText(strTitle);
		// The menu button depends on page type and role: parents on the recent-conversation page
		// get a contacts shortcut, teachers on article pages get a post button, and every other
		// case hides it.
		if (pageItemType==3) {//最近联系人更新表
			if(!isLogin){
				// Only a warning; the request below still goes ahead with the stored user id.
				Toast.makeText(mActivity, "请先登录！", Toast.LENGTH_SHORT).show();
			}
			if (isParent) {//家长
				tv_menu.setText("通讯录");
			}else {//老师不需要通讯录
				tv_menu.setVisibility(View.GONE);
			}
		}else if(pageItemType==1||pageItemType==2){
			if(!isParent){//老师
				tv_menu.setText("发帖");
			}else{//家长不需要
				tv_menu.setVisibility(View.GONE);
			}
		}else {//通讯录不需要按钮
			tv_menu.setVisibility(View.GONE);
		}
		// The adapter is attached before the cache is parsed, so notifyDataSetChanged in
		// processData has a list to redraw.
		articleAdapter = new ArticleAdapter();
		rlv_items.setAdapter(articleAdapter);
		rlv_items.setCacheColorHint(0);
		rlv_items.setSelector(android.R.color.transparent);// 设置默认滑出颜色
		// Refresh and load-more events from the list go to NewsMyOnRefreshListener.
		rlv_items.setMyOnRefreshListener(new NewsMyOnRefreshListener());
		rlv_items.setOnItemClickListener(new MyOnItemClickListener());
		
		// Cached JSON is shown first so the list is not blank while the request runs; the fresh
		// reply then replaces it.
		String cache = "";
		switch (pageItemType) {
		case 1:
			cache = SPUtils.getString(mActivity, HOME_YEBD, "");
			break;
		case 2:
			cache = SPUtils.getString(mActivity, HOME_RMHD, "");
			break;
		case 4:
			cache = SPUtils.getString(mActivity, HOME_CONTACTS, "");
			break;
		default:
			break;
		}
		// processData runs only when SPUtils returned a non-empty string, so a page with no cache
		// skips parsing.
		if (!TextUtils.isEmpty(cache))
			processData(cache);
		//有缓存就先显示缓存，然后再从服务器获取数据
		this.getDataFromServer();
	}
	
//	获取服务器数据
	private void getDataFromServer() {
		// Both callbacks hide the spinner again, so each request shows and clears it once.
		pbLoading.setVisibility(View.VISIBLE);
		//创建联网对象
		HttpUtils httpUtils = new HttpUtils();
		//发送请求
		RequestParams params = new RequestParams();
		// Types 1 and 2 send the same article query, with limit and offset both "0" and an
		// equality filter on articleType; only the filter value differs, chosen by the ternary.
		// Types 3 and 4 use their own URLs and parameters.
		switch (pageItemType) {
		case 1:
			curPostUrl = UrlConstant.BANNER_URL;
			params.addBodyParameter("entityClass", "com.app.miwawa.api.app.entity.view.ArticleView");
			params.addBodyParameter("limit", "0");
			params.addBodyParameter("offset", "0");
			params.addBodyParameter("and[0][operator]", "EQ");
			params.addBodyParameter("and[0][fieldName]", "articleType");
			params.addBodyParameter("and[0][fieldValue]",pageItemType==1? "育儿宝典":"热门活动");
			break;
		case 2:
			curPostUrl = UrlConstant.BANNER_URL;
			params.addBodyParameter("entityClass", "com.app.miwawa.api.app.entity.view.ArticleView");
			params.addBodyParameter("limit", "0");
			params.addBodyParameter("offset", "0");
			params.addBodyParameter("and[0][operator]", "EQ");
			params.addBodyParameter("and[0][fieldName]", "articleType");
			params.addBodyParameter("and[0][fieldValue]",pageItemType==1? "育儿宝典":"热门活动");
			break;
		case 3:
			// Parents and teachers use different session URLs and send the stored user id under a
			// different name, userId or teacherId.
			if(isParent){//家长
				curPostUrl = UrlConstant.PARENT_SESSIONS_URL;
				params.addBodyParameter("userId", user_id);							
			}else {//老师			
				curPostUrl = UrlConstant.TEACHER_SESSIONS_URL;
				params.addBodyParameter("teacherId", user_id);							
			}
			break;
		case 4:
			curPostUrl = UrlConstant.PARENT_MSG_LIST_URL;
			params.addBodyParameter("entityClass", "com.app.miwawa.api.system.entity.view.Account");
			params.addBodyParameter("limit", "0");
			params.addBodyParameter("offset", "0");
			params.addBodyParameter("and[0][operator]", "EQ");
			params.addBodyParameter("and[0][fieldName]", "shopsid");
			params.addBodyParameter("and[0][fieldValue]", "");
			break;
		}
		//发送post请求
		httpUtils.send(HttpRequest.HttpMethod.POST, curPostUrl, params, new RequestCallBack<String>() {
			//联网失败
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.d("test", "加载结束-失败" + error.toString());
				// No list data is touched on failure, so whatever the cache put on screen stays
				// visible.
				pbLoading.setVisibility(View.GONE);
				//结束刷新视图
				if (isRefreshing) {
					// Reset here so a later request that no refresh started does not call
					// refreshFinished.
					isRefreshing = false;
					rlv_items.refreshFinished(true);
				}
				switch (pageItemType) {
				case 1:

					break;
				case 2:

					break;
				}
			}

			// 联网成功
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("test", "加载结束-成功" + responseInfo.result);
				pbLoading.setVisibility(View.GONE);
				//结束刷新视图
				if (isRefreshing) {
					isRefreshing = false;
					rlv_items.refreshFinished(true);
				}
				// A false checkJson result or a JSONException both stop here before caching, so a
				// rejected reply never overwrites the stored cache or the rows on screen.
				try {
					if(!ParseJsonUtils.checkJson(mActivity,responseInfo.result)){
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				// Only replies that passed the check are cached, and type 3 is never cached,
				// matching the cache read in initData.
				switch (pageItemType) {
				case 1:
					//缓存数据
					SPUtils.saveString(mActivity, HOME_YEBD, responseInfo.result);
					break;
				case 2:
					//缓存数据
					SPUtils.saveString(mActivity, HOME_RMHD, responseInfo.result);
					break;
				case 3:						
					break;
				case 4:
					//缓存数据
					SPUtils.saveString(mActivity, HOME_CONTACTS, responseInfo.result);
					break;
				}
				// Cached and fresh JSON go through the same parser, so both must have the same
				// shape.
				processData(responseInfo.result);
			}
		});
	}

	/**
	 * Parses JSON for the current pageItemType into its list and redraws the adapter: Gson maps
	 * types 1 and 2 to ArticleBean.data.rows, type 3 to RecentContactsBean.data and type 4 to
	 * ContactsBean.data.rows.
	 */
	public void processData(String result) {
		Gson gson = new Gson();
		switch (pageItemType) {
		case 1:
			//转换bean
			ArticleBean yebdBean = gson.fromJson(result, ArticleBean.class);
			articleBean = yebdBean.data.rows;
			articleAdapter.notifyDataSetChanged();
		case 2:
			//转换bean
			ArticleBean rmhdBean = gson.fromJson(result, ArticleBean.class);
			articleBean = rmhdBean.data.rows;
			articleAdapter.notifyDataSetChanged();
			break;
		case 3:
			//转换bean
			RecentContactsBean rcBean = gson.fromJson(result, RecentContactsBean.class);
			rContactsBean = rcBean.data;
			articleAdapter.notifyDataSetChanged();
			break;
		case 4:
			//转换bean
			ContactsBean cBean = gson.fromJson(result, ContactsBean.class);
			contactsBean = cBean.data.rows;
			articleAdapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * Only the title-bar menu and back button are registered with this listener, in initListener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_menu:
			switch (pageItemType) {
			case 1:
			case 2:
				// Article types open the editor and pass the current type on to EditNewsActivity.
				intent = new Intent(mActivity, EditNewsActivity.class);
				intent.putExtra("strTitle", "发帖");
				intent.putExtra("pageItemType", pageItemType);
				startActivity(intent);
				break;
			// From the recent-conversation page, the menu opens this same activity as type 4, so
			// the contacts list reuses this screen.
			case 3:
				intent = new Intent(mActivity, NewsActivity.class);
				intent.putExtra("strTitle", "通讯录");
				intent.putExtra("pageItemType", 4);
				startActivity(intent);
				break;
			default:
				break;
			}
			break;
		case R.id.iv_back_titlebar:
			finish();
			break;
		}
	}
	
	class NewsMyOnRefreshListener implements RefreshListView.MyOnRefreshListener {
        @Override
        public void onRefreshing() {
        	// Types 1 to 3 reload from the server and set isRefreshing so the callback closes the
        	// refresh; type 4 closes it at once without a new request.
        	if(pageItemType<=3){
        		isRefreshing=true;
        		getDataFromServer();
        	}else{
        		rlv_items.refreshFinished(true);
        	}
        }
        @Override
        public void onLoadingMore() {
        	// Load-more never fetches anything; the indicator is closed straight away.
        	rlv_items.loadMoreFinished();
        }
    }
	
	class MyOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Click positions count the list's header row, so the first data row arrives as 1 and
            // becomes index 0.
            position=position-1;//避开header
            switch (pageItemType) {
            case 1:
            case 2:
            	//跳转新activity，详细页
            	Intent intent = new Intent(mActivity, NewsDetailActivity.class);
            	intent.putExtra("strTitle", articleBean.get(position).title);
            	intent.putExtra("pageDetailType", 1);
                intent.putExtra("articleId", articleBean.get(position).id);
                // The detail page gets a ready URL with articleId and userId as query parameters,
                // e.g. id 12 and user 5 give ARTICLE_DETAIL?articleId=12&userId=5.
                String url=UrlConstant.ARTICLE_DETAIL+"?articleId="+articleBean.get(position).id+"&userId="+user_id;
                intent.putExtra("strUrl", url);
                startActivity(intent);
            	break;
            case 3://最近联系表
            	Intent intent2 = new Intent(mActivity, MessageActivity.class);
            	// A parent chats with the row's teacher and a teacher with the row's user, so the
            	// target id and title come from different fields.
            	if (isParent) {
            		intent2.putExtra("targetId", rContactsBean.get(position).teacherId);
            		intent2.putExtra("strTitle", rContactsBean.get(position).teacherName);
				}else {
					intent2.putExtra("targetId", rContactsBean.get(position).userId);
					intent2.putExtra("strTitle", rContactsBean.get(position).nickName);
				}
            	startActivity(intent2);
            	break;
            case 4://通讯录
            	Intent intent3 = new Intent(mActivity, MessageActivity.class);
            	intent3.putExtra("strTitle", contactsBean.get(position).name);
            	intent3.putExtra("targetId", contactsBean.get(position).id);
            	startActivity(intent3);
            	break;
            }
        }
	}
	
	
	class ArticleAdapter extends BaseAdapter {
		private String imgUrl;

		@Override
		public int getCount() {
			// Follows the same pageItemType switch as processData, so the row count matches the
			// list that was last parsed.
			int count=0;
			switch (pageItemType) {
			case 1:
			case 2:
				count=articleBean.size();
				break;
			case 3:
				count=rContactsBean.size();
				break;
			case 4:
				count=contactsBean.size();
				break;
			}
			return count;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Types 1 and 2 use the news row layout and types 3 and 4 the contact row layout; a
			// page never changes its type, so every recycled view carries the holder type the tag
			// cast expects.
			switch (pageItemType) {
			case 1:
			case 2:
				ItemHomeNewsHolder newsHolder;// 优化listview
				if (convertView == null) {
					convertView = UIUtils.inflate(R.layout.item_home_news);
					newsHolder = new ItemHomeNewsHolder();
					newsHolder.iv_icon = (ImageView) convertView
							.findViewById(R.id.iv_icon);
					newsHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
					newsHolder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
					newsHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
					newsHolder.tv_see = (TextView) convertView.findViewById(R.id.tv_see);
					newsHolder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
					convertView.setTag(newsHolder);
				} else {
					newsHolder = (ItemHomeNewsHolder) convertView.getTag();
				}
				String imgUrl = articleBean.get(position).picture;
				// An image is requested only when the picture URL is non-blank after trimming.
				if (!TextUtils.isEmpty(imgUrl.trim())) {
					BitmapHelp.getBitmapUtils(mActivity).display(newsHolder.iv_icon, imgUrl);
				}
				newsHolder.tv_title.setText(articleBean.get(position).title);
				newsHolder.tv_desc.setText(articleBean.get(position).summary);
				newsHolder.tv_date.setText(articleBean.get(position).createTime);
				// Appending "" turns the counts into strings for setText.
				newsHolder.tv_comment.setText(articleBean.get(position).commentCount+"");
				newsHolder.tv_see.setText(articleBean.get(position).hitCount+"");
				break;
			case 3:
			case 4:
				ItemContactsHolder contactsHolder;// 优化listview
				if (convertView == null) {
					convertView = UIUtils.inflate(R.layout.item_contacts);
					contactsHolder = new ItemContactsHolder();
					contactsHolder.iv_icon = (ImageView) convertView
							.findViewById(R.id.iv_icon);
					contactsHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
					contactsHolder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
					convertView.setTag(contactsHolder);
				} else {
					contactsHolder = (ItemContactsHolder) convertView.getTag();
				}
				// On the recent list a parent sees the teacher's name and a teacher sees the
				// user's nickname and icon; the contacts list shows name and dept with no image.
				if (pageItemType==3) {//最近联系表
					if (isParent) {
						contactsHolder.tv_name.setText(rContactsBean.get(position).teacherName);
						contactsHolder.tv_desc.setText(rContactsBean.get(position).content);
					}else{
						contactsHolder.tv_name.setText(rContactsBean.get(position).nickName);
						contactsHolder.tv_desc.setText(rContactsBean.get(position).content);	
						// Only the teacher branch loads an icon, and it does so only for a
						// non-blank URL.
						this.imgUrl = rContactsBean.get(position).userIcon;
						if (!TextUtils.isEmpty(this.imgUrl.trim())) {
							BitmapHelp.getBitmapUtils(mActivity).display(contactsHolder.iv_icon, this.imgUrl);
						}
					}
				}else{//通讯录
					contactsHolder.tv_name.setText(contactsBean.get(position).name);
					contactsHolder.tv_desc.setText(contactsBean.get(position).dept);
				}
				break;
			}
			return convertView;
		}
	}

	/**
	 * Holders keep a row's child views in the view tag, so recycled rows skip findViewById.
	 */
	class ItemHomeNewsHolder {
		public ImageView iv_icon;
		public TextView tv_title,tv_desc,tv_date,tv_see,tv_comment;
	}
	/**
	 * Both contact cases fill this holder; iv_icon gets an image only for teachers on the recent
	 * list.
	 */
	class ItemContactsHolder {
		public ImageView iv_icon;
		public TextView tv_name,tv_desc;
	}
}
