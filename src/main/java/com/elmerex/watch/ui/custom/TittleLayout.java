/*
 * Title bar container that finds its child views once inflation completes and starts them all
 * hidden and disabled. Its child views are a text and an image button on each side, a center text
 * and a SlideSwitch. Callers then choose text or an image for each side. Each setter clears the
 * click listener on the other control for that side, hides it, and shows and enables the chosen
 * one, so after a setter only one control per side is visible. The fields stay null until
 * onFinishInflate runs, so every setter must be called after the layout holding this view has been
 * inflated.
 */
package com.elmerex.watch.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmerex.watch.R;

public class TittleLayout extends LinearLayout {
    private TextView leftText;
    private TextView rightText;
    private TextView centerText;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private SlideSwitch antilost_button;

    public TittleLayout(Context context) {
        super(context);
    }

    public TittleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The image buttons start INVISIBLE, so they still reserve their space until a setter or hide
     * call sets them GONE. The text views and the switch start GONE and take no space.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        leftText = (TextView) findViewById(R.id.tittle_left_action_text);
        rightText = (TextView) findViewById(R.id.tittle_right_action_text);
        centerText = (TextView) findViewById(R.id.tittle_center_text);
        leftButton = (ImageButton) findViewById(R.id.tittle_left_img);
        rightButton = (ImageButton) findViewById(R.id.tittle_right_img);
        antilost_button = (SlideSwitch)findViewById(R.id.antilost_button);
        leftText.setVisibility(GONE);
        leftText.setEnabled(false);
        rightText.setVisibility(GONE);
        rightText.setEnabled(false);
        leftButton.setVisibility(View.INVISIBLE);
        leftButton.setEnabled(false);
        rightButton.setVisibility(View.INVISIBLE);
        rightButton.setEnabled(false);
        antilost_button.setVisibility(View.GONE);
        antilost_button.setEnabled(false);
    }

    /**
     * The switch is never shown by this class; a caller must make it visible and enabled through
     * this reference.
     */
    public SlideSwitch getSlideSwitchButton(){
        return antilost_button;
    }

    /**
     * Text variant with a listener: the image button's listener is cleared so only the text reacts
     * to taps on this side.
     */
    public void setLeftButton(String text, OnClickListener l){
        leftButton.setOnClickListener(null);
        leftButton.setVisibility(GONE);
        leftText.setText(text);
        leftText.setOnClickListener(l);
        leftText.setEnabled(true);
        leftText.setVisibility(VISIBLE);
    }

    public void setRightButton(String text, OnClickListener l){
        rightButton.setOnClickListener(null);
        rightButton.setVisibility(GONE);
        rightText.setText(text);
        rightText.setOnClickListener(l);
        rightText.setEnabled(true);
        rightText.setVisibility(VISIBLE);
    }

    public void setLeftButton(int drawableRes, OnClickListener l){
        leftText.setOnClickListener(null);
        leftText.setVisibility(GONE);
        leftButton.setImageResource(drawableRes);
        leftButton.setOnClickListener(l);
        leftButton.setEnabled(true);
        leftButton.setVisibility(VISIBLE);
    }

    public void setRightButton(int drawableRes, OnClickListener l){
        rightText.setOnClickListener(null);
        rightText.setVisibility(GONE);
        rightButton.setImageResource(drawableRes);
        rightButton.setOnClickListener(l);
        rightButton.setEnabled(true);
        rightButton.setVisibility(VISIBLE);
    }

    /**
     * Text variant without a listener: any listener set on leftText by an earlier call stays
     * attached and still fires.
     */
    public void setLeftButton(String text){
        leftButton.setOnClickListener(null);
        leftButton.setVisibility(GONE);
        leftText.setText(text);
        leftText.setEnabled(true);
        leftText.setVisibility(VISIBLE);
    }

    public void setRightButton(String text){
        rightButton.setOnClickListener(null);
        rightButton.setVisibility(GONE);
        rightText.setText(text);
        rightText.setEnabled(true);
        rightText.setVisibility(VISIBLE);
    }

    /**
     * Image variant without a listener: a listener from an earlier image call on leftButton
     * remains in place.
     */
    public void setLeftButton(int drawableRes){
        leftText.setOnClickListener(null);
        leftText.setVisibility(GONE);
        leftButton.setImageResource(drawableRes);
        leftButton.setEnabled(true);
        leftButton.setVisibility(VISIBLE);
    }

    public void setRightButton(int drawableRes){
        rightText.setOnClickListener(null);
        rightText.setVisibility(GONE);
        rightButton.setImageResource(drawableRes);
        rightButton.setEnabled(true);
        rightButton.setVisibility(VISIBLE);
    }

    /**
     * The hide methods change visibility only; enabled state and listeners are kept, so a later
     * setter without a listener reuses them.
     */
    public void hideLeftButton(){
        leftText.setVisibility(GONE);
        leftButton.setVisibility(GONE);
    }

    public void hideRightButton(){
        rightText.setVisibility(GONE);
        rightButton.setVisibility(GONE);
    }
    public void setCenterText(String text){
        centerText.setText(text);
    }

}
