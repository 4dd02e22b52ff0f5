/*
 * Keeps a profile as a LitePal entity: name, sex, email, province and a birth date split into day,
 * month and year ints. Every field except id is marked for AES encryption. Values come in through
 * the eight-argument constructor or the setters.
 */
package com.sollelia.app.data;

import java.io.Serializable;

import org.litepal.annotation.Encrypt;
import org.litepal.crud.LitePalSupport;

public class Profile extends LitePalSupport implements Serializable {


    @Encrypt(algorithm = "AES")
    private int bdDay;
    @Encrypt(algorithm = "AES")
    private int bdMonth;
    @Encrypt(algorithm = "AES")
    private int bdYear;

    @Encrypt(algorithm = "AES")
    private String emailAddress = "";
    /**
     * The String fields start as empty strings, so a profile built with the no-argument
     * constructor returns "" rather than null for names and email until they are set.
     */
    @Encrypt(algorithm = "AES")
    private String firstName = "";
    private int id;
    @Encrypt(algorithm = "AES")
    private String lastName = "";
    @Encrypt(algorithm = "AES")
    private int province;
    @Encrypt(algorithm = "AES")
    private int sex;

    public Profile() {
    }

    /**
     * The argument order differs from the field order: sex comes before emailAddress, and the
     * birth date is given as year, month, day. No value is range-checked, so a month of 13 is
     * stored as is.
     */
    public Profile(String firstName, String lastName, int sex
            , String emailAddress, int province, int bdYear, int bdMonth, int bdDay) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.sex = sex;
        this.emailAddress = emailAddress;
        this.province = province;
        this.bdYear = bdYear;
        this.bdMonth = bdMonth;
        this.bdDay = bdDay;
    }


    public int getBdDay() {
        return bdDay;
    }

    public int getBdMonth() {
        return bdMonth;
    }

    public int getBdYear() {
        return bdYear;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getFirstName() {
        return firstName;
    }

    public int getId() {
        return id;
    }

    public String getLastName() {
        return lastName;
    }

    public int getProvince() {
        return province;
    }

    public int getSex() {
        return sex;
    }

    public void setBdDay(int bdDay) {
        this.bdDay = bdDay;
    }

    public void setBdMonth(int bdMonth) {
        this.bdMonth = bdMonth;
    }

    public void setBdYear(int bdYear) {
        this.bdYear = bdYear;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setProvince(int province) {
        this.province = province;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }


}
