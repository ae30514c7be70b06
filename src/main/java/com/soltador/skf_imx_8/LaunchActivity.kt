/*
 * Starts crash reporting with App Center, then forwards to the login screen with this activity's
 * intent extras and finishes so it leaves no back-stack entry.
 */
package com.soltador.skf_imx_8

import android.annotation.SuppressLint
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.crashes.Crashes

@SuppressLint("Registered")
class LaunchActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AppCenter.start(application, "<APP_CENTER_APP_SECRET>", Crashes::class.java)

        LoginActivity_.intent(this).extras(intent).start()
        finish()
    }
}
