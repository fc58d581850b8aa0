/*
 * Shows one ranking list for a MyIntegralType. The constructor wraps a borderless, divider-free
 * ListView on a dark background around a MyIntegralRankAdapter fed the caller's items list.
 * refresh later rewrites the current user's entry in that same list with the user's current head
 * and name, then redraws the list.
 */
package com.iflytek.elpmobile.englishweekly.integral;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.iflytek.elpmobile.englishweekly.integral.adapter.MyIntegralRankAdapter;
import com.iflytek.elpmobile.utils.ObjectUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class MyIntegralRankPage extends LinearLayout
{

    private Context context = null;
    private ListView listView = null;
    private MyIntegralType type;
    private MyIntegralRankAdapter adapter = null;
    /**
     * Held by reference and also handed to the adapter, so edits made by refresh show up in the
     * list; its elements must be RankItem for the cast in refresh.
     */
    private List items = null;
    private DisplayImageOptions imageOptions = null;

    
    public MyIntegralRankPage(Context context,
                              MyIntegralType type, List items, DisplayImageOptions imageOptions)
    {
        // Delegates with null attributes, for pages built in code.
        this(context, null, type, items, imageOptions);
    }

    public MyIntegralRankPage(Context context, AttributeSet attrs,
                              MyIntegralType type, List items, DisplayImageOptions imageOptions)
    {
        super(context, attrs);
        this.context = context;
        this.type = type;
        this.items  = items;
        this.imageOptions = imageOptions;
        
        listView = new ListView(this.context);
        listView.setBackgroundResource(R.color.color_3e3e3e);
        listView.setCacheColorHint(android.R.color.transparent);
        listView.setSelector(android.R.color.transparent);
        listView.setDivider(null);
        listView.setVerticalScrollBarEnabled(false);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        addView(listView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        this.setBackgroundResource(R.color.color_3e3e3e);
        
        adapter = new MyIntegralRankAdapter(this.type, this.imageOptions);
        adapter.setItemLayout(this.context, R.layout.my_integral_rank_item_layout);
        adapter.setData(items);
        listView.setAdapter(adapter);
    }


    public void refresh()
    {
        // Throws if items is null. Only the first entry whose user id matches is updated, and
        // nothing is redrawn when no entry matches.
        for(RankItem item : (List<RankItem>) items){
            if(ObjectUtils.isEqual(item.getUserId(), UserInfo.getInstance().getUserId())){
                item.setUserHead(UserInfo.getInstance().getUserHead());
                item.setUserName(UserInfo.getInstance().getUserName());
                // Needed because the entry is changed in place, which the adapter cannot detect on
                // its own.
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

}
