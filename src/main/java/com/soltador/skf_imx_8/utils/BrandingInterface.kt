/*
 * Declares the read-only boolean switches that a branding object, such as the companion of
 * Branding, must supply.
 */
package com.soltador.skf_imx_8.utils

interface BrandingInterface {
    val shouldShowRequestAccount: Boolean
    val shouldHideFirmwareReleaseNotes: Boolean
    val shouldEmailSteerpropForResetPassword: Boolean
    val shouldShowSteerpropHelpAndSupport: Boolean
    val shouldHideUserManuals: Boolean
    val shouldHideSKFSettings: Boolean
    val shouldHideIntroSlides: Boolean
    val shouldHideSubtitleOnLoginScreen:Boolean
}
