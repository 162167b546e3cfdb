/*
 * Stand-in for the vendor's RCS SDK (no registry serves it): an audio quality report. The app reads
 * none of its figures, so it carries none.
 */
package com.huawei.rcs.call;

public class AudioQosInfo {
}
