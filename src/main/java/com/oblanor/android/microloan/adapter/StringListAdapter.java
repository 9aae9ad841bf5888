/*
 * Shows a list of strings in a list view. Each new row inflates item_general_list and keeps its
 * TextView in a ViewHolder stored as the view's tag, so a recycled row only gets new text. The
 * list passed in is kept by reference, so later changes to it show after the adapter is notified.
 */
package com.oblanor.android.microloan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblanor.android.microloan.R;

import java.util.ArrayList;
import java.util.List;

public class StringListAdapter extends BaseAdapter {
	
	private Context context;
	private List<String> items = new ArrayList<>();
	
	public StringListAdapter(Context context, List<String> items) {
		super();
		this.context = context;
		// Replaces the empty list from the field initializer, so a null argument leaves items
		// null.
		this.items = items;
	}
	

	@Override
	public int getCount() {
		// A null or empty list counts as zero rows, so getItem and getView are only reached for a
		// non-null list.
		return (items == null || items.size() == 0) ? 0 : items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder = null;
		if(view == null){
			// Inflating with a null parent drops the layout params of the row's root view.
			view = LayoutInflater.from(context).inflate(R.layout.item_general_list, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			// A recycled row already carries its holder, so findViewById runs only once per row
			// view.
			holder = (ViewHolder)view.getTag();
		}
		holder.textView.setText(items.get(i));
		return view;
	}

	class ViewHolder{
		TextView textView;

		ViewHolder(View view){
			textView = (TextView)view.findViewById(R.id.text_view);
		}
	}
}
