package com.soltevio.eventapp.utils;

/**
 * Picasso transformation that crops the centred square of the image to a circle inside a white
 * ring as wide as a twentieth of the image.
 */
public class CircleTransformationBorderWhite extends CircleTransformation {

    /**
     * Gives the border variant a public no-argument constructor; the flag constructor is
     * protected.
     */
    public CircleTransformationBorderWhite() {
        super(true);
    }
}
