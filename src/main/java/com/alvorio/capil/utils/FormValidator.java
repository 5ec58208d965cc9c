package com.alvorio.capil.utils;

import android.util.Patterns;

/**
 * Field checks shared by the login, register and settings forms. Each takes the raw text of the
 * field and says whether it may be sent.
 */
public class FormValidator {

    // at least 3 letters once the surrounding spaces are dropped
    public static boolean isNamaValid(String nama) {
        return nama.trim().length() >= 3;
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // digits only, 10 to 13 of them
    public static boolean isNumbervalid(String hp) {
        return hp.matches("[0-9]{10,13}");
    }

    public static boolean isValidPassword(String password) {
        return password.length() >= 6;
    }
}
