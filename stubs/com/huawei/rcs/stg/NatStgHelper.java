/*
 * Stand-in for the vendor's RCS SDK (no registry serves it): the NAT traversal helper, which has
 * no network to cross here.
 */
package com.huawei.rcs.stg;

public class NatStgHelper {
}
