/*
 * Carries the registration email and password, which Gson maps to the keys "email" and "password";
 * a field that is never set stays null.
 */
package com.dorvaza.dorvaza.Data.Account;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the email registration request.
 */
public class UserCreateRequest
{
    @SerializedName("email") String email;
    @SerializedName("password") String password;

    public String getEmail() { return this.email; }
    public void setEmail(String val) { this.email = val; }
    public String getPassword() { return this.password; }
    public void setPassword(String val) { this.password = val; }
}
