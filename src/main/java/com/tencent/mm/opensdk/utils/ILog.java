package com.tencent.mm.opensdk.utils;

/**
 * Log sink for Log; methods v to e match the verbose, debug, info, warning and error levels.
 */
public interface ILog {
	void v( String tag, String msg );
	
	void d( String tag, String msg );
	
	void i( String tag, String msg );
	
	void w( String tag, String msg );
	
	void e( String tag, String msg );
}
