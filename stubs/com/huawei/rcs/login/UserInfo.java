/*
 * Stand-in for the vendor's RCS SDK (no registry serves it): the account a login is made with.
 */
package com.huawei.rcs.login;

public class UserInfo {

    public String username;

    public String password;

    public String areaCode;

    public String countryCode;

    public String authname;
}
