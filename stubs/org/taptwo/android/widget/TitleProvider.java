// Stand-in for android-viewflow (org.taptwo.android.widget, a small working replacement): TitleProvider, the adapter
// side that names each position for a TitleFlowIndicator.
package org.taptwo.android.widget;

public interface TitleProvider {

	String getTitle(int position);
}
