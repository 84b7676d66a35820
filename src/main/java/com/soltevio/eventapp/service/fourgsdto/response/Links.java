package com.soltevio.eventapp.service.fourgsdto.response;

import com.soltevio.eventapp.service.entity.Link;

/**
 * A {@link Link} as the offer and third-party payloads carry it.
 */
public class Links extends Link {
}
