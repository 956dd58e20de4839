/*
 * Dialog-fragment base for login dialogs: it has no title and cannot be cancelled. It offers a
 * toast that falls back to a generic error string, a network check, and a loading dialog created
 * on first use and reused afterwards.
 */
package com.lormevio.funds;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lormevio.fundhuaian.R;
import com.lormevio.util.AppUtils;

public class BaseLoginFragment extends DialogFragment {

    public BaseLoginFragment() {
        // Style and cancelability are set in the constructor, before any dialog is built.
        // setCancelable(false) stops back presses and outside taps from dismissing it.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        setCancelable(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected void showToast(String text) {
        // Toasts only while attached. Empty text shows the generic error message instead.
        if (getContext() != null && isAdded() && !isDetached()) {
            if (TextUtils.isEmpty(text)) {
                Toast.makeText(getContext(), getString(R.string.gjj_friendly_error_toast), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns false without a toast when there is no context.
     */
    protected boolean checkNetwork() {
        if (getContext() != null) {
            boolean networkAvailable = AppUtils.isNetworkAvailable(getContext());
            if (!networkAvailable) {
                showToast(getString(R.string.gjj_network_not_connected));
            }
            return networkAvailable;
        }
        return false;
    }

    private Dialog loadingDialog;

    /**
     * Created once and reused on later calls. It needs a context, so call it only while attached.
     * Unlike this fragment, the loading dialog can be cancelled by the user.
     */
    protected void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(getContext(), R.style.gjjProgressDialog);
            loadingDialog.setCancelable(true);
            loadingDialog.setContentView(R.layout.progress_dialog_content);
        }

        loadingDialog.show();
    }

    /**
     * Does nothing when the loading dialog was never created or is already hidden.
     */
    protected void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
