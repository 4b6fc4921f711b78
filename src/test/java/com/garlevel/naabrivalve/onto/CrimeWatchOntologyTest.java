/*
 * Checks, without any platform or agent, that the SL codec together with the CrimeWatch ontology
 * round-trips both register actions inside an Action and a Message inside a Result. A bare
 * ContentManager fills each ACLMessage and then decodes the same message.
 */
package com.garlevel.naabrivalve.onto;

import static org.junit.Assert.assertEquals;

import jade.content.ContentManager;
import jade.content.lang.sl.SLCodec;
import jade.content.onto.basic.Action;
import jade.content.onto.basic.Result;
import jade.core.AID;
import jade.lang.acl.ACLMessage;

import java.util.Date;

import org.junit.Test;

public class CrimeWatchOntologyTest {

    @Test
    public void actionsAndMessageSurviveSlEncoding() throws Exception {
        ContentManager contentManager = new ContentManager();
        SLCodec codec = new SLCodec();
        contentManager.registerLanguage(codec);
        contentManager.registerOntology(CrimeWatchOntology.getInstance());
        AID actor = new AID("naaber@crimewatch", AID.ISGUID);
        // A date with a non-zero millisecond part makes the equality check fail if encoding loses
        // milliseconds.
        Date when = new Date(1796000000123L);

        // The class comparison confirms that RegisterBackAtHome does not come back decoded as its
        // superclass.
        for (RegisterOutOfHome action : new RegisterOutOfHome[] {new RegisterOutOfHome(), new RegisterBackAtHome()}) {
            action.setWhen(when);
            ACLMessage request = new ACLMessage(ACLMessage.REQUEST);
            // The ContentManager selects the codec and ontology by these message fields, so they
            // must be set before fillContent.
            request.setLanguage(codec.getName());
            request.setOntology(CrimeWatchOntology.ONTOLOGY_NAME);
            contentManager.fillContent(request, new Action(actor, action));

            Action decoded = (Action)contentManager.extractContent(request);
            assertEquals(actor, decoded.getActor());
            assertEquals(action.getClass(), decoded.getAction().getClass());
            assertEquals(when, ((RegisterOutOfHome)decoded.getAction()).getWhen());
        }

        RegisterOutOfHome registered = new RegisterOutOfHome();
        registered.setWhen(when);
        Message message = new Message();
        message.setContent("Tere, naaber!");
        ACLMessage inform = new ACLMessage(ACLMessage.INFORM);
        inform.setLanguage(codec.getName());
        inform.setOntology(CrimeWatchOntology.ONTOLOGY_NAME);
        // A Result needs an action, so registered is built only to carry the Message value.
        contentManager.fillContent(inform, new Result(new Action(actor, registered), message));

        Result decoded = (Result)contentManager.extractContent(inform);
        assertEquals("Tere, naaber!", ((Message)decoded.getValue()).getContent());
    }
}
