/* Stand-in for CameraX's Camera (see ImageAnalysis): what ProcessCameraProvider.bindToLifecycle returns. */
package androidx.camera.core;

public interface Camera {
    CameraControl getCameraControl();

    CameraInfo getCameraInfo();
}
