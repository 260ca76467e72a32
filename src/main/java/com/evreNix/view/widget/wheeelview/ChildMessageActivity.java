/*
 * Shows a full-screen dialog where the user picks a year and a month on two wheels, then passes
 * the chosen strings to the static listener. onCreate builds the views, then fills both wheels
 * with generated lists whose placeholder entries start selected. The confirm button first reveals
 * the hidden wheel panel; on later taps it rejects a placeholder choice with an animated warning,
 * or passes year and month on and finishes. Cancel passes "0", "0", and both buttons clear the
 * static listener before finishing.
 */
package com.evreNix.view.widget.wheeelview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evreNix.view.widget.wheeelview.view.WheelView;
import com.facebook.internal.ListWheelAdapter;
import com.facebook.internal.PanelTouchListener;
import com.facebook.internal.WheelItemSelectedListener;
import com.facebook.internal.WheelLinkSpan;
import com.facebook.internal.WheelPlaceholder;
import com.facebook.internal.plugin.R;
import com.facebook.internal.pw;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChildMessageActivity extends Activity implements View.OnClickListener {
	public WheelView yearWheel, monthWheel;
	public TextView marginTextView;
	public LinearLayout warningLayout;
	public RelativeLayout wheelLayout;
	/**
	 * These lists also back the wheel adapters, so a wheel's current index indexes them directly.
	 */
	public List<String> years, months;
	/**
	 * Static, so it is shared across instances and outlives each one; closeDialog nulls it.
	 */
	public static pw listener ;

	/**
	 * These static accessors let code outside the activity reach its private fields and helpers.
	 */
	public static LinearLayout getWarningLayout(ChildMessageActivity activity) {
		return activity.warningLayout;
	}

	public static String getMonthOf(ChildMessageActivity activity) {
		return activity.getSelectedMonth();
	}

	public static RelativeLayout getWheelLayout(ChildMessageActivity activity) {
		return activity.wheelLayout;
	}

	public static String getYearOf(ChildMessageActivity activity) {
		return activity.getSelectedYear();
	}

	public static void openWheelLayout(ChildMessageActivity activity) {
		activity.showWheelLayout();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 页面全屏显示注意要在调用setContentView之前设置
		setContentView(R.layout.activity_dialog);
		// initViews must run first: initWheelData uses the wheel fields it assigns.
		initViews();
		initWheelData();
	}

	private void initViews() {
		TextView tvsure = findViewById(R.id.tv_sure);
		LinearLayout totalLayout = findViewById(R.id.rl_total);
		TextView tvcontent = findViewById(R.id.tvcontent);
		TextView tv_cancle = findViewById(R.id.tv_cancle);
		yearWheel = findViewById(R.id.wheelViewYear);
		monthWheel = findViewById(R.id.wheelViewMonth);
		warningLayout = findViewById(R.id.ll_warning);
		wheelLayout = findViewById(R.id.whLL);
		marginTextView = findViewById(R.id.tv_margin20);
		yearWheel.setBackgroundResource(R.drawable.transparent_bg);
		monthWheel.setBackgroundResource(R.drawable.transparent_bg);
		tvsure.setOnClickListener(this);
		tv_cancle.setOnClickListener(this);
		WheelItemSelectedListener onItemSelectedListener = new WheelItemSelectedListener(this,tvsure);
		monthWheel.setOnItemSelectedListener(onItemSelectedListener);
		yearWheel.setOnItemSelectedListener(onItemSelectedListener);
		tvcontent.setHighlightColor(getResources().getColor(android.R.color.transparent));
		Pattern pattern;
		SpannableString spannableString= new SpannableString(tvcontent.getText());
		// Text wrapped in '#' marks the clickable part; the greedy pattern spans from the first
		// '#' to the last on a line.
		pattern = Pattern.compile("#.*#");
		ClickableSpan wheelLink= new WheelLinkSpan(this);
		applyClickableSpan(tvcontent, spannableString, pattern, wheelLink);
		totalLayout.setOnTouchListener(new PanelTouchListener(this));

	}

	private void initWheelData() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		months = new ArrayList<>();
		years = new ArrayList<>();
		// 101 slots hold the placeholder plus 100 years, counting down from the current year.
		for (int i = 0; i < 101; i++) {
			if (i == WheelPlaceholder.YEAR_INDEX) {
				years.add(WheelPlaceholder.YEAR);
			} else {
				// Past the placeholder the offset gains 1, so no year is skipped: with current
				// year Y and placeholder at k (0 to 100), slot k-1 holds Y-k+1 and slot k+1 holds
				// Y-k, ending at Y-99 in slot 100.
				String s = i < WheelPlaceholder.YEAR_INDEX ? year - i + "" : year - i + 1 + "";
				years.add(s);
			}
		}
		for (int i = 0; i < 13; i++) {
			if (i == WheelPlaceholder.MONTH_INDEX) {
				months.add(WheelPlaceholder.MONTH);
			} else {
				// Same shift as for years, giving "01" to "12"; "%2d" pads with a space, which
				// becomes '0' (5 gives " 5", then "05").
				String s = i < WheelPlaceholder.MONTH_INDEX ? String.format("%2d", i + 1).replace(" ", "0") : String.format("%2d", i).replace(" ", "0");
				months.add(s);
			}
		}
		yearWheel.setAdapter(new ListWheelAdapter<>(years));
		// Starting on the placeholder makes the user move both wheels before confirming passes.
		yearWheel.setCurrentItem(WheelPlaceholder.YEAR_INDEX);
		yearWheel.setLineSpacingMultiplier(2.7f);
		yearWheel.setScaleContent(1.0f);
		yearWheel.setTextSize(16.0f);
		monthWheel.setAdapter(new ListWheelAdapter<>(months));
		monthWheel.setCurrentItem(WheelPlaceholder.MONTH_INDEX);
		monthWheel.setLineSpacingMultiplier(2.7f);
		monthWheel.setScaleContent(1.0f);
		monthWheel.setTextSize(16.0f);
	}

	// The back key is ignored; the dialog closes only through its buttons
	@Override
	public void onBackPressed() {

	}

	private void showWheelLayout() {
		marginTextView.setVisibility(View.GONE);
		if (wheelLayout.getVisibility() == View.GONE) {
			wheelLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.open_whellview));
			wheelLayout.setVisibility(View.VISIBLE);
		}
	}

	private void closeDialog() {
		if(listener!=null){
		listener = null;
		}
		finish();
	}

	private String getSelectedYear() {
		// Valid only after initWheelData has filled the list this wheel's adapter shows.
		return years.get(yearWheel.getCurrentItem());
	}
	private String getSelectedMonth() {
		return months.get(monthWheel.getCurrentItem());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_sure) {
			// The first confirm only opens the wheels; validation happens on a later tap.
			if (wheelLayout.getVisibility() == View.GONE) {
				showWheelLayout();
			} else {
				// A placeholder on either wheel blocks the result and shows the warning instead.
				if (WheelPlaceholder.YEAR.equals(getSelectedYear())||WheelPlaceholder.MONTH.equals(getSelectedMonth())) {
					toggleWarning(this, true);
				} else {
					toggleWarning(this, false);
					if(listener!= null){
						listener.h(getSelectedYear(), getSelectedMonth());
					}
					closeDialog();
				}
			}
		} else if (v.getId() == R.id.tv_cancle) {
			if(listener!= null){
				// Cancel still notifies the listener, using "0" for both values.
				listener.h("0", "0");
			}
			closeDialog();
		}
	}

	private void applyClickableSpan(TextView view, SpannableString spannableString, Pattern pattern, ClickableSpan what) {
		Matcher matcher = pattern.matcher(spannableString.toString());
		while (matcher.find()) {
			String url = matcher.group();
			if (!"".equals(url)) {
				// With one pair of markers, "Read #terms# now" matches at 5 with length 7, so end
				// is 12.
				int start = spannableString.toString().indexOf(url);

				int end = start + url.length();

				String string = spannableString.toString();
				if (string.contains("#")) {
					string = string.replaceAll("#", "");
				}
				spannableString = new SpannableString(string);

				// Removing both '#' shifts the text left, hence end - 2: the span 5 to 10 covers
				// "terms" in "Read terms now".
				spannableString.setSpan(what, start, end - 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				view.setText(spannableString);
				view.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}
	}

	private void toggleWarning(Context context, boolean isOpen) {
		if (isOpen) {
			// Visibility checks keep each animation from replaying when the warning is already in
			// the requested state.
			if (warningLayout.getVisibility() == View.GONE) {
				warningLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.open_warning));
				warningLayout.setVisibility(View.VISIBLE);
			}
		} else {
			if (warningLayout.getVisibility() == View.VISIBLE) {
				warningLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.close_warning));
				warningLayout.setVisibility(View.GONE);
			}
		}
	}
}
