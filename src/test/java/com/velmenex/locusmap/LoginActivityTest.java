package com.velmenex.locusmap;

import android.content.Intent;

import com.velmenex.locusmap.activity.CarActivity;
import com.velmenex.locusmap.bean.LocalUser;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void loginSavesTheAccountAndOpensTheVehicles() {
        Intent next = login("demo");
        assertEquals(CarActivity.class.getName(), next.getComponent().getClassName());
        LocalUser current = WTUserManager.INSTANCE.getCurrentUser();
        assertEquals("demo", current.getUserName());
        assertEquals(1, WTUserManager.INSTANCE.getLocalUserList().size());
    }
}
