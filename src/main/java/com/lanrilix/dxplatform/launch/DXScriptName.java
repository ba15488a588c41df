package com.lanrilix.dxplatform.launch;

/** Names of the scripts the platform starts. */
public class DXScriptName {
	/** Root script of the main frame (module name under the unpacked script folder). */
	public static final String MAIN_SCRIPT = "rscreen.rootMandiri.dxMain";
}
