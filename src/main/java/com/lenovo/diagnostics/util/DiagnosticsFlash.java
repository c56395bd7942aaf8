package com.lenovo.diagnostics.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Provides an interface to the camera flash.
 * Implements an inner-class to listen for completion events.
 */

public class DiagnosticsFlash {

    /**
     * Used only to fetch the CameraManager on API 23 and above.
     */
    private Activity activity;
    /**
     * Both durations are milliseconds: flashDuration is the on time of one pulse, and
     * sleepDuration is the gap between the two pulses.
     */
    private int flashDuration = 350;
    private int sleepDuration = 400;

    /**
     * Exact Build.MODEL matches override the timings. Other devices below API 23 get a 600 ms gap,
     * and those on 23 and above keep 350/400.
     */
    public DiagnosticsFlash(Activity ctx) {
        this.activity = ctx;
        switch (Build.MODEL) {
            case "XT1575":
                flashDuration = 180;
                sleepDuration = 100;
                break;
            case "Lenovo PB2-690Y":
                flashDuration = 100;
                sleepDuration = 150;
                break;
            default:
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    flashDuration = 350;
                    sleepDuration = 600;
                }
        }
    }

    /**
     * Interface for notifying client modules of a completion event and errors.
     * Used when the flash is launched.
     */
    public interface IFlashCompletionListener {
        /**
         * On API 23 and above this is called directly on the sleepHandler thread. The legacy path
         * posts it to flashTriggerHandler.
         */
        void onFlashComplete();
        /**
         * msg may come with a null exception, as with a missing CameraManager or torch-unavailable
         * reports.
         */
        void onError(String msg, Exception e);
    }

    /**
     * Triggers the flash twice, with a pause of sleepDuration between the two pulses.
     */
    public void invokeTrigger(SurfaceHolder surfaceHolder, Handler flashTriggerHandler, Handler sleepHandler, IFlashCompletionListener clientListener) {
        // On API 23 and above the double pulse is two flash() calls chained through SleepHandler,
        // and all waiting happens on the sleepHandler thread. Below that it runs inline with
        // blocking sleeps on the caller's thread.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The proxy listener sleeps between the first pulse and the second one.
            IFlashCompletionListener proxyListener = new SleepHandler(clientListener, flashTriggerHandler, sleepHandler, surfaceHolder);
            flash(surfaceHolder, flashTriggerHandler, sleepHandler, proxyListener);
        } else {
            Camera camera = null;
            Camera.Parameters params;
            try {
                // The back camera carries the flash LED.
                camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
                camera.setPreviewDisplay(surfaceHolder);
                camera.setAutoFocusMoveCallback((b, autoFocusMoveCallbackCamera) -> { /* Stub */ });
                params = camera.getParameters();
            } catch (IOException e) {
                // The opened camera is released, and errors are reported on flashTriggerHandler's
                // thread.
                camera.release();
                if (clientListener != null) {
                    flashTriggerHandler.post(() -> clientListener.onError(e.getMessage(), e));
                }
                return;
            }
            if (params != null) {
                try {
                    // Torch mode only lights once the preview has started below.
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

                    camera.setParameters(params);
                    camera.setPreviewDisplay(surfaceHolder);
                    camera.startPreview();

                    try {
                        // With the defaults below API 23, the caller blocks for 350 + 600 + 350 =
                        // 1300 ms.
                        Thread.sleep(flashDuration); // time idle in flash on state
                    } catch (InterruptedException ignored) {
                    }
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(params);

                    try {
                        Thread.sleep(sleepDuration); // time idle in flash off state
                    } catch (InterruptedException ignored) {
                    }

                    // Flash back on to the second cycle
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(params);
                    try {
                        Thread.sleep(flashDuration); // time idle in flash on state
                    } catch (InterruptedException ignored) {
                    }
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(params);

                    // Reset the thread to normal priority:
                    Thread.currentThread().setPriority(Thread.NORM_PRIORITY);

                    // Completion is posted before stopPreview and release, so the listener may run
                    // while this thread still holds the camera.
                    if (clientListener != null) {
                        flashTriggerHandler.post(clientListener::onFlashComplete);
                    }
                    camera.stopPreview();
                } catch (IOException e2) {
                    e2.printStackTrace();
                    if (clientListener != null) {
                        flashTriggerHandler.post(() -> clientListener.onError(e2.getMessage(), e2));
                    }
                } finally {
                    // Runs on every exit from the try block, so the camera is freed even after an
                    // IOException.
                    camera.release();
                }
            }
        }
    }

    /**
     * Turns on the flash and pauses for flashDuration before turning the flash off.
     * On API 23+ the torch API is used, on older versions the legacy Camera API.
     */
    public void flash(SurfaceHolder surfaceHolder, Handler flashTriggerHandler, Handler sleepHandler, IFlashCompletionListener clientListener) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CameraManager cManager = (CameraManager) this.activity.getSystemService(Context.CAMERA_SERVICE);
            if(cManager != null) {
                FlashControllerCam2 torchCallback = null;
                try {
                    // Returns the first back-facing camera, or null if there is none.
                    String cameraId = getBackCamera(cManager);
                    if (cameraId == null) {
                        throw new CameraAccessException(CameraAccessException.CAMERA_ERROR, "No back-facing camera.");
                    }

                    // Schedule the termination of the flash on the sleep handler
                    torchCallback = new FlashControllerCam2(cameraId, clientListener, flashTriggerHandler, cManager);
                    cManager.registerTorchCallback(torchCallback, sleepHandler);
                    // Registering also reports every camera's current state at once. The callback
                    // ignores those off reports and acts only on the switch-on that follows.
                    cManager.setTorchMode(cameraId, true);
                } catch (CameraAccessException e) {
                    // A callback left registered would react to later torch changes.
                    if (torchCallback != null) {
                        cManager.unregisterTorchCallback(torchCallback);
                    }
                    if (clientListener != null) {
                        flashTriggerHandler.post(() -> clientListener.onError(e.getMessage(), e));
                    }
                }
            } else {
                if (clientListener != null) {
                    flashTriggerHandler.post(() -> clientListener.onError("Unable to acquire CameraManager.", null));
                }
            }
        } else {
            Camera camera = null;
            Camera.Parameters params = null;
            // Raised so the timed pulse is less likely to be delayed; the finally block below sets
            // it back to normal.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            try {
                camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
                camera.setPreviewDisplay(surfaceHolder);
                camera.setAutoFocusMoveCallback((b, autoFocusMoveCallbackCamera) -> { /* Stub */ });
                params = camera.getParameters();
            } catch (IOException e) {
                // The finally block below is not reached from here, so the camera is released and
                // the priority set back here.
                camera.release();
                Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
                // With no handler, the error is dropped and params stays null, so the method ends
                // without flashing.
                if (flashTriggerHandler != null) {
                    if (clientListener != null) {
                        flashTriggerHandler.post(() -> clientListener.onError(e.getMessage(), e));
                    }
                    return;
                }
            }
            if(params != null) {
                try {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(params);
                    camera.setPreviewDisplay(surfaceHolder);
                    camera.startPreview();
                    try {
                        Thread.sleep(flashDuration);
                    } catch (InterruptedException ignored) {
                    }
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(params);
                    camera.stopPreview();
                    if (clientListener != null) {
                        // Posted after the preview stops but before the camera is released in the
                        // finally block.
                        flashTriggerHandler.post(clientListener::onFlashComplete);
                    }
                } catch (IOException e) {
                    if (clientListener != null) {
                        flashTriggerHandler.post(() -> clientListener.onError(e.getMessage(), e));
                    }
                } finally {
                    camera.release();
                    Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
                }
            }
        }
    }

    /**
     * Private helper method to get the ID of the back-facing camera (the one with the flash).
     */
    private String getBackCamera(CameraManager cManager) throws CameraAccessException {
        // Stays null below API 23 or when no lens reports LENS_FACING_BACK.
        String cameraId = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String id : cManager.getCameraIdList()) {
                CameraCharacteristics chars = cManager.getCameraCharacteristics(id);
                Integer facing = chars.get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    cameraId = id;
                    break;
                }
            }
        }
        return cameraId;
    }


    /**
     * Listener proxy that sleeps for sleepDuration after the first flash and then triggers a
     * second flash, reporting to the client listener.
     */
    private class SleepHandler implements IFlashCompletionListener {
        private IFlashCompletionListener clientListener;
        private Handler flashTriggerHandler;
        private Handler sleepHandler;
        private SurfaceHolder surface;

        /**
         * The two handlers are passed back to flash() in the same order.
         */
        SleepHandler(IFlashCompletionListener clientListener, Handler flashTriggerHandler, Handler sleepHandler, SurfaceHolder surface) {
            this.clientListener = clientListener;
            this.flashTriggerHandler = flashTriggerHandler;
            this.surface = surface;
            this.sleepHandler = sleepHandler;
        }

        @Override
        public void onFlashComplete() {
            try {
                // Runs on the torch callback's thread, which is the sleepHandler thread, so that
                // thread is blocked for the gap.
                Thread.sleep(sleepDuration);
            } catch (InterruptedException ignored) {
            }
            // Passes the client listener rather than this proxy, so the second pulse ends the
            // sequence instead of starting a third.
            flash(surface, flashTriggerHandler, sleepHandler, clientListener);
        }

        @Override
        public void onError(String msg, Exception e) {
            // Forwarded directly on the current thread, not posted.
            if(clientListener != null)
                clientListener.onError(msg, e);
        }
    }


    /**
     * Torch callback that, once the torch is on, waits flashDuration at maximum thread priority,
     * turns the torch off again and notifies the listener.
     */
    private class FlashControllerCam2 extends CameraManager.TorchCallback {

        private final CameraManager cameraManager;
        private final String camId;
        private final IFlashCompletionListener listener;
        private final Handler handler;

        FlashControllerCam2(String cameraId, IFlashCompletionListener listener, Handler handler, CameraManager cameraManager) {
            super();
            this.camId = cameraId;
            this.listener = listener;
            this.handler = handler;
            this.cameraManager = cameraManager;
        }


        /**
         * Turns the torch off again after it has been switched on for our camera.
         */
        @Override
        public void onTorchModeChanged(String cameraId, boolean enabled) {
            // Callbacks arrive for every camera and for both states. The callback is unregistered
            // before the torch goes off, so the disabled event for this camera is never seen.
            if(cameraId.equals(camId)) {
                if (enabled) {
                    // Torch mode was activated successfully. After sleeping for some number of milliseconds
                    // set the flash back off.
                    // Set the thread to max priority
                    Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                    try {
                        // Blocks the sleepHandler thread for the whole pulse.
                        Thread.sleep(flashDuration);
                    } catch (InterruptedException ignored) {
                    }
                    try {
                        // Then unset the callback so it doesn't listen
                        // to the flash going back off.
                        cameraManager.unregisterTorchCallback(this);

                        // Finally, actually turn the flash off.
                        cameraManager.setTorchMode(cameraId, false);
                        if (listener != null) {
                            listener.onFlashComplete();
                        }
                    } catch (CameraAccessException e) {
                        if (listener != null) {
                            listener.onError("Error turning flash off.", e);
                        }
                    } finally {
                        // Park thread at normal priority
                        Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
                    }
                }
            }
        }

        @Override
        public void onTorchModeUnavailable(String cameraId) {
            // Fires for any camera: only camId's report ends this pulse, and the callback with it.
            if (cameraId.equals(camId)) {
                cameraManager.unregisterTorchCallback(this);
                if (listener != null) {
                    listener.onError("Torch mode unavailable.", null);
                }
            }
        }
    }

}
