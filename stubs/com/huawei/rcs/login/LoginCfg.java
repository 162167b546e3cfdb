/*
 * Stand-in for the vendor's RCS SDK (no registry serves it): the login settings of one account.
 */
package com.huawei.rcs.login;

public class LoginCfg {

    public boolean isAutoLogin;

    public boolean isRememberPassword;

    public boolean isVerified;
}
