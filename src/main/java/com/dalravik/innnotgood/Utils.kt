package com.dalravik.innnotgood

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.util.Patterns
import android.widget.TextView

fun isPackageInstalled(packageName: String, packageManager: PackageManager): Boolean = try {
    packageManager.getPackageInfo(packageName, 0)
    true
} catch (e: PackageManager.NameNotFoundException) {
    false
}

/** Opens the store app's page of the package, or the store's web page where no store app takes it. */
fun openPlayStore(context: Context, packageName: String) {
    try {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
    } catch (e: ActivityNotFoundException) {
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
        )
    }
}

fun containsURL(text: String): Boolean = Patterns.WEB_URL.matcher(text).find()

/** Shows part, where it stands in the view's text, coloured and underlined as a link. */
fun makeHyperLink(textView: TextView, part: String) {
    val start = textView.text.indexOf(part)
    if (part.isEmpty() || start < 0) return
    val text = SpannableString(textView.text)
    text.setSpan(ForegroundColorSpan(Color.BLUE), start, start + part.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    text.setSpan(UnderlineSpan(), start, start + part.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    textView.text = text
    textView.movementMethod = LinkMovementMethod.getInstance()
}
