/*
 * Base activity that registers each new screen with the shared activity manager in onCreate, and
 * adds a short toast helper and a view lookup that casts to the caller's type.
 */
package com.velmenex.locusmap.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.velmenex.locusmap.manager.AppActivityManager;

public class BaseActivity extends AppCompatActivity {

    public void showToast(String msg){
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }
    /**
     * 减少强制转换
     */
    public <T extends View> T findView(int resId) {
        // The cast is unchecked, so a wrong target type fails with ClassCastException where the
        // result is assigned.
        return (T) findViewById(resId);
    }

    //管理器基础
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppActivityManager.INSTANCE.pushOneActivity(this);

    }
}
