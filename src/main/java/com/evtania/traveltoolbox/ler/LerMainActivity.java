package com.evtania.traveltoolbox.ler;

import com.evtania.traveltoolbox.ToolActivity;

/**
 * The tool's screen, as ToolActivity shows it.
 */
public class LerMainActivity extends ToolActivity {
}
