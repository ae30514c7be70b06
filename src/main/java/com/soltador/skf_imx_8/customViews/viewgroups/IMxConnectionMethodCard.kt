/*
 * A card that lets the user pick Ethernet, Wi-Fi or mobile as the connection method, shows only
 * the settings section for that choice, and reads the entered values back as model objects. The
 * view fields are lateinit and must be assigned before afterViewsInjected runs; that call sizes
 * the three method buttons and sets the accessibility descriptions. populateData fills the three
 * spinners and then copies an existing NetworkConfiguration into the controls. The click handlers
 * route through updateConnectionMethod, which keeps the buttons and sections in step. The
 * selected* getters rebuild settings from whatever the controls currently hold.
 */
package com.soltador.skf_imx_8.customViews.viewgroups

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Spinner
import com.soltador.skf_imx_8.dataModels.Device
import com.soltador.skf_imx_8.dataModels.MobileSettings
import com.soltador.skf_imx_8.dataModels.NetworkConfiguration
import com.soltador.skf_imx_8.dataModels.WifiSettings

open class IMxConnectionMethodCard(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
	/**
	 * Reading any of these before it is assigned throws UninitializedPropertyAccessException.
	 */
	lateinit var mobileLayout: LinearLayout
	lateinit var wifiLayout: LinearLayout

	lateinit var ethernet: RadioButton
	lateinit var wifi: RadioButton
	lateinit var mobile: RadioButton

	lateinit var wifiSSIDField: NetworkConfigurationTextField
	lateinit var wifiPasswordField: NetworkConfigurationTextField

	lateinit var mobileSIMSpinner: Spinner
	lateinit var mobileSIMPinField: NetworkConfigurationTextField
	lateinit var mobileApnField: NetworkConfigurationTextField
	lateinit var mobileAuthTypeSpinner: Spinner
	lateinit var mobileAuthUsernameField: NetworkConfigurationTextField
	lateinit var mobileAuthPasswordField: NetworkConfigurationTextField
	lateinit var mobileRadioSpinner: Spinner

	val selectedConnectionMethod: NetworkConfiguration.ConnectionMethod
		get() = when {
			wifi.isChecked -> NetworkConfiguration.ConnectionMethod.Wifi
			mobile.isChecked -> NetworkConfiguration.ConnectionMethod.Mobile
			else -> NetworkConfiguration.ConnectionMethod.Ethernet
		}

	val selectedWifiSettings: WifiSettings
		get() = WifiSettings(this.wifiSSIDField.getText(), this.wifiPasswordField.getText())

	val selectedMobileSettings: MobileSettings
		get() {
			// A position of -1 means nothing is selected and gives the default value. Any other
			// position indexes values() directly, so the spinner titles must list the constants in
			// enum order.
			val sim = this.mobileSIMSpinner.selectedItemPosition.let {
				if (it < 0) MobileSettings.SimDev.defaultValue else MobileSettings.SimDev.values()[it]
			}
			val authType = this.mobileAuthTypeSpinner.selectedItemPosition.let {
				if (it < 0) MobileSettings.AuthType.defaultValue else MobileSettings.AuthType.values()[it]
			}
			val radio = this.mobileRadioSpinner.selectedItemPosition.let {
				if (it < 0) MobileSettings.Radio.defaultValue else MobileSettings.Radio.values()[it]
			}
			// When the auth type is None, empty strings are returned even if the hidden fields
			// still hold text.
			val (username, password) = if (authType == MobileSettings.AuthType.None) {
				"" to "" // no need for the auth values to be set
			} else {
				this.mobileAuthUsernameField.getText() to this.mobileAuthPasswordField.getText()
			}

			return MobileSettings(sim, this.mobileSIMPinField.getText(), this.mobileApnField.getText(), authType, username, password, radio)
		}

	companion object {
		const val WIFI_SSID_MAX_BYTES: Int = 32
		const val WIFI_PASSWORD_MAX_BYTES: Int = 32

		const val MOBILE_APN_MAX_BYTES: Int = 32
		const val MOBILE_USERNAME_MAX_BYTES: Int = 24
		const val MOBILE_PASSWORD_MAX_BYTES: Int = 16
	}

	@Suppress("unused")
	internal fun afterViewsInjected() {
		this.setupSegmentedControlWeights()
		this.wifiSSIDField.textInputEditText.contentDescription = "wifi ssid"
		this.wifiPasswordField.textInputEditText.contentDescription = "wifi password"
		this.mobileSIMSpinner.contentDescription = "sim"
		this.mobileSIMPinField.textInputEditText.contentDescription = "sim pin"
		this.mobileApnField.textInputEditText.contentDescription = "apn"
		this.mobileAuthTypeSpinner.contentDescription = "auth type"
		this.mobileAuthUsernameField.textInputEditText.contentDescription = "auth username"
		this.mobileAuthPasswordField.textInputEditText.contentDescription = "auth password"
		this.mobileRadioSpinner.contentDescription = "radio"
	}

	private fun setupSegmentedControlWeights() {
		// A weight of label length plus 10 makes widths roughly follow label length without
		// starving short labels. For example, labels of 8 and 4 characters get weights 18 and 14.
		// The width is 0 so that LinearLayout divides the space by weight alone.
		val ethernetParams = LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, NetworkConfiguration.ConnectionMethod.Ethernet.getReadableString(context).length.toFloat() + 10)
		val wifiParams = LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, NetworkConfiguration.ConnectionMethod.Wifi.getReadableString(context).length.toFloat() + 10)
		val mobileParams = LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, NetworkConfiguration.ConnectionMethod.Mobile.getReadableString(context).length.toFloat() + 10)

		this.ethernet.layoutParams = ethernetParams
		this.wifi.layoutParams = wifiParams
		this.mobile.layoutParams = mobileParams
	}

	fun populateData(configuration: NetworkConfiguration?, monitoringSetup: Device.MonitoringSetup) {
		// The adapters are built before any setSelection call below, so the positions set there
		// refer to filled spinners. This happens even when configuration is null.
		this.setupSpinner(this.mobileSIMSpinner, MobileSettings.SimDev)
		this.setupSpinner(this.mobileAuthTypeSpinner, MobileSettings.AuthType)
		this.setupSpinner(this.mobileRadioSpinner, MobileSettings.Radio)

		// With a null configuration, the buttons, fields and the mobile enabled state are all left
		// as they were.
		configuration?.also { config ->
			// set the selected connection method
			val connectionMethod = config.connectionMethod
			this.updateConnectionMethod(connectionMethod)

			// don't allow the use of connection methods not allowed by the monitoring setup
			this.mobile.isEnabled = (monitoringSetup == Device.MonitoringSetup.InitiatedCommunication)

			// set the wifi values
			config.wifiSettings.apply {
				this@IMxConnectionMethodCard.wifiSSIDField.setText(this.ssid)
				this@IMxConnectionMethodCard.wifiPasswordField.setText(this.password)
			}

			// set the mobile settings
			config.mobileSettings.apply {
				// The enum ordinal is used as the spinner position, which is the same enum-order
				// assumption that selectedMobileSettings makes when reading values back.
				this@IMxConnectionMethodCard.mobileSIMSpinner.setSelection(this.simDev.ordinal)
				this@IMxConnectionMethodCard.mobileSIMPinField.setText(this.simPin)
				this@IMxConnectionMethodCard.mobileApnField.setText(this.apn)
				this@IMxConnectionMethodCard.mobileAuthTypeSpinner.setSelection(this.authType.ordinal)
				this@IMxConnectionMethodCard.mobileAuthUsernameField.setText(this.authUsername)
				this@IMxConnectionMethodCard.mobileAuthPasswordField.setText(this.authPassword)
				this@IMxConnectionMethodCard.mobileRadioSpinner.setSelection(this.radio.ordinal)
			}
		}
	}

	private fun setupSpinner(spinner: Spinner, spinnerType: MobileSettings.MobileSpinnerType) {
		// The adapter shows the type's titles in order, so a position in this spinner equals an
		// index into those titles.
		ArrayAdapter(context, android.R.layout.simple_spinner_item, spinnerType.titles).also {
			it.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
			spinner.adapter = it
		}
	}

	@Suppress("unused")
	internal fun ethernetClicked() {
		this.updateConnectionMethod(NetworkConfiguration.ConnectionMethod.Ethernet)
	}

	@Suppress("unused")
	internal fun wifiClicked() {
		this.updateConnectionMethod(NetworkConfiguration.ConnectionMethod.Wifi)
	}

	@Suppress("unused")
	internal fun mobileClicked() {
		this.updateConnectionMethod(NetworkConfiguration.ConnectionMethod.Mobile)
	}

	@Suppress("unused", "UNUSED_PARAMETER")
	internal fun mobileAuthTypeSpinnerSelected(selected: Boolean, position: Int) {
		this.updateMobileAuthRows(position)
	}

	private fun updateMobileAuthRows(selectedAuthType: Int) {
		// This is true for any auth type other than None. In that case both credential fields are
		// shown; for None they are set to GONE, so they take no space.
		val noAuth = (selectedAuthType != MobileSettings.AuthType.None.ordinal)

		this.mobileAuthUsernameField.visibility = if (noAuth) View.VISIBLE else View.GONE
		this.mobileAuthPasswordField.visibility = if (noAuth) View.VISIBLE else View.GONE
	}

	private fun updateConnectionMethod(connectionMethod: NetworkConfiguration.ConnectionMethod) {
		// Each branch sets all three buttons and both sections explicitly, so the result does not
		// depend on the previous state. Ethernet hides both sections.
		when (connectionMethod) {
			NetworkConfiguration.ConnectionMethod.Ethernet -> {
				this.ethernet.isChecked = true
				this.wifi.isChecked = false
				this.mobile.isChecked = false

				this.wifiLayout.visibility = View.GONE
				this.mobileLayout.visibility = View.GONE
			}
			NetworkConfiguration.ConnectionMethod.Wifi -> {
				this.wifi.isChecked = true
				this.ethernet.isChecked = false
				this.mobile.isChecked = false

				this.wifiLayout.visibility = View.VISIBLE
				this.mobileLayout.visibility = View.GONE
			}
			NetworkConfiguration.ConnectionMethod.Mobile -> {
				this.mobile.isChecked = true
				this.ethernet.isChecked = false
				this.wifi.isChecked = false

				this.wifiLayout.visibility = View.GONE
				this.mobileLayout.visibility = View.VISIBLE
			}
			else -> { /* ignore */
			}
		}
	}
}
