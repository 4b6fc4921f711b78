/*
 * Concept, action and slot names shared by the ontology and its implementors; both actions use the
 * same slot name "when" for their date.
 */
package com.garlevel.naabrivalve.onto;

public interface CrimeWatchVocabulary {
    String MESSAGE = "Message";
    String MESSAGE_CONTENT = "content";

    String REGISTER_OUT_OF_HOME = "Register_out_of_home";
    String REGISTER_OUT_OF_HOME_WHEN = "when";
    String REGISTER_BACK_AT_HOME = "Register_back_at_home";
    String REGISTER_BACK_AT_HOME_WHEN = "when";
}
