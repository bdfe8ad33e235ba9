package com.torsatro.mobile.jzvd;

/**
 * Base of the player's user-action codes; JZUserActionStandard adds its own.
 */
public interface JZUserAction {
}
