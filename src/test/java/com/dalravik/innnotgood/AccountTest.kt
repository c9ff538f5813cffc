/*
 * Drives sign-in and sign-out through the screens, as a user would. A test types into the login
 * screen, or presses the drawer entry and a dialog button, then checks which activity was started
 * next and what FirebaseAuth.currentUser holds. Because AppTest.reset runs before each test, every
 * test starts signed out.
 */
package com.dalravik.innnotgood

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dalravik.innnotgood.ui.LoginActivity
import com.google.firebase.auth.FirebaseAuth
import kotlinx.android.synthetic.main.activity_list_inn.*
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class AccountTest : AppTest() {
    /**
     * Opens the login screen from the list's tvLogin entry, fills both fields and presses the
     * button. It returns the login screen only after idle(), so whatever the click posted to the
     * main looper has already run.
     */
    private fun login(email: String, password: String): LoginActivity {
        val list = startList()
        list.tvLogin.performClick()
        val login = next(list, LoginActivity::class.java)
        login.edtEmail.setText(email)
        login.edtPass.setText(password)
        login.btnLogin.performClick()
        idle()
        return login
    }

    /**
     * While signed in, tvLogin opens a confirmation dialog instead of the login screen. The cast
     * takes the latest shown dialog to be that AlertDialog.
     */
    private fun logoutDialog(list: Main1Activity): AlertDialog {
        list.tvLogin.performClick()
        idle()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun knownAccountOpensTheSignedInList() {
        val login = login("tester@innnotgood.test", "secret123")
        val list = next(login, Main1Activity::class.java)
        assertEquals("Đăng xuất", list.tvLogin.text.toString())
        assertEquals(View.VISIBLE, list.rvItem.visibility)
    }

    @Test
    fun wrongPasswordShowsTheError() {
        val login = login("tester@innnotgood.test", "wrong")
        assertEquals(View.VISIBLE, login.tvError.visibility)
        assertNull(shadowOf(login).nextStartedActivity)
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun emptyFieldShowsAToastAndSendsNothing() {
        val login = login("tester@innnotgood.test", "")
        // An empty password is caught before any sign-in: a toast appears, tvError stays GONE and
        // no user is set.
        assertEquals("Vui Lòng nhập đầy đủ các thông tin", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, login.tvError.visibility)
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun signOutAsksFirstThenRestartsTheListSignedOut() {
        signIn()
        val list = startList()
        // The negative button must leave the user signed in and the list open. Only the positive
        // button signs out, finishes this list and starts a new list whose tvLogin shows the
        // signed-out label.
        logoutDialog(list).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertNotNull(FirebaseAuth.getInstance().currentUser)
        assertFalse(list.isFinishing)
        logoutDialog(list).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertTrue(list.isFinishing)
        assertEquals("Đăng Nhập", next(list, Main1Activity::class.java).tvLogin.text.toString())
    }
}
