/*
 * A JADE agent that registers itself with the directory facilitator under the "out-of-home"
 * service type and then runs two behaviours. A cyclic receiver decodes SL and ontology content,
 * logs INFORM results and runs REQUEST actions. A ticker samples a location every 10 s and sends
 * RegisterOutOfHome or RegisterBackAtHome requests to the other agents registered under that type.
 * The codec and ontology are registered first in setup because every later extract or fill depends
 * on them. The atHome flag, shared by setup and the ticker, decides when a back-at-home notice is
 * due, and takeDown removes the directory entry.
 */
package com.garlevel.naabrivalve.agent;

import com.garlevel.naabrivalve.model.GPSPoint;
import com.garlevel.naabrivalve.model.Home;
import com.garlevel.naabrivalve.model.Location;
import com.garlevel.naabrivalve.onto.CrimeWatchAction;
import com.garlevel.naabrivalve.onto.CrimeWatchOntology;
import com.garlevel.naabrivalve.onto.CrimeWatchVocabulary;
import com.garlevel.naabrivalve.onto.Message;
import com.garlevel.naabrivalve.onto.RegisterBackAtHome;
import com.garlevel.naabrivalve.onto.RegisterOutOfHome;
import com.garlevel.naabrivalve.service.GPSService;
import com.garlevel.naabrivalve.service.LocationService;

import jade.content.Concept;
import jade.content.ContentElement;
import jade.content.lang.Codec;
import jade.content.lang.sl.SLCodec;
import jade.content.onto.Ontology;
import jade.content.onto.OntologyException;
import jade.content.onto.basic.Action;
import jade.content.onto.basic.Result;
import jade.core.AID;
import jade.core.Agent;
import jade.core.behaviours.CyclicBehaviour;
import jade.core.behaviours.TickerBehaviour;
import jade.domain.DFService;
import jade.domain.FIPAAgentManagement.DFAgentDescription;
import jade.domain.FIPAAgentManagement.ServiceDescription;
import jade.domain.FIPAException;
import jade.lang.acl.ACLMessage;

import java.util.Date;
import java.util.Random;

public class CrimeWatchAgent extends Agent implements CrimeWatchVocabulary {

    /**
     * SL codec whose name is stamped on outgoing messages, so receivers decode them with the same
     * language.
     */
    private Codec codec = new SLCodec();
    /**
     * Shared singleton ontology; its name is set on every outgoing request.
     */
    private Ontology ontology = CrimeWatchOntology.getInstance();
    /**
     * Created at INFO level, so info() prints and debug() stays silent, since INFO (1) is below
     * DEBUG (2).
     */
    private Logger logger = new Logger(Logger.INFO);
    /**
     * With GPSService, each call returns one of four fixed points at random.
     */
    private LocationService gps = new GPSService();

    /**
     * Fixed home point; each sampled location is compared to it with GPSPoint.equals.
     */
    private Home home;
    /**
     * Last known state. It starts true, so a first tick at home sends nothing, while a move away
     * followed by a return triggers exactly one back-at-home notice.
     */
    private boolean atHome;

    @Override
    protected void setup() {
        // allow our agent to use the content language
        getContentManager().registerLanguage(codec);
        // allow our agent to use the ontology
        getContentManager().registerOntology(ontology);

        // Random start-up delay
        try {
            // Blocks the agent thread for 1000 to 10999 ms (nextInt(10000) gives 0..9999, plus
            // 1000) before the agent registers or listens, so agents launched together do not
            // start in lockstep.
            Thread.sleep(new Random().nextInt(10000) + 1000);
        } catch (InterruptedException e) {
            // An interruption is only printed; setup carries on.
            e.printStackTrace();
        }

        logger.info(String.format("[%s] Tere! CrimeWatch agent alustab tööd.", getAID().getName()));

        final Object[] args = getArguments();
        if (args != null && args.length > 0) {
        }

        // Initialize home
        home = new Home("Kodu1", new GPSPoint(0.0, 0.0));
        atHome = true;

        // The type "out-of-home" must match the one findPeerAgents searches for, or agents will
        // not find each other.
        DFAgentDescription dfAgentDescription = new DFAgentDescription();
        dfAgentDescription.setName(this.getAID());
        ServiceDescription outOfHome = new ServiceDescription();
        outOfHome.setType("out-of-home");
        outOfHome.setName("JADE-crime-watch");
        dfAgentDescription.addServices(outOfHome);

        try {
            // A registration failure is only printed; the agent keeps running but peers' searches
            // will not return it.
            DFService.register(this, dfAgentDescription);
        } catch (FIPAException e) {
            e.printStackTrace();
        }

        logger.info(String.format("[%s] Sõnumite vastuvõtmise sisselülitamine...", getAID().getName()));

        // Polls the mailbox and, when it is empty, calls block() so the behaviour sleeps until the
        // next message arrives instead of spinning.
        this.addBehaviour(new CyclicBehaviour() {
            @Override
            public void action() {
                ContentElement contentElement;
                ACLMessage aclMessage = myAgent.receive();
                if (aclMessage != null) {
                    try {
                        // Content is extracted before the performative is examined, so undecodable
                        // content of any performative lands in the catch blocks and the message is
                        // dropped.
                        contentElement = getContentManager().extractContent(aclMessage);
                        switch (aclMessage.getPerformative()) {
                            case ACLMessage.INFORM:
                                // Only a Result wrapping a Message is logged; any other INFORM
                                // content is ignored.
                                if (contentElement instanceof Result) {
                                    Result result = (Result)contentElement;
                                    if (result.getValue() instanceof Message) {
                                        Message msg = (Message)result.getValue();
                                        logger.info("[" + getAID().getLocalName() + "]: "
                                                + "INFORM from " + aclMessage.getSender().getLocalName()
                                                + ", message: " + msg.getContent());
                                    }
                                }
                                break;
                            case ACLMessage.REQUEST:
                                // The content must be an Action whose inner concept implements
                                // CrimeWatchAction; the action itself then does the work via
                                // handle, given the original message and this agent.
                                Concept action = ((Action)contentElement).getAction();
                                logger.info("[" + getAID().getLocalName() + "]: " + action.getClass().getName()
                                    + ": " + aclMessage.getSender().getLocalName());
                                ((CrimeWatchAction)action).handle(aclMessage, myAgent);
                                break;
                            default:
                                // Any other performative gets a NOT_UNDERSTOOD reply that echoes
                                // its content.
                                replyNotUnderstood(aclMessage);
                                break;
                        }
                    } catch (Codec.CodecException e) {
                        e.printStackTrace();
                    } catch (OntologyException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    block();
                }
            }
        });

        logger.info(String.format("[%s] Asukoha monitooringu sisselülitamine...%n", getAID().getName()));

        // The first tick fires one 10000 ms period after the behaviour is added.
        this.addBehaviour(new TickerBehaviour(this, 10000) {

            // The search also returns this agent's own entry; if the search fails, an empty array
            // is returned, so notifyPeers then sends nothing.
            private AID[] findPeerAgents() {
                DFAgentDescription template = new DFAgentDescription();
                ServiceDescription serviceDescription = new ServiceDescription();
                serviceDescription.setType("out-of-home");
                template.addServices(serviceDescription);
                try {
                    DFAgentDescription[] dfAgentDescriptions = DFService.search(myAgent, template);
                    AID[] peerAgents = new AID[dfAgentDescriptions.length];
                    for (int i = 0; i < dfAgentDescriptions.length; ++ i) {
                        peerAgents[i] = dfAgentDescriptions[i].getName();
                    }
                    return peerAgents;
                } catch (FIPAException e) {
                    e.printStackTrace();
                }
                return new AID[0];
            }

            // Sends one REQUEST per peer, each wrapping the same action in an Action whose actor
            // is that peer; this agent's own AID is skipped.
            private void notifyPeers(CrimeWatchAction action) {
                AID[] peerAgents = findPeerAgents();
                for (int i = 0; i < peerAgents.length; ++ i) {
                    if (!peerAgents[i].equals(getAID())) {
                        ACLMessage aclMessage = new ACLMessage(ACLMessage.REQUEST);
                        aclMessage.setLanguage(codec.getName());
                        aclMessage.setOntology(ontology.getName());

                        try {
                            myAgent.getContentManager().fillContent(aclMessage,
                                    new Action(peerAgents[i], action));
                        } catch (Codec.CodecException e) {
                            e.printStackTrace();
                        } catch (OntologyException e) {
                            e.printStackTrace();
                        }

                        aclMessage.addReceiver(peerAgents[i]);
                        myAgent.send(aclMessage);
                    }
                }
            }

            @Override
            protected void onTick() {
                Location currentLocation = gps.getCurrentLocation();

                // Exact coordinate match: for example, Tallinn (10.0, 10.0) differs from home
                // (0.0, 0.0), so the agent counts as away.
                if (!currentLocation.getCoordinates().equals(home.getCoordinates())) {
                    RegisterOutOfHome outOfHome = new RegisterOutOfHome();
                    outOfHome.setWhen(new Date());

                    // Sent on every away tick, not only on leaving; two ticks spent in Narva send
                    // two rounds of requests.
                    notifyPeers(outOfHome);

                    atHome = false;
                } else {
                    // Sent only on the transition from away to home.
                    if (!atHome) {
                        RegisterBackAtHome backAtHome = new RegisterBackAtHome();
                        backAtHome.setWhen(new Date());

                        notifyPeers(backAtHome);
                    }

                    atHome = true;
                }
            }
        });

    }

    /**
     * Decodes the content again and copies it into a reply addressed to the sender; if decoding or
     * filling fails, the error is printed and no reply is sent.
     */
    protected void replyNotUnderstood(ACLMessage aclMessage) {
        try {
            ContentElement contentElement = getContentManager().extractContent(aclMessage);
            ACLMessage reply = aclMessage.createReply();
            reply.setPerformative(ACLMessage.NOT_UNDERSTOOD);
            getContentManager().fillContent(reply, contentElement);
            this.send(reply);
        } catch (Codec.CodecException e) {
            e.printStackTrace();
        } catch (OntologyException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void takeDown() {
        try {
            // Removes the entry registered in setup so that peer searches stop returning this
            // agent.
            DFService.deregister(this);
        } catch (FIPAException e) {
            e.printStackTrace();
        }
        logger.info(String.format("[%s] agent %s lõpetab.", getAID().getName(), getAID().getName()));
    }

    /**
     * Minimal stdout logger: a call prints only when the configured level is at least that
     * method's threshold.
     */
    private class Logger
    {
        int level;

        Logger(int level) {
            this.level = level;
        }

        static final int INFO = 1;
        static final int DEBUG = 2;

        void info(Object o)
        {
            if (level >= Logger.INFO)
                log(o, "INFO");
        }

        void debug(Object o)
        {
            if (level >= Logger.DEBUG)
                log(o, "DEBUG");
        }

        private void log(Object o, String tag) {
            // Each line has the form TAG;date;text.
            System.out.println(tag + ";" + new Date().toString() + ";" + o.toString());
        }
    }
}
