/*
 * An empty Activity that both service notifications open when tapped.
 */
package com.solvefen.ane;

import android.app.Activity;

	public class LocalServiceController extends Activity{
}
