/*
 * Abstraction for getting an opened Camera, so the opening strategy can be replaced.
 */
package com.android.smart.terminal.ims.zxing;

import android.hardware.Camera;

public interface OpenCameraInterface {
  Camera open();
}
