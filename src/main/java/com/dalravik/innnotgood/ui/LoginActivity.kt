/*
 * Signs a user in with email and password through Firebase Auth and opens Main1Activity on
 * success. The progress dialog from BaseActivity is shown before the request and hidden in both
 * result branches.
 */
package com.dalravik.innnotgood.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.dalravik.innnotgood.Main1Activity
import com.dalravik.innnotgood.R
import com.google.firebase.auth.FirebaseAuth
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity() {

    private lateinit var  auth: FirebaseAuth

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        auth = FirebaseAuth.getInstance()
        btnLogin.setOnClickListener {

            val email = edtEmail.text.toString()
            val pass = edtPass.text.toString()
            // Both fields must be non-empty. Otherwise no request is sent and only a short toast
            // appears.
            if (email.isNotEmpty() && pass.isNotEmpty()) {
                showOrHideProgressDialog(true)
                // The completion listener runs on the main thread, so views can be changed here.
                // This activity stays on the back stack after Main1Activity opens.
                auth.signInWithEmailAndPassword(email, pass).addOnCompleteListener {
                    if (it.isSuccessful) {
                        startActivity(Intent(this, Main1Activity::class.java))
                        showOrHideProgressDialog(false)
                    } else {
                        tvError.visibility = View.VISIBLE
                        showOrHideProgressDialog(false)
                    }
                }
            } else {
                Toast.makeText(this, "Vui Lòng nhập đầy đủ các thông tin", Toast.LENGTH_SHORT).show()
            }
        }



    }


}
