/*
 * Fixed branding flags for this build: the companion object implements BrandingInterface, and
 * every show and hide switch is set to false.
 */
package com.soltador.skf_imx_8.utils

class Branding {
    companion object: BrandingInterface {
        override val shouldShowRequestAccount = false
        override val shouldHideFirmwareReleaseNotes = false
        override val shouldEmailSteerpropForResetPassword = false
        override val shouldShowSteerpropHelpAndSupport = false
        override val shouldHideUserManuals = false
        override val shouldHideSKFSettings = false
        override val shouldHideIntroSlides = false
        override val shouldHideSubtitleOnLoginScreen = false
    }
}
