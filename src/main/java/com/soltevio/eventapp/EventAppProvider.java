/*
 * Exposes the model-package content provider under this package's name, adding nothing.
 */
package com.soltevio.eventapp;

public class EventAppProvider extends com.soltevio.eventapp.model.provider.EventAppProvider {

}
