/*
 * Hides the header above the top with a negative top margin equal to its height, and reveals it as
 * the finger drags down. A downward drag is taken over only when no refresh is running and the
 * content's scroll offset is 0. The header's margin then follows the finger. The refreshing flag
 * blocks new pulls from the moment a refresh starts until finishRefresh resets it.
 */
package com.calranex.ubuilder.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calranex.ubuilder.R;

/**
 * 下拉刷新布局：头部为refresh_top_item，内容为第二个子控件。
 * 内容滚动到顶部时继续下拉，拉出整个头部后松开即回调RefreshListener.onRefresh，
 * 刷新完成后由调用者执行finishRefresh收起头部。
 */
public class RefreshableView extends LinearLayout {

	public interface RefreshListener {
		void onRefresh(RefreshableView view);
	}

	private View header;
	private TextView hint;
	private View progress;
	private int headerHeight;
	private int touchSlop;
	private float downY;
	/**
	 * True from a refresh-starting release until finishRefresh. While it is set, drags neither
	 * move the header nor start another refresh.
	 */
	private boolean refreshing = false;
	private RefreshListener refreshListener;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = LayoutInflater.from(context).inflate(R.layout.refresh_top_item, this, false);
		hint = (TextView) header.findViewById(R.id.refresh_hint);
		progress = header.findViewById(R.id.progress);
		// measure(0, 0) means UNSPECIFIED in both directions, which gives the header's natural
		// height before any layout pass.
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight();
		// Index 0 puts the header above the XML child, which becomes child 1 and is the view
		// contentAtTop checks.
		addView(header, 0);
		setHeaderMargin(-headerHeight);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setRefreshListener(RefreshListener listener) {
		refreshListener = listener;
	}

	/**
	 * 刷新完成，收起头部
	 */
	public void finishRefresh() {
		refreshing = false;
		progress.setVisibility(View.GONE);
		hint.setText(R.string.refresh_down_text);
		setHeaderMargin(-headerHeight);
	}

	private void setHeaderMargin(int margin) {
		LayoutParams params = (LayoutParams) header.getLayoutParams();
		params.topMargin = margin;
		header.setLayoutParams(params);
	}

	private boolean contentAtTop() {
		// With no content child the layout always counts as at top.
		return getChildCount() < 2 || getChildAt(1).getScrollY() == 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// The start point is recorded here because onTouchEvent does not get the DOWN when a
			// child handles it.
			downY = ev.getRawY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Intercepts only once the finger has moved more than touchSlop downward, so taps and
			// small moves still reach the content.
			return !refreshing && contentAtTop() && ev.getRawY() - downY > touchSlop;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Half the drag distance minus headerHeight. With a 100 px header, a 240 px drag gives 120
		// - 100 = 20 > 0, so a release refreshes; a 150 px drag gives -25.
		int margin = (int) ((ev.getRawY() - downY) / 2) - headerHeight;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!refreshing) {
				// Clamped so the header never goes above its hidden position. Above 0 it moves
				// further down, leaving space above it.
				setHeaderMargin(Math.max(margin, -headerHeight));
				hint.setText(margin > 0 ? R.string.refresh_release_text : R.string.refresh_down_text);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// CANCEL is treated like UP. Past full height, the header snaps to margin 0 and stays
			// there until finishRefresh.
			if (!refreshing && margin > 0) {
				refreshing = true;
				setHeaderMargin(0);
				progress.setVisibility(View.VISIBLE);
				hint.setText(R.string.refreshing);
				if (refreshListener != null) {
					refreshListener.onRefresh(this);
				}
			} else if (!refreshing) {
				// A release short of full height hides the header again.
				setHeaderMargin(-headerHeight);
			}
			break;
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}
}
