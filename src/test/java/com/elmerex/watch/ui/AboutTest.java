/*
 * Robolectric UI tests for the about screen. Each test logs in as the admin, taps the about entry
 * on the main screen and follows into AboutActivity, then drives whichever fragment that activity
 * shows. One test checks the version text and the hardware details page. The other types feedback,
 * submits it, and checks both the toast and what stored() reports for the feedback store.
 */
package com.elmerex.watch.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.elmerex.watch.AppTestBase;
import com.elmerex.watch.R;
import com.elmerex.watch.ui.activity.AboutActivity;
import com.elmerex.watch.ui.activity.MainActivity;
import com.elmerex.watch.ui.fragment.AboutFeedbackFragment;
import com.elmerex.watch.ui.fragment.BabySetDeviceInfoFragment;

import org.junit.Test;

public class AboutTest extends AppTestBase {

    /**
     * The click must come before follow, because follow is handed the class the click is expected
     * to start.
     */
    private static AboutActivity openAbout() {
        MainActivity main = login(ADMIN);
        main.findViewById(R.id.about_app).performClick();
        return follow(main, AboutActivity.class);
    }

    /**
     * Fragment switches land after the click returns, so this polls until the current fragment has
     * a view that is shown. Reading getView() straight away could return null or the previous
     * page.
     */
    private static View top(AboutActivity about) {
        waitFor("next page", () -> about.getNowFragment().getView() != null && about.getNowFragment().getView().isShown());
        return about.getNowFragment().getView();
    }

    @Test
    public void aboutShowsVersionAndDeviceInformation() {
        AboutActivity about = openAbout();
        // The first fragment of the about page carries the app version.
        assertTrue(texts(top(about)).contains("0.4.0"));
        about.findViewById(R.id.about_hard).performClick();
        View info = top(about);
        assertTrue(about.getNowFragment() instanceof BabySetDeviceInfoFragment);
        // The hardware fields fill in after the page is shown, so the wait on the model name comes
        // before all other values are read once into shown.
        waitFor("hardware info", () -> texts(info).contains("EW-01"));
        String shown = texts(info);
        // Each expected value is passed as the assertion message, so a failure names the value
        // that is missing.
        for (String s : new String[]{"2024-01", "80%", "72小时", "1.44英寸", "45x38x14mm", "IP67", "1.5米"})
            assertTrue(s, shown.contains(s));
    }

    @Test
    public void feedbackIsSentAndToasted() throws Exception {
        AboutActivity about = openAbout();
        about.findViewById(R.id.about_fankui).performClick();
        View page = top(about);
        assertTrue(about.getNowFragment() instanceof AboutFeedbackFragment);
        ((EditText) page.findViewById(R.id.feedback_edittext)).setText("表带太紧");
        page.findViewById(R.id.feedback_submit_btn).performClick();
        // The toast only follows the server's answer, so waiting on it also makes sure the
        // feedback was stored before stored() is read.
        waitFor("reply", () -> "发送成功".equals(lastToast()));
        assertEquals(1, stored("feedback").getAsJsonArray().size());
        assertEquals("表带太紧", stored("feedback").getAsJsonArray().get(0).getAsJsonObject().get("content").getAsString());
    }
}
