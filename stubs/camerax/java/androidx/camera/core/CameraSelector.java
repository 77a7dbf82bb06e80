/* Stand-in for CameraX's CameraSelector (see ImageAnalysis): the stand-in has one camera. */
package androidx.camera.core;

public final class CameraSelector {
    public static final class Builder {
        public CameraSelector build() {
            return new CameraSelector();
        }
    }
}
