package com.elmerex.watch.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.elmerex.watch.AppTestBase;
import com.elmerex.watch.R;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.ui.activity.LoginActivity;
import com.elmerex.watch.ui.activity.MainActivity;

import org.junit.Test;

public class LoginTest extends AppTestBase {
    @Test
    public void firstStartShowsTipsThenLaterStartsTheForm() {
        LoginActivity first = launch(LoginActivity.class);
        assertNotNull(first.findViewById(R.id.next_step_button));
        LoginActivity later = launch(LoginActivity.class);
        assertNotNull(later.findViewById(R.id.login_phone_edit));
    }

    @Test
    public void passwordLoginReachesMainScreen() {
        MainActivity main = login(ADMIN);
        assertEquals("861234567890123", AppData.getData().getNowBaby().getImei());
        assertTrue(texts(main.getWindow().getDecorView()).contains("小明"));
    }
}
