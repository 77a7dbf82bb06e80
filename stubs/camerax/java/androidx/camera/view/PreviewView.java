/* Stand-in for CameraX's PreviewView (androidx.camera:camera-view; see androidx.camera.core.ImageAnalysis): a plain,
 * empty view, as the stand-in camera draws no preview. */
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.camera.core.MeteringPointFactory;
import androidx.camera.core.Preview;

/**
 * A bare View, whereas CameraX's PreviewView is a FrameLayout that shows the camera stream.
 */
public class PreviewView extends View {
    private final Preview.SurfaceProvider surfaceProvider = new Preview.SurfaceProvider() {
    };
    private final MeteringPointFactory meteringPointFactory = new MeteringPointFactory();

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return surfaceProvider;
    }

    public MeteringPointFactory getMeteringPointFactory() {
        return meteringPointFactory;
    }
}
