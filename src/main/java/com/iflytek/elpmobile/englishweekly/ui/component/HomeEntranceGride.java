/*
 * Home-page strip of three entrance tiles, inflated from homepage_entrance_grid into this
 * LinearLayout. Each tile click logs a Baidu StatService event and opens its screen: books,
 * reading list or simulated oral exam. Only the two-argument constructor exists, which is the one
 * layout inflation uses when the view is declared in XML.
 */
package com.iflytek.elpmobile.englishweekly.ui.component;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.book.BookListActivity;
import com.iflytek.elpmobile.englishweekly.hottopic.ReadListActivity;
import com.iflytek.elpmobile.englishweekly.simexam.SimExamAreaActivity;

public class HomeEntranceGride extends LinearLayout implements View.OnClickListener{

    private Context mContext;
    private LinearLayout entranceBook;
    private LinearLayout entranceRead;
    private LinearLayout entranceOralExam;


    public HomeEntranceGride(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initialize();

    }


    private void initialize(){

        // Inflates with this as the root, so the tiles become children that the findViewById calls
        // below can reach.
        inflate(mContext, R.layout.homepage_entrance_grid, this);

        this.entranceBook = (LinearLayout) this.findViewById(R.id.homegrid_books);
        this.entranceBook.setOnClickListener(this);

        this.entranceRead = (LinearLayout) this.findViewById(R.id.homegrid_read);
        this.entranceRead.setOnClickListener(this);
        this.entranceOralExam = (LinearLayout) this.findViewById(R.id.homegrid_oral_exam);
        this.entranceOralExam.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {

        // One listener serves all three tiles, dispatching on the clicked view's id. The read tile
        // starts its activity before logging; the other tiles log first.
        switch (v.getId()){
            //高考书评
            case R.id.homegrid_books:
                StatService.onEvent(mContext,"click_homepage_gaokao","default");
                jumpToBook();
                break;

            case R.id.homegrid_read:
                Intent intent1 = new Intent(mContext, ReadListActivity.class);
                mContext.startActivity(intent1);
                StatService.onEvent(mContext,"click_homepage_read","default");
                break;

            case R.id.homegrid_oral_exam:
                StatService.onEvent(mContext,"click_homepage_oral_exam","default");
                Intent intent11 = new Intent(mContext,SimExamAreaActivity.class);
                mContext.startActivity(intent11);
                break;

            default:
                break;
        }

    }

    /**
     * Opens the book list with an explicit intent through the context the view was created with.
     */
    private void jumpToBook() {
        Intent intent = new Intent(mContext, BookListActivity.class);
        mContext.startActivity(intent);
    }

}
