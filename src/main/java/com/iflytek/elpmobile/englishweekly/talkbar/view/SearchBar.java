/*
 * Search input row with a clear button, a search button and a drop-down of past searches kept in a
 * private file. initView inflates the layout, wires both buttons to one listener and keeps the
 * buttons in step with the text; initHistory loads up to ten saved entries into a fixed array that
 * backs the drop-down. Pressing search, directly or by picking a history item, records the term
 * with saveHistroy, rewrites the file and then passes the trimmed text to the registered listener.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.utils.StringUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class SearchBar extends LinearLayout {
	private SearchAutoCompleteTextView keyWordsTxt;
	
	private ImageView clearBtn;
	private Button searchBtn;
	/**
	 * Built once in initHistory over the historys array; saveHistroy only inserts into it for
	 * terms not already stored.
	 */
	private SearchArrayAdapter<String> adapter;
	private Context mContext;
	private OnSearchBarClickListener OnSearchBarClickListener;
	
	private String[] historys;
	/**
	 * Fixed capacity of the history array and of the saved file; extra lines in the file are
	 * ignored.
	 */
	private int maxHisLenth = 10;
	
	public SearchBar(Context context) {
		this(context, null);
	}	
	
	public SearchBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	private void initView() {
		LayoutInflater in = LayoutInflater.from(mContext);
		View screen = in.inflate(R.layout.searchbar, null);
		keyWordsTxt = (SearchAutoCompleteTextView) screen
				.findViewById(R.id.searchbar_keywords);
		clearBtn = (ImageView) screen
				.findViewById(R.id.searchbar_clear);
		searchBtn = (Button) screen.findViewById(R.id.search_btn);
		
		searchBtn.setOnClickListener(btnClickListener);
		// Must follow setOnClickListener, which makes a view clickable; the button stays inert
		// until text is typed.
		searchBtn.setClickable(false);
		clearBtn.setOnClickListener(btnClickListener);

		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// The inflated layout is added as this bar's only child, filling it.
		addView(screen, lp);

		keyWordsTxt.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Text is trimmed first, so whitespace-only input counts as empty and keeps search
				// disabled.
				String searchWords = s.toString().trim();
				if (StringUtils.isEmpty(searchWords)) {
					clearBtn.setVisibility(View.GONE);
					searchBtn.setBackgroundResource(R.drawable.btn_search);
					searchBtn.setTextColor(Color.parseColor("#818181"));
					searchBtn.setClickable(false);
				} else {
					clearBtn.setVisibility(View.VISIBLE);
					searchBtn.setBackgroundResource(R.drawable.btn_search1);
					searchBtn.setTextColor(Color.parseColor("#10cdab"));
					searchBtn.setClickable(true);
				}
				
			}
		});

		// history
		initHistory();
	}
	
	public void setSearchWords(String words) {
		keyWordsTxt.setText(words) ;
		if(words != null) {
			// Places the cursor after the last character; null text skips this step.
			keyWordsTxt.setSelection(words.length());
		}	
	}
	
	private void initHistory() {
		// Every slot starts as "" so the equals checks in saveHistroy never meet null, and
		// unfilled slots stay empty if the file is missing or short.
		historys = new String[maxHisLenth];
		for (int i = 0; i < maxHisLenth; i++) {
			historys[i] = "";
		}
		
		try {
			FileInputStream fileInputStream =  mContext.openFileInput("search_history");
			BufferedReader reader = new BufferedReader(new InputStreamReader(fileInputStream));
			String tmpData = "";
			int i = 0;
			while ((tmpData = reader.readLine()) != null) {
				historys[i++] = tmpData;
				// Stops at ten lines so the array index cannot run past the end.
				if (i >= maxHisLenth) break;
			}
			reader.close();
			fileInputStream.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		
		adapter = new SearchArrayAdapter<String>(mContext,
				R.layout.search_textview, historys);

		keyWordsTxt.setAdapter(adapter);
		// Suggestions appear after the first typed character.
		keyWordsTxt.setThreshold(1);

		keyWordsTxt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Adapter adapter = (Adapter) parent.getAdapter();
				keyWordsTxt.setText(adapter.getItem(position).toString()); 
				keyWordsTxt.setSelection(keyWordsTxt.getText().toString().length());
				keyWordsTxt.clearFocus();
				// Routes the chosen item through btnClickListener, so it is saved and sent to the
				// listener like a typed search; performClick runs the listener even while the
				// button is set unclickable.
				searchBtn.performClick();
			}
		});

		keyWordsTxt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SearchAutoCompleteTextView ddt = (SearchAutoCompleteTextView) v;
				// Tapping the field opens the history list without typing.
				ddt.showDropDown();
			}
		});

	}
	
	private void saveHistroy(String str) {
		boolean flag = false;
		try {
			int index = historys.length - 1; 
			// Scans from the end, so the match recorded is the highest index holding the term;
			// with no match index stays at the last slot, whose entry is dropped.
			for (int i = historys.length - 1; i >= 0; i--) {
				if (historys[i].equals(str)) {
					index = i; 
					flag = true; 
					break;
					
				}
			}
			
			// Shifts entries above index down one place; saving "b" into [a, b, c] gives [b, a,
			// c], while a new "d" into a full list pushes out the tenth entry.
			for (int i = index; i > 0; i--) {
				historys[i] = historys[i - 1]; 
			}
			historys[0] = str;
			
			OutputStream outputStream =  mContext.openFileOutput("search_history", Context.MODE_PRIVATE);
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream));
			for (int i = 0; i < historys.length; i++) {
				// Every slot is written, empty ones as blank lines, keeping the file at ten lines.
				writer.write(historys[i] + "\n");
			}
			writer.close();
			outputStream.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (!flag) {
			// Only new terms are added to the adapter; moving an existing one changes the array
			// and file.
			adapter.insert(str, 0);
		}

	}

	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.searchbar_clear:
				// Emptying the text fires afterTextChanged, which hides this button and disables
				// search.
				keyWordsTxt.setText("");
				break;
			case R.id.search_btn:
				saveHistroy(keyWordsTxt.getText().toString().trim()) ;
				keyWordsTxt.clearFocus() ;
				if (OnSearchBarClickListener != null) {
					OnSearchBarClickListener.onSearch(keyWordsTxt.getText().toString().trim());
				}
				break;
			}
		}
	};
	
	public void setOnSearchListener(OnSearchBarClickListener listener) {
		OnSearchBarClickListener = listener;
	}
	
	public void removeTextFocus() {
		keyWordsTxt.clearFocus();
	}
	
	public interface OnSearchBarClickListener {
		public void onSearch(String keys);
	}
}
