/*
 * Base fragment that stays registered with the event bus from onCreate to onDestroy. It gives
 * subclasses helpers for toasts, a network check, click wiring and starting activities. On destroy
 * it also cancels image loads tagged with this fragment.
 */
package com.lormevio.funds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.lormevio.fundhuaian.R;
import com.lormevio.util.AppUtils;
import com.lormevio.util.StringUtils;
import com.lormevio.infra.BusProvider;

public class BaseFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps subscriber methods in subclasses
        // receiving events for the fragment's whole lifetime.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
        LormevioFund.getImageLoader(getActivity()).cancelTag(this);
    }

    /**
     * Shows the offline toast and returns false when there is no network, so callers can skip
     * their request.
     */
    protected boolean checkNetwork() {
        boolean networkAvailable = AppUtils.isNetworkAvailable(getContext());
        if (!networkAvailable) {
            showToast(R.string.gjj_network_not_connected);
        }
        return networkAvailable;
    }


    protected void showToast(String text) {
       showToast(text,null);
    }

    /**
     * Shows text if it is not blank, otherwise defaultValue. If both are blank nothing is shown,
     * and nothing is shown at all once the fragment has no context.
     */
    protected void showToast(String text, String defaultValue) {
        if (getContext() != null) {
            if (!StringUtils.isBlank(text)) {
                Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
            } else if (!StringUtils.isBlank(defaultValue)) {
                Toast.makeText(getContext(), defaultValue, Toast.LENGTH_SHORT).show();
            }
        }
    }

    protected void showToast(int resId) {
        if (getContext() != null) {
            Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unlike the String overload, the resource fallback is always shown when text is blank.
     */
    protected void showToast(String text,int defaultId) {
        if (getContext() != null) {
            if (!StringUtils.isBlank(text)) {
                Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), defaultId, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Ids of 0 are skipped. Each nonzero id must exist under parent, because the found view is
     * used directly.
     */
    protected void setClickListeners(View parent, int... ids) {
        if (parent != null) {
            for (int id : ids) {
                if (id != 0) {
                    parent.findViewById(id).setOnClickListener(this);
                }
            }
        }
    }

    protected void setClickListeners(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    /**
     * Empty by default. Subclasses override it to handle clicks routed here by setClickListeners.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Does nothing when the fragment is not attached to an activity.
     */
    protected void openActivity(Class<? extends Activity> clazz) {
        Context context = getActivity();
        if (context != null) {
            context.startActivity(new Intent(context, clazz));
        }
    }
}
