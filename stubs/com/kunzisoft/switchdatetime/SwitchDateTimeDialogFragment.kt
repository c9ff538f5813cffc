// Stand-in for the com.kunzisoft.switchdatetime library (SwitchDateTimeDialogFragment), written for
// this app on Android's own DatePicker and TimePicker.
package com.kunzisoft.switchdatetime

import android.app.Dialog
import android.os.Bundle
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TimePicker
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

class SwitchDateTimeDialogFragment : DialogFragment() {
    interface OnButtonClickListener {
        fun onPositiveButtonClick(date: Date)
        fun onNegativeButtonClick(date: Date)
    }

    interface OnButtonWithNeutralClickListener : OnButtonClickListener {
        fun onNeutralButtonClick(date: Date)
    }

    private var timeZone = TimeZone.getDefault()
    private var is24Hours = false
    private var minDate: Date? = null
    private var maxDate: Date? = null
    private var defaultDate: Date? = null
    private var calendarView = false
    private var listener: OnButtonClickListener? = null

    fun setTimeZone(zone: TimeZone) { timeZone = zone }
    fun set24HoursMode(on: Boolean) { is24Hours = on }
    /**
     * Empty in this stub, so the call changes nothing; the library's dialog uses it to highlight
     * the AM/PM choice.
     */
    fun setHighlightAMPMSelection(on: Boolean) {}
    fun setMinimumDateTime(date: Date) { minDate = date }
    fun setMaximumDateTime(date: Date) { maxDate = date }
    fun setDefaultDateTime(date: Date) { defaultDate = date }
    fun startAtCalendarView() { calendarView = true }
    fun setOnButtonClickListener(listener: OnButtonClickListener?) { this.listener = listener }

    /**
     * Shows the date picker and the time picker together in one scrolling column, while the
     * library's dialog switches between a date view and a time view.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val ctx = requireContext()
        val cal = Calendar.getInstance(timeZone)
        cal.time = clamp(defaultDate ?: Date())
        // The theme's own picker is the calendar one; Widget.DatePicker is the spinner one.
        val datePicker = if (calendarView) DatePicker(ctx)
        else DatePicker(ctx, null, 0, android.R.style.Widget_DatePicker)
        datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), null)
        minDate?.let { datePicker.minDate = it.time }
        maxDate?.let { datePicker.maxDate = it.time }
        val timePicker = TimePicker(ctx)
        timePicker.setIs24HourView(is24Hours)
        timePicker.hour = cal.get(Calendar.HOUR_OF_DAY)
        timePicker.minute = cal.get(Calendar.MINUTE)
        val column = LinearLayout(ctx)
        column.orientation = LinearLayout.VERTICAL
        column.addView(datePicker)
        column.addView(timePicker)
        val scroll = ScrollView(ctx)
        scroll.addView(column)
        fun chosen(): Date {
            cal.clear()
            cal.set(datePicker.year, datePicker.month, datePicker.dayOfMonth,
                timePicker.hour, timePicker.minute)
            return clamp(cal.time)
        }
        return AlertDialog.Builder(ctx)
            .setTitle(args.getString(LABEL))
            .setView(scroll)
            .setPositiveButton(args.getString(POSITIVE)) { _, _ -> listener?.onPositiveButtonClick(chosen()) }
            .setNegativeButton(args.getString(NEGATIVE)) { _, _ -> listener?.onNegativeButtonClick(chosen()) }
            .create()
    }

    private fun clamp(date: Date): Date = when {
        minDate?.after(date) == true -> minDate!!
        maxDate?.before(date) == true -> maxDate!!
        else -> date
    }

    companion object {
        private const val LABEL = "label"
        private const val POSITIVE = "positive"
        private const val NEGATIVE = "negative"

        @JvmStatic
        fun newInstance(label: String?, positiveButton: String?, negativeButton: String?) =
            SwitchDateTimeDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(LABEL, label)
                    putString(POSITIVE, positiveButton)
                    putString(NEGATIVE, negativeButton)
                }
            }
    }
}
