package app.webview2;

// What the capture classes call on the scanner screen (BaseActivity implements it).
public interface CameraCallback
{
    void handleDecode(String text);
}
