/*
 * Opens the default camera through Camera.open() for OpenCameraInterface.
 */
package com.android.smart.terminal.ims.zxing;

import android.hardware.Camera;

final class DefaultOpenCameraInterface implements OpenCameraInterface {
  @Override
  public Camera open() {
    return Camera.open();
  }
}
