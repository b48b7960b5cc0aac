package com.evtania.traveltoolbox;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A tool's screen; it shows the tool's name (the activity label).
 */
public class ToolActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tool_activity_tool);
        ((TextView) findViewById(R.id.txtToolName)).setText(getTitle());
    }
}
