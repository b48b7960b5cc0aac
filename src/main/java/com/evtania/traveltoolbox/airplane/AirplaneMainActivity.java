package com.evtania.traveltoolbox.airplane;

import com.evtania.traveltoolbox.ToolActivity;

/**
 * The tool's screen, as ToolActivity shows it.
 */
public class AirplaneMainActivity extends ToolActivity {
}
