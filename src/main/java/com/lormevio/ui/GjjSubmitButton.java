/*
 * A text view styled as a submit button whose clickability, background and text color follow the
 * contents of one bound EditText. bindEditText stores the validation flag and attaches a
 * TextWatcher. After each edit, the watcher applies either the enabled green look or the disabled
 * look, testing with AppUtils.isMobileNumber or with plain non-emptiness.
 */
package com.lormevio.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.TextView;

import com.lormevio.fundhuaian.R;
import com.lormevio.util.AppUtils;

public class GjjSubmitButton extends TextView {


    public GjjSubmitButton(Context context) {
        super(context);
        applyTextSize();
    }

    public GjjSubmitButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTextSize();
    }

    public GjjSubmitButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTextSize();
    }

    private boolean requiresValidation;

    /**
     * Every constructor calls this after super, so the fixed 17dp size replaces any textSize given
     * in XML.
     */
    private void applyTextSize(){
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
    }

    /**
     * A null input still records the flag but attaches no watcher. The button's look changes only
     * from afterTextChanged, so nothing is updated until the first edit.
     */
    public void bindEditText(EditText input,boolean requiresValidation){
        this.requiresValidation = requiresValidation;
        if (input == null) return;
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field rather than the captured parameter, so the flag from the latest
                // bindEditText call decides for every watcher added here.
                if (GjjSubmitButton.this.requiresValidation){
                    if(AppUtils.isMobileNumber(s.toString())) {
                        setClickable(true);
                        setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
                        setTextColor(ContextCompat.getColor(getContext(),R.color.gjj_white));
                    } else {
                        setClickable(false);
                        setTextColor(ContextCompat.getColor(getContext(),R.color.gjj_login_submit_disabled_color));
                        setBackgroundResource(R.drawable.gjj_login_submit_disabled);
                    }
                } else {
                    // Any single character, including a space, is enough to enable the button in
                    // this branch.
                    if (s.toString().length() > 0){
                        setClickable(true);
                        setBackgroundResource(R.drawable.gjj_login_submit_green_selector);
                        setTextColor(ContextCompat.getColor(getContext(),R.color.gjj_white));
                    } else {
                        setClickable(false);
                        setTextColor(ContextCompat.getColor(getContext(),R.color.gjj_login_submit_disabled_color));
                        setBackgroundResource(R.drawable.gjj_login_submit_disabled);

                    }
                }
            }
        });
    }

}
