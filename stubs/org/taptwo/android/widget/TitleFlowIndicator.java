// Stand-in for android-viewflow (org.taptwo.android.widget, a small working replacement): TitleFlowIndicator, a
// TextView (so the layout's text attributes and setTypeface apply) showing the TitleProvider's title for the
// position its ViewFlow shows.
package org.taptwo.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class TitleFlowIndicator extends TextView {

	private TitleProvider titleProvider;
	private int position = -1;

	public TitleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	public void setTitleProvider(TitleProvider provider) {
		this.titleProvider = provider;
		showTitle();
	}

	/** Called by the ViewFlow when it shows another position. */
	void onSwitched(View view, int position) {
		this.position = position;
		showTitle();
	}

	private void showTitle() {
		setText(titleProvider != null && position >= 0 ? titleProvider.getTitle(position) : null);
	}
}
