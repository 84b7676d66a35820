package com.soltevio.eventapp.service.fourgsdto.request;

/**
 * Request body for updating a physical id.
 */
public class UpdatePhysicalIdRequest {
}
