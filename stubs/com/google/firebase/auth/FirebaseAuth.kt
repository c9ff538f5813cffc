// Stand-in for Firebase Authentication (com.google.firebase.auth): a plain e-mail and password
// sign-in against the accounts listed in the class-path resource /auth-accounts.txt, written for
// this app.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

class FirebaseUser(val email: String?)

class AuthResult(val user: FirebaseUser?)

class FirebaseAuth private constructor() {
    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        val result = TaskCompletionSource<AuthResult>()
        if (accounts()[email] == password) {
            val user = FirebaseUser(email)
            currentUser = user
            result.setResult(AuthResult(user))
        } else {
            result.setException(Exception("The e-mail address or the password is wrong."))
        }
        return result.task
    }

    fun signOut() {
        currentUser = null
    }

    /** e-mail to password, from the lines "email password" of /auth-accounts.txt ('#' starts a comment). */
    private fun accounts(): Map<String, String> =
        FirebaseAuth::class.java.getResourceAsStream("/auth-accounts.txt")?.bufferedReader()?.useLines { lines ->
            lines.map { it.trim().split(Regex("\\s+")) }
                .filter { it.size == 2 && !it[0].startsWith("#") }
                .associate { it[0] to it[1] }
        } ?: emptyMap()

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
