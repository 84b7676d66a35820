/*
 * Colour levels that CLDateUtils assigns by remaining time, green for the longest.
 */
package com.soltevio.eventapp.utils;

public enum ActivationColor {

	green, yellow, dark_orange

}
