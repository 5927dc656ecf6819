/*
 * An AIR native extension entry point that returns a new ANEUpdateContext for every context type;
 * initialize and dispose do nothing.
 */
package com.solvefen.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class UpdateExtension implements FREExtension {

	@Override
	public FREContext createContext(String contextType) {
		return new ANEUpdateContext();
	}

	@Override
	public void dispose() {
	}

	@Override
	public void initialize() {
	}
}
