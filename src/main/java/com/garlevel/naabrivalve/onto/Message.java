/*
 * A JADE ontology concept that carries one text string, used as the value of the Result that
 * answers a register action.
 */
package com.garlevel.naabrivalve.onto;

import jade.content.Concept;

public class Message implements Concept {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
