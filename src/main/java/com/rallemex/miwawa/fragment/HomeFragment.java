/*
 * Drives the home screen: a looping banner ViewPager with indicator dots, a row of category
 * shortcuts, and a pull-to-refresh list of two article groups. initData first replays any cached
 * JSON from SharedPreferences, then getDataFromServer sends three POSTs to one endpoint, which
 * differ only in their body parameters. Each successful response is cached and passed to
 * processData, which fills bannerBean or one of the two article lists. processArticleListData then
 * merges the article lists, with a title row ahead of each group, into articleBean for
 * MultiArticleAdapter. The loading counter and isRefreshing together decide when pull-to-refresh
 * is ended.
 */
package com.rallemex.miwawa.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rallemex.miwawa.NewsActivity;
import com.rallemex.miwawa.NewsDetailActivity;
import com.rallemex.miwawa.R;
import com.rallemex.miwawa.base.BaseFragment;
import com.rallemex.miwawa.bean.ArticleBean;
import com.rallemex.miwawa.bean.BannerBean;
import com.rallemex.miwawa.utils.BitmapHelp;
import com.rallemex.miwawa.utils.LogUtils;
import com.rallemex.miwawa.utils.ParseJsonUtils;
import com.rallemex.miwawa.utils.SPUtils;
import com.rallemex.miwawa.utils.UIUtils;
import com.rallemex.miwawa.utils.UrlConstant;
import com.rallemex.miwawa.view.RefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Home页面
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

	private ImageView iv_jxlx, iv_rmhd, iv_yrbd;
	/**
	 * One Intent field is shared by every click handler, including the banner click listener, and
	 * each handler overwrites it before calling startActivity.
	 */
	private Intent intent;
	private String strTitle = "首页";
	private View header1;
	private View header2;
	private ProgressBar pbLoading;
	private PopupWindow mPopupWindow;

	private RefreshListView rlv_home;

	private ViewPager vp_home_photo;
	private int currentPosition;// 当前的位置
	private LinearLayout ll_home_point;

	private BrandAdapter brandAdapter;

	/**
	 * SharedPreferences keys, one per request type, each holding the raw JSON of that type's last
	 * successful response so initData can show content before the network answers.
	 */
	public String HOME_Banner = "HOME_Banner";
	public String HOME_YEBD = "HOME_育儿宝典";
	public String HOME_RMHD = "HOME_热门活动";
	/**
	 * Backs both BrandAdapter and the indicator dots, so its size must match ll_home_point's child
	 * count; processData replaces the list and rebuilds the dots together.
	 */
	private List<BannerBean.Data.Rows> bannerBean = new ArrayList<BannerBean.Data.Rows>();
	private List<ArticleBean.Data.Rows> articleRmBean = new ArrayList<ArticleBean.Data.Rows>();
	private List<ArticleBean.Data.Rows> articleYrBean = new ArrayList<ArticleBean.Data.Rows>();
	/**
	 * The flattened list that MultiArticleAdapter renders; it is only rebuilt as a whole by
	 * processArticleListData and never edited in place.
	 */
	private List<ArticleBean.Data.Rows> articleBean = new ArrayList<ArticleBean.Data.Rows>();

	private MultiArticleAdapter multiArticleAdapter;

	private boolean isRefreshing = false;
	/**
	 * Each getDataFromServer(int) call increments it before sending, and each callback, success or
	 * failure, decrements it once, so it reaches 0 only when every request in flight has returned.
	 */
	private int loading;// 还没有返回的请求数

	private int currentPos;

	/**
	 * Only indices 0 to 2 have a case in getDataFromServer(); index 3 sends no request, so a
	 * refresh issues three requests.
	 */
	private String[] items = {"Banner", "育儿宝典", "热门活动", "家校联系"};
	private String user_id;
	private Boolean isParent;

	@Override
	public View initView() {
		rootView = View.inflate(getActivity(), R.layout.fragment_home, null);
		return rootView;
	}

	@Override
	public void findSubView() {
		// rootView must already be set by initView, because every lookup here goes through it.
		pbLoading = (ProgressBar) rootView.findViewById(R.id.pb_loading);
		rlv_home = (RefreshListView) rootView.findViewById(R.id.lv_home);
		header1 = UIUtils.inflate(R.layout.view_home_top_banner);
		header2 = UIUtils.inflate(R.layout.view_category);
		//将头部viewpager 添加到ListView的头部位置
		rlv_home.addHeaderView(header1);
		// Headers appear in the order added, so the banner sits above the category row, and both
		// sit above the article rows.
		rlv_home.addHeaderView(header2);

		vp_home_photo = (ViewPager) header1.findViewById(R.id.vp_home_photo);
		ll_home_point = (LinearLayout) header1.findViewById(R.id.ll_home_point);
		iv_yrbd = (ImageView) header2.findViewById(R.id.iv_yrbd);
		iv_rmhd = (ImageView) header2.findViewById(R.id.iv_rmhd);
		iv_jxlx = (ImageView) header2.findViewById(R.id.iv_jxlx);
	}

	@Override
	public void initTitleView() {
		// tv_title, tv_city, iv_arrow, iv_search and ib_menu belong to the title bar supplied by
		// BaseFragment.
		tv_title.setText(strTitle);
		tv_city.setVisibility(View.VISIBLE);
		iv_arrow.setVisibility(View.VISIBLE);
		iv_search.setVisibility(View.GONE);
		ib_menu.setVisibility(View.VISIBLE);
	}

	@Override
	public void initListener() {
		// 设置点击事件
		iv_search.setOnClickListener(this);
		// iv_search is hidden in initTitleView but is still wired here, so showing it again is
		// enough to bring back its toast.
		ib_menu.setOnClickListener(this);
		tv_city.setOnClickListener(this);
		iv_yrbd.setOnClickListener(this);
		iv_rmhd.setOnClickListener(this);
		iv_jxlx.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// If no user_id was stored this is the empty string, and it goes into the article detail
		// URL unchanged.
		user_id = SPUtils.getString(UIUtils.getContext(), "user_id", "");
		isParent = SPUtils.getBoolean(UIUtils.getContext(), "is_parent", false);
		brandAdapter = new BrandAdapter();
		// The adapter is attached while bannerBean is still empty, so until banner data arrives
		// the pager shows BrandAdapter's two local placeholder pages.
		vp_home_photo.setAdapter(brandAdapter);
		vp_home_photo.setOnPageChangeListener(new MyOnPageChangeListener());

		// Listview
		multiArticleAdapter = new MultiArticleAdapter();
		rlv_home.setAdapter(multiArticleAdapter);
		rlv_home.setCacheColorHint(0);
		rlv_home.setSelector(android.R.color.transparent);

		rlv_home.setMyOnRefreshListener(new NewsMyOnRefreshListener());
		rlv_home.setOnItemClickListener(new MyOnItemClickListener());

		//获取Banner的缓存数据
		String cache = SPUtils.getString(mActivity, HOME_Banner, "");
		// Cached responses are parsed before the network call, so the list and banner show the
		// last known data at once; each article cache rebuilds the whole article list on its own.
		if(!TextUtils.isEmpty(cache)){
			//解析和处理json数据
			processData(cache,0);
		}

		//获取育儿宝典的缓存数据
		cache = SPUtils.getString(mActivity, HOME_YEBD, "");
		if(!TextUtils.isEmpty(cache)){
			//解析和处理json数据
			processData(cache,1);
		}

		//获取热门活动的缓存数据
		cache = SPUtils.getString(mActivity, HOME_RMHD, "");
		if(!TextUtils.isEmpty(cache)){
			//解析和处理json数据
			processData(cache,2);
		}

		// Fresh responses arrive after the cached ones have been applied, so processData
		// overwrites the cached state with server data.
		getDataFromServer();

	}

	// 获取网络数据
	private void getDataFromServer() {
		// The switch maps index i straight to request type i; index 3 falls through with no case.
		for (int i = 0; i < items.length; i++) {
			switch (i) {
				case 0:
					getDataFromServer(0);
					break;
				case 1:
					getDataFromServer(1);
					break;
				case 2:
					getDataFromServer(2);
					break;
			}
		}
	}

	private void getDataFromServer(final int dataType) {
		// A new HttpUtils and RequestParams per call keeps the three requests independent, and the
		// callback reads dataType from the final parameter.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();

		pbLoading.setVisibility(View.VISIBLE);
		// The counter must be incremented before send, because the callback decrements it;
		// otherwise a fast reply could drive it below zero.
		loading++;
		switch (dataType) {
			// All three requests go to BANNER_URL; the entityClass body parameter picks the server
			// entity, and for articles an articleType filter picks the group.
			case 0:
				//字段传参 
				params.addBodyParameter("entityClass", "com.app.miwawa.api.app.entity.banner.Banner");
				break;
			case 1:
				//字段传参 
				params.addBodyParameter("entityClass", "com.app.miwawa.api.app.entity.view.ArticleView");
				// limit 2 with offset 0 asks for the first two matching articles, so the home list
				// shows at most two rows under each title.
				params.addBodyParameter("limit", "2");
				params.addBodyParameter("offset", "0");
				//文章的分类
				params.addBodyParameter("and[0][operator]", "EQ");
				params.addBodyParameter("and[0][fieldName]", "articleType");
				params.addBodyParameter("and[0][fieldValue]", "育儿宝典");
				break;
			case 2:

				//字段传参  
				params.addBodyParameter("entityClass", "com.app.miwawa.api.app.entity.view.ArticleView");
				params.addBodyParameter("limit", "2");
				params.addBodyParameter("offset", "0");
				//文章的分类
				params.addBodyParameter("and[0][operator]", "EQ");
				params.addBodyParameter("and[0][fieldName]", "articleType");
				params.addBodyParameter("and[0][fieldValue]", "热门活动");
				break;
		}

		httpUtils.send(HttpRequest.HttpMethod.POST, UrlConstant.BANNER_URL, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				Log.d("test", "加载结束-失败" + exception.toString());
				pbLoading.setVisibility(View.INVISIBLE);
				// Pull-to-refresh is ended by whichever request returns last, and it reports false
				// from here and true from onSuccess; an initial load never ends a refresh because
				// isRefreshing is false.
				if (--loading == 0 && isRefreshing) {
					isRefreshing = false;
					rlv_home.refreshFinished(false);
				}

				// A failed article request still rebuilds the list, so the title rows appear along
				// with whatever article data is already held, even when nothing was cached.
				switch (dataType) {
					case 1:
						processArticleListData();
						break;
					case 2:
						processArticleListData();
						break;
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("test", "加载结束-成功" + responseInfo.result);
				pbLoading.setVisibility(View.INVISIBLE);
				if (--loading == 0 && isRefreshing) {// 三个请求都返回后结束刷新
					isRefreshing = false;
					rlv_home.refreshFinished(true);
				}
				// A response rejected by checkJson, or one that throws JSONException, is neither
				// cached nor parsed, so the previous data and cache stay in place.
				try {
					if (!ParseJsonUtils.checkJson(mActivity, responseInfo.result)) return;
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}

				// The raw response is cached before it is parsed, so the next initData replays
				// exactly this text through the same processData path.
				switch (dataType) {
					case 0:
						//保存一份缓存数据
						SPUtils.saveString(mActivity, HOME_Banner, responseInfo.result);
						//同服务器交互，解析和处理json数据
						processData(responseInfo.result, 0);
						break;
					case 1:
						//保存一份缓存数据
						SPUtils.saveString(mActivity, HOME_YEBD, responseInfo.result);
						//同服务器交互，解析和处理json数据
						processData(responseInfo.result, 1);
						break;
					case 2:
						//保存一份缓存数据
						SPUtils.saveString(mActivity, HOME_RMHD, responseInfo.result);
						//同服务器交互，解析和处理json数据
						processData(responseInfo.result, 2);
						break;

				}

			}
		});
	}

	/**
	 * dataType follows the request codes: 0 for banner, 1 for 育儿宝典 articles, 2 for 热门活动 articles.
	 * Types 1 and 2 replace their own list and rebuild the merged article list; any other value
	 * does nothing.
	 */
	public void processData(String result, int dataType) {
		Gson gson = new Gson();
		BannerBean bannerBeanList;
		ArticleBean articleBeanList;

		if(dataType==1){

			articleBeanList = gson.fromJson(result, ArticleBean.class);
			articleYrBean = articleBeanList.data.rows;

			processArticleListData();

		}else if(dataType==2){

			articleBeanList = gson.fromJson(result, ArticleBean.class);
			articleRmBean = articleBeanList.data.rows;
			processArticleListData();
		}
		else if(dataType==0){
			//解析json 
			bannerBeanList = gson.fromJson(result, BannerBean.class);
			bannerBean = bannerBeanList.data.rows;

			// 清空现有内容
			ll_home_point.removeAllViews();
			currentPosition = 0;// 新的点从第一个开始

			// 创建对应数目的点
			LogUtils.i("bannerBean.size():" + bannerBean.size());

			// One dot per banner, all disabled at first; the enabled state switches the selector
			// drawable to show the current page.
			for (int i = 0; i < bannerBean.size(); i++) {
				ImageView point = new ImageView(mActivity);
				point.setImageResource(R.drawable.selector_bg_home_point);// 背景选择器

				point.setEnabled(false); // 状态选择器
				// 父容器是谁，就根据谁生成布局参数
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UIUtils.dp2px(8), UIUtils.dp2px(8));
				params.leftMargin = UIUtils.dp2px(16);// 设置左边距
				point.setLayoutParams(params);// 设置布局参数
				ll_home_point.addView(point);// 给容器添加指示性的小圆点
			}
			// A new adapter forces the ViewPager to drop pages it built for the old bannerBean;
			// notifyDataSetChanged alone would keep pages whose views the adapter reports as
			// unchanged.
			brandAdapter = new BrandAdapter();
			vp_home_photo.setAdapter(brandAdapter);
			if (bannerBean.size() > 0) {
				ll_home_point.getChildAt(0).setEnabled(true);
				// Starting far from 0 lets the user swipe backwards as well as forwards. With 3
				// banners the pager starts at 300, and 300 % 3 = 0 maps to the first banner and
				// its enabled dot.
				vp_home_photo.setCurrentItem(bannerBean.size() * 100);
			}

		}
	}

	/**
	 * Builds articleBean as [育儿宝典 title, its articles, 热门活动 title, its articles]; with two
	 * articles in each group that gives 6 rows, with titles at indices 0 and 3.
	 */
	public void processArticleListData() {
		articleBean.clear();

		ArticleBean articleBeanOut=new ArticleBean();
		ArticleBean.Data articleDataInner=  articleBeanOut.new Data();

		ArticleBean.Data.Rows rowsYr   = articleDataInner.new Rows();
		ArticleBean.Data.Rows rowsRm   = articleDataInner.new Rows();

		// dataType -1 marks a title row: getItemViewType maps it to view type 0, and dataImg
		// supplies the category icon that only title rows use.
		rowsYr.dataType=-1;
		rowsYr.dataTitle="育儿宝典";
		rowsYr.dataImg=R.drawable.home_classify_01;

		rowsRm.dataType=-1;
		rowsRm.dataTitle="热门活动";
		rowsRm.dataImg=R.drawable.home_classify_02;

		// Gson leaves rows null when the JSON has no rows array, and addAll would throw on null,
		// so a missing group becomes empty.
		if(articleYrBean==null){
			articleYrBean=new ArrayList<ArticleBean.Data.Rows>();
		}
		if(articleRmBean==null){
			articleRmBean=new ArrayList<ArticleBean.Data.Rows>();
		}
		articleBean.add(rowsYr);
		articleBean.addAll(articleYrBean);
		articleBean.add(rowsRm);
		articleBean.addAll(articleRmBean);

		//刷新adapter
		multiArticleAdapter.notifyDataSetChanged();

	}

	@Override
	public void onClick(View v) {
		// The three ll_ ids exist only inside the popup layout, so those cases run only after
		// showPopbWindow has assigned mPopupWindow.
		switch (v.getId()) {
			case R.id.ib_menu:
				showPopbWindow();
				break;

			case R.id.iv_search:
				Toast.makeText(getActivity(), "搜索... ", Toast.LENGTH_SHORT).show();
				break;
			// pageItemType tells NewsActivity which category to open: 1 for 育儿宝典, 2 for 热门活动, 3
			// for 家校联系, the same codes used for title rows in MyOnItemClickListener.
			case R.id.iv_yrbd:
				intent = new Intent(mActivity, NewsActivity.class);
				intent.putExtra("strTitle", "育儿宝典");
				intent.putExtra("pageItemType", 1);
				startActivity(intent);
				break;
			case R.id.iv_rmhd:
				intent = new Intent(mActivity, NewsActivity.class);
				intent.putExtra("strTitle", "热门活动");
				intent.putExtra("pageItemType", 2);
				startActivity(intent);
				break;
			case R.id.iv_jxlx:
				intent = new Intent(mActivity, NewsActivity.class);
				intent.putExtra("strTitle", "家校联系");
				intent.putExtra("pageItemType", 3);
				startActivity(intent);
				break;
			// 品牌介绍
			case R.id.ll_brand:
				// The popup is dismissed before the new activity starts, so it is not left open
				// behind that activity.
				mPopupWindow.dismiss();
				intent = new Intent(mActivity, NewsDetailActivity.class);
				intent.putExtra("strTitle", "品牌介绍");
				intent.putExtra("pageDetailType", 0);
				intent.putExtra("strUrl", UrlConstant.BRAND_URL);
				startActivity(intent);
				break;

			case R.id.ll_course:
				mPopupWindow.dismiss();
				intent = new Intent(mActivity, NewsDetailActivity.class);
				intent.putExtra("strTitle", "课程体系");
				intent.putExtra("pageDetailType", 0);
				intent.putExtra("strUrl", UrlConstant.COURSE_URL);
				startActivity(intent);
				break;

			case R.id.ll_education:
				mPopupWindow.dismiss();
				intent = new Intent(mActivity, NewsDetailActivity.class);
				intent.putExtra("strTitle", "教学体系");
				intent.putExtra("pageDetailType", 0);
				intent.putExtra("strUrl", UrlConstant.EDUCATION_URL);
				startActivity(intent);
				break;

			default:
				break;
		}
	}

	/**
	 * Each call inflates a new content view and builds a new PopupWindow, then binds the three
	 * menu rows to this fragment's onClick.
	 */
	private void showPopbWindow() {
		// 找到PopupWindow的布局填充
		View contentview = UIUtils.inflate(R.layout.view_popup_menu);
		LinearLayout ll_brand, ll_course, ll_education;

		ll_brand = (LinearLayout) contentview.findViewById(R.id.ll_brand);
		ll_course = (LinearLayout) contentview.findViewById(R.id.ll_course);
		ll_education = (LinearLayout) contentview.findViewById(R.id.ll_education);

		// 给各个元素添加监听
		ll_brand.setOnClickListener(this);
		ll_course.setOnClickListener(this);
		ll_education.setOnClickListener(this);

		// 通过popupwindow 对象把当前的布局显示在屏幕当中
		contentview.setFocusable(true);
		contentview.setFocusableInTouchMode(true);

		// mPopupWindow is reassigned on every call, so onClick always dismisses the popup that was
		// shown most recently.
		mPopupWindow = new PopupWindow(mActivity);
		mPopupWindow.setContentView(contentview);

		// 使用popupwindow的注意事项：如果要控制里面一些控件的交互，如果在pop里面加入button/listview动态设置空的drawbleable

		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));// 让窗体可以点击外面可以交互
		// 设置popup的宽高,参数：具体像素/wrap_content/match_parent
		mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// 设置popup的焦点,让popwindow拿到焦点
		mPopupWindow.setFocusable(true);
		// 设置popup能否被外部点击
		mPopupWindow.setOutsideTouchable(false);

		// 显示在title的下方，右对齐
		int xoff = UIUtils.getScreenWidth() - contentview.getWidth();
		mPopupWindow.showAsDropDown(rl_basetitle, xoff, 0);
	}

	// 适配viewpager

	class BrandAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// With no banners there are exactly two placeholder pages. Otherwise the count is
			// Integer.MAX_VALUE, so the pager behaves as an endless loop and instantiateItem folds
			// each position back with a modulo.
			if (bannerBean.size() <= 0) {
				return 2;
			}
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View v, Object obj) {
			return v == obj; // obj 是instantiateItem返回的对象
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Works together with instantiateItem returning the ImageView itself, which is also
			// what isViewFromObject compares against.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView;
			// Placeholder mode: position 0 and position 1 show two different local drawables, and
			// these pages get no click listener.
			if (bannerBean.size() <= 0) {
				imageView = new ImageView(mActivity);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setImageResource(position == 0 ? R.drawable.ic_launcher : R.drawable.ic_logo2);
				imageView.setTag("http://www.sample.example/comingsoon/index.html");
				System.out.println("轮播图-本地");
				container.addView(imageView);
			} else {
				// Maps a virtual position onto a real banner; with 4 banners, position 402 gives
				// 402 % 4 = 2, the third banner.
				final int pos = position % bannerBean.size();
				imageView = new ImageView(mActivity);
				// The tag carries contentUrl to the click listener, which reads it from the
				// clicked view instead of capturing pos.
				imageView.setTag(bannerBean.get(pos).contentUrl);
				BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
				bitmapUtils.display(imageView, bannerBean.get(pos).bannerUrl);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				container.addView(imageView);

				// Returning false leaves the touch unconsumed, so the click listener below still
				// receives the tap.
				imageView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return false;
					}
				});
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						intent = new Intent(mActivity, NewsDetailActivity.class);
						intent.putExtra("strTitle", "Banner");
						intent.putExtra("pageDetailType", 0);
						intent.putExtra("strUrl", v.getTag().toString());
						startActivity(intent);
					}
				});

			}
			return imageView;
		}
	}

	//Listview 的adapter
	class MultiArticleAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Title rows are included, so the count is the number of articles plus two once
			// processArticleListData has run.
			return articleBean.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Title rows have dataType -1 and become view type 0; any row whose dataType is 0 becomes
		 * type 1, the article layout.
		 */
		@Override
		public int getItemViewType(int position) {
			// dataType 为 -1 的分类标题行对应类型 0
			return articleBean.get(position).dataType + 1;
		}

		@Override
		public int getViewTypeCount() {
			// BaseAdapter's default is 1, so this reports two view types, which matches the two
			// cases in getView and keeps recycling limited to views of the same type.
			return super.getViewTypeCount() + 1;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {


			int type = getItemViewType(position);
			switch (type) {
				case 0:

					ItemHomeHolder itemHolder;
					// The ListView only passes back a convertView of the same view type, so the
					// tag cast to ItemHomeHolder or ItemHomeNewsHolder below matches the layout
					// that was inflated.
					if (convertView == null) {
						convertView = UIUtils.inflate(R.layout.item_home);
						itemHolder = new ItemHomeHolder();
						itemHolder.iv_homeitem = (ImageView) convertView
								.findViewById(R.id.iv_homeitem);
						itemHolder.tv_homeitem = (TextView) convertView
								.findViewById(R.id.tv_homeitem);
						convertView.setTag(itemHolder);
					}  else {
						itemHolder = (ItemHomeHolder) convertView.getTag();
					}
					itemHolder.iv_homeitem.setImageResource(articleBean.get(position).dataImg);
					itemHolder.tv_homeitem.setText(articleBean.get(position).dataTitle);

					break;
				case 1:

					ItemHomeNewsHolder newsHolder;
					if (convertView == null) {
						convertView = UIUtils.inflate(R.layout.item_home_news);
						newsHolder = new ItemHomeNewsHolder();
						newsHolder.iv_icon = (ImageView) convertView
								.findViewById(R.id.iv_icon);
						newsHolder.tv_title = (TextView) convertView
								.findViewById(R.id.tv_title);
						newsHolder.tv_desc = (TextView) convertView
								.findViewById(R.id.tv_desc);
						newsHolder.tv_date = (TextView) convertView
								.findViewById(R.id.tv_date);
						newsHolder.tv_see = (TextView) convertView
								.findViewById(R.id.tv_see);
						newsHolder.tv_comment = (TextView) convertView
								.findViewById(R.id.tv_comment);
						convertView.setTag(newsHolder);
					}  else {
						newsHolder = (ItemHomeNewsHolder) convertView.getTag();
					}

				// The image is loaded only when picture is non-blank after trimming, so an empty
				// or whitespace-only value is never passed to the loader.
				String imgUrl = articleBean.get(position).picture;
				if (imgUrl != null && !TextUtils.isEmpty(imgUrl.trim())) {
					BitmapHelp.getBitmapUtils(mActivity).display(newsHolder.iv_icon, imgUrl);
				}

				newsHolder.tv_title.setText(articleBean.get(position).title);
				newsHolder.tv_desc.setText(articleBean.get(position).summary);
				newsHolder.tv_date.setText(articleBean.get(position).createTime);
				// The counts are turned into strings first, because setText with an int would be
				// read as a string resource id.
				newsHolder.tv_comment.setText(articleBean.get(position).commentCount+"");
				newsHolder.tv_see.setText(articleBean.get(position).hitCount+"");

					break;

			}

			return convertView;
		}
	}

	class ItemHomeNewsHolder {

		public ImageView iv_icon;
		public TextView tv_title, tv_desc, tv_date, tv_see, tv_comment;


	}

	class ItemHomeHolder {

		public ImageView iv_homeitem;
		public TextView tv_homeitem;


	}

	// 适配viewpager
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		// 当页面被选中的时候执行
		@Override
		public void onPageSelected(int position) {
			// Without banners no dots exist, so getChildAt would return null; the guard skips dot
			// updates while only placeholder pages are showing.
			if (bannerBean.size() > 0) {
				int newPostion = 0;
				// The virtual position is folded back the same way as in instantiateItem, so the
				// enabled dot matches the banner on screen, for example position 301 with 3
				// banners gives dot 1.
				newPostion = position % bannerBean.size();
				// 先把旧的点设为不可用，再把新的点设为可用
				ll_home_point.getChildAt(currentPosition).setEnabled(false);
				ll_home_point.getChildAt(newPostion).setEnabled(true);
				currentPosition = newPostion;
			}

		}

		// 页面在滚动的时候执行
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		// 页面状态发生变化的时候执行
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
		}
	}

	class MyOnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The list position is shifted down by 3 to get an articleBean index; positions 0 to 2
			// are clamped to index 0.
			int pos=0;
			if(position<3){//头部隐藏
				pos=0;
			}else{
				pos=position-3;
			}
			// Taps on positions beyond the current data, such as a footer, are ignored instead of
			// indexing past the end of articleBean.
			if (pos >= articleBean.size()) {
				return;// 列表还没有这一行
			}
			int type = multiArticleAdapter.getItemViewType(pos);
			switch(type){

				case 0 :
					Intent intent = new Intent(mActivity, NewsActivity.class);
					intent.putExtra("strTitle", articleBean.get(pos).dataTitle);
					// A title row's text decides the category code: 1 for 育儿宝典, and 2 for any
					// other title, which covers 热门活动.
					intent.putExtra("pageItemType", "育儿宝典".equals(articleBean.get(pos).dataTitle)?1:2); //1：育儿宝典，2：热门活动
					startActivity(intent);
					break;
				case 1 :

						intent = new Intent(mActivity, NewsDetailActivity.class);
						intent.putExtra("strTitle", articleBean.get(pos).title);
						intent.putExtra("pageDetailType", 1);
						intent.putExtra("articleId", articleBean.get(pos).id );

						String url = UrlConstant.ARTICLE_DETAIL;
						// The detail URL carries the article id and the stored user id as query
						// parameters, for example ARTICLE_DETAIL + "?articleId=12&userId=" +
						// user_id.
						url = url + "?articleId=" + articleBean.get(pos).id + "&userId=" + user_id;
						intent.putExtra("strUrl", url );
						startActivity(intent);


					break;

			}
		}
	}

	// 刷新事件的接口实现
	class NewsMyOnRefreshListener implements RefreshListView.MyOnRefreshListener {

		@Override
		public void onRefreshing() {
			// The flag is set before the requests are sent, so the last callback to return sees it
			// and ends the refresh animation.
			isRefreshing = true;
			// 获取网络数据，重新请求
			getDataFromServer();
		}

		/**
		 * The home list has no further pages, so loading more is ended at once and no request is
		 * made.
		 */
		@Override
		public void onLoadingMore() {
			// 结束加载更多状态
			rlv_home.loadMoreFinished();

		}
	}

}
