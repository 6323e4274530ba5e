/*
 * Static input checks for user-entered strings: length thresholds, a leading-digit rule for phone
 * numbers and Android's email pattern. It also generates a six-digit random code. Every check
 * calls length() first, so a null argument throws NullPointerException.
 */
package quabelia.city.passenger.utils;

import android.util.Patterns;

import java.security.SecureRandom;

public class Validation {
    public static boolean mobile(String number) {
        boolean flag = false;
        // Requires at least 10 characters and a first character of 6 to 9. Other characters are
        // not checked, so "9abcdefghi" passes.
        if (number.length() > 9) {
            String[] arr = new String[]{"6","7","8","9"};
            for (int i = 0; i < arr.length; i++) {
                if (number.startsWith(arr[i])) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    public static boolean email(String email) {
        return email.length() > 0 && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean password(String password) {
        return password.length() > 5;
    }

    public static boolean pin(String pin) {
        return pin.length() > 3;
    }

    public static boolean name(String name) {
        return name.length() > 3;
    }
    /**
     * nextInt(999999) yields 0 to 999998, and "%06d" zero-pads the result, so 42 becomes "000042".
     */
    public static String generateOTP()
    {
        int randomPin   = new SecureRandom().nextInt(999999);
        return String.format("%06d", randomPin);
    }
}
