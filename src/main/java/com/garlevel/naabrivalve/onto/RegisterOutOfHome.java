/*
 * An agent action recording a time at which the sender is away from home. handle answers the
 * incoming message with an INFORM whose content is a Result wrapping this action and a Message
 * text. The RegisterBackAtHome subclass uses the same handler, and the wording is chosen by the
 * runtime type.
 */
package com.garlevel.naabrivalve.onto;

import jade.content.lang.Codec;
import jade.content.onto.OntologyException;
import jade.content.onto.basic.Action;
import jade.content.onto.basic.Result;
import jade.core.Agent;
import jade.lang.acl.ACLMessage;

import java.util.Date;

public class RegisterOutOfHome implements CrimeWatchAction {
    private Date when;

    public Date getWhen() {
        return when;
    }

    public void setWhen(Date when) {
        this.when = when;
    }

    @Override
    public void handle(ACLMessage msg, Agent agent) {
        Message message = new Message();
        // The text includes the sender's local name and the Date.toString form of when, and
        // CrimeWatchAgentTest matches against both.
        message.setContent(String.format("Registreeritud: naaber %s on %s alates %s",
                msg.getSender().getLocalName(),
                this instanceof RegisterBackAtHome ? "tagasi kodus" : "kodust ära", when));

        ACLMessage reply = msg.createReply();
        reply.setPerformative(ACLMessage.INFORM);
        try {
            // If encoding fails, the stack trace is printed and the reply is still sent.
            agent.getContentManager().fillContent(reply, new Result(new Action(agent.getAID(), this), message));
        } catch (Codec.CodecException e) {
            e.printStackTrace();
        } catch (OntologyException e) {
            e.printStackTrace();
        }
        agent.send(reply);
    }
}
