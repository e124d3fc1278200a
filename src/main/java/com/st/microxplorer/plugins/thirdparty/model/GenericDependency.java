package com.st.microxplorer.plugins.thirdparty.model;

/**
 * A dependency reports whether it is satisfied and whether it holds anything.
 */
public interface GenericDependency  {
	
	/**
	 * indicate if this dependency is verified by a selected component 
	 * @return true if the dependency is solved
	 */
	boolean isVerified();
	
	/**
	 * 
	 * @return true if this element do not contain any dependencies
	 */
	boolean isEmpty();
}
