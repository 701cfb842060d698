/*
 * Shows one notification message full screen, taking its body text from the intent's "message"
 * extra. When AppUtils.useAlternateLogo() returns true, the logo is replaced with the alternate
 * launcher icon.
 */
package com.renlaro.rider;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.renlaro.rider.components.MyFontTextView;
import com.feres.user.R;

import app.util.AppUtils;

public class Notifications extends AppCompatActivity {
    MyFontTextView messageBodyText;
ImageView logoImage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        logoImage = findViewById(R.id.ivlogo);

        if(AppUtils.useAlternateLogo()){
            logoImage.setImageResource(R.mipmap.ic_launcher_feres);
        }

        // Hides the status bar so the message fills the whole window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        messageBodyText = findViewById(R.id.tvNotificationBody);

        String messgae = getIntent().getStringExtra("message");
        messageBodyText.setText(messgae);
    }
}
