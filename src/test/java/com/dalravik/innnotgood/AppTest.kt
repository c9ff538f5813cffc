/*
 * Resets the shared database and sign-in before each test and gives the job tests their common
 * steps: seeding and reading entries, signing in, and bringing up activities from the intents they
 * fire. Database listeners deliver by posting to the main looper, so each helper that causes work
 * ends with idle(). idle() runs the main looper for 500 ms of Robolectric time, and the tests read
 * state only after such a call.
 */
package com.dalravik.innnotgood

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerImpl
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import com.dalravik.innnotgood.model.InnModel
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration

/** Shared steps of the job tests: the database and sign-in start empty, screens run as a user runs them. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val data get() = FirebaseDatabase.getInstance().getReference("data")

    @Before
    fun reset() {
        // Setting null on the root reference empties the whole tree, so entries from one test
        // never reach the next.
        FirebaseDatabase.getInstance().reference.setValue(null)
        FirebaseAuth.getInstance().signOut()
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    /**
     * Pushes one entry under data with a fresh key and returns that key, which the entry also
     * stores as its own key. searchText is the address followed by the detail with no separator:
     * "12 Le Loi" and "noisy" give "12 Le Loinoisy".
     */
    fun add(address: String, detail: String, read: Boolean = true, name: String = "Chủ trọ 0912345678"): String {
        val ref = data.push()
        ref.setValue(InnModel("01/02/2024 10:00", name, address, detail, address + detail, ref.getKey(), read))
        return ref.getKey()!!
    }

    /**
     * Reads every child of data once into a map kept in the order the snapshot yields them. The
     * listener runs during the idle() below, so the map is filled before it is returned. The !!
     * assume every child has a key and converts to InnModel.
     */
    fun entries(): Map<String, InnModel> {
        val found = LinkedHashMap<String, InnModel>()
        data.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                snapshot.children.forEach { found[it.getKey()!!] = it.getValue(InnModel::class.java)!! }
            }

            override fun onCancelled(error: DatabaseError) {}
        })
        idle()
        return found
    }

    fun signIn() {
        FirebaseAuth.getInstance().signInWithEmailAndPassword("tester@innnotgood.test", "secret123")
        idle()
    }

    /**
     * setup() creates, starts and resumes the activity, and the idle() that follows lets its first
     * loads land before the caller looks at it.
     */
    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get().also { idle() }

    fun startList() = start(Main1Activity::class.java)

    /** Brings up the activity that [from] started last, which must be of [type]. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        // nextStartedActivity removes the intent it returns, so each started activity can be taken
        // only once.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component?.className)
        return start(type, intent)
    }

    /**
     * Returns only the rows the RecyclerView has laid out, not every adapter item.
     */
    fun rows(list: RecyclerView): List<View> = (0 until list.childCount).map { list.getChildAt(it) }

    /**
     * getShownDialogs also lists dialogs that were later dismissed, hence the isShowing check.
     */
    fun progressShown() = ShadowDialog.getShownDialogs().any { it is CircleProgressDialog && it.isShowing }

    /** Clicks the item at [position] of the popup menu shown last. */
    fun clickPopupItem(activity: Activity, position: Int) {
        idle()
        // The popup menu is a window added to the activity's window manager, so the last view
        // added there holds its ListView.
        val window = Shadow.extract<ShadowWindowManagerImpl>(activity.windowManager as WindowManagerImpl).views.last()
        val list = find(window, ListView::class.java)!!
        list.performItemClick(null, position, list.adapter.getItemId(position))
        idle()
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match of the type.
     */
    private fun <T : View> find(view: View, type: Class<T>): T? = when {
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type) }
        else -> null
    }
}
