/*
 * Mutable user record the backend exchanges, with plain getters and setters for id, email,
 * password and role. The role is a free string. amIAnonymous and amIRegistered compare it with the
 * names of the UserRole constants, so a null or unknown role makes both return false.
 */
package com.zalsavo.faar.protocol;

/**
 * A user of the backend: id, credentials and role.
 */
public class User {

    private long id;
    private String email;
    private String password;
    private String role;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public boolean amIAnonymous() {
        return UserRole.ANONYMOUS.name().equals(role);
    }

    public boolean amIRegistered() {
        return UserRole.REGISTERED.name().equals(role);
    }
}
