/*
 * The current-location contract that the agent's ticker relies on.
 */
package com.garlevel.naabrivalve.service;

import com.garlevel.naabrivalve.model.Location;

public interface LocationService {
    Location getCurrentLocation();
}
