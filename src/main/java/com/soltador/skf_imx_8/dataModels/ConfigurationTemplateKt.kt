/*
 * Keeps only templates whose extension-derived type equals the given one; unrecognised files never
 * match.
 */
@file:JvmName("ConfigurationTemplateKt")

package com.soltador.skf_imx_8.dataModels

import com.soltador.skf_imx_8.network.enlight.TemplateType

fun List<ConfigurationTemplate>.filterTemplates(type: TemplateType): List<ConfigurationTemplate> =
    filter { type == it.type }
