/*
 * Opens a camera on resume, shows its preview on a SurfaceView, and hands single preview frames to
 * a decode thread that tries to read a code with the ZXing reader. Frames flow one at a time: the
 * one-shot preview callback posts a frame to the decode handler, the result goes back to the
 * main-thread handler, and only a failure re-arms the callback for the next frame. onPause
 * releases the camera and stops the decode thread, and onResume builds both again, so each visible
 * period has its own camera and thread.
 */
package com.android.smart.terminal.ims.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.android.smart.terminal.ims.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * 扫码界面: 预览摄像头画面并逐帧解码, 解出二维码后以结果码110和"result"返回; 没有摄像头时返回RESULT_CANCELED.
 */
public class CaptureActivity extends Activity implements Camera.PreviewCallback {

    public static final int RESULT_CODE_QR_SCAN = 110;

    private SurfaceView mPreviewView;
    private Camera mCamera;
    private Camera.Size mPreviewSize;
    private Handler mDecodeHandler;
    /**
     * Reused for every frame and touched only on the decode thread.
     */
    private final MultiFormatReader mReader = new MultiFormatReader();

    /**
     * 主线程: 解码成功则返回结果, 失败则继续取下一帧
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == R.id.decode_succeeded) {
                Intent data = new Intent();
                data.putExtra("result", (String) msg.obj);
                setResult(RESULT_CODE_QR_SCAN, data);
                finish();
            } else if (msg.what == R.id.decode_failed && mCamera != null) {
                mCamera.setOneShotPreviewCallback(CaptureActivity.this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zxing_main);
        mPreviewView = (SurfaceView) findViewById(R.id.preview_view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCamera = new DefaultOpenCameraInterface().open();
        if (mCamera == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // A new thread for each resume; the quit message sent in onPause stops its looper.
        HandlerThread decodeThread = new HandlerThread("decode");
        decodeThread.start();
        mDecodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == R.id.decode) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                } else if (msg.what == R.id.quit) {
                    getLooper().quit();
                }
            }
        };
        SurfaceHolder holder = mPreviewView.getHolder();
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mCamera.startPreview();
        // Read once per resume and reused as every frame's width and height.
        mPreviewSize = mCamera.getParameters().getPreviewSize();
        // Arms only the first frame; later frames are requested only after a failed decode.
        mCamera.setOneShotPreviewCallback(this);
    }

    @Override
    protected void onPause() {
        if (mCamera != null) {
            // The callback is cleared before release, so no frame is delivered for the released
            // camera.
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        if (mDecodeHandler != null) {
            // quit is queued behind any frame already posted, so that frame is still decoded
            // before the looper stops.
            mDecodeHandler.sendEmptyMessage(R.id.quit);
            mDecodeHandler = null;
        }
        super.onPause();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mDecodeHandler != null) {
            // The width goes in arg1, the height in arg2 and the frame bytes in obj.
            mDecodeHandler.obtainMessage(R.id.decode, mPreviewSize.width, mPreviewSize.height, data).sendToTarget();
        }
    }

    /**
     * 在解码线程中解码一帧NV21预览数据(只用其亮度平面)
     */
    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            // The crop covers the whole frame from (0, 0) and the image is not mirrored. Only the
            // first width*height bytes, the luminance plane, are read.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width,
                    height, false);
            result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // 本帧没有可识别的码
        } finally {
            // Runs after every attempt, whether it succeeded or threw ReaderException, so no
            // reader state from one frame carries into the next.
            mReader.reset();
        }
        if (result != null) {
            mHandler.obtainMessage(R.id.decode_succeeded, result.getText()).sendToTarget();
        } else {
            mHandler.sendEmptyMessage(R.id.decode_failed);
        }
    }
}
