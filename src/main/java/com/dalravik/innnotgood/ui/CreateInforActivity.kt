/*
 * Lets the user create or edit one inn record and writes it to the Firebase Realtime Database
 * under the "data" node. onCreate binds the layout, prepares the date-time picker and opens the
 * database reference. When an InnModel arrives under the "data" extra, it switches to edit mode
 * and fills the fields. The send button validates the four inputs, then either stores a new record
 * under a generated key through createInn and addInn, or patches the existing child through
 * editInn. Both paths then open Main1Activity and finish, and the picker writes its chosen date
 * back into tvTime.
 */
package com.dalravik.innnotgood.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.dalravik.innnotgood.Main1Activity
import com.dalravik.innnotgood.R
import com.dalravik.innnotgood.model.InnModel
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.kunzisoft.switchdatetime.SwitchDateTimeDialogFragment
import kotlinx.android.synthetic.main.activity_create_infor.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

class CreateInforActivity : BaseActivity() {
    /**
     * Reused across recreations through the "gg" fragment tag; see initdateFragment.
     */
    private var dateTimeFragment: SwitchDateTimeDialogFragment? = null
    private var mFirebaseDatabase: DatabaseReference? = null
    private var mFirebaseInstance: FirebaseDatabase? = null
    /**
     * In edit mode this holds the passed record, whose key and read values carry over into the
     * update.
     */
    private var model = InnModel()
    /**
     * Chooses between editInn and createInn when send is pressed.
     */
    private var isEdit = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_infor)
        setTitleActionBar(toolbar, "Tạo Chi tiết nhà trọ")
        initdateFragment()
        mFirebaseInstance = FirebaseDatabase.getInstance()
        mFirebaseDatabase = mFirebaseInstance?.getReference("data")
        // keepSynced keeps a local copy of the "data" node current.
        mFirebaseDatabase?.keepSynced(true)

        val extras = intent.extras
        if (extras != null) {
            if (extras.containsKey("data")) {
                // Only non-empty stored values overwrite the form, so a null field leaves its view
                // as the layout defines it.
                model = extras.getSerializable("data") as InnModel
                setTitleActionBar(toolbar, "Sửa thông Tin Nhà Trọ")
                isEdit = true
                if (model.time.isNullOrEmpty().not()) tvTime.text = model.time
                if (model.namePerson.isNullOrEmpty().not()) edtName.setText(model.namePerson.toString())
                if (model.addressPerson.isNullOrEmpty().not()) edtAddress.setText(model.addressPerson)
                if (model.detail.isNullOrEmpty().not()) edtDetail.setText(model.detail)


            }
        }
        // Open the picker at the current date and time
        tvTime.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                val c = Calendar.getInstance()
                val year = c.get(Calendar.YEAR)
                val month = c.get(Calendar.MONTH)
                val day = c.get(Calendar.DATE)
                val hour = c.get(Calendar.HOUR_OF_DAY)
                val minute = c.get(Calendar.MINUTE)
                dateTimeFragment?.startAtCalendarView()
                // Rebuilding the calendar from its parts drops seconds and milliseconds, so the
                // picker opens at the current minute.
                dateTimeFragment?.setDefaultDateTime(GregorianCalendar(year, month, day, hour, minute).time)
                dateTimeFragment?.show(supportFragmentManager, "gg")
            }
        })
        btnSend.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val time = tvTime.text.toString()
                val namePerson = edtName.text.toString()
                val addressPerson = edtAddress.text.toString()
                val detail = edtDetail.text.toString()
                // The search text is the address joined directly to the detail, for example "12 Le
                // Loi" and "2 rooms" give "12 Le Loi2 rooms".
                val searchText = "$addressPerson$detail"

                // All four fields must be non-empty; a single blank field shows the toast and
                // nothing is written.
                if (time.isNotEmpty() && namePerson.isNotEmpty() && addressPerson.isNotEmpty() && detail.isNotEmpty()) {
                    if (isEdit) {
                        // Editing changes the four typed fields and the searchText made from
                        // them; key and read keep their stored values.
                        val editedInn = InnModel(
                            time,
                            namePerson,
                            addressPerson,
                            detail,
                            searchText,
                            model.key,
                            model.read
                        )
                        editInn(editedInn)
                        startActivity(Intent(this@CreateInforActivity, Main1Activity::class.java))
                        finish()
                    } else {
                        // New records start with read set to true.
                        createInn(time, namePerson, addressPerson, detail, searchText, true)
                        startActivity(Intent(this@CreateInforActivity, Main1Activity::class.java))
                        finish()
                    }


                } else
                    Toast.makeText(
                            this@CreateInforActivity,
                            "Vui Lòng nhập đầy đủ các thông tin",
                            Toast.LENGTH_SHORT
                    ).show()
            }

        })
        btnCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }

        })
    }

    /**
     * Builds a record with an empty key so a fresh key is generated, then stores it through
     * addInn.
     */
    private fun createInn(
            time: String,
            namePerson: String,
            addressPerson: String,
            detail: String,
            searchText: String,
            isRead: Boolean
    ) {
        val model = InnModel(time, namePerson, addressPerson, detail, searchText, "", isRead)
        if (model.key == "") {
            // push() only generates a unique child key here; the value is written later by addInn.
            val key = mFirebaseDatabase?.push()?.getKey()
            model.key = key
        }
        addInn(model)
    }

    fun addInn(innModel: InnModel) {
        // setValue replaces whatever is stored at that child with the whole model.
        mFirebaseDatabase?.child(innModel.key.toString())?.setValue(innModel)
    }

    /**
     * updateChildren writes only the listed fields, leaving any other children of the record
     * untouched.
     */
    fun editInn(innModel: InnModel) {
        val mapData = HashMap<String, Any>()
        mapData.put("time", innModel.time.toString())
        mapData.put("namePerson", innModel.namePerson.toString())
        mapData.put("addressPerson", innModel.addressPerson.toString())
        mapData.put("detail", innModel.detail.toString())
        mapData.put("searchText", innModel.searchText.toString())
        mapData.put("key", innModel.key.toString())
        // A null read flag is stored as true, matching the default used by createInn.
        mapData.put("read", innModel.read ?: true)
        mFirebaseDatabase?.child(innModel.key.toString())?.updateChildren(mapData)
    }

    /**
     * Looks up an existing picker by tag first, so a recreated activity reuses the restored
     * fragment instead of adding a second one.
     */
    private fun initdateFragment() {
        dateTimeFragment =
                supportFragmentManager.findFragmentByTag("gg") as SwitchDateTimeDialogFragment?
        if (dateTimeFragment == null) {
            dateTimeFragment = SwitchDateTimeDialogFragment.newInstance(
                    getString(R.string.label_datetime_dialog),
                    getString(android.R.string.ok),
                    getString(android.R.string.cancel)
            )
        }
// Assign values
        dateTimeFragment?.setTimeZone(TimeZone.getDefault())
        // With this format, a date of 5 March at 14:07 is shown as "05/03/yyyy 14:07".
        val myDateFormat =
                SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()) // For time 24-hours
        dateTimeFragment?.set24HoursMode(true)
        dateTimeFragment?.setHighlightAMPMSelection(false)
        // Limits the selectable range to 1900-01-01 through 2100-12-31.
        dateTimeFragment?.setMinimumDateTime(GregorianCalendar(1900, Calendar.JANUARY, 1).time)
        dateTimeFragment?.setMaximumDateTime(GregorianCalendar(2100, Calendar.DECEMBER, 31).time)

        dateTimeFragment?.setOnButtonClickListener(object :
                SwitchDateTimeDialogFragment.OnButtonWithNeutralClickListener {
            override fun onPositiveButtonClick(date: Date) {
                // Only the positive button writes a value; cancel and neutral leave tvTime
                // unchanged.
                tvTime.setText(myDateFormat.format(date))
            }

            override fun onNegativeButtonClick(date: Date) {
                // Date is get on cancel in case you need
            }

            override fun onNeutralButtonClick(date: Date) {
            }
        })
    }
}
