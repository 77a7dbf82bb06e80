/* Stand-in for CameraX (androidx.camera:camera-core), the camera device's API, which no registry reachable here
 * serves for this build: see ImageAnalysis. A use case that ProcessCameraProvider binds to the stand-in camera. */
package androidx.camera.core;

public abstract class UseCase {
    /** Called by ProcessCameraProvider when the use case is bound (true) or unbound (false). */
    public void setBound(boolean bound) {
    }
}
