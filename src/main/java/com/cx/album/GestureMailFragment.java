/*
 * Collects and confirms an email address for the gesture-locked private album. The mode comes from
 * the "key_assistant_fragment" argument: "gesture" for first setup, "settings" to change the mail,
 * and "back_door" to send the gesture to the mail. onCreateView reads the mode and resets the
 * form. Next then runs either a two-press confirmation that writes an AES-encrypted JSON config
 * into the album directory, or a send dialog that passes the address to the host. The host
 * activity, cast to IGestureFragmentCallback, owns the shared GestureConfigBean and switches
 * fragments afterwards. A layout listener tracks the tallest root height, which back handling and
 * resets use to tell whether the layout is at full height.
 */
package com.cx.album;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cx.base.CXFragment;
import com.cx.base.utils.CXToastUtil;
import com.cx.base.utils.GestureUtils;
import com.cx.base.widgets.CXDialog;
import com.cx.base.widgets.DelWaitDialog;
import com.cx.module.photo.R;
import com.cx.module.photo.safebox.CloudUtils;
import com.cx.module.photo.safebox.bean.GestureConfigBean;
import com.cx.module.photo.safebox.ui.IGestureFragmentCallback;
import com.cx.module.photo.ui.TitleStyles;
import com.cx.module.photo.utils.PDialogManager;
import com.cx.tools.loglocal.CXLog;
import com.cx.tools.loglocal.CXMyLog;
import com.cx.tools.utils.CXAESUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class GestureMailFragment extends CXFragment
    implements View.OnClickListener {
    private View rootView;
    private TitleStyles.TitleViews titleViews;

    private TextView invalidateHint;
    private TextView hint;
    private View addressLayout;
    private EditText addressEdit;
    private TextView detailHint;
    private TextView sendResultHint;
    private TextView resetButton;
    private TextView nextButton;

    // 第一次输入的邮箱
    private String firstMail;

    /**
     * Tallest root height the global layout listener has seen. It is compared with the root's tag,
     * which holds the latest height. For example, a max of 1800 with a tag of 1100 means the
     * layout is currently shorter than its tallest.
     */
    private int maxLayoutHeight;

    /**
     * Set from the host activity in initFromArguments; the cast throws ClassCastException if the
     * activity does not implement the interface.
     */
    private IGestureFragmentCallback callback;
    /**
     * Mode string read from the arguments. Values other than "gesture", "settings" and "back_door"
     * leave the mode-specific texts as inflated.
     */
    private String source;

    /**
     * Created lazily by showSuccessDialog and cancelled by the delayed task that runs after a
     * successful save.
     */
    private DelWaitDialog waitDialog;
    /**
     * Created lazily by showSuccessDialog's counterpart showSendWaitDialog and shown while the
     * address is handed to the host.
     */
    private DelWaitDialog sendWaitDialog;

    /**
     * Compiled on first use in isValidEmail and reused for every later check.
     */
    private Pattern emailPattern;

    /**
     * Callers should pass a bundle holding "key_assistant_fragment", because initFromArguments
     * reads the mode from the arguments.
     */
    public static GestureMailFragment newInstance(Bundle bundle) {
        GestureMailFragment fragment = new GestureMailFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation. When it is reused, it is detached from
        // its old parent first so it can be added to the new container without an
        // IllegalStateException.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            // Inflated once with no parent, so the same tree and listeners are reused on later
            // onCreateView calls.
            rootView = inflater.inflate(R.layout.fragment_gesture_mail, null);

            View titleRoot = rootView.findViewById(R.id.title_content);
            titleViews = TitleStyles.transformView(getActivity(), titleRoot);
            titleViews.setOnBack(this);

            invalidateHint = (TextView) rootView.findViewById(R.id.tv_gesture_mail_invalidate_hint);
            sendResultHint = (TextView) rootView.findViewById(R.id.tv_gesture_mail_send_result_hint);
            hint = (TextView) rootView.findViewById(R.id.tv_gesture_mail_hint);
            addressLayout = rootView.findViewById(R.id.rl_gesture_mail_address);
            addressEdit = (EditText) rootView.findViewById(R.id.et_gesture_mail_address);
            addressEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Acts only on a change between empty and non-empty text, so the background is
                    // not reset on every keystroke. back_door mode uses the send-style background
                    // instead of the blue one.
                    if (s.length() != 0 && !nextButton.isEnabled()) {
                        nextButton.setEnabled(true);
                        if ("back_door".equals(source)) {
                            nextButton.setBackgroundResource(R.drawable.gesture_mail_send_selector);
                        } else {
                            nextButton.setBackgroundResource(R.drawable.btn_blue_bg_selector);
                        }
                    } else if (s.length() == 0 && nextButton.isEnabled()) {
                        nextButton.setEnabled(false);
                        nextButton.setBackgroundResource(R.drawable.btn_gray_bg);
                    }
                }
            });
            detailHint = (TextView) rootView.findViewById(R.id.tv_gesture_mail_detail_hint);
            resetButton = (TextView) rootView.findViewById(R.id.tv_gesture_mail_reset);
            resetButton.setOnClickListener(this);
            nextButton = (TextView) rootView.findViewById(R.id.tv_gesture_mail_next);
            nextButton.setOnClickListener(this);

            // Runs on every layout pass. It raises maxLayoutHeight to the tallest height seen and
            // stores the current height in the root's tag, which handleBackPress and resetInput
            // compare against.
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (rootView.getHeight() > maxLayoutHeight) {
                        maxLayoutHeight = rootView.getHeight();
                    }
                    rootView.setTag(rootView.getHeight());
                }
            });
        }

        // Runs on every onCreateView, including when the cached view is reused, so each display
        // starts with an empty, disabled form and no pending first entry.
        initFromArguments();
        updateUiForMode();

        return rootView;
    }

    private void initFromArguments() {
        // Clearing the first entry makes the next press of Next count as a first entry again.
        firstMail = null;
        callback = (IGestureFragmentCallback) getActivity();
        source = getArguments().getString("key_assistant_fragment");
        CXLog.i("aba", GestureMailFragment.class.getSimpleName() + ".onCreateView()--->from=" + source);
    }

    private void updateUiForMode() {
        // Hides error and result texts left over from an earlier display before the mode-specific
        // texts are applied.
        invalidateHint.setVisibility(View.GONE);
        sendResultHint.setVisibility(View.GONE);

        if ("gesture".equals(source)) {
            titleViews.setTitle(getString(R.string.tv_gesture_mail_title));
            hint.setText(R.string.tv_gesture_mail_hint);
            detailHint.setText(R.string.tv_gesture_mail_detail_hint);
            nextButton.setText(R.string.next);
        } else if ("settings".equals(source)) {
            titleViews.setTitle(getString(R.string.tv_gesture_mail_title));
            hint.setText(R.string.tv_gesture_mail_modify_hint);
            detailHint.setText(R.string.tv_gesture_mail_detail_hint);
            nextButton.setText(R.string.next);
        } else if ("back_door".equals(source)) {
            titleViews.setTitle(getString(R.string.tv_gesture_mail_forget_title));
            hint.setText(R.string.tv_gesture_mail_forget_hint);
            detailHint.setText(R.string.tv_gesture_mail_forget_detail_hint);
            nextButton.setText(R.string.tv_gesture_mail_send);
        }

        // Every mode starts with an editable, empty field and a disabled grey Next button; the
        // text watcher enables Next once text appears.
        addressLayout.setVisibility(View.VISIBLE);
        addressEdit.setEnabled(true);
        addressEdit.setText("");

        resetButton.setVisibility(View.GONE);
        nextButton.setEnabled(false);
        nextButton.setBackgroundResource(R.drawable.btn_gray_bg);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after the activity exists, since showKeyboard needs getActivity() to reach the
        // input method service.
        addressEdit.requestFocus();
        showKeyboard();
    }

    private boolean isValidEmail(String email) {
        boolean isValid = false;
        // Quick rejection before the regex: empty input, or input lacking '@' or '.', returns
        // false without compiling or running the pattern.
        if (TextUtils.isEmpty(email) || !email.contains("@") || !email.contains(".")) return isValid;
        if (emailPattern == null) {
            emailPattern =  Pattern.compile("^([-]?\\w)*@([-]?\\w)+[\\.][A-Za-z]{2,3}([\\.][A-Za-z]{2})?$");
        }

        try {
            // Any exception from matching leaves isValid false.
            isValid = emailPattern.matcher(email).matches();
        } catch (Exception e) {
        }
        return isValid;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            getActivity().onBackPressed();
        } else if (id == R.id.tv_gesture_mail_reset) {
            resetInput();
        } else if (id == R.id.tv_gesture_mail_next) {
            // Spaces are stripped here and at every later read of the field, so validation and the
            // firstMail comparison see the same string.
            String email = addressEdit.getText().toString().replaceAll(" ", "");
            if (isValidEmail(email)) {
                // Clears a stale error message once the input passes validation.
                if (invalidateHint.getVisibility() == View.VISIBLE) {
                    invalidateHint.setVisibility(View.GONE);
                }

                // back_door only sends the address; the other modes go through the two-press
                // confirmation that saves the config.
                if ("back_door".equals(source)) {
                    handleButtonAction();
                } else {
                    saveGestureConfig();
                }
            } else {
                invalidateHint.setText(R.string.tv_gesture_mail_invalidate_hint);
                invalidateHint.setVisibility(View.VISIBLE);
            }
        }
    }

    private void saveGestureConfig() {
        // First press: no entry is stored yet, so the stripped field text becomes the candidate
        // mail.
        if (TextUtils.isEmpty(firstMail)) {
            firstMail = addressEdit.getText().toString().replaceAll(" ", "");

            // In settings mode, the mail already stored in the config is rejected. firstMail is
            // cleared so the next press is treated as a first entry again.
            if ("settings".equals(source) && callback.getGestureConfig().getMail().equals(firstMail)) {
                invalidateHint.setText(R.string.tv_gesture_mail_same_hint);
                invalidateHint.setVisibility(View.VISIBLE);
                firstMail = null;
            } else {
                if ("gesture".equals(source)) {
                    CXMyLog.debugClickKeyValue("gesture-setmail_first");
                    hint.setText(R.string.tv_gesture_mail_again_hint);
                } else {
                    CXMyLog.debugClickKeyValue("gesture-modifymail_first");
                    hint.setText(R.string.tv_gesture_mail_modify_again_hint);
                }
                // The field is disabled and keeps its text, so the next press compares firstMail
                // with that same text. resetInput re-enables the field.
                addressEdit.setEnabled(false);
                nextButton.setText(R.string.tv_gesture_mail_next);
            }

            // Shown after the rejection case as well, giving the user a way back to an editable
            // field.
            resetButton.setVisibility(View.VISIBLE);
        } else {
            // Second press: the save proceeds only if the field still equals the stored first
            // entry; otherwise the mismatch hint is shown.
            if (firstMail.equals(addressEdit.getText().toString().replaceAll(" ", ""))) {
                String dir;
                String path;
                File secretDir = null;

                GestureConfigBean gestureConfig = callback.getGestureConfig();

                String oldMail = gestureConfig.getMail();
                // The bean gets the new mail before the file is written so the JSON below includes
                // it; oldMail restores it if writing fails.
                gestureConfig.setMail(firstMail);

                // First setup picks a new album directory named by a timestamp. For example, if
                // the directory for 1700000000001 exists, the loop tries again until the clock has
                // moved to a free name.
                if ("gesture".equals(source)) {
                    long time;

                    do {
                        time = System.currentTimeMillis() + 1;
                        dir = String.valueOf(time);
                        path = CloudUtils.getPhotoSecretAlbumPath(getActivity(), dir);
                        secretDir = new File(path);
                    } while (secretDir.exists());
                } else {
                    // Settings mode reuses the existing album directory, so the config file there
                    // is overwritten in place.
                    dir = gestureConfig.getDir();
                }

                BufferedWriter writer = null;
                boolean isSuccess = false;
                try {
                    // The directory is rebuilt from dir here for both modes, so secretDir is set
                    // even when the timestamp loop did not run.
                    secretDir = new File(CloudUtils.getPhotoSecretAlbumPath(getActivity(), dir));
                    if (!secretDir.exists()) {
                        secretDir.mkdirs();
                    }

                    // Creates the config file, then the photo and thumbnail subdirectories, if
                    // they are missing.
                    File file = new File(CloudUtils.getPhotoSecretCongfigPath(getActivity(), dir));
                    if (!file.exists()) {
                        file.createNewFile();
                    }

                    File secretPhotoDir = new File(CloudUtils.getPhotoSecretPhotoPath(getActivity(), dir));
                    if (!secretPhotoDir.exists()) {
                        secretPhotoDir.mkdirs();
                    }

                    File thumbDir = new File(CloudUtils.getPhotoSecretThumbPath(getActivity(), dir));
                    if (!thumbDir.exists()) {
                        thumbDir.mkdirs();
                    }

                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("syncFlag", gestureConfig.getSyncFlag());
                    // First setup records that no modify-sync is pending. A mail change records
                    // that one is pending, which syncModifiedGestureConfig presumably consumes.
                    jsonObj.put("syncModifyFlag", "gesture".equals(source) ? GestureConfigBean.FLAG_SYNC_MODIFY_NO : GestureConfigBean.FLAG_SYNC_MODIFY_YES);
                    jsonObj.put("gesture0", gestureConfig.getGesture0());
                    jsonObj.put("gesture", gestureConfig.getGesture());
                    jsonObj.put("mail", gestureConfig.getMail());
                    jsonObj.put("path", secretDir.getPath());
                    jsonObj.put("name", gestureConfig.getName());
                    String data = jsonObj.toString();
                    // The JSON is encrypted with the private-album key before being written, so
                    // the file holds ciphertext rather than readable JSON.
                    data = CXAESUtil.encrypt(GestureUtils.getPrivateAlbumKey(), data);

                    // FileOutputStream without an append flag truncates the file, so the whole
                    // config is replaced.
                    writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
                    writer.write(data);
                    writer.flush();

                    isSuccess = true;

                    CXLog.i("aba", "create or modified gesture--->" + dir);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closes the writer on both success and failure. A close error is only printed
                    // and does not change isSuccess.
                    if (writer != null) {
                        try {
                            writer.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The bean's flags, directory and path are updated only after the file was
                // written, keeping the in-memory config in step with the file.
                if (isSuccess) {
                    gestureConfig.setSyncFlag(gestureConfig.getSyncFlag());
                    gestureConfig.setSyncModifyFlag("gesture".equals(source) ? GestureConfigBean.FLAG_SYNC_MODIFY_NO : GestureConfigBean.FLAG_SYNC_MODIFY_YES);
                    gestureConfig.setDir(dir);
                    gestureConfig.setPath(secretDir.getPath());

                    showSuccessDialog(getActivity(), getString(R.string.tv_gesture_success_hint));
                    // After 1300 ms the success dialog is cancelled and the form reset. The host
                    // then switches to the secret album or the settings screen and syncs the
                    // config.
                    nextButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissWaitDialog();
                            firstMail = null;
                            addressEdit.setText("");
                            nextButton.setText(R.string.next);
                            if ("gesture".equals(source)) {
                                CXMyLog.debugClickKeyValue("gesture-setmail_confirm");
                                callback.switchFragment("secret", null);
                                callback.syncGestureConfig(callback.getGestureConfig());
                            } else if ("settings".equals(source)) {
                                CXMyLog.debugClickKeyValue("gesture-modifymail_confirm");
                                callback.switchFragment("settings", null);
                                callback.syncModifiedGestureConfig();
                            }
                        }
                    }, 1300);
                } else {
                    // Rolls back the mail set before the write so the bean matches the unchanged
                    // file.
                    gestureConfig.setMail(oldMail);
                    CXToastUtil.showToast(getActivity(), "设置邮箱失败");
                }
            } else {
                invalidateHint.setText(R.string.tv_gesture_mail_mismatch_hint);
                invalidateHint.setVisibility(View.VISIBLE);
            }
        }
    }

    private void handleButtonAction() {
        // The action is chosen by the button's current text: the send label opens the confirm
        // dialog, and the next label returns to the gesture screen.
        if (nextButton.getText().equals(getString(R.string.tv_gesture_mail_send))) {
            hideKeyboard(getActivity().getCurrentFocus());

            View view = LayoutInflater.from(getActivity()).inflate(R.layout.p_title_content_delete, null);
            ((TextView) view.findViewById(R.id.info)).setText(String.format(getString(R.string.tv_gesture_mail_send_hint), addressEdit.getText().toString().replaceAll(" ", "")));
            // On confirm, the wait dialog is shown and the stripped address is passed to the
            // host's send method.
            CXDialog dialog = PDialogManager.createSendDialog(getActivity(), view, getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    showSendWaitDialog(getActivity(), getString(R.string.tv_gesture_mail_sending_hint));
                    callback.sendGesture2Postbox(addressEdit.getText().toString().replaceAll(" ", ""));
                    // The callback gives no completion call, so the wait ends once it returns.
                    sendWaitDialog.cancel();
                }
            }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // Back may dismiss the dialog, but touches outside it do not.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else if (nextButton.getText().equals(getString(R.string.tv_gesture_mail_next))) {
            addressEdit.setText("");
            addressLayout.setVisibility(View.VISIBLE);
            detailHint.setVisibility(View.VISIBLE);
            nextButton.setEnabled(false);
            nextButton.setText(R.string.next);
            nextButton.setBackgroundResource(R.drawable.btn_gray_bg);
            callback.switchFragment("gesture", null);
        }
    }

    /**
     * The wait dialog ignores the back key and cannot be cancelled by the user; only
     * dismissWaitDialog closes it.
     */
    private void createWaitDialog(Context ctx) {
        waitDialog = new DelWaitDialog(ctx);
        waitDialog.setBackKeyEvent(false);
        waitDialog.setCancelable(false);
        waitDialog.setCanceledOnTouchOutside(false);
    }

    private void dismissWaitDialog(){
        if (waitDialog != null){
            waitDialog.cancel();
        }
    }

    /**
     * Shows the done image with the success text, creating the dialog on first use. If it is
     * already showing, nothing is re-shown.
     */
    private void showSuccessDialog(Context ctx, String message){
        if(waitDialog == null){
            createWaitDialog(ctx);
        }
        if ( !waitDialog.isShowing()){
            waitDialog.showWithLeftImg(R.drawable.iv_gesture_create_done, getString(R.string.tv_gesture_success_hint));
        }
    }

    /**
     * Configured like the success dialog, so only code can close it.
     */
    private void createSendWaitDialog(Context ctx) {
        sendWaitDialog = new DelWaitDialog(ctx);
        sendWaitDialog.setBackKeyEvent(false);
        sendWaitDialog.setCancelable(false);
        sendWaitDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Shows the send wait dialog, creating it on first use; a dialog that is already showing is
     * left as is.
     */
    private void showSendWaitDialog(Context ctx, String message) {
        if (sendWaitDialog == null) {
            createSendWaitDialog(ctx);
        }
        if (!sendWaitDialog.isShowing()) {
            sendWaitDialog.show();
        }
    }

    /**
     * Always returns true, so the caller treats back as handled here in every case.
     */
    public boolean handleBackPress() {
        // During the two-press confirmation, back discards the first entry instead of leaving the
        // screen.
        if (!TextUtils.isEmpty(firstMail)) {
            resetInput();
            return true;
        }

        // Back leaves the screen only when the root is at its tallest recorded height. Otherwise
        // the layout is shorter, as when the soft keyboard takes space, and back just hides the
        // keyboard.
        if (maxLayoutHeight == (Integer) rootView.getTag()) {
            // Leaving first setup needs confirmation in a dialog; the other modes switch back
            // immediately.
            if ("gesture".equals(source)) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.p_title_content_delete, null);
                ((TextView) view.findViewById(R.id.info)).setText(R.string.tv_gesture_mail_cancel_hint);
                CXDialog dialog = PDialogManager.createCancelDialog(getActivity(), view, getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        addressEdit.setText("");
                        callback.switchFragment("gesture", null);
                    }
                }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } else if ("settings".equals(source)) {
                addressEdit.setText("");
                callback.switchFragment("settings", null);
            } else if ("back_door".equals(source)) {
                addressEdit.setText("");
                callback.switchFragment("gesture", null);
            }
        } else {
            // The layout is shorter than its maximum, so back only hides the keyboard and stays on
            // this screen.
            hideKeyboard(getActivity().getCurrentFocus());
        }

        return true;
    }

    private void resetInput() {
        invalidateHint.setVisibility(View.GONE);
        addressEdit.setEnabled(true);

        // Only gesture mode restores the setup hint; settings and back_door both get the modify
        // hint.
        hint.setText("gesture".equals(source) ? R.string.tv_gesture_mail_hint : R.string.tv_gesture_mail_modify_hint);
        addressEdit.setText("");

        firstMail = null;
        resetButton.setVisibility(View.GONE);

        // Reopens the keyboard only if the layout is at full height, the same test handleBackPress
        // uses for a hidden keyboard.
        if (maxLayoutHeight == (Integer) rootView.getTag()) {
            showKeyboard();
        }

        // Restoring the plain next label also moves handleButtonAction off its send and next
        // branches, since neither label matches it.
        nextButton.setText(R.string.next);
    }

    private void showKeyboard() {
        InputMethodManager inputmManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's state rather than forcing it open, so the result
        // depends on whether it is already visible.
        inputmManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void hideKeyboard(View view) {
        // Returns without action when no view has focus or the view is not attached to a window,
        // since hiding needs a window token.
        if (view == null || view.getWindowToken() == null) {
            return;
        }

        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }


    @Override
    public String getPageTag() {
        // Fixed page tag for this fragment, returned whatever the mode.
        return "fragment_gesture_mail";
    }
}
