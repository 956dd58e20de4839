/*
 * Home-screen panel that sizes the payment button from the home screen's panel width and, on a
 * tap, either asks the user to log in or opens the first payment step. onCreateView inflates the
 * layout and wires the button, and onClick decides by whether an app id is stored for the user.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lormevio.fundhuaian.R;
import com.lormevio.push2.FragmentCallback;
import com.lormevio.util.AppUtils;
import com.lormevio.util.LoginDialogs;

public class PaymentFragment extends BaseFragment implements View.OnClickListener, FragmentCallback
{


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View rootView = inflater.inflate(R.layout.fragment_payment, null);

        adjustButtonHeight(rootView);

        return rootView;
    }

    /**
     * Registers the click handler and sets the button's height to FundHomeActivity.getPanelWidth,
     * replacing the height given in the layout.
     */
    private void adjustButtonHeight(View root)
    {

        RelativeLayout paymentBtn = (RelativeLayout)root.findViewById(R.id.gjj_payment_btn_layout);
        paymentBtn.setOnClickListener(this);

        ViewGroup.LayoutParams paymentLp = paymentBtn.getLayoutParams();
        paymentLp.height = FundHomeActivity.getPanelWidth(getActivity());
        paymentBtn.setLayoutParams(paymentLp);

    }

    @Override
    public void onPageSelected(int index)
    {
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.gjj_payment_btn_layout:

                // Without a stored app id the user is not logged in
                if (TextUtils.isEmpty(AppUtils.getUserString(getContext(), "appId")))
                {
                    // After logging in, the user has to tap again, because nothing here reopens
                    // the payment step.
                    showToast(getString(R.string.gjj_oprate_afterlogin));
                    LoginDialogs.show(getFragmentManager(), LoginDialogs.LoginBoxType.NORMAL_LOGIN_BOX, "", null, false);
                }
                else
                {
                    // A logged-in user goes straight to the first step of the payment flow.
                    startActivity(new Intent(getContext(), PaymentStep1Activity.class));
                }

                break;
        }
    }
}
