package com.evtania.traveltoolbox.nightmode;

import com.evtania.traveltoolbox.ToolActivity;

/**
 * The tool's screen, as ToolActivity shows it.
 */
public class NightModeMainActivity extends ToolActivity {
}
