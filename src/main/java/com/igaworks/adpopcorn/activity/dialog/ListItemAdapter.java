/*
 * Adapter that renders each string of the given list as one single-line TextView row, sized from
 * the owning ListDialog's scale factors and styled through its styleText.
 */
package com.igaworks.adpopcorn.activity.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public
class ListItemAdapter extends BaseAdapter {

	private Context context;
	private List items;
	final ListDialog dialog;

	public ListItemAdapter(ListDialog dialog, Context context, List items){
		super();
		this.dialog = dialog;
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount(){
		// A null list is treated as empty, so the list view shows no rows.
		if(this.items == null)
			return 0;
		return items.size();
	}

	@Override
	public Object getItem(int position){
		// No item objects are exposed, and every row reports id 0, so click listeners have only
		// the position to tell rows apart.
		return null;
	}
	@Override
	public long getItemId(int position){
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TextView temp;
		// Only new rows get the fixed 110-unit height and padding; recycled views already carry
		// them and are just restyled.
		if(convertView == null){
			temp = new TextView(context);
			temp.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (110 * this.dialog.heightScale )));
			temp.setPadding((int) (20 * this.dialog.widthScale), 0, (int) (20 * this.dialog.widthScale), 0);
			temp.setGravity(Gravity.CENTER_VERTICAL);

		}else{
			temp = (TextView)convertView;
		}
		// Every element is cast to String, so a list holding anything else throws
		// ClassCastException here.
		dialog.styleText(temp, (String)items.get(position), 30, 0, Color.parseColor("#262626"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, false);
		return temp;
	}
}
