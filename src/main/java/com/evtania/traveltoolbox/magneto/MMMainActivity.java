package com.evtania.traveltoolbox.magneto;

import com.evtania.traveltoolbox.ToolActivity;

/**
 * The tool's screen, as ToolActivity shows it.
 */
public class MMMainActivity extends ToolActivity {
}
