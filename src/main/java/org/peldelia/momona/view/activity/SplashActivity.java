package org.peldelia.momona.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import org.peldelia.momona.R;

/**
 * The launcher: shows the splash, then SplashRunnable opens login or home.
 */
public class SplashActivity extends AppCompatActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        new Handler().postDelayed(new SplashRunnable(this), 1500L);
    }
}
