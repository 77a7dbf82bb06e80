/* Stand-in for CameraX's FocusMeteringAction (see ImageAnalysis): a focus request, which the stand-in camera ignores. */
package androidx.camera.core;

public final class FocusMeteringAction {
    public static final class Builder {
        /**
         * Drops the point, which CameraX keeps.
         */
        public Builder(MeteringPoint point) {
        }

        public FocusMeteringAction build() {
            return new FocusMeteringAction();
        }
    }
}
