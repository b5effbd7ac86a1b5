/*
 * Hosts the four tab fragments in father_view and switches between them from the bottom bar or
 * from the int extra "tab". The order of the fragments list is the index used by onClick, the
 * "tab" extra and loadFragment: 0 home, 1 share, 2 release, 3 chat. loadFragment adds a fragment
 * on first use and reloads it afterwards, then shows it and hides the rest. The message and "mine"
 * buttons open other activities instead, and "mine" goes to login when no user_id is stored.
 */
package com.pribenor.dahuo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;

import com.pribenor.dahuo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：底部标签切换首页活动、分享、发布、聊天四个fragment。
 */
public class Activities extends FragmentActivity implements View.OnClickListener {

	/** 0 首页活动列表，1 分享，2 发布，3 聊天 */
	public static List<Fragment> fragments = new ArrayList<Fragment>();

	FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activities_main);
		fragmentManager = getSupportFragmentManager();
		// Replaced on every onCreate, so after onCreate the static list holds the fragments of
		// this instance.
		fragments = new ArrayList<Fragment>();
		fragments.add(new ActivityFragment()); // 0 首页
		fragments.add(new ShareFragment()); // 1 分享
		fragments.add(new ReleaseFragment()); // 2 发布
		fragments.add(new NewGroupListFregment()); // 3 聊天
		findViewById(R.id.tab_home).setOnClickListener(this);
		findViewById(R.id.tab_share).setOnClickListener(this);
		findViewById(R.id.tab_release).setOnClickListener(this);
		findViewById(R.id.rl_liaotian).setOnClickListener(this);
		findViewById(R.id.mine).setOnClickListener(this);
		findViewById(R.id.iv_notify_logo).setOnClickListener(this);
		loadFragment(getIntent().getIntExtra("tab", 0));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reached when SendActivity brings a running instance forward; the new "tab" extra,
		// default 0, picks the fragment.
		loadFragment(intent.getIntExtra("tab", 0));
	}

	/**
	 * 显示第index个fragment：未添加的先添加，已添加的刷新，其余隐藏。
	 */
	public void loadFragment(int index) {
		// index must be 0 to 3, or get throws.
		Fragment fragment = fragments.get(index);
		FragmentTransaction ft = fragmentManager.beginTransaction();
		if (fragment.isAdded()) {
			if (fragment instanceof MyFragment) {
				((MyFragment) fragment).reload();
			}
		} else {
			ft.add(R.id.father_view, fragment);
			ft.addToBackStack(null);
		}
		ft.commit();
		// Each fragment gets its own transaction: the chosen index is shown and every other one is
		// hidden, so only the chosen tab is left visible.
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment2 = fragments.get(i);
			FragmentTransaction ft2 = fragmentManager.beginTransaction();
			if (index == i) {
				ft2.show(fragment2);
			} else {
				ft2.hide(fragment2);
			}
			ft2.commit();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_home:
			loadFragment(0);
			break;
		case R.id.tab_share:
			loadFragment(1);
			break;
		case R.id.tab_release:
			loadFragment(2);
			break;
		case R.id.rl_liaotian:
			loadFragment(3);
			break;
		case R.id.iv_notify_logo:// 消息中心
			startActivity(new Intent(this, MessageActivity.class));
			break;
		case R.id.mine:// 我的主页，未登录先登录
			if (getSharedPreferences("user", MODE_PRIVATE).getString("user_id", "").length() == 0) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				startActivity(new Intent(this, UserInfoActivity.class));
			}
			break;
		}
	}
}
