// Stand-in for the QR library's scanner activity com.jwetherell.quick_response_code.CaptureActivity
// (a camera scanner; the library is not served). Instead of a camera it shows a field for the code's
// text, one for its format (a zxing BarcodeFormat name, QR_CODE at first) and a 読み取り button.
// How a run or test gives it a code: type into the fields and press the button, or (a test) call
// scanned(text, format) on the started activity. Either way it finishes with RESULT_OK and the
// extras CODE_TEXT and CODE_FORMAT, as the scanner does. The extra "pageTitle" becomes its title.
package com.jwetherell.quick_response_code;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getStringExtra("pageTitle") != null) {
            setTitle(getIntent().getStringExtra("pageTitle"));
        }
        final EditText text = new EditText(this);
        text.setHint("コード");
        final EditText format = new EditText(this);
        format.setText("QR_CODE");
        final Button scan = new Button(this);
        scan.setText("読み取り");
        scan.setOnClickListener(v -> scanned(text.getText().toString(), format.getText().toString()));
        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(text);
        layout.addView(format);
        layout.addView(scan);
        setContentView(layout);
    }

    /** The scanner read this code: hand it back to the caller. */
    public void scanned(String text, String format) {
        setResult(RESULT_OK, new Intent().putExtra("CODE_TEXT", text).putExtra("CODE_FORMAT", format));
        finish();
    }
}
