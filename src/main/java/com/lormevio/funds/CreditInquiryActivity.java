/*
 * Entry screen for credit inquiry. On create it jumps straight to the report screen if a report
 * has succeeded, or else to login step one if login has succeeded, and finishes itself either way.
 * Otherwise it stays and shows register and login buttons, each opening its screen on top of this
 * one.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.lormevio.fundhuaian.R;

public class CreditInquiryActivity extends BaseActivity implements View.OnClickListener {

    private TextView registerButton,loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_credit_inquiry);

        initSwipeBack();

        // The report check comes first, so a stored report wins over a stored login.
        if(CreditInquiryReportActivity.isReportSuccess(this)){
            startActivity(new Intent(this, CreditInquiryReportActivity.class));
            finish();
        } else if(CreditInquiryLogin1Activity.isLoginSuccess(this)){
            startActivity(new Intent(this, CreditInquiryLogin1Activity.class));
            finish();
        }
    }

    /**
     * Sets the toolbar title and wires both buttons to onClick.
     */
    private void initSwipeBack(){
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.gjj_credit_inquiry));

        registerButton = (TextView) findViewById(R.id.credit_account_register);
        registerButton.setOnClickListener(this);

        loginButton = (TextView) findViewById(R.id.credit_account_login);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.credit_account_register:
                startActivity(new Intent(this, CreditInquiryRegister1Activity.class));
                break;
            case R.id.credit_account_login:
                startActivity(new Intent(this, CreditInquiryLogin1Activity.class));
                break;

        }
    }
}
