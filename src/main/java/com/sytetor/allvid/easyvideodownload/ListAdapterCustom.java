/*
 * Fills each list row with a quality and its size, using the platform's two-line row layout and
 * pairing the two lists by index. Row count comes from qualities alone, so sizes needs at least as
 * many entries or getView throws for the extra rows.
 */
package com.sytetor.allvid.easyvideodownload;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ListAdapterCustom extends BaseAdapter {
	private Activity mContext;

	ArrayList<String> qualities;
	ArrayList<String> sizes;

	public ListAdapterCustom(Activity con, ArrayList<String> qualities, ArrayList<String> sizes) {

		mContext = con;

		this.qualities = qualities;
		this.sizes = sizes;
	}

	// return the number of qualities offered
	public int getCount() {

		return qualities.size();
	}

	public Object getItem(int position) {

		return qualities.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		// A recycled row is reused as is; a new one is inflated only when none is passed in.
		if (row == null) {

			row = mContext.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		((TextView) row.findViewById(android.R.id.text1)).setText(qualities.get(position));
		((TextView) row.findViewById(android.R.id.text2)).setText(sizes.get(position));
		return row;
	}

}
