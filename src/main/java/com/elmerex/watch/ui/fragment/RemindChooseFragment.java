/*
 * Shows preset reminder templates in a grid under five category tabs, and opens RemindAddFragment
 * for the template the user taps. Checking a tab in the radio group maps it to a type from 1 to 5
 * and stores it in type. It then reloads the adapter for that category and slides the cursor image
 * under the tab. initImageView sets the cursor geometry (offset and bmpW) once, and onCreateView
 * calls it after building the grid. moveCursor depends on that geometry and on currIndex, the tab
 * the cursor last moved to.
 */
package com.elmerex.watch.ui.fragment;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.elmerex.watch.R;
import com.elmerex.watch.ui.adapter.RemindChooseAdapter;
import com.elmerex.watch.ui.custom.TittleLayout;
import com.elmerex.watch.ui.template.BaseFragment;
import com.elmerex.watch.util.L;

public class RemindChooseFragment extends BaseFragment {
    View rootView;

    private int offset = 0;
    /**
     * Starts at 1, matching type's initial value, so the cursor is taken to begin under the first
     * tab.
     */
    private int currIndex = 1;
    private int bmpW;
    private ImageView cursor;

    /**
     * The category the grid shows, 1 to 5; it starts at 1, and the adapter is first built with it.
     */
    public int type = 1;

    RemindChooseAdapter remindChooseAdapter;
    GridView mind_choose_table;

    public static RemindChooseFragment newInstance() {
        Bundle args = new Bundle();
        RemindChooseFragment fragment = new RemindChooseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_remind_choose,
                container, false);

        TittleLayout tittleLayout = (TittleLayout) rootView.findViewById(R.id.tittle);
        tittleLayout.setCenterText("创建提醒");
        tittleLayout.setLeftButton(R.mipmap.tittle_back_icon_mikey, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ((RadioGroup)rootView.findViewById(R.id.mind_tab_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A checkedId that is not one of the five tabs leaves type unchanged, so
                // updateView then reloads the same category.
                switch (checkedId){
                    case R.id.tab_shenghuo:
                        type = 1;
                        break;
                    case R.id.tab_xuexi:
                        type = 2;
                        break;
                    case R.id.tab_yundong:
                        type = 3;
                        break;
                    case R.id.tab_jiankang:
                        type = 4;
                        break;
                    case R.id.tab_teshu:
                        type = 5;
                        break;
                }

                updateView(type);
            }
        });

        mind_choose_table = (GridView)rootView.findViewById(R.id.mind_choose_table);
        // Built with the current type, which is 1 on a fresh fragment, so the first tab's
        // templates show before any tab is checked.
        remindChooseAdapter = new RemindChooseAdapter(getBaseActivity(),type);

        mind_choose_table.setAdapter(remindChooseAdapter);

        mind_choose_table.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped template is passed to RemindAddFragment.newInstance, so the add
                // screen starts from it.
                getBaseActivity().addFragmentWith(RemindAddFragment.newInstance(remindChooseAdapter.getItem(position)));
            }
        });

        // Must run before any tab check reaches moveCursor, which reads the offset and bmpW values
        // set here.
        initImageView();

        return rootView;
    }

    /**
     * Reloads the grid for the category, then animates the cursor; both steps use the same type,
     * so the tab, the grid and the cursor stay in step.
     */
    private void updateView(int type){
        remindChooseAdapter.resetData(type);

        moveCursor(type);
    }

    private void moveCursor(int type){

        L.e("type: " + type);
        // one is the width of a single tab, 2*offset + bmpW, which is about screenW/5. For
        // example, with screenW 1080 and bmpW 60: offset 78, one 216, two 432, three 648, four
        // 864. These are the x shifts for tabs 2 to 5; tab 1 rests at 0.
        int one = offset*2 +bmpW;
        int two = one*2;
        int three = one + two;
        int four = two + two;


        // Each branch animates from the old tab's shift to the new tab's shift. For example,
        // moving from tab 2 to tab 4 with one at 216 runs x from 216 to 648, and moving from tab 5
        // back to tab 1 runs from 864 to 0.
        Animation mAnimation = null;
        switch (type){
            case 1:
                if (currIndex == 2) {
                    mAnimation = new TranslateAnimation(one, 0, 0, 0);
                }
                else if (currIndex == 3) {
                    mAnimation = new TranslateAnimation(two, 0, 0, 0);
                }
                else if (currIndex == 4) {
                    mAnimation = new TranslateAnimation(three, 0, 0, 0);
                }
                else if (currIndex == 5) {
                    mAnimation = new TranslateAnimation(four, 0, 0, 0);
                }
                break;
            case 2:
                if (currIndex == 1) {
                    mAnimation = new TranslateAnimation(0, one, 0, 0);
                }
                else if (currIndex == 3) {
                    mAnimation = new TranslateAnimation(two, one, 0, 0);
                }
                else if (currIndex == 4) {
                    mAnimation = new TranslateAnimation(three, one, 0, 0);
                }
                else if (currIndex == 5) {
                    mAnimation = new TranslateAnimation(four, one, 0, 0);
                }
                break;
            case 3:
                if (currIndex == 1) {
                    mAnimation = new TranslateAnimation(0, two, 0, 0);
                }
                else if (currIndex == 2) {
                    mAnimation = new TranslateAnimation(one, two, 0, 0);
                }
                else if (currIndex == 4) {
                    mAnimation = new TranslateAnimation(three, two, 0, 0);
                }
                else if (currIndex == 5) {
                    mAnimation = new TranslateAnimation(four, two, 0, 0);
                }
                break;
            case 4:
                if (currIndex == 1) {
                    mAnimation = new TranslateAnimation(0, three, 0, 0);
                }
                else if (currIndex == 3) {
                    mAnimation = new TranslateAnimation(two, three, 0, 0);
                }
                else if (currIndex == 2) {
                    mAnimation = new TranslateAnimation(one, three, 0, 0);
                }
                else if (currIndex == 5) {
                    mAnimation = new TranslateAnimation(four, three, 0, 0);
                }
                break;
            case 5:
                if (currIndex == 1) {
                    mAnimation = new TranslateAnimation(0, four, 0, 0);
                }
                else if (currIndex == 3) {
                    mAnimation = new TranslateAnimation(two, four, 0, 0);
                }
                else if (currIndex == 4) {
                    mAnimation = new TranslateAnimation(three, four, 0, 0);
                }
                else if (currIndex == 2) {
                    mAnimation = new TranslateAnimation(one, four, 0, 0);
                }
                break;

        }
        // Set before the null check, so the tab is recorded even when no animation runs.
        currIndex = type;
        // No branch matches when the cursor is already under this tab, and then it stays put.
        if (mAnimation == null) {
            return;
        }
        // A TranslateAnimation does not move the view itself, so without fill-after the cursor
        // would snap back to tab 1 when the 300 ms run ends. Because of this, each animation
        // starts from the old tab's absolute shift and not from a laid-out position.
        mAnimation.setFillAfter(true);
        mAnimation.setDuration(300);
        cursor.startAnimation(mAnimation);

    }

    private void initImageView() {
        cursor = (ImageView) rootView.findViewById(R.id.cursor);
        cursor.setVisibility(View.VISIBLE);
        // The pixel width of the decoded drawable resource; moveCursor uses it to size a tab step,
        // and the offset calculation below uses it to center the image.
        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.a)
                .getWidth();
        // The default display width in pixels, read through the activity, so the fragment must be
        // attached when this runs.
        int screenW = getActivity().getWindowManager().getDefaultDisplay()
                .getWidth();
        // the cursor spans one of the five tabs
        LinearLayout.LayoutParams para;
        para = (LinearLayout.LayoutParams) cursor.getLayoutParams();
        // For example, a screenW of 1080 gives a cursor width of 216, the same as one tab step in
        // moveCursor when offset is computed from it.
        para.width = screenW / 5;
        cursor.setLayoutParams(para);


        // Padding is cleared so that only the matrix offset below sets where the image sits inside
        // the cursor view.
        cursor.setPadding(0,0,0,0);
        // center the cursor image within its tab
        offset = ((screenW / 5 - bmpW) / 2);

        Matrix matrix = new Matrix();
        // setImageMatrix takes effect only when the ImageView's scale type is MATRIX; it shifts
        // the image right by offset inside the tab-wide cursor.
        matrix.postTranslate(offset, 0);
        cursor.setImageMatrix(matrix);

    }




}
