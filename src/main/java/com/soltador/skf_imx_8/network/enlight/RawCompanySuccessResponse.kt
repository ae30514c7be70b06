/*
 * Models a JSON body whose single required "node" object carries a company's id and label strings
 * plus optional tags, parsed and written through Moshi.
 */
package com.soltador.skf_imx_8.network.enlight

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RawCompanySuccessResponse(
    val node: CompanyData
) {
    /**
     * Only tags is nullable, so a body may omit it or send null; id and label must be present.
     */
    @JsonClass(generateAdapter = true)
    data class CompanyData(
        val id: String,
        val label: String,
        val tags: String?
    )
    companion object {
        // Placeholder response standing for an invalid company
        val INVALID_COMPANY = RawCompanySuccessResponse(
            CompanyData(
                id = "invalidId",
                label = "invalidLabel",
                tags = null
            )
        )
    }
}
