/*
 * Adapter that keeps every history item and exposes only those passing the current filter.
 * filterItems builds the initial list, runs on the Filter's worker thread, and reruns after insert
 * with the last published constraint. Locking the adapter guards mAllItems between these paths.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 搜索历史下拉列表的适配器：略去空的历史项，按输入的文字（包含即可，不分大小写）过滤。
 * 行布局（SearchBar 用 R.layout.search_textview）里放一个 TextView R.id.search_text。
 */
public class SearchArrayAdapter<T> extends BaseAdapter implements Filterable {
	private Context mContext;
	private int mResource;
	/** 全部历史，可增长 */
	private List<T> mAllItems;
	/** 过滤后显示的 */
	private List<T> mShowItems;
	/**
	 * Last constraint published by the filter. insert reuses it so a new item obeys the text being
	 * typed; null means no filter.
	 */
	private CharSequence mConstraint = null;
	private Filter mFilter = null;

	public SearchArrayAdapter(Context context, int resource, T[] objects) {
		mContext = context;
		mResource = resource;
		mAllItems = new ArrayList<T>(Arrays.asList(objects));
		// A null constraint matches every non-blank item, so all non-blank history shows at first.
		mShowItems = filterItems(null);
	}

	/**
	 * 在index处插入一条历史
	 */
	public void insert(T object, int index) {
		synchronized (this) {
			// index follows List.add and must be from 0 to size; otherwise
			// IndexOutOfBoundsException is thrown.
			mAllItems.add(index, object);
			mShowItems = filterItems(mConstraint);
		}
		notifyDataSetChanged();
	}

	private List<T> filterItems(CharSequence constraint) {
		// The key is trimmed, lower-cased and matched as a substring; for example, " AB" finds
		// "xabc".
		String key = constraint == null ? "" : constraint.toString().trim().toLowerCase();
		List<T> result = new ArrayList<T>();
		for (T item : mAllItems) {
			// null items count as blank and are dropped along with whitespace-only ones.
			// toString() gives the text that is both matched and shown.
			String text = item == null ? "" : item.toString();
			if (!StringUtils.isEmpty(text.trim()) && text.toLowerCase().contains(key)) {
				result.add(item);
			}
		}
		return result;
	}

	@Override
	public int getCount() {
		return mShowItems.size();
	}

	@Override
	public T getItem(int position) {
		return mShowItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(mResource, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.search_text);
		// Never null, since filterItems drops null items.
		text.setText(getItem(position).toString());
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults results = new FilterResults();
					List<T> values;
					// Holds the lock so insert cannot change mAllItems in the middle of the scan.
					synchronized (SearchArrayAdapter.this) {
						values = filterItems(constraint);
					}
					results.values = values;
					results.count = values.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					mConstraint = constraint;
					mShowItems = (List<T>) results.values;
					// With no matches observers get an invalidation; otherwise they get a plain
					// change notice.
					if (results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}
			};
		}
		return mFilter;
	}
}
