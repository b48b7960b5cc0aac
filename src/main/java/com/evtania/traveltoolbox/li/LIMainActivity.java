package com.evtania.traveltoolbox.li;

import com.evtania.traveltoolbox.ToolActivity;

/**
 * The tool's screen, as ToolActivity shows it.
 */
public class LIMainActivity extends ToolActivity {
}
