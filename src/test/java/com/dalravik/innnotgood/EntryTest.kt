/*
 * Follows an entry through its life: opening its detail from the list, creating it through the
 * form, and editing, hiding or deleting it from the row's more menu. Each test checks the stored
 * data through entries() as well as the screen, and also checks which activity is started
 * afterwards. A test therefore passes only when the screen both writes the right fields and moves
 * on as expected.
 */
package com.dalravik.innnotgood

import android.content.DialogInterface
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.dalravik.innnotgood.model.InnModel
import com.dalravik.innnotgood.ui.CreateInforActivity
import com.dalravik.innnotgood.ui.DetailActivity
import kotlinx.android.synthetic.main.activity_create_infor.*
import kotlinx.android.synthetic.main.activity_list_inn.*
import kotlinx.android.synthetic.main.item_inn.view.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class EntryTest : AppTest() {
    /**
     * Collects the url of every URLSpan in the view's text, for checking which parts were turned
     * into links.
     */
    private fun links(view: TextView) =
        (view.text as android.text.Spanned).getSpans(0, view.text.length, URLSpan::class.java).map { it.url }

    private fun openCreate(): CreateInforActivity {
        val list = startList()
        list.fabCreate.performClick()
        return next(list, CreateInforActivity::class.java)
    }

    /** Signed in, opens the more menu of the only entry's row and picks the item at [position]. */
    private fun pickMoreItem(position: Int): Main1Activity {
        signIn()
        val list = startList()
        rows(list.rvItem)[0].ic_more.performClick()
        clickPopupItem(list, position)
        return list
    }

    @Test
    fun detailShowsTheEntryWithLinks() {
        // Written directly with an empty time so the detail screen's blank-time case is covered:
        // tvTime must then be GONE. The name holds a phone number, which must become a tel: link.
        data.push().setValue(InnModel("", "Cô Lan 0912345678", "12 Le Loi", "Xem www.example.com", "", "k", true))
        val list = startList()
        // Signed out, the rows sit in rvItemSearch.
        rows(list.rvItemSearch)[0].performClick()
        val detail = next(list, DetailActivity::class.java)
        assertEquals(View.GONE, detail.findViewById<View>(R.id.tvTime).visibility)
        assertEquals(" + 12 Le Loi", detail.findViewById<TextView>(R.id.tvAddress).text.toString())
        assertEquals(" + Cô Lan 0912345678", detail.findViewById<TextView>(R.id.tvName).text.toString())
        assertTrue(links(detail.findViewById(R.id.tvDetail)).any { it.contains("www.example.com") })
        assertTrue(links(detail.findViewById(R.id.tvName)).any { it.startsWith("tel:") })
    }

    @Test
    fun createPushesAVisibleEntryWithTheChosenTime() {
        val create = openCreate()
        create.tvTime.performClick()
        idle()
        // Finds the picker by the tag the screen gives it. Pressing its positive button accepts
        // the preset value, which must then show as two digits, two digits, four digits and a
        // time.
        val picker = create.supportFragmentManager.findFragmentByTag("gg") as DialogFragment
        (picker.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(create.tvTime.text.matches(Regex("""\d\d/\d\d/\d{4} \d\d:\d\d""")))
        create.edtName.setText("Cô Lan")
        create.edtAddress.setText("12 Le Loi")
        create.edtDetail.setText("noisy")
        create.btnSend.performClick()
        idle()
        // single() fails unless exactly one entry was pushed. The stored key field must equal the
        // node key, read must be true, and searchText joins address and detail with no separator.
        val (key, entry) = entries().entries.single()
        assertEquals(key, entry.key)
        assertEquals(true, entry.read)
        assertEquals("12 Le Loinoisy", entry.searchText)
        assertEquals(create.tvTime.text.toString(), entry.time)
        assertTrue(create.isFinishing)
        next(create, Main1Activity::class.java)
    }

    @Test
    fun createWithAnEmptyFieldShowsAToastAndCancelCloses() {
        val create = openCreate()
        create.edtName.setText("Cô Lan")
        create.btnSend.performClick()
        idle()
        assertEquals("Vui Lòng nhập đầy đủ các thông tin", ShadowToast.getTextOfLatestToast())
        assertTrue(entries().isEmpty())
        create.btnCancel.performClick()
        assertTrue(create.isFinishing)
    }

    @Test
    fun editUpdatesTheEntryInPlace() {
        val key = add("12 Le Loi", "noisy")
        // Editing must keep the entry's key. The same key then holds the new detail, searchText is
        // rebuilt from it, and no second entry appears.
        val edit = next(pickMoreItem(0), CreateInforActivity::class.java)
        assertEquals("noisy", edit.edtDetail.text.toString())
        edit.edtDetail.setText("quiet now")
        edit.btnSend.performClick()
        idle()
        val entry = entries().getValue(key)
        assertEquals("quiet now", entry.detail)
        assertEquals("12 Le Loiquiet now", entry.searchText)
        assertEquals(true, entry.read)
        assertEquals(1, entries().size)
    }

    @Test
    fun hideFlipsReadAndRestartsTheList() {
        val key = add("12 Le Loi", "noisy")
        val list = pickMoreItem(1)
        // Hiding sets read to false on the entry instead of removing it, and then starts a new
        // list.
        assertEquals(false, entries().getValue(key).read)
        next(list, Main1Activity::class.java)
    }

    @Test
    fun deleteRemovesTheEntryAndRestartsTheList() {
        add("12 Le Loi", "noisy")
        val list = pickMoreItem(2)
        assertTrue(entries().isEmpty())
        next(list, Main1Activity::class.java)
    }
}
