/*
 * Describes a user and their companies; isSkfUser is computed once from the username suffix.
 */
package com.soltador.skf_imx_8.network.enlight

import java.io.Serializable

data class EnlightUser(val username: String, val name: String, val belongsToCompanyId: String, val companies: Map<String, String>, val isEditor: Boolean) : Serializable {
    val isSkfUser = username.endsWith("@vendor.example")
}
