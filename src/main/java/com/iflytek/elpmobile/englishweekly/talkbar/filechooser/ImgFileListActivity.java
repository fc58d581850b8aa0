/*
 * Picture picker. On create it queries the media store for image paths and shows them in a grid
 * with a check box each. A tap toggles a path in the chosen list, up to the limit from the "num"
 * extra (default 1). OK returns the chosen paths in the result. The back image finishes without
 * setting a result, so the caller receives RESULT_CANCELED.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.filechooser;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择：列出手机中的图片，最多选 "num" 张，确定后以 "files"（路径列表）返回
 */
public class ImgFileListActivity extends Activity {

	private int mMaxNum;
	/**
	 * Existing image paths in grid order; grid positions index into this list.
	 */
	private List<String> mPaths = new ArrayList<String>();
	/**
	 * Chosen paths in tap order. This same list object is put into the result bundle.
	 */
	private ArrayList<String> mChosen = new ArrayList<String>();
	private Button mOkBtn;
	private BaseAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imgfilelist);
		mMaxNum = getIntent().getIntExtra("num", 1);

		((TextView) findViewById(R.id.title)).setText("选择图片");
		((ImageView) findViewById(R.id.imageViewGoBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mOkBtn = (Button) findViewById(R.id.img_choose_ok);
		mOkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("files", mChosen);
				Intent data = new Intent();
				data.putExtras(bundle);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		// Runs before any choice is made, so the button starts disabled and shows 0 of the limit.
		updateOkButton();

		loadPaths();
		// The grid is still set up when nothing is found; it simply stays empty.
		if (mPaths.isEmpty()) {
			CustomToast.showToast(this, "没有找到图片", 2000);
		}

		GridView grid = (GridView) findViewById(R.id.img_grid);
		mAdapter = new ImgAdapter();
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = mPaths.get(position);
				// Tapping a chosen picture again removes it, even when the limit has been reached.
				// A new pick past the limit only shows the toast and changes nothing.
				if (mChosen.contains(path)) {
					mChosen.remove(path);
				} else if (mChosen.size() < mMaxNum) {
					mChosen.add(path);
				} else {
					CustomToast.showToast(ImgFileListActivity.this, "最多只能选择" + mMaxNum + "张图片", 2000);
					return;
				}
				updateOkButton();
				// Rebinds the cells so the check boxes follow mChosen.
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 按修改时间从新到旧取出存在的图片文件
	 */
	private void loadPaths() {
		// Only the file path column is read, newest modification first.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// A null cursor leaves the list empty.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			String path = cursor.getString(0);
			// Rows whose file is missing on disk are skipped, so every grid position maps to an
			// existing file.
			if (path != null && new File(path).exists()) {
				mPaths.add(path);
			}
		}
		cursor.close();
	}

	private void updateOkButton() {
		mOkBtn.setText("确定(" + mChosen.size() + "/" + mMaxNum + ")");
		mOkBtn.setEnabled(!mChosen.isEmpty());
	}

	private class ImgAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mPaths.size();
		}

		@Override
		public Object getItem(int position) {
			return mPaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ImgFileListActivity.this).inflate(R.layout.imgsitem, parent, false);
				// The item click selects; the box only shows the state.
				CheckBox box = (CheckBox) convertView.findViewById(R.id.img_item_check);
				box.setClickable(false);
				box.setFocusable(false);
			}
			String path = mPaths.get(position);
			// Paths become file URIs for the image loader. The check state is set on every bind
			// because cells are recycled.
			ImageLoader.getInstance().displayImage("file://" + path,
					(ImageView) convertView.findViewById(R.id.img_item_image));
			((CheckBox) convertView.findViewById(R.id.img_item_check)).setChecked(mChosen.contains(path));
			return convertView;
		}
	}
}
