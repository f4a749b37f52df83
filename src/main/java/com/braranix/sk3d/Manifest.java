/*
 * Exposes the app's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.braranix.sk3d;

public final class Manifest
{
	public static final class permission
	{
		public static final java.lang.String C2D_MESSAGE="com.braranix.sk3d.permission.C2D_MESSAGE";
	}
}
