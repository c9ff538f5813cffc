/*
 * Provides a shared base for the app's screens: a progress dialog made in onCreate, helpers that
 * install a Toolbar as the action bar, and an up button that closes the screen. Subclasses must
 * call super.onCreate before using showOrHideProgressDialog, since the dialog field is lateinit.
 */
package com.dalravik.innnotgood.ui

import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.dalravik.innnotgood.CircleProgressDialog
import com.dalravik.innnotgood.R

open class BaseActivity : AppCompatActivity() {
    private lateinit var progressDialog: CircleProgressDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        progressDialog = CircleProgressDialog(this)
    }

    fun showOrHideProgressDialog(isShow: Boolean) {
        if (isShow) {
            // Showing is skipped while the activity is finishing, when attaching a dialog window
            // can fail; dismiss runs regardless.
            if (!isFinishing) progressDialog.show()
        } else progressDialog.dismiss()
    }

    fun setTitleActionBar(toolbar: Toolbar, title: String) {
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.let {
            actionBar.title = title
            actionBar.setDisplayHomeAsUpEnabled(true)
            // Unlike setTitleActionBarMain, this variant shows the back arrow, which
            // onOptionsItemSelected turns into finish.
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back_left)
        }
    }
    fun setTitleActionBarMain(toolbar: Toolbar, title: String) {
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.let {
            val mTitleTextView = findViewById<TextView>(R.id.tvTitleToolbar)
            mTitleTextView.text = title
            // Clearing the built-in title leaves only the layout's tvTitleToolbar text visible.
            actionBar.title = ""
        }
    }

    override fun onOptionsItemSelected(item: MenuItem) = if (item.itemId == android.R.id.home) {
        finish()
        true
    } else {
        super.onOptionsItemSelected(item)
    }
}
