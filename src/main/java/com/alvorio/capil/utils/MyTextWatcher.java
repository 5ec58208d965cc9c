/*
 * Ties one EditText to a FormValidator rule and a TextInputLayout. afterTextChanged runs once the
 * edit is applied, picks the rule by the field's id (txt_nama, txt_email, txt_hp or txt_pass), and
 * check turns the result into a shown or cleared error. The activity is used only to resolve the
 * error strings.
 */
package com.alvorio.capil.utils;

import android.app.Activity;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.alvorio.capil.R;

/**
 * Checks one form field after every change and shows or clears the error on its TextInputLayout.
 * The check is chosen by the id of the field; fields with other ids are not checked.
 */
public class MyTextWatcher implements TextWatcher {

    private Activity activity;
    private EditText view;
    private TextInputLayout layout;

    public MyTextWatcher(Activity activity, EditText view, TextInputLayout layout) {
        this.activity = activity;
        this.view = view;
        this.layout = layout;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String text = editable.toString();
        // The id comes from the watched view, not from the Editable, so one class can serve every
        // form field. Attached to a field with any other id, the watcher does nothing.
        int id = view.getId();
        if (id == R.id.txt_nama) {
            check(FormValidator.isNamaValid(text), R.string.nama_error_message);
        } else if (id == R.id.txt_email) {
            check(FormValidator.isValidEmail(text), R.string.email_error_message);
        } else if (id == R.id.txt_hp) {
            check(FormValidator.isNumbervalid(text), R.string.hp_error_message);
        } else if (id == R.id.txt_pass) {
            check(FormValidator.isValidPassword(text), R.string.password_error_message);
        }
    }

    /**
     * A valid value clears the old message and turns error display off. An invalid one sets the
     * message. For example, typing "0812" into txt_hp fails [0-9]{10,13} and shows
     * hp_error_message, and typing twelve digits clears it again.
     */
    private void check(boolean valid, int errorMessage) {
        if (valid) {
            layout.setError(null);
            layout.setErrorEnabled(false);
        } else {
            layout.setError(activity.getString(errorMessage));
        }
    }
}
