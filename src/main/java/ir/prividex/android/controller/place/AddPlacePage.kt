/*
 * Checks the add-place form field group by field group and connects the submit button to a
 * SubmitClickListener built with this activity. checkForm stops at the first failure, shows that
 * message in a confirm dialog and returns true, so each call shows at most one error; false means
 * every check passed.
 */
package ir.prividex.android.controller.place

import android.os.Bundle
import app.ui.activity.FontScaleActivity
import app.util2.DialogUtils
import app.util2.EmptyRunnable
import ir.prividex.android.R
import ir.prividex.android.controller.listener.SubmitClickListener
import kotlinx.android.synthetic.main.activity_add_place.*
import java.util.regex.Pattern

class AddPlacePage : FontScaleActivity() {

    // Shows the first validation error and returns true when the form is invalid
    fun checkForm(): Boolean {
        // The text is not trimmed, so leading and trailing spaces count toward the 3-character
        // minimum.
        if (nameEditText.text.toString().length < 3) {
            DialogUtils.showConfirmDialog(this, getString(R.string.name_error), EmptyRunnable)
            return true
        }

        // Postal Code & Phone Number
        val postalCode = postalCodeEditText.text.toString()

        val phoneNumber = phoneNumberEditText.text.toString()

        // One of the two may be blank, but not both; each one that is filled in is then checked on
        // its own.
        if (postalCode.isEmpty() && phoneNumber.isEmpty()) {
            DialogUtils.showConfirmDialog(this, getString(R.string.postal_code_phone_number_error), EmptyRunnable)
            return true
        }
        if (phoneNumber.isNotEmpty()) {
            // The number must be a 0, then a digit from 1 to 8, then 5 to 19 more digits, so 7 to
            // 21 characters in all; 09123456789 fails because its second digit is 9.
            val comparePattern = Pattern.compile("^0[1-8][0-9]{5,19}$")
            val match = comparePattern.matcher(phoneNumber).matches()
            if (!match) {
                DialogUtils.showConfirmDialog(this, getString(R.string.phone_number_error), EmptyRunnable)
                return true
            }
        }
        if (postalCode.isNotEmpty()) {
            val comparePattern = Pattern.compile("^[0-9]{10}$")
            val match = comparePattern.matcher(postalCode).matches()
            if (!match) {
                DialogUtils.showConfirmDialog(this, getString(R.string.postal_code_error), EmptyRunnable)
                return true
            }
        }

        // Credit Card Number
        val cardNumber = cardNumberEditText.text.toString()
        if (cardNumber.isNotEmpty()) {
            var evenSum = 0
            var oddSum = 0
            var num: Int
            var idx = 15
            val comparePattern = Pattern.compile("^[0-9]{16}$")
            val match = comparePattern.matcher(cardNumber).matches()

            // Luhn checksum over the 16 digits
            if (!match) {
                // Here oddSum only serves as a failure flag: it is set when the input is not
                // exactly 16 digits, so the check below fails without reading any digit.
                oddSum = 1
            } else {
                while (idx >= 0) {
                    num = cardNumber[idx] - '0'

                    // Digits at even indexes (0, 2, ..., 14) are doubled and digits at odd indexes
                    // are kept as they are; a doubled digit above 9 has 9 taken off, so an 8 at
                    // index 0 gives 16 and then 7.
                    num *= 2 - idx % 2
                    if (num > 9) {
                        num -= 9
                    }
                    evenSum += num
                    idx--
                }
            }

            // The number passes only when the pattern matched and the sum is a multiple of 10; for
            // 4111111111111111 the sum is 8 + 7×2 + 8×1 = 30, so it passes.
            if (oddSum > 0 || evenSum % 10 != 0) {
                DialogUtils.showConfirmDialog(this, getString(R.string.card_number_error), EmptyRunnable)
                return true
            }
        }

        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_place)
        setTitleRes(R.string.add_place)

        submitButton.setOnClickListener(SubmitClickListener(this))
    }

}
