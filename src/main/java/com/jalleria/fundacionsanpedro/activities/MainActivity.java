/*
 * Sets the main layout and, on a first launch only, places a HomeFragment in the container; after
 * recreation the fragment manager restores the fragment that was already there.
 */
package com.jalleria.fundacionsanpedro.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jalleria.fundacionsanpedro.R;
import com.jalleria.fundacionsanpedro.fragments.HomeFragment;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new HomeFragment()).commit();
        }
    }
}
