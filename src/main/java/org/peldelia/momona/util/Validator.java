package org.peldelia.momona.util;

import android.util.Patterns;

public class Validator {
    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** The rule that the error_invalid_password string states: 6 to 16 letters or digits. */
    public static boolean isValidPassword(String password) {
        return password.matches("[A-Za-z0-9]{6,16}");
    }
}
