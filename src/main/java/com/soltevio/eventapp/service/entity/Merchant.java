/*
 * Plain data holder for a merchant as the API sends it, with getters for every field but setters
 * only for pk, name, mail and phone.
 */
package com.soltevio.eventapp.service.entity;

import java.util.ArrayList;

/**
 * A merchant or one of its shops (sub-merchants); links holds the current-loyalty-program link.
 */
public class Merchant {
    private long pk;
    private String name;
    private String mail;
    private String phone;
    private String image;
    private String street;
    private String postcode;
    private String city;
    /**
     * No setter fills this list, so it holds only what the parser put there and may be null.
     */
    private ArrayList<Link> links;

    /**
     * Leaves every field at its default: pk is 0 and every reference is null.
     */
    public Merchant() {
    }

    public long getPk() {
        return pk;
    }

    public void setPk(long pk) {
        this.pk = pk;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getImage() {
        return image;
    }

    public String getStreet() {
        return street;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getCity() {
        return city;
    }

    public ArrayList<Link> getLinks() {
        return links;
    }

    @Override
    public String toString() {
        // links is not printed, so a logged merchant does not show its loyalty program link.
        return "Merchant{" +
                "pk=" + pk +
                ", name='" + name + '\'' +
                ", mail='" + mail + '\'' +
                ", phone='" + phone + '\'' +
                ", image='" + image + '\'' +
                ", street='" + street + '\'' +
                ", postcode='" + postcode + '\'' +
                ", city='" + city + '\'' +
                '}';
    }
}
