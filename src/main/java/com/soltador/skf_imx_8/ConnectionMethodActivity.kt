/*
 * Lets the user choose how a device connects, using the NetworkConfiguration and MonitoringSetup
 * passed in as extras. The card is filled from those extras once the views are injected. On back
 * press, the card's selected connection method, wifi settings and mobile settings are written into
 * the same config object. That object is then returned to the caller as the result.
 */
package com.soltador.skf_imx_8

import android.os.Parcelable

import androidx.appcompat.widget.Toolbar

import com.soltador.skf_imx_8.customViews.viewgroups.IMxConnectionMethodCard
import com.soltador.skf_imx_8.dataModels.Device
import com.soltador.skf_imx_8.dataModels.NetworkConfiguration

import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.EActivity
import org.androidannotations.annotations.Extra
import org.androidannotations.annotations.ViewById

@EActivity(R.layout.activity_connection_method)
open class ConnectionMethodActivity : BaseActivity() {

    @Extra(BaseActivity.NETWORK_CONFIGURATION_TAG)
    lateinit var config: NetworkConfiguration

    @Extra(BaseActivity.MONITORING_SETUP_TAG)
    lateinit var monitoringSetup: Device.MonitoringSetup

    @ViewById
    lateinit var toolbar: Toolbar

    @ViewById
    lateinit var connectionMethodCard: IMxConnectionMethodCard

    @AfterViews
    fun afterViews() {
        connectionMethodCard.populateData(config, monitoringSetup)

        setSupportActionBar(toolbar)
        // Non-null here because setSupportActionBar has just installed the toolbar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = getString(R.string.connection_method)
    }

    override fun onBackPressed() {
        config.connectionMethod = connectionMethodCard.selectedConnectionMethod
        config.wifiSettings = connectionMethodCard.selectedWifiSettings
        config.mobileSettings = connectionMethodCard.selectedMobileSettings

        // The Parcelable cast selects the Parcelable overload of putExtra, so the caller reads
        // back the updated config.
        intent.putExtra("network_configuration_tag", config as Parcelable)

        // The caller receives the request-code constant as the result code, not a RESULT_ value.
        setResult(BaseActivity.CONNECTION_METHOD_REQUEST_CODE, intent)

        // The result must be set before super finishes the activity, or the caller never receives
        // it.
        super.onBackPressed()
    }
}
