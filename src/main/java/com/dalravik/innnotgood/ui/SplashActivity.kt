/*
 * Shows the splash layout for one second and then replaces itself with Main1Activity. It uses an
 * RxJava timer whose subscription is kept so that onDestroy can dispose it.
 */
package com.dalravik.innnotgood.ui

import android.content.Intent
import android.os.Bundle
import com.dalravik.innnotgood.Main1Activity
import com.dalravik.innnotgood.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class SplashActivity: BaseActivity() {
    private var disposable: Disposable? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        doSomeDelay()
    }

    private fun doSomeDelay() {
        // The timer emits once after the delay and then completes. observeOn moves that completion
        // to the main thread, where the activity is started.
        disposable =
            Observable.timer(1, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnComplete({ openMainActivity() }).subscribe()
    }

    // Leaving within the second disposes the timer, so the main screen is not opened then.
    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }

    private fun openMainActivity() {
        startActivity(Intent(this, Main1Activity::class.java))
        // Finishing keeps Back from returning to the splash screen.
        finish()
    }
}
