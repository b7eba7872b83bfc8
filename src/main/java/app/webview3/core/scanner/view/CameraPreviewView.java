package app.webview3.core.scanner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

// The view laid over the camera preview.
public final class CameraPreviewView extends View
{
    public CameraPreviewView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
