/*
 * Has no fields or methods, so an instance carries no data.
 */
package com.soltevio.eventapp.service.fourgsdto.oldapi;

public class EmptyRequest {
}
