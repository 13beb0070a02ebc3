/*
 * Shows the handbook screen by inflating the activity_handbook layout, with no further logic of
 * its own.
 */
package in.gov.meldato.shramadhan;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.shramadhan.pravasijharkhand.R;

public class HandbookActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handbook);
    }
}
