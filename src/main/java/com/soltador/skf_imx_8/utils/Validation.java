package com.soltador.skf_imx_8.utils;

/**
 * Result of a check. A new Validation is valid; it is invalid while it holds an error message,
 * so setErrorMessage(null) makes it valid again.
 */
public class Validation {

    private String errorMessage;

    public boolean isValid() {
        return errorMessage == null;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
