/*
 * Shows the network configuration templates held in dataHolder, grouped by company, and returns
 * the one the user confirms to the calling activity. Setup in afterViewsInjected binds the adapter
 * and fills it from the cached list. "Sync now" asks cacheManager to refresh the list, and the
 * Otto bus later delivers OnNetworkTemplateListUpdated to redraw it. Selecting a template arrives
 * as OnTemplateSelected, then a confirmation dialog puts it in the result Intent and closes the
 * screen.
 */
package com.soltador.skf_imx_8

import android.app.AlertDialog
import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soltador.skf_imx_8.adapters.CompanyTemplatesAdapter
import com.soltador.skf_imx_8.dataModels.ConfigurationTemplate
import com.soltador.skf_imx_8.eventSystem.events.OnNetworkTemplateListUpdated
import com.soltador.skf_imx_8.eventSystem.events.OnTemplateSelected
import com.soltador.skf_imx_8.network.enlight.TemplateType
import com.squareup.otto.Subscribe
import java.util.Date
import java.util.Locale

open class NetworkTemplateSelectionActivity : BaseActivity() {

    lateinit var toolbar: Toolbar

    lateinit var networkTemplateList: RecyclerView

    lateinit var lastSyncedText: TextView

    lateinit var adapter: CompanyTemplatesAdapter

    lateinit var progressBar: ProgressBar

    /**
     * All lateinit views and the adapter must be assigned before this runs, or the first access
     * throws UninitializedPropertyAccessException.
     */
    fun afterViewsInjected() {
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        setAdapter()
    }

    override fun onBackPressed(): Unit {
        super.onBackPressed()
    }

    private fun setAdapter(): Unit {
        // The template type and the company names go to the adapter before updateTemplates
        // supplies its items.
        adapter.setTemplateType(TemplateType.NetworkTemplate())
        adapter.setCompanies(dataHolder.lastEnlightSession.user.companies)
        updateTemplates()
        val llm = LinearLayoutManager(this)
        llm.orientation = RecyclerView.VERTICAL

        networkTemplateList.layoutManager = llm
        networkTemplateList.adapter = adapter
    }

    private fun updateTemplates(): Unit {
        // A null list means no fetch has happened yet, so the adapter keeps whatever items it
        // already has.
        val templates = dataHolder.networkTemplateList ?: run {
            lastSyncedText.text = "never"
            return
        }

        // One group per company, companies sorted by name, templates sorted by display name
        val groupedTemplates: Map<String, List<ConfigurationTemplate>> =
            templates.groupBy { it.companyIdentifier }
        // Every group from groupBy holds at least one template, so it[0] in the sort below always
        // exists.
        val sortedGroups = ArrayList(groupedTemplates.values).map { it.toMutableList() }.toMutableList()

        val companies = dataHolder.lastEnlightSession.user.companies
        sortedGroups.sortBy {
            val companyIdentifier = it[0].companyIdentifier
            // The !! throws if a template's company identifier has no entry in the session's
            // companies map.
            companies[companyIdentifier]!!.toLowerCase(Locale.getDefault())
        }
        for (group in sortedGroups) {
            group.sortBy {
                it.displayName.toLowerCase(Locale.getDefault())
            }
        }

        adapter.setItems(sortedGroups)
        adapter.notifyDataSetChanged()
        lastSyncedText.text =
            getString(
                R.string.last_synced_text, relativeTimeSinceDateString(
                    cacheManager.lastNetworkTemplateUpdate
                )
            )
    }

    @Subscribe
    open fun onTemplateSelected(event: OnTemplateSelected): Unit {
        showSelectTemplateAlert(event.template)
    }

    open fun syncNowClicked(): Unit {
        progressBar.visibility = View.VISIBLE
        cacheManager.updateTemplateList(this, listOf(TemplateType.NetworkTemplate()))
    }

    @Subscribe
    open fun onNetworkTemplateListUpdated(event: OnNetworkTemplateListUpdated): Unit {
        // Even after an error, the list is redrawn from the current data and the spinner is
        // hidden.
        if (event.hasError()) {
            showSnackbar("Error Downloading Templates List")
        }
        updateTemplates()
        progressBar.visibility = View.GONE
    }

    private fun relativeTimeSinceDateString(date: Long): String {
        // CacheManager keeps -1 for a list never synced (or removed); 0 counts as none too.
        if (date <= 0L) return "never"
        // Integer division truncates each unit. For example, 90 s gives "1 minute ago", and 5400 s
        // is under 7200, so 5400/3600 gives "1 hour ago".
        val seconds = (Date().time - date) / 1000
        return if (seconds < 60) "just now"
        else if (seconds < 120) "${seconds / 60} minute ago"
        else if (seconds < 3600) "${seconds / 60} minutes ago"
        else if (seconds < 7200) "${seconds / 3600} hour ago"
        else if (seconds < 86400) "${seconds / 3600} hours ago"
        else if (seconds < 86400 * 2) "${seconds / 86400} day ago"
        else if (seconds < 86400 * 7) "${seconds / 86400} days ago" else "more than one week"
    }

    private fun showSelectTemplateAlert(item: ConfigurationTemplate) {
        val alertDialog = AlertDialog.Builder(this, R.style.AlertDialogStyle)
        alertDialog.setTitle("Fill settings from ${item.displayName}")
        alertDialog.setMessage(
            "This action will fill the network settings. Measurement configuration will not be affected."
        )
        alertDialog.setNegativeButton(
            getString(R.string.cancel)
        ) { dialog, _ -> dialog.dismiss() }
        alertDialog.setPositiveButton(
            getString(R.string.ok)
        )
        { dialog, _ ->
            dialog.dismiss()
            val resultIntent = Intent()
            // The cast needs ConfigurationTemplate to implement Parcelable. The receiver reads the
            // template under this key.
            resultIntent.putExtra("network_configuration_tag", item as Parcelable)
            // The request-code constant is passed as the result code, so the caller must compare
            // resultCode against this same value.
            setResult(BaseActivity.NETWORK_TEMPLATE_REQUEST_CODE, resultIntent)
            // Goes back only after setResult, so the result is set before the activity closes.
            onBackPressed()
        }
        alertDialog.show()
    }
}
