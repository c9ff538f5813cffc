/*
 * Runs the app's real start-up path and records what the main screen shows. The activity to start
 * is read from the package manager's launch intent rather than named in code, and the second
 * activity is built from the very intent the first one fired. It prints the toolbar title, the
 * labels of three drawer entries and each laid-out row of both lists. It then draws the window to
 * PNG files before and after opening the drawer. Native graphics mode lets drawing produce real
 * pixels.
 */
package com.dalravik.innnotgood

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The host's part of starting the app (not a test): launches the manifest's launcher activity as
 * Android's launcher does, lets its timer run, brings up the activity it starts, prints what that
 * screen shows and saves screenshots under target/. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(activityClass(launch.component!!.className), launch).setup().get()
        // Waits for the launcher activity's timer before the looper is run, so that the start of
        // the next activity has been queued.
        Thread.sleep(1500)
        shadowOf(Looper.getMainLooper()).idle()
        val next = shadowOf(splash).nextStartedActivity
        val main = Robolectric.buildActivity(activityClass(next.component!!.className), next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        println("Screen: ${main.javaClass.simpleName}, title: ${main.findViewById<TextView>(R.id.tvTitleToolbar).text}")
        println("Drawer: " + listOf(R.id.tvLogin, R.id.tvSoftWave, R.id.tvDownload).map { main.findViewById<TextView>(it).text })
        // Only rows already laid out are printed, since childCount counts the views attached to
        // each list.
        for (id in listOf(R.id.rvItem, R.id.rvItemSearch)) {
            val list = main.findViewById<RecyclerView>(id)
            for (i in 0 until list.childCount) {
                val row = list.getChildAt(i)
                println("Row: ${row.findViewById<TextView>(R.id.tvName).text} | ${row.findViewById<TextView>(R.id.tvInfor).text}")
            }
        }
        screenshot(main, "target/start.png")
        // Opened without animation, so the following screenshot shows the drawer fully open.
        main.findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(android.view.Gravity.START, false)
        screenshot(main, "target/start-drawer.png")
    }

    /**
     * Class.forName returns Class<*>. The unchecked cast lets buildActivity accept it, and it
     * holds because the names come from activity intents.
     */
    @Suppress("UNCHECKED_CAST")
    private fun activityClass(name: String) = Class.forName(name) as Class<Activity>

    private fun screenshot(activity: Activity, path: String) {
        shadowOf(Looper.getMainLooper()).idle()
        val view = activity.window.decorView
        // The bitmap takes the decor view's laid-out size, so the image matches the window. The
        // quality argument has no effect for PNG, which is lossless.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(path).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $path")
    }
}
