/*
 * Callback that reports which list position the user clicked.
 */
package com.soltador.skf_imx_8

interface ClickListener {
    fun onPositionClicked(position: Int)
}
