/*
 * Stand-in for the vendor's RCS SDK (no registry serves it): the TLS helper, which has no server
 * connection to secure here.
 */
package com.huawei.rcs.tls;

public class DefaultTlsHelper {
}
