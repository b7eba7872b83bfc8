package base;

import android.app.Activity;
import android.content.Intent;

public class BaseActivity extends Activity
{
    // Hands the decoded text back to the caller as this screen's result and closes the screen.
    public void handleDecode(String text)
    {
        Intent data = new Intent();
        data.putExtra("result", text);
        setResult(RESULT_OK, data);
        finish();
    }
}
