/*
 * Empty marker interface: implementing it adds a type but no methods.
 */
package com.syrera.common.dbinstall;

public interface IAppDBInstall {
	
}
