/*
 * Checks that the non-null threshold values strictly descend in list order and reports the
 * offending indexes, sorted. Nulls are skipped.
 */
package com.soltador.skf_imx_8.validation

class ThresholdValidator(val values: List<Double?>) {

    fun validate(order: Boolean): List<Int> {
        val errors = hashSetOf<Int>()
        // With order false, no check runs and the result is empty.
        if (order) {
            errors.addAll(validateOrder())
        }
        return errors.toList().sorted()
    }

    private fun validateOrder(): List<Int> {
        val errorsArray = mutableListOf<Int>()
        var maxValue = Double.MAX_VALUE
        values.forEachIndexed { index, value ->
            if (value != null) {
                // For example, [10, null, 12, 5, 5] flags 2 and 4. A flagged value does not lower
                // the bound.
                if (value >= maxValue) {
                    errorsArray.add(index)
                } else {
                    maxValue = value
                }
            }
        }
        return errorsArray
    }
}
