/*
 * Gives each frequency type its allowed value range, default search range and display format
 * (pattern plus unit suffix), with each constant overriding the abstract properties.
 */
package com.soltador.skf_imx_8.dataModels

enum class FrequencyType {
    None {
        override val min: Double = 0.0
        override val max: Double = 0.0
        override val defaultSearchRange: Double = 0.0
        override val formatPattern: String = ""
        override val suffix: String = ""
    },
    Fixed {
        override val min: Double = 5.0
        override val max: Double = 1000.0
        override val defaultSearchRange: Double = 5.0
        override val formatPattern: String = "#"
        override val suffix: String = " Hz"
    },
    SpeedFollowing {
        override val min: Double = 0.001
        override val max: Double = 1000.0
        override val defaultSearchRange: Double = 0.01
        override val formatPattern: String = "#.####"
        override val suffix: String = "x"
    };

    abstract val min: Double
    abstract val max: Double
    abstract val defaultSearchRange: Double
    abstract val formatPattern: String
    abstract val suffix: String

    /**
     * Both ends are inclusive: for Fixed, 5.0 and 1000.0 pass and 1000.5 fails, while None accepts
     * only 0.0.
     */
    fun validate(value: Double): Boolean {
        return value in (min..max)
    }
}
