/*
 * Plain data holder for the card holder's account, with getters for every field and setters for
 * all but verified, so verified keeps whatever the parsed payload gave it. toString prints only
 * pk, email, the names and the active and verified flags.
 */
package com.soltevio.eventapp.service.entity;

/**
 * The card holder's account; the flags are boxed and stay null when the payload leaves them out.
 */
public class User {
    private long pk;
    private String email;
    private String image;
    private String firstName;
    private String lastName;
    private String gender;
    /**
     * Kept as the text the API sent; nothing here parses or checks its format.
     */
    private String birthDate;
    private Boolean allowsDirectMarketing;
    private Boolean active;
    private Boolean verified;

    public User() {
    }

    public long getPk() {
        return pk;
    }

    public void setPk(long pk) {
        this.pk = pk;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    /**
     * Returns the boxed value, so unboxing it into a boolean throws NullPointerException when the
     * flag is null.
     */
    public Boolean isAllowsDirectMarketing() {
        return allowsDirectMarketing;
    }

    public void setAllowsDirectMarketing(Boolean allowsDirectMarketing) {
        this.allowsDirectMarketing = allowsDirectMarketing;
    }

    public Boolean isActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    /**
     * There is no matching setter, so this flag changes only through deserialization.
     */
    public Boolean isVerified() {
        return verified;
    }

    @Override
    public String toString() {
        // image, gender, birthDate and the direct marketing consent are left out of the printed
        // text.
        return "User{" +
                "pk=" + pk +
                ", email='" + email + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", active=" + active +
                ", verified=" + verified +
                '}';
    }
}
