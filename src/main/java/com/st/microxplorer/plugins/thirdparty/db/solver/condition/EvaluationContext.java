package com.st.microxplorer.plugins.thirdparty.db.solver.condition;

/**
 * Where a condition item is evaluated: at the top of a condition, or inside its accept, require
 * or deny list.
 */
public enum EvaluationContext {
	TOP,
	ACCEPT,
	REQUIRE,
	DENY
}
