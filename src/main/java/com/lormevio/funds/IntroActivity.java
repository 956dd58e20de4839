package com.lormevio.funds;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lormevio.fundhuaian.R;
import com.lormevio.util.AppUtils;

public class IntroActivity extends BaseActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        String allIntroPlayed = AppUtils.getUserString(IntroActivity.this,"INTRO_VERSION_03");
        if(TextUtils.isEmpty(allIntroPlayed)){
            IntroFragment intro = new IntroFragment();
            intro.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.saveUserString(IntroActivity.this,"INTRO_VERSION_03","1");
                    initSwipeBack();
                }
            });
            getSupportFragmentManager().beginTransaction().add(R.id.intro_parent,intro).commitAllowingStateLoss();
        }else{
            initSwipeBack();
        }
    }

    private void initSwipeBack() {
        startActivity(new Intent(IntroActivity.this, FundHomeActivity.class));
        finish();
    }
}
