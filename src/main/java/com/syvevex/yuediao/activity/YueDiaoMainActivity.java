package com.syvevex.yuediao.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.RadioGroup;

import com.syvevex.yuediao.R;
import com.syvevex.yuediao.ui.BaseActivity;

/**
 * The launcher: bottom tabs 约钓, 鱼泡, 闲鱼, 消息 and 我. A tab's fragment is made anew each time
 * the tab is chosen, in place of the one shown before.
 */
public class YueDiaoMainActivity extends BaseActivity {

	private static final int[] TABS = { R.id.btn_index, R.id.yupao, R.id.xianyu,
			R.id.btn_conversation, R.id.rbMe };
	private int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yuediao_main);
		RadioGroup tabs = (RadioGroup) findViewById(R.id.tab_menu);
		tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < TABS.length; i++) {
					if (TABS[i] == checkedId) {
						showTab(i);
					}
				}
			}
		});
		tabs.check(R.id.btn_index);
	}

	void showTab(int index) {
		if (index == current) {
			return;
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.main_content, newTab(index)).commit();
		current = index;
	}

	private Fragment newTab(int index) {
		switch (index) {
		case 0:
			return new IndexFragment();
		case 1:
			return new YuPaoFragment();
		case 2:
			return new XianyuFragment();
		case 3:
			return new MsgFragment();
		default:
			return new MeFragment();
		}
	}
}
