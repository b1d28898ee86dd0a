package it.neokree.materialtabs;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for MaterialTabs' tab, under the names the app calls: a plain text label that reports
 * its clicks to its listener. a(String) sets the text, a(b) the listener, f() gives the position.
 */
public class a {

	final TextView view;
	int position;
	private b listener;

	a(Context context) {
		view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.a(a.this);
			}
		});
	}

	public a a(String text) {
		view.setText(text);
		return this;
	}

	public a a(b listener) {
		this.listener = listener;
		return this;
	}

	public int f() {
		return position;
	}
}
