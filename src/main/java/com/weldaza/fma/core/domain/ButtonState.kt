package com.weldaza.fma.core.domain

sealed class ButtonState {
    /**
     * Hidden is a single instance and compares by identity.
     */
    object Hidden : ButtonState()
    /**
     * FmxEnabled compares by value, so two separately built instances with the same label and
     * template are equal.
     */
    class FmxEnabled(
        val buttonLabel: String,
        val urlTemplate: String
    ) : ButtonState() {

        /** True if both properties are equal. */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is FmxEnabled) return false
            if (buttonLabel != other.buttonLabel) return false
            if (urlTemplate != other.urlTemplate) return false
            return true
        }

        /** Return hash-code dependent on both properties. */
        override fun hashCode(): Int {
            // Changing either property changes the hash, matching equals.
            var result = buttonLabel.hashCode()
            result = 31 * result + urlTemplate.hashCode()
            return result
        }

        /** Shows the data without the class package name. */
        override fun toString(): String {
            return "FmxEnabled(buttonLabel=$buttonLabel, urlTemplate=$urlTemplate)"
        }
    }
}
