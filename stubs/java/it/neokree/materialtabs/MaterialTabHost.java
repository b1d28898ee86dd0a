package it.neokree.materialtabs;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for MaterialTabs' tab bar, under the names the app calls: a row of plain tabs of equal
 * width, the selected one drawn white on teal and the others dark on grey. a() makes a tab, a(tab)
 * adds it, setSelectedNavigationItem marks one as selected.
 */
public class MaterialTabHost extends LinearLayout {

	public MaterialTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public a a() {
		return new a(getContext());
	}

	public void a(a tab) {
		tab.position = getChildCount();
		addView(tab.view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		setSelectedNavigationItem(0);
	}

	public void setSelectedNavigationItem(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == position);
			getChildAt(i).setBackgroundColor(i == position ? Color.rgb(0x00, 0x83, 0x8F) : Color.rgb(0xE0, 0xE0, 0xE0));
			((TextView) getChildAt(i)).setTextColor(i == position ? Color.WHITE : Color.rgb(0x21, 0x21, 0x21));
		}
	}
}
