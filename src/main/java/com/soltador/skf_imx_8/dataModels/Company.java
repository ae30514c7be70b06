/*
 * Pairs a company name with a boxed editor flag that can also be null.
 */
package com.soltador.skf_imx_8.dataModels;

public class Company {
    private String companyName;
    /**
     * The Boolean wrapper lets the flag be null when unknown.
     */
    private Boolean isEditor;

    public Company(String companyName, Boolean isEditor) {
        this.companyName = companyName;
        this.isEditor = isEditor;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public Boolean getIsEditor() {
        return isEditor;
    }

    public void setIsEditor(Boolean editor) {
        isEditor = editor;
    }
}
