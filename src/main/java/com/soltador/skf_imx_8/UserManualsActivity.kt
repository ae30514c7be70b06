/*
 * Shows a screen of user manual entries, and a tap on one passes that manual's PDF address to an
 * installed viewer app through an implicit ACTION_VIEW intent. The toolbar becomes the action bar
 * with an up arrow once AndroidAnnotations has injected the views.
 */
package com.soltador.skf_imx_8

import android.content.Intent
import android.net.Uri

import androidx.appcompat.widget.Toolbar

import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.Click
import org.androidannotations.annotations.EActivity
import org.androidannotations.annotations.ViewById

@EActivity(R.layout.layout_user_manuals)
open class UserManualsActivity : BaseActivity() {

    @ViewById
    lateinit var toolbar: Toolbar


    @AfterViews
    fun afterViewsInjected() {
        setSupportActionBar(toolbar)
        // This must come after setSupportActionBar, because before that call the support action
        // bar can be null and !! would throw.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }


    @Click(R.id.imx8)
    fun imx8()
    {
        openPDF("https://manuals.example/imx-8-user-manual.pdf")

    }

    @Click(R.id.imx16)
    fun imx16()
    {
        openPDF("https://manuals.example/imx-16-user-manual.pdf")

    }

    @Click(R.id.modbusObserver)
    fun modbusObserver()
    {
        openPDF("https://manuals.example/modbus-observer-user-manual.pdf")
    }

    @Click(R.id.modbusAnalyst)
    fun modbusAnalyst()
    {
        openPDF("https://manuals.example/modbus-analyst-user-manual.pdf")
    }




    private fun openPDF(url: String)
    {
        val pdfUri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW)
        // Data and type are set together because setType on its own clears any data already set,
        // and the reverse is also true.
        intent.setDataAndType(pdfUri, "application/pdf")
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Only apps that accept both this URI and the application/pdf type can handle the intent.
        startActivity(intent)
    }

}
