/* Stand-in for CameraX's ImageProxy (see ImageAnalysis): one camera frame handed to an analyzer. */
package androidx.camera.core;

import java.nio.ByteBuffer;

public interface ImageProxy extends AutoCloseable {
    /**
     * Only the buffer is offered, whereas CameraX's PlaneProxy also gives row and pixel strides.
     */
    interface PlaneProxy {
        ByteBuffer getBuffer();
    }

    /** Hands the frame back to the camera, which then takes the next one. */
    @Override
    void close();

    int getFormat();

    int getWidth();

    int getHeight();

    PlaneProxy[] getPlanes();
}
