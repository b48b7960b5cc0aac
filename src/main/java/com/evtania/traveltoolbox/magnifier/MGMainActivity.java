package com.evtania.traveltoolbox.magnifier;

import com.evtania.traveltoolbox.ToolActivity;

/**
 * The tool's screen, as ToolActivity shows it.
 */
public class MGMainActivity extends ToolActivity {
}
