/*
 * Stand-in for the vendor's RCS SDK (no registry serves it): a video quality report. The app reads
 * none of its figures, so it carries none.
 */
package com.huawei.rcs.call;

public class VideoQosInfo {
}
