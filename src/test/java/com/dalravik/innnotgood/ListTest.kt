/*
 * Covers the main list in both modes. Signed out, rows appear in rvItemSearch, only entries with
 * read true are shown, and the more button is hidden. Signed in, rvItem lists every entry with its
 * more button, and rvItemSearch takes over only during a search. Each test seeds entries with
 * add(), starts the list and drives refresh, search, paging or scrolling. It then checks row text,
 * visibility and adapter counts after idle().
 */
package com.dalravik.innnotgood

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dalravik.innnotgood.ui.SplashActivity
import kotlinx.android.synthetic.main.activity_list_inn.*
import kotlinx.android.synthetic.main.item_inn.view.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test

class ListTest : AppTest() {
    /**
     * In a row, tvName shows the entry's address and tvInfor its detail, as the assertions below
     * expect.
     */
    private fun texts(activity: Main1Activity) = rows(activity.rvItemSearch).map { it.tvName.text.toString() }

    private fun refresh(activity: Main1Activity) {
        // The refresh listener has no public trigger, so the private mListener field is read by
        // reflection and called as a pull-to-refresh would call it.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(activity.refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idle()
    }

    private fun search(activity: Main1Activity, text: String) {
        (activity.toolbar.menu.findItem(R.id.action_search).actionView as SearchView).setQuery(text, false)
        idle()
    }

    @Test
    fun splashOpensTheListAfterOneSecond() {
        val splash = start(SplashActivity::class.java)
        // Waits past the splash's one-second delay before running the looper; the splash must then
        // have started the list and finished.
        Thread.sleep(1200)
        idle()
        next(splash, Main1Activity::class.java)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun signedOutListShowsOnlyVisibleEntries() {
        add("1 Hidden St", "hidden", read = false)
        add("12 Le Loi", "noisy")
        add("34 Tran Phu", "dirty")
        val activity = startList()
        assertEquals(View.VISIBLE, activity.rvItemSearch.visibility)
        assertEquals(listOf("12 Le Loi", "34 Tran Phu"), texts(activity))
        assertEquals("noisy", rows(activity.rvItemSearch)[0].tvInfor.text.toString())
        assertEquals(View.GONE, rows(activity.rvItemSearch)[0].ic_more.visibility)
        assertFalse(progressShown())
    }

    @Test
    fun signedOutListLoadsTheNextPageOnScroll() {
        // 30 entries, with the one at index 25 hidden. Scrolling to position 19 brings in the
        // following rows, and the count of 29 shows that the hidden entry is dropped and no row
        // repeats across pages.
        repeat(30) { add("$it Street", "detail $it", read = it != 25) }
        val activity = startList()
        activity.rvItemSearch.scrollToPosition(19)
        idle()
        assertEquals(29, activity.rvItemSearch.adapter!!.itemCount) // no hidden or repeated row
        activity.rvItemSearch.scrollToPosition(28) // the end: the next page comes back empty
        idle()
        // Three entries added after the end was reached must still load when the end is reached
        // again, giving 29 + 3 = 32. Reaching an empty page must therefore not stop later loads.
        repeat(3) { add("new $it", "detail") }
        activity.rvItemSearch.scrollToPosition(0)
        idle()
        activity.rvItemSearch.scrollToPosition(28)
        idle()
        assertEquals(32, activity.rvItemSearch.adapter!!.itemCount)
    }

    @Test
    fun progressHidesWhenNoEntryIsVisible() {
        add("1 Hidden St", "hidden", read = false)
        // With only a hidden entry, the signed-out list stays empty, and the progress dialog must
        // still be dismissed.
        val activity = startList()
        assertEquals(0, activity.rvItemSearch.adapter!!.itemCount)
        assertFalse(progressShown())
    }

    @Test
    fun signedInListPagesThroughEveryEntry() {
        signIn()
        // 25 entries with every odd one hidden. Signed in, row 1 still shows "1 Street", so hidden
        // entries are listed too, and three scrolls to the end load pages until all 25 are in.
        repeat(25) { add("$it Street", "detail $it", read = it % 2 == 0) }
        val activity = startList()
        assertEquals(View.VISIBLE, activity.rvItem.visibility)
        assertEquals(View.VISIBLE, rows(activity.rvItem)[1].ic_more.visibility)
        assertEquals("1 Street", rows(activity.rvItem)[1].tvName.text.toString())
        assertFalse(progressShown())
        assertFalse(activity.refresh.isRefreshing)
        repeat(3) {
            activity.rvItem.scrollToPosition(activity.rvItem.adapter!!.itemCount - 1)
            idle()
        }
        assertEquals(25, activity.rvItem.adapter!!.itemCount)
    }

    @Test
    fun refreshReloadsTheSignedOutList() {
        add("12 Le Loi", "noisy")
        val activity = startList()
        add("34 Tran Phu", "dirty")
        refresh(activity)
        assertEquals(listOf("12 Le Loi", "34 Tran Phu"), texts(activity))
    }

    @Test
    fun refreshReloadsTheSignedInList() {
        signIn()
        add("12 Le Loi", "noisy")
        val activity = startList()
        val before = activity.rvItem.adapter
        add("34 Tran Phu", "dirty")
        refresh(activity)
        // A signed-in refresh sets a new adapter instead of updating the old one.
        assertNotSame(before, activity.rvItem.adapter)
        assertEquals(2, activity.rvItem.adapter!!.itemCount)
    }

    @Test
    fun signedInSearchFindsByStartOfTextAndClearsOnNoMatch() {
        signIn()
        add("12 Le Loi", "noisy")
        add("34 Tran Phu", "dirty", read = false)
        val activity = startList()
        // A signed-in search matches the start of the text, hides rvItem and lists hits in
        // rvItemSearch, hidden entries included. An empty query brings rvItem back, reloaded so
        // that it holds the entry added meanwhile.
        search(activity, "34 Tran")
        assertEquals(View.GONE, activity.rvItem.visibility)
        assertEquals(listOf("34 Tran Phu"), texts(activity))
        search(activity, "zzz")
        assertEquals(0, activity.rvItemSearch.adapter!!.itemCount)
        add("56 Hai Ba Trung", "wet")
        search(activity, "")
        assertEquals(View.VISIBLE, activity.rvItem.visibility)
        assertEquals(View.GONE, activity.rvItemSearch.visibility)
        assertEquals(3, activity.rvItem.adapter!!.itemCount)
    }

    @Test
    fun signedOutSearchFiltersTheList() {
        add("12 Le Loi", "noisy")
        add("34 Tran Phu", "dirty")
        add("12 Hidden St", "hidden", read = false)
        val activity = startList()
        // A signed-out search filters only the visible entries, so "12 Hidden St" never appears.
        // Clearing the search restores the full visible list.
        search(activity, "12")
        assertEquals(listOf("12 Le Loi"), texts(activity))
        search(activity, "")
        add("12 Nguyen Hue", "cold") // the cleared search no longer rewrites the list
        idle()
        assertEquals(listOf("12 Le Loi", "34 Tran Phu"), texts(activity))
    }

    @Test
    fun drawerOpensAndCreateButtonHidesOnScrollDown() {
        signIn()
        repeat(20) { add("$it Street", "detail $it") }
        val activity = startList()
        activity.ivUser.performClick()
        val frame = Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888))
        repeat(10) { // the drawer slides in as frames are drawn
            activity.window.decorView.draw(frame)
            idle()
        }
        assertTrue(activity.drawerLayout.isDrawerOpen(Gravity.START))
        // scrollBy calls the scroll listeners at once, so fabCreate's visibility can be checked
        // without idle(). Scrolling down hides it, and scrolling back up shows it again.
        activity.rvItem.scrollBy(0, 200)
        assertEquals(View.GONE, activity.fabCreate.visibility)
        activity.rvItem.scrollBy(0, -200)
        assertEquals(View.VISIBLE, activity.fabCreate.visibility)
    }

    @Test
    fun backClosesTheApp() {
        val activity = startList()
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
