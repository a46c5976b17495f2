/*
 * Screen for setting a four-character safe code that is typed twice. One shared TextWatcher
 * revalidates both fields after every edit and enables the button only for a valid, matching pair.
 * The button and the keyboard Done action on either field both call submitSafeCode. submitSafeCode
 * writes the code into the config and opens the applied screen with an image and a 5000 ms base
 * duration. onCreateView attaches listeners to views that initView must already have bound.
 */
package com.jalmevel.magicbox.ui.fragment.options;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.config.DataManager;
import com.jalmevel.magicbox.ui.fragment.BaseOptionFragment;

public class SafetyCodeOptionFragment extends BaseOptionFragment  implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String argument1;
    private String argument2;
    /**
     * The first entry field. Its text becomes the stored code, and validation errors are shown on
     * it.
     */
    private EditText safeCodeInput;
    /**
     * The confirmation field. It must equal the first field exactly for the pair to be accepted.
     */
    private EditText safeCodeConfirmInput;
    private Button enableButton;

    public static SafetyCodeOptionFragment newInstance(String param1, String param2) {
        SafetyCodeOptionFragment fragment = new SafetyCodeOptionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argument1 = getArguments().getString(ARG_PARAM1);
            argument2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    protected void onCreateView(View rootView) {
        super.onCreateView(rootView);
        setTitleText(R.string.title_safe_code_option);
        setContentText(R.string.content_safe_code_option);
        TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Done on either field submits a valid pair, as the button does. Returning false
                // leaves the keyboard's default Done handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE && isInputValid()) {
                    submitSafeCode();
                }
                return false;
            }
        };

        TextWatcher watcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires for edits in either field, so changing the first field after a match
                // disables the button again.
                if (!isInputValid()) {
                    enableButton.setEnabled(false);
                } else {
                    enableButton.setEnabled(true);
                }
            }
        };
        // Disabled until some edit passes isInputValid, because the watcher is the only code that
        // enables it.
        enableButton.setEnabled(false);
        safeCodeInput.addTextChangedListener(watcher);
        safeCodeInput.setOnEditorActionListener(onEditorActionListener);

        safeCodeConfirmInput.addTextChangedListener(watcher);
        safeCodeConfirmInput.setOnEditorActionListener(onEditorActionListener);
    }


    @Override
    protected void initView(View view) {
        enableButton = view.findViewById(R.id.enable_setting);
        enableButton.setOnClickListener(this);
        safeCodeInput = view.findViewById(R.id.safe_code);
        safeCodeConfirmInput = view.findViewById(R.id.safe_code_again);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_safety_code_option;
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.enable_setting) {
            submitSafeCode();
        }

    }

    private void submitSafeCode() {
        // The code is taken from the first field. Both entry paths reach here only after
        // isInputValid matched the pair.
        String safeCode = safeCodeInput.getText().toString();
        DataManager.getInstance().getConfig().setSafeCode(safeCode);
        // The base 5000 ms becomes a random 4000 to 7000 ms title delay on the applied screen.
        start(OptionAppliedFragment.newInstance(getString(R.string.title_setting_success), getString(R.string.content_safe_code_option_done), R.drawable.applying_safety_code_option, 5000));
    }

    /**
     * Returns whether the pair is acceptable and, as a side effect, sets or clears the error on
     * the first field. It runs on every edit and on Done.
     */
    private boolean isInputValid() {

        String safeCode = safeCodeInput.getText().toString();
        String safeCodeConfirm = safeCodeConfirmInput.getText().toString();
        // An empty field fails without error text, so nothing is flagged until both fields hold
        // something.
        if (TextUtils.isEmpty(safeCode) || TextUtils.isEmpty(safeCodeConfirm))
            return false;
        // Only the first field's length is checked. For example, "1234" with "123" passes this
        // check and then fails equality with error_password_same.
        if (safeCode.length() != 4) {
            safeCodeInput.setError(getString(R.string.error_password_length));
            return false;
        }

        if (safeCode.equals(safeCodeConfirm)) {
            // A matching pair clears any earlier error on the first field.
            safeCodeInput.setError(null);
           return  true;
        } else {
            safeCodeInput.setError(getString(R.string.error_password_same));
            return false;
        }
    }


}
