package org.tengxin;

import org.osgi.framework.Bundle;

/**
 * Stand-in for apkplug's internal framework type org.tengxin.BundleFramework: the running
 * framework's bundles by id.
 */
public interface BundleFramework {

	/** The bundle with this id, or null when none is installed. */
	Bundle getBundle(long id);
}
