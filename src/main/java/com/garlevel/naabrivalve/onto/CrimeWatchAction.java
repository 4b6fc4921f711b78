/*
 * Agent action that carries out its own handling: the receiving agent calls handle with the
 * request and itself.
 */
package com.garlevel.naabrivalve.onto;

import jade.content.AgentAction;
import jade.core.Agent;
import jade.lang.acl.ACLMessage;

public interface CrimeWatchAction extends AgentAction {
    void handle(ACLMessage msg, Agent agent);
}
