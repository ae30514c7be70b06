/*
 * Plain mutable holder that pairs an int index with a float frequency and its float value.
 */
package com.soltador.imx.communication.dataModels;

public class FrequencyValue {
    public int index;
    public float frequency;
    public float value;

    public FrequencyValue(int index, float frequency, float value) {
        this.index = index;
        this.frequency = frequency;
        this.value = value;
    }
}
