/*
 * Shows one inn record, received as a Serializable extra, in read-only text views, hiding any view
 * whose field is empty. Each shown value gets a " + " prefix. Web links in the detail and phone
 * numbers from the name text become tappable links.
 */
package com.dalravik.innnotgood.ui

import android.os.Bundle
import android.text.util.Linkify
import android.view.View
import com.dalravik.innnotgood.R
import com.dalravik.innnotgood.containsURL
import com.dalravik.innnotgood.makeHyperLink
import com.dalravik.innnotgood.model.InnModel
import kotlinx.android.synthetic.main.activity_detail.*

class DetailActivity : BaseActivity() {
    private var model = InnModel()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)
        setTitleActionBar(toolbar, "Chi tiết nhà trọ")
        val extras = intent.extras
        // Expects the launching Intent to carry an InnModel under "data", as CreateInforActivity
        // does.
        model = extras?.getSerializable("data") as InnModel
        if (model.time.isNullOrEmpty().not()) tvTime.text = model.time else tvTime.visibility =
                View.GONE
        if (model.namePerson.isNullOrEmpty().not()) tvName.text =
                " + " + model.namePerson else tvName.visibility = View.GONE
        if (model.addressPerson.isNullOrEmpty().not()) tvAddress.text =
                " + " + model.addressPerson else tvAddress.visibility = View.GONE
        if (model.detail.isNullOrEmpty().not()) tvDetail.text =
                " + " + model.detail else tvDetail.visibility = View.GONE
        // The detail is linked only when containsURL finds a URL; Linkify then marks the web
        // addresses.
        if (containsURL(model.detail.toString())) {
            makeHyperLink(tvDetail, model.detail.toString())
            Linkify.addLinks(tvDetail, Linkify.WEB_URLS);
        }
        // The name view is linked to the value PhoneUtils().getPhoneNumber returns for the name
        // text, and PHONE_NUMBERS linking makes the numbers dialable.
        makeHyperLink(tvName, PhoneUtils().getPhoneNumber(model.namePerson.toString()))
        Linkify.addLinks(tvName, Linkify.PHONE_NUMBERS);
    }
}
