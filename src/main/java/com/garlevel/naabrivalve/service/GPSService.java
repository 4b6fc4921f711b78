/*
 * Simulated location source that returns one of four fixed points uniformly at random, so an agent
 * homed at (0.0, 0.0) is at home on about one tick in four.
 */
package com.garlevel.naabrivalve.service;

import com.garlevel.naabrivalve.model.GPSPoint;
import com.garlevel.naabrivalve.model.Location;
import com.garlevel.naabrivalve.model.NamedLocation;

import java.util.Random;

public class GPSService implements LocationService {
    private Location[] locations = {
            new NamedLocation("Tartu", new GPSPoint(0.0, 0.0)),
            new NamedLocation("Tallinn", new GPSPoint(10.0, 10.0)),
            new NamedLocation("Narva", new GPSPoint(10.0, 100.0)),
            new NamedLocation("Valga", new GPSPoint(-50.0, -10.0))
    };

    @Override
    public Location getCurrentLocation() {
        return locations[new Random().nextInt(locations.length)];
    }
}
