/*
 * Abstract Fragment base whose subclasses must supply reload() to refresh their content.
 */
package com.pribenor.dahuo.activity;

import android.support.v4.app.Fragment;

public abstract class MyFragment extends Fragment{
	
	public abstract void reload();
	
}
