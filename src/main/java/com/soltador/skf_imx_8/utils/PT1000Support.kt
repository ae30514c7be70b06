/*
 * Builds a new PT1000 sensor with a null first argument, type Other and three preset parameters:
 * temperature scale 1.0, minimum -50 and maximum 150.
 */
package com.soltador.skf_imx_8.utils

import com.soltador.skf_imx_8.dataModels.Sensor
import com.soltador.skf_imx_8.dataModels.SensorParameter

const val PT1000SensorName = "PT1000"

fun createPT1000Sensor(): Sensor {
    val parameters = mutableListOf<SensorParameter>()
    parameters.add(SensorParameter(SensorParameter.Preset.TempScale,  1.0, false, false))
    // The minimum and maximum entries differ from the scale entry only in their fourth flag, which
    // is true.
    parameters.add(SensorParameter(SensorParameter.Preset.TempMin,  -50.0, false,true))
    parameters.add(SensorParameter(SensorParameter.Preset.TempMax,  150.0, false, true))

    return Sensor(null, PT1000SensorName, parameters, Sensor.SensorType.Other)
}
