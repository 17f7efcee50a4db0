/*
 * Shows the nolicense layout and, when its retry button is tapped, starts InitialActivityCT and
 * closes this activity.
 */
package com.qualebex.nolicense;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.qualebex.InitialActivityCT;

public class NoLicenseActivityCT extends Activity {
    private static final String TAG = "NoLicenseCT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // R is this package's R class, so the nolicense layout must contain a retryButton view;
        // otherwise findViewById returns null and setting the listener throws.
        setContentView(R.layout.nolicense);

        Button retryButton = findViewById(R.id.retryButton);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Starting initial activity!");
                Intent intentLicensed = new Intent(getApplicationContext(), InitialActivityCT.class);
                startActivity(intentLicensed);
                // Finishing removes this screen from the back stack, so pressing back in the
                // started activity does not return here.
                finish();
            }
        });
    }
}
