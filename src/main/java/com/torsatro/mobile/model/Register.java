/*
 * Collects every sign-up field in one Serializable bean, so a single object can be filled in step
 * by step and then turned into the JSON body. Only mobile, verCode and passWord can be read back;
 * every other field has only a setter and reaches the outside through serialization alone.
 */
package com.torsatro.mobile.model;

import java.io.Serializable;

/**
 * Sign-up form: sent to user/appRegUser as JSON (Gson), so the field names are the request keys; a
 * doctor's sign-up carries it on to the doctor form as an Intent extra.
 */
public class Register implements Serializable {

    /**
     * Gson reads the fields by reflection, not through the accessors, so a field without a getter
     * still goes into the JSON.
     */
    private String mobile;
    private String verCode;
    private String passWord;
    private String userName;
    /**
     * An int flag: if setIsYj is never called it is sent as 0, unlike the String fields, which
     * stay null and are left out under Gson's default settings.
     */
    private int isYj;
    private String yjBackGround;
    private String name;
    private String witness;
    /**
     * Same default as isYj: 0 unless setIsDoctor is called.
     */
    private int isDoctor;
    private String docName;
    private String departmentId;
    private String departmentName;
    private String hospital;
    private String titleId;
    private String titleName;
    private String accomplished;
    private String location;
    private String dclabel;
    private String imageUrl;
    private String certificateUrl1;

    public String getMobile() {
        return mobile;
    }

    /**
     * No setter here checks, trims or rejects its value; an empty string is sent as an empty
     * string.
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getVerCode() {
        return verCode;
    }

    public void setVerCode(String verCode) {
        this.verCode = verCode;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setIsYj(int isYj) {
        this.isYj = isYj;
    }

    public void setYjBackGround(String yjBackGround) {
        this.yjBackGround = yjBackGround;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWitness(String witness) {
        this.witness = witness;
    }

    public void setIsDoctor(int isDoctor) {
        this.isDoctor = isDoctor;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public void setTitleId(String titleId) {
        this.titleId = titleId;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public void setAccomplished(String accomplished) {
        this.accomplished = accomplished;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setDclabel(String dclabel) {
        this.dclabel = dclabel;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setCertificateUrl1(String certificateUrl1) {
        this.certificateUrl1 = certificateUrl1;
    }
}
