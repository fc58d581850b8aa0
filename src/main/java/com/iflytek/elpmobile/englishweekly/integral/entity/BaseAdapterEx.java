/*
 * Generic list adapter. It keeps its own copy of the items, inflates a row layout when no view is
 * recycled, and leaves filling each row to a subclass's setView.
 */
package com.iflytek.elpmobile.englishweekly.integral.entity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapterEx<E> extends BaseAdapter {
	
	protected Context mContext = null;
	private List<E> mList = new ArrayList<E>();	
	private int mCtrl_id = 0;
	
	/**
	 * Must be called before the first getView with a null convertView, because inflation uses both
	 * mContext and this layout id.
	 */
	public void setContext(Context context, int ctrl_id){
		this.mContext = context;
		mCtrl_id = ctrl_id;
	}
	
	/**
	 * Both setList and addList copy the entries into the internal list and do not call
	 * notifyDataSetChanged.
	 */
	public void setList(List<E> list){
		this.mList.clear();
		this.mList.addAll(list);
	}
	
	public void addList(List<E> list){
		this.mList.addAll(list);
	}
	
	/**
	 * Returns a fresh copy, so changes to it do not reach the adapter.
	 */
	public List<E> getList(){
		List<E> retlist = new ArrayList<E>();
		retlist.addAll(this.mList);
		return retlist;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		if(position>=0 && position < getCount())
			return mList.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Object item = getItem(position);
		
		// setView is skipped when getItem returns null for an out-of-range position, and the row
		// is then returned unfilled.
		if (convertView != null) {
			if(item != null)
				setView(position, convertView, (E)item);
		} else {

			convertView = View.inflate(mContext, mCtrl_id, null);
			
			if(item != null)
				setView(position, convertView, (E)item);
		}
		
		return convertView;
	}
	
	public abstract void setView(int position, View convertView, E e);

}
