/*
 * Defines a closed set of two template kinds, each giving a file-name extension. Equality depends
 * only on the subclass, so any two instances of one kind are equal and hash alike.
 */
package com.soltador.skf_imx_8.network.enlight

sealed class TemplateType {
    abstract val filenameExtension: String

    class MachineTemplate : TemplateType() {
        override val filenameExtension: String
            get() = ".txt"
    }

    class NetworkTemplate : TemplateType() {
        override val filenameExtension: String
            get() = ".imx"
    }

    final override fun equals(other: Any?): Boolean =
        other is TemplateType && this::class == other::class

    final override fun hashCode(): Int = this::class.hashCode()
}
