package com.evtania.traveltoolbox.airplane;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evtania.traveltoolbox.R;

/**
 * The tool's screen; it shows the tool's name (the activity label).
 */
public class AirplaneMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tool_activity_tool);
        ((TextView) findViewById(R.id.txtToolName)).setText(getTitle());
    }
}
