package com.soltador.skf_imx_8.network.enlight
