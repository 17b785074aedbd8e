package com.syvevex.yuediao.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.syvevex.yuediao.R;
import com.syvevex.yuediao.ui.BaseActivity;

/**
 * The launcher: bottom tabs 约钓, 鱼泡, 闲鱼, 消息 and 我. A tab's fragment is made the first time
 * the tab is chosen; leaving a tab detaches it, so its view is made anew when it is chosen again.
 */
public class YueDiaoMainActivity extends BaseActivity {

	private static final int[] TABS = { R.id.btn_index, R.id.yupao, R.id.xianyu,
			R.id.btn_conversation, R.id.rbMe };
	private Fragment[] fragments = new Fragment[TABS.length];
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
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (current >= 0) {
			ft.detach(fragments[current]);
		}
		if (fragments[index] == null) {
			fragments[index] = newTab(index);
			ft.add(R.id.main_content, fragments[index]);
		} else {
			ft.attach(fragments[index]);
		}
		ft.commit();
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
