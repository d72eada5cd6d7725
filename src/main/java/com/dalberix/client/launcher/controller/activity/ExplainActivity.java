/*
 * Shows two collapsible help panels whose image, switch icon and divider line change together when
 * a panel is tapped. onCreate binds the views and sizes the text, and onClick keeps an open flag
 * for each panel so that at most one is open: opening either one forces the other closed. Both
 * flags start false, so each panel starts closed and its first tap opens it.
 */
package com.dalberix.client.launcher.controller.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalberix.client.launcher.controller.R;
import com.dalberix.client.launcher.controller.utils.DisplayUtil;

public class ExplainActivity extends BaseActivity {
	private ImageButton ib_switch_1;
	private ImageButton ib_switch_2;
	private LinearLayout ll_explain_1;
	private TextView tv_title_1;
	private TextView tv_content_1;
	private LinearLayout ll_explain_2;
	private TextView tv_title_2;
	private TextView tv_content_2;
	private ImageView iv_issue_1;
	private ImageView iv_issue_2;
	private View v_line_1;
	private View v_line_2;
	/**
	 * Scaled density of the display, read in onCreate and passed to DisplayUtil.px2sp for each
	 * text size.
	 */
	private float fontScale;
	private boolean isOpen1;
	private boolean isOpen2;

	private int[] titles = { R.string.explain_1_title,
			R.string.explain_2_title };
	private int[] contents = { R.string.explain_1_content,
			R.string.explain_2_content, };
	private int[] images = { R.drawable.explain_issue_1,
			R.drawable.explain_issue_2, };
	/**
	 * Index 0 is the icon set on a closed panel and index 1 the icon set on an open one.
	 */
	private int[] ibs = { R.drawable.switch_on, R.drawable.switch_off, };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Allows the lock screen to activate while this window is visible and the screen is on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
		setContentView(R.layout.activity_explain);
		fontScale = getResources().getDisplayMetrics().scaledDensity;
		title.setText(R.string.explain_title);
		ll_explain_1 = (LinearLayout) findViewById(R.id.ll_explain_1);
		tv_title_1 = (TextView) findViewById(R.id.tv_title_1);
		tv_content_1 = (TextView) findViewById(R.id.tv_content_1);
		ib_switch_1 = (ImageButton) findViewById(R.id.ib_switch_1);
		iv_issue_1 = (ImageView) findViewById(R.id.iv_issue_1);
		v_line_1 = findViewById(R.id.v_line_1);
		ll_explain_2 = (LinearLayout) findViewById(R.id.ll_explain_2);
		tv_title_2 = (TextView) findViewById(R.id.tv_title_2);
		tv_content_2 = (TextView) findViewById(R.id.tv_content_2);
		ib_switch_2 = (ImageButton) findViewById(R.id.ib_switch_2);
		iv_issue_2 = (ImageView) findViewById(R.id.iv_issue_2);
		v_line_2 = findViewById(R.id.v_line_2);

		// Both titles get 60 and both contents 42, each run through DisplayUtil.px2sp with the
		// density read above before being applied.
		tv_title_1.setTextSize(DisplayUtil.px2sp(60f, fontScale));
		tv_content_1.setTextSize(DisplayUtil.px2sp(42f, fontScale));
		tv_title_2.setTextSize(DisplayUtil.px2sp(60f, fontScale));
		tv_content_2.setTextSize(DisplayUtil.px2sp(42f, fontScale));

		// Only the two panel containers register this activity as listener, and onClick matches
		// the tapped view against them by reference.
		ll_explain_1.setOnClickListener(this);
		ll_explain_2.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == ll_explain_1) {
			if (isOpen1) {
				ib_switch_1.setImageResource(ibs[0]);
				iv_issue_1.setVisibility(View.GONE);
				v_line_1.setVisibility(View.VISIBLE);
			} else {
				ib_switch_1.setImageResource(ibs[1]);
				iv_issue_1.setVisibility(View.VISIBLE);
				ib_switch_2.setImageResource(ibs[0]);
				iv_issue_2.setVisibility(View.GONE);
				v_line_2.setVisibility(View.VISIBLE);
				v_line_1.setVisibility(View.GONE);
				isOpen2 = false;
			}
			// Flipped after the branch, which read the old value to choose between closing and
			// opening.
			isOpen1 = !isOpen1;
		} else if (v == ll_explain_2) {
			if (isOpen2) {
				ib_switch_2.setImageResource(ibs[0]);
				iv_issue_2.setVisibility(View.GONE);
				v_line_2.setVisibility(View.VISIBLE);
			} else {
				ib_switch_2.setImageResource(ibs[1]);
				iv_issue_2.setVisibility(View.VISIBLE);
				ib_switch_1.setImageResource(ibs[0]);
				iv_issue_1.setVisibility(View.GONE);
				v_line_1.setVisibility(View.VISIBLE);
				v_line_2.setVisibility(View.GONE);
				isOpen1 = false;
			}
			isOpen2 = !isOpen2;
		}
	}
}
