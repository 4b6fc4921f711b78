/*
 * Back-at-home action that inherits its when date from RegisterOutOfHome and has its own schema in
 * the ontology.
 */
package com.garlevel.naabrivalve.onto;

public class RegisterBackAtHome extends RegisterOutOfHome {
}
