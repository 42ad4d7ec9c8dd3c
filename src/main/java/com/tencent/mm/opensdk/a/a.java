package com.tencent.mm.opensdk.a;

/**
 * Log sink for b; methods a to e match the verbose, debug, info, warning and error levels.
 */
public interface a {
	void a( String tag, String msg );
	
	void b( String tag, String msg );
	
	void c( String tag, String msg );
	
	void d( String tag, String msg );
	
	void e( String tag, String msg );
}
