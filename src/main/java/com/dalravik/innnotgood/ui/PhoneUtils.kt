package com.dalravik.innnotgood.ui

class PhoneUtils {
    /** The first phone number in the text (digits, may start with + and hold spaces, dots or dashes), or "". */
    fun getPhoneNumber(text: String): String =
        Regex("""\+?\d[\d .-]{6,}\d""").find(text)?.value ?: ""
}
