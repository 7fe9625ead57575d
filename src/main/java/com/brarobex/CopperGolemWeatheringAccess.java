/*
 * Copper golems are cast to this to speed weathering; true triggers particles.
 */
package com.brarobex;

public interface CopperGolemWeatheringAccess {
	boolean sortingPatch$accelerateWeathering();
}
