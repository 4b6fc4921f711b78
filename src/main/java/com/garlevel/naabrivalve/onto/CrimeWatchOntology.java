/*
 * Singleton JADE ontology named "CrimeWatch-Ontology" that extends the basic ontology and binds
 * the Message concept and the two register actions to their Java classes, so the SL codec can
 * encode and decode them. Each schema is added and then given its single slot: a string content
 * for Message and a date for each register action. Agents must register this same instance to
 * exchange these objects.
 */
package com.garlevel.naabrivalve.onto;

import jade.content.onto.BasicOntology;
import jade.content.onto.Ontology;
import jade.content.onto.OntologyException;
import jade.content.schema.AgentActionSchema;
import jade.content.schema.ConceptSchema;
import jade.content.schema.PrimitiveSchema;

public class CrimeWatchOntology extends Ontology implements CrimeWatchVocabulary {
    public static final String ONTOLOGY_NAME = "CrimeWatch-Ontology";

    /**
     * Created eagerly, so the constructor runs once when the class loads and getInstance always
     * returns that object.
     */
    private static Ontology instance = new CrimeWatchOntology();

    public static Ontology getInstance() {
        return instance;
    }

    private CrimeWatchOntology() {
        super(ONTOLOGY_NAME, BasicOntology.getInstance());

        try {
            ConceptSchema messageSchema = new ConceptSchema(MESSAGE);
            add(messageSchema, Message.class);
            messageSchema.add(MESSAGE_CONTENT, (PrimitiveSchema)getSchema(BasicOntology.STRING));

            AgentActionSchema registerOutOfHome = new AgentActionSchema(REGISTER_OUT_OF_HOME);
            add(registerOutOfHome, RegisterOutOfHome.class);
            registerOutOfHome.add(REGISTER_OUT_OF_HOME_WHEN, (PrimitiveSchema)getSchema(BasicOntology.DATE));

            AgentActionSchema registerBackAtHome = new AgentActionSchema(REGISTER_BACK_AT_HOME);
            add(registerBackAtHome, RegisterBackAtHome.class);
            registerBackAtHome.add(REGISTER_BACK_AT_HOME_WHEN, (PrimitiveSchema)getSchema(BasicOntology.DATE));
        } catch (OntologyException e) {
            e.printStackTrace();
        }
    }
}
