/*
 * Shows the rank and strategy pages for one integral category in a ViewPager. onCreate reads the
 * category, sets the strategy button icon, starts a RankDataLoader on the category's URL and shows
 * a loading dialog. On success the loader's callback builds a RankInfo from the JSON result and
 * fills the pager with a rank page and a strategy page; on failure it dismisses the dialog and
 * shows a toast. The strategy button jumps to the second page and logs a click event, and message
 * what 3 refreshes the rank page and adapter.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.integral.MyIntegralRankPage;
import com.iflytek.elpmobile.englishweekly.integral.MyIntegralStrategePage;
import com.iflytek.elpmobile.englishweekly.integral.MyIntegralType;
import com.iflytek.elpmobile.englishweekly.integral.RankDataLoader;
import com.iflytek.elpmobile.englishweekly.integral.RankInfo;
import com.iflytek.elpmobile.englishweekly.integral.RankInfoListener;
import com.iflytek.elpmobile.englishweekly.integral.adapter.IntegralPagerAdapter;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.LoadingDialog;
import com.iflytek.elpmobile.englishweekly.utils.ImageOptionsFactory;
import com.iflytek.elpmobile.englishweekly.utils.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyIntegralActivity extends BaseActivity implements
		RankInfoListener, View.OnClickListener {

	private ViewPager viewPager = null;
	private ImageView strategyButton = null;
	/**
	 * Category from the integer "type" extra (0 when absent), mapped by
	 * MyIntegralType.mapIntToValue; it picks the button icon, the load URL, the rank list and
	 * which click event is logged.
	 */
	private MyIntegralType integralType = null;
	private LoadingDialog loadingDialog = null;
	private RankDataLoader dataLoader = null;
	private DisplayImageOptions imageOptions = null;
	private RankInfo rankInfo = null;
	private MyIntegralRankPage rankPage = null;
	private IntegralPagerAdapter pagerAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_integral_activity);
		integralType = MyIntegralType.mapIntToValue(getIntent().getIntExtra(
				"type", 0));
		viewPager = (ViewPager) findViewById(R.id.my_integral_viewpager);
		strategyButton = (ImageView) findViewById(R.id.my_integral_activity_rightbtn);
		strategyButton.setImageResource(integralType.getBtnResId());
		findViewById(R.id.my_integral_activity_back).setOnClickListener(this);
		strategyButton.setOnClickListener(this);
		loadingDialog = new LoadingDialog(this);
		dataLoader = new RankDataLoader();
		dataLoader.setListener(this);
		// The listener is set before load, so the result reaches getRankInforOnSuccess or
		// getRankInforOnFailure on this activity; both callbacks dismiss the dialog shown below.
		dataLoader.load(integralType.getUrl());
		imageOptions = ImageOptionsFactory.createOptions(R.drawable.ic_rank_popedom);
		loadingDialog.show(getResources().getString(R.string.loading), true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public byte activityId() {
		return 29;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_integral_activity_back:
			finish();
			break;
		case R.id.my_integral_activity_rightbtn:
			// Index 1 is the strategy page, the second page added in getRankInforOnSuccess; the
			// switch then logs the same click to both analytics libraries under a per-category
			// event name.
			viewPager.setCurrentItem(1, true);
			switch (integralType) {
			case GOLD:
				StatService.onEvent(MyIntegralActivity.this,
						"click_gold_stratege", "default");
				MobclickAgent.onEvent(MyIntegralActivity.this,
						"click_gold_stratege");
				break;
			case SOCRE:
				StatService.onEvent(MyIntegralActivity.this,
						"click_score_stratege", "default");
				MobclickAgent.onEvent(MyIntegralActivity.this,
						"click_score_stratege");
				break;
			case USE_DAYS:
				StatService.onEvent(MyIntegralActivity.this,
						"click_days_stratege", "default");
				MobclickAgent.onEvent(MyIntegralActivity.this,
						"click_days_stratege");
				break;
			case RECORD_TIMES:
				StatService.onEvent(MyIntegralActivity.this,
						"click_length_stratege", "default");
				MobclickAgent.onEvent(MyIntegralActivity.this,
						"click_length_stratege");
				break;
			}
			break;
		}

	}

	@Override
	public void getRankInforOnSuccess() {
		// getResult is cast to JSONObject, so on success the loader's result must be one. The rank
		// page is added first and the strategy page second, and onClick depends on that order.
		rankInfo = new RankInfo((JSONObject) dataLoader.getResult());
		List list = new ArrayList();
		list.add(rankPage = new MyIntegralRankPage(this, integralType,
				rankInfo.getRankList(integralType), imageOptions));
		list.add(new MyIntegralStrategePage(this, integralType));
		pagerAdapter = new IntegralPagerAdapter();
		pagerAdapter.setPages(list);
		viewPager.setAdapter(pagerAdapter);
		loadingDialog.dismiss();
	}

	@Override
	public void getRankInforOnFailure() {
		loadingDialog.dismiss();
		ToastUtils.show(this, "数据加载失败");
	}

	@Override
	public void onHandleMessage(Message msg) {
		// rankPage and pagerAdapter are only assigned in getRankInforOnSuccess, so what 3 must
		// come after a successful load; it redraws the rank page and then the adapter.
		switch (msg.what) {
		case 3:
			rankPage.refresh();
			pagerAdapter.refreshPages();
			break;
		}
	}

}
