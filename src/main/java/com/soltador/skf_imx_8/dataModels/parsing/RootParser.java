/*
 * Abstract base that holds a MeasurementConfiguration; subclasses implement parseLine, which takes
 * one line and returns a RootParser.
 */
package com.soltador.skf_imx_8.dataModels.parsing;

import com.soltador.skf_imx_8.dataModels.MeasurementConfiguration;

public abstract class RootParser {
    MeasurementConfiguration measurementConfiguration;

    public RootParser(MeasurementConfiguration measurementConfiguration) {
        this.measurementConfiguration = measurementConfiguration;
    }

    abstract RootParser parseLine(String line);
}
