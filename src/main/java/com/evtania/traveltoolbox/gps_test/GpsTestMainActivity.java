package com.evtania.traveltoolbox.gps_test;

import com.evtania.traveltoolbox.ToolActivity;

/**
 * The tool's screen, as ToolActivity shows it.
 */
public class GpsTestMainActivity extends ToolActivity {
}
