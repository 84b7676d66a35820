/*
 * Holds a token reply as public fields read by name: access and refresh tokens, lifetime in
 * expires_in, and scope.
 */
package com.soltevio.eventapp.service.entity;

public class AuthTokenResponse {
    public String access_token;
    public String refresh_token;
    public int expires_in;
    public String scope;

    @Override
    public String toString() {
        // Scope is left out of this text, and expires_in is printed in quotes like the string
        // fields.
        return "AuthTokenResponse{" +
                "access_token='" + access_token + '\'' +
                ", refresh_token='" + refresh_token + '\'' +
                ", expires_in='" + expires_in + '\'' +
                '}';
    }
}
