/*
 * Feedback screen: it shows a title bar with a back icon and an edit box with a submit button. On
 * submit, empty input only shows a toast. Otherwise a wait indicator is shown and a
 * FeedbackRequest is passed to the base class's request method. The request is built from the
 * session, the user's phone, the typed text and a fixed version string. The reply comes back
 * through the FeedbackEvent handler, which closes the wait indicator and reports the outcome.
 */
package com.elmerex.watch.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.elmerex.watch.R;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.network.http.event.FeedbackEvent;
import com.elmerex.watch.network.http.request.FeedbackRequest;
import com.elmerex.watch.ui.custom.TittleLayout;
import com.elmerex.watch.ui.template.BaseFragment;

public class AboutFeedbackFragment extends BaseFragment {

    EditText feedback_edittext;
    ImageButton feedback_submit_btn;

    View rootView;

    /**
     * No values are put into the argument Bundle, so every instance is built the same way.
     */
    public static AboutFeedbackFragment newInstance() {
        Bundle args = new Bundle();

        AboutFeedbackFragment fragment = new AboutFeedbackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppData.getData().getAdminBaby();
        rootView = inflater.inflate(R.layout.fragment_about_feedback, container, false);

        TittleLayout tittleLayout = (TittleLayout)rootView.findViewById(R.id.tittle);
        tittleLayout.setCenterText("产品反馈");
        tittleLayout.setLeftButton(R.mipmap.tittle_back_icon_mikey, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        feedback_edittext = (EditText)rootView.findViewById(R.id.feedback_edittext);
        feedback_submit_btn = (ImageButton)rootView.findViewById(R.id.feedback_submit_btn);

        feedback_submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = feedback_edittext.getText().toString();
                // TextUtils.isEmpty is true only for null or length zero; whitespace-only input
                // such as "  " is not caught here and is sent as feedback.
                if(TextUtils.isEmpty(content)){
                    showToast("请输入反馈内容");
                }else{
                    showWait("正在发送");
                    // The version string is a literal, the same "0.4.0" that AboutInfoFragment
                    // displays, so both must be changed together.
                    request(FeedbackRequest.make(AppData.getData().getSession(), AppData.getData().getUser().getPhone(), content, "0.4.0"));
                }
            }
        });

        return rootView;
    }

    /**
     * Both branches call hideWait first, so the indicator shown on submit closes whatever the
     * result.
     */
    public void onEventMainThread(FeedbackEvent feedbackEvent) {
        // Only a status of exactly 300 counts as failure and shows the server message; any other
        // value, e.g. 200 or 500, produces the success toast.
        if (feedbackEvent.getStatus() == 300) {
            hideWait();
            showToast("发送失败：" + feedbackEvent.getMsgString());
        } else {
            hideWait();
            showToast("发送成功");
        }
    }
}
