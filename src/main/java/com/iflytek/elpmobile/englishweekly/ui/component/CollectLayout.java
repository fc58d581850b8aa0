/*
 * Builds a grid of CollectItemView tiles, three per row and at most two rows, and re-inserts
 * itself into the given parent each time the list is set. An empty or null list yields one row
 * with a placeholder tile and two blank spacers. Otherwise the rows are filled in order and short
 * rows are padded with spacers, so every tile keeps a third of the width.
 */
package com.iflytek.elpmobile.englishweekly.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.iflytek.elpmobile.englishweekly.common.data.CollectionPaperInfo;

import java.util.List;

public class CollectLayout extends LinearLayout {
	private List collectList;
	private final int maxRowItems = 3;
	private Context context;
	private int rowCount = 1;
	private LinearLayout parentLayout;

	public CollectLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * Only this constructor sets context and parentLayout, which setCollectList needs.
	 */
	public CollectLayout(Context context, LinearLayout parent) {
		super(context);
		this.context = context;
		parentLayout = parent;

		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setOrientation(LinearLayout.VERTICAL);
	}

	public void setCollectList(List list) {
		collectList = list;
		// Both are cleared so that repeated calls replace the grid instead of stacking copies.
		parentLayout.removeAllViews();
		removeAllViews();
		if (collectList == null || collectList.size() == 0) {
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			CollectionPaperInfo info = new CollectionPaperInfo();
			info.mBranchOfficeId = "-93";
			CollectItemView itemView = new CollectItemView(context, false);
			itemView.setCollectionInfo(info);
			linearLayout.addView(itemView);

			// Indices 4 and 5 give two spacers; only the first gets a right margin, because 5 + 1
			// is not below 6.
			for (int i = 4; i < 6; i++) {
				boolean needMargin = false;
				if ((i + 1) < 6) {
					needMargin = true;
				}
				addSpacer(linearLayout, needMargin);
			}
			addView(linearLayout);
		} else {
			// More than three items gives two rows; items past the sixth are never shown.
			rowCount = collectList.size() > maxRowItems ? 2 : 1;
			for (int row = 0; row < rowCount; row++) {
				addRow(row);
			}
		}

		parentLayout.addView(this);
	}

	private void addRow(int row) {
		LinearLayout linearLayout = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = 10;
		linearLayout.setLayoutParams(lp);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Row 1 covers indices 3 to 5; with four items it holds item 3 and two spacers, and the
		// last slot drops its margin.
		int start = row * maxRowItems;
		int max = start + maxRowItems;
		for (int i = start; i < max; i++) {
			boolean needMargin = true;
			if ((i + 1) >= max) {
				needMargin = false;
			}
			if (i >= collectList.size()) {
				addSpacer(linearLayout, needMargin);
			} else {
				if (i < collectList.size()) {
					CollectItemView itemView = new CollectItemView(context, needMargin);
					itemView.setCollectionInfo((CollectionPaperInfo) collectList.get(i));
					linearLayout.addView(itemView);
				}
			}
		}
		addView(linearLayout);
	}

	private void addSpacer(LinearLayout rowLayout, boolean needMargin) {
		LinearLayout emptyLayout = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
		if (needMargin) {
			layoutParams.setMargins(0, 0, 9, 0);
		}
		emptyLayout.setLayoutParams(layoutParams);
		rowLayout.addView(emptyLayout);
	}
}
