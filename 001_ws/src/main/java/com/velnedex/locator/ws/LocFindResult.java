/*
 * Mutable bean carrying an integer locId and four strings (company, sgrid, locType and locQual),
 * each with a plain getter and setter. Nothing is validated, unset strings stay null and locId
 * defaults to 0.
 */
package com.velnedex.locator.ws;

class LocFindResult {

    private int locId;
    private String company;
    private String sgrid;
    private String locType;
    private String locQual;

    public int getLocId() {
        return locId;
    }

    public void setLocId(int locId) {
        this.locId = locId;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getSgrid() {
        return sgrid;
    }

    public void setSgrid(String sgrid) {
        this.sgrid = sgrid;
    }

    public String getLocType() {
        return locType;
    }

    public void setLocType(String locType) {
        this.locType = locType;
    }

    public String getLocQual() {
        return locQual;
    }

    public void setLocQual(String locQual) {
        this.locQual = locQual;
    }
}
