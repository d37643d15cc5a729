/*
 * Supplies grid cells, each an icon, a title and a tile colour, from two parallel lists. The icons
 * list sets the item count, and titles must be at least as long or getView fails with an index
 * error. The tile background is chosen by a case-insensitive match on the title.
 */
package com.sytetor.allvid.easyvideodownload;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytetor.allvid.R;

import java.util.ArrayList;

public class GridAdapter extends BaseAdapter {
	private Activity mContext;


	ArrayList<Integer> icons;
	ArrayList<String> titles;



	// return the icon resource at this index
	public Object getItem(int position) {

		// The item is the icon's drawable resource id.
		return icons.get(position);
	}

	public long getItemId(int position) {
		// Every position reports id 0, so item ids cannot tell rows apart.
		return 0;
	}
	public Integer[] mThumbIds = {


			R.drawable.instagram, R.drawable.facebook, R.drawable.vimeo,

	};

	public GridAdapter(Activity con, ArrayList<Integer> icons,ArrayList<String> titles) {

		mContext = con;

		this.icons = icons;
		this.titles = titles;

	}

	// return the number of items contained in this adapter
	public int getCount() {

		return icons.size();
	}

	@SuppressWarnings("static-access")
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater li = (LayoutInflater) mContext
				.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);

		View row = convertView;
		// Recycles convertView when the grid passes one and inflates a new row only when it is
		// null.
		if (row == null) {

			row = li.inflate(R.layout.grid_row, null);
		}
		// Holder's fields are static and overwritten on every call, so they are only meaningful
		// within this call.
		Holder.title=(TextView) row.findViewById(R.id.gridrtext1);
		FrameLayout ll=(FrameLayout)row.findViewById(R.id.ssid);
		// Titles matching none of these checks leave the background as inflated or as left by a
		// recycled row. "Tune PK" reuses the dailymotion colour.
		if(titles.get(position).equalsIgnoreCase("instagram")) {
			ll.setBackgroundResource(R.color.insta);
		}
		if(titles.get(position).equalsIgnoreCase("facebook")) {
			ll.setBackgroundResource(R.color.facebook);
		}
		if(titles.get(position).equalsIgnoreCase("vimeo")) {
			ll.setBackgroundResource(R.color.vimeo);
		}
		if(titles.get(position).equalsIgnoreCase("dailymotion")) {
			ll.setBackgroundResource(R.color.dailymotion);
		}
		if(titles.get(position).equalsIgnoreCase("vine")) {
			ll.setBackgroundResource(R.color.vine);
		}
		if(titles.get(position).equalsIgnoreCase("Tune PK")) {
			ll.setBackgroundResource(R.color.dailymotion);
		}
		if(titles.get(position).equalsIgnoreCase("Download")) {
			ll.setBackgroundResource(R.color.mrpopat);
		}
		if(titles.get(position).equalsIgnoreCase("dailytube")) {
			ll.setBackgroundResource(R.color.dailytube);
		}
		Holder.image = (ImageView) row.findViewById(R.id.gridrimage);
		Holder.title.setText(titles.get(position));
		Holder.image.setImageResource(icons.get(position));
		return row;
	}

	/**
	 * Holds only static view references, so every row shares the same two slots.
	 */
	public static class Holder {

		public static TextView title;
		public static ImageView image;
	}

}
