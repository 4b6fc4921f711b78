/*
 * Starts one local JADE main container shared by every test and tees System.out into a buffer, so
 * tests can wait for agents' log lines. A probe agent speaking SL with the CrimeWatch ontology
 * drives the watcher and receives its replies, and it is listed in the directory as an out-of-home
 * service. Before the watcher starts, its private gps field is swapped by reflection for a
 * scripted route. A second agent, leaver, exists only for the takedown test. Tests may run in any
 * order, so each one waits on log text or on a reply id rather than on a sequence.
 */
package com.garlevel.naabrivalve.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garlevel.naabrivalve.model.GPSPoint;
import com.garlevel.naabrivalve.model.Location;
import com.garlevel.naabrivalve.onto.CrimeWatchOntology;
import com.garlevel.naabrivalve.onto.Message;
import com.garlevel.naabrivalve.onto.RegisterBackAtHome;
import com.garlevel.naabrivalve.onto.RegisterOutOfHome;
import com.garlevel.naabrivalve.service.LocationService;

import jade.content.ContentElement;
import jade.content.lang.sl.SLCodec;
import jade.content.onto.basic.Action;
import jade.content.onto.basic.Result;
import jade.core.AID;
import jade.core.Agent;
import jade.core.Profile;
import jade.core.ProfileImpl;
import jade.core.Runtime;
import jade.domain.DFService;
import jade.domain.FIPAAgentManagement.DFAgentDescription;
import jade.domain.FIPAAgentManagement.ServiceDescription;
import jade.lang.acl.ACLMessage;
import jade.lang.acl.MessageTemplate;
import jade.wrapper.AgentController;
import jade.wrapper.ContainerController;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Runs CrimeWatch agents on an in-process JADE platform of its own (port 35099, no MTP). */
public class CrimeWatchAgentTest {
    /**
     * Agent threads write into this buffer while awaitLog reads it, so both sides synchronize on
     * this object.
     */
    private static final ByteArrayOutputStream log = new ByteArrayOutputStream();
    /**
     * This is the console stream that was in place before setup; output still reaches it, and
     * stopPlatform puts it back.
     */
    private static final PrintStream stdout = System.out;
    private static ContainerController container;
    /**
     * The probe is created directly so the test thread can use its content manager, send and
     * blockingReceive.
     */
    private static Agent probe = new Agent();
    /**
     * The watcher is built here rather than by class name so its gps field can be replaced before
     * it starts.
     */
    private static CrimeWatchAgent watcher = new CrimeWatchAgent();
    private static AgentController leaver;

    @BeforeClass
    public static void startPlatform() throws Exception {
        // Each byte goes both into log and to the console, so output stays visible while it is
        // asserted on; autoflush is on.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                synchronized (log) {
                    log.write(b);
                }
                stdout.write(b);
            }
        }, true, "UTF-8"));

        // Port 35099 with NO_MTP gives the tests their own local platform with no external message
        // transport.
        Profile profile = new ProfileImpl("localhost", 35099, null);
        profile.setParameter(Profile.NO_MTP, "true");
        container = Runtime.instance().createMainContainer(profile);

        // Without this codec and ontology, the probe could neither encode requests nor decode the
        // watcher's replies.
        probe.getContentManager().registerLanguage(new SLCodec());
        probe.getContentManager().registerOntology(CrimeWatchOntology.getInstance());
        container.acceptNewAgent("probe", probe).start();
        // Lists the probe under the same out-of-home description that inDirectory uses to check
        // the agents.
        DFService.register(probe, outOfHomeService(probe.getAID()));

        // The watcher's GPS leaves home on the first tick and is back on every later one.
        AtomicInteger ticks = new AtomicInteger();
        // getAndIncrement returns 0 only on the first call, so exactly one position is (10.0,
        // 10.0) and every later one is (0.0, 0.0).
        LocationService route = () -> new Location(ticks.getAndIncrement() == 0
                ? new GPSPoint(10.0, 10.0) : new GPSPoint(0.0, 0.0));
        // Replaced before start so the agent's first read already gets the scripted route.
        Field gps = CrimeWatchAgent.class.getDeclaredField("gps");
        gps.setAccessible(true);
        gps.set(watcher, route);
        container.acceptNewAgent("watcher", watcher).start();
        // Created by class name, so it keeps its default fields; it is killed only in
        // takedownLeavesDirectoryAndSaysGoodbye.
        leaver = container.createNewAgent("leaver", CrimeWatchAgent.class.getName(), null);
        leaver.start();
    }

    @AfterClass
    public static void stopPlatform() throws Exception {
        // Killing the main container stops every agent on it, the probe included, before stdout is
        // restored.
        container.kill();
        System.setOut(stdout);
    }

    /**
     * Used both to register the probe and as a search template that looks an agent up by AID with
     * this service type and name.
     */
    private static DFAgentDescription outOfHomeService(AID name) {
        DFAgentDescription description = new DFAgentDescription();
        description.setName(name);
        ServiceDescription service = new ServiceDescription();
        service.setType("out-of-home");
        service.setName("JADE-crime-watch");
        description.addServices(service);
        return description;
    }

    private static boolean inDirectory(AID name) throws Exception {
        // Any match counts; an absent agent yields an empty array.
        return DFService.search(probe, outOfHomeService(name)).length > 0;
    }

    /**
     * Polls the whole captured log every 100 ms, up to 150 times (about 15 s). Text printed at any
     * time since setup counts, even text from an earlier test.
     */
    private static void awaitLog(String text) throws InterruptedException {
        for (int i = 0; i < 150; ++ i) {
            synchronized (log) {
                // The tee stream encodes in UTF-8, so decoding the same way keeps letters such as
                // õ and ö comparable.
                if (new String(log.toByteArray(), StandardCharsets.UTF_8).contains(text)) {
                    return;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("not logged within 15 s: " + text);
    }

    /**
     * Tags the message with id and waits up to 15 s for a reply whose in-reply-to equals id; on
     * timeout it returns null.
     */
    private static ACLMessage sendToWatcher(int performative, ContentElement content, String id) throws Exception {
        ACLMessage message = new ACLMessage(performative);
        message.addReceiver(watcher.getAID());
        message.setLanguage(new SLCodec().getName());
        message.setOntology(CrimeWatchOntology.ONTOLOGY_NAME);
        message.setReplyWith(id);
        probe.getContentManager().fillContent(message, content);
        probe.send(message);
        return probe.blockingReceive(MessageTemplate.MatchInReplyTo(id), 15000);
    }

    private static RegisterOutOfHome registered(RegisterOutOfHome action) {
        // The reply text includes when, and the test compares it against this date.
        action.setWhen(new Date());
        return action;
    }

    @Test
    public void agentGreetsAndRegistersInDirectory() throws Exception {
        // getName is the full agent name; both the greeting and the switch to message receiving
        // must appear before the directory check.
        awaitLog("[" + watcher.getName() + "] Tere! CrimeWatch agent alustab tööd.");
        awaitLog("[" + watcher.getName() + "] Sõnumite vastuvõtmise sisselülitamine...");
        assertTrue(inDirectory(watcher.getAID()));
    }

    @Test
    public void leavingAndComingHomeRequestOtherAgents() throws Exception {
        MessageTemplate fromWatcher = MessageTemplate.and(MessageTemplate.MatchPerformative(ACLMessage.REQUEST),
                MessageTemplate.MatchSender(watcher.getAID()));
        // The order is fixed: the first REQUEST from the watcher must carry RegisterOutOfHome and
        // the second RegisterBackAtHome, with up to 35 s allowed for each.
        for (Class<?> kind : new Class<?>[] {RegisterOutOfHome.class, RegisterBackAtHome.class}) {
            ACLMessage request = probe.blockingReceive(fromWatcher, 35000);
            assertNotNull("no " + kind.getSimpleName() + " request", request);
            Action action = (Action)probe.getContentManager().extractContent(request);
            // Class equality is used instead of instanceof because a RegisterBackAtHome is also a
            // RegisterOutOfHome.
            assertEquals(kind, action.getAction().getClass());
        }
    }

    @Test
    public void requestIsLoggedAndAnsweredWithMessage() throws Exception {
        // expected[i] pairs with actions[i]; 1 - i selects the other phrase, which must be absent,
        // so an away reply cannot also say back at home.
        String[] expected = {"kodust ära", "tagasi kodus"};
        RegisterOutOfHome[] actions = {registered(new RegisterOutOfHome()), registered(new RegisterBackAtHome())};
        for (int i = 0; i < actions.length; ++ i) {
            // The distinct ids req0 and req1 keep each reply matched to its own request.
            ACLMessage reply = sendToWatcher(ACLMessage.REQUEST, new Action(watcher.getAID(), actions[i]), "req" + i);
            assertEquals(ACLMessage.INFORM, reply.getPerformative());
            Result result = (Result)probe.getContentManager().extractContent(reply);
            String content = ((Message)result.getValue()).getContent();
            assertTrue(content, content.contains("probe") && content.contains(expected[i])
                    && content.contains(actions[i].getWhen().toString()));
            assertFalse(content, content.contains(expected[1 - i]));
            // The watcher logs the fully qualified action class name followed by the sender's
            // local name.
            awaitLog("[watcher]: " + actions[i].getClass().getName() + ": probe");
        }
    }

    @Test
    public void informWithMessageIsLogged() throws Exception {
        Message message = new Message();
        message.setContent("Tere, naaber!");
        Result result = new Result(new Action(watcher.getAID(), registered(new RegisterOutOfHome())), message);
        // The reply is not checked, and the call may block for up to 15 s; only the log line shows
        // that the INFORM was read.
        sendToWatcher(ACLMessage.INFORM, result, "inform");
        awaitLog("[watcher]: INFORM from probe, message: Tere, naaber!");
    }

    @Test
    public void otherPerformativeIsNotUnderstood() throws Exception {
        // Any performative the watcher does not handle, here QUERY_IF, should be answered with
        // NOT_UNDERSTOOD.
        ACLMessage reply = sendToWatcher(ACLMessage.QUERY_IF,
                new Action(watcher.getAID(), registered(new RegisterOutOfHome())), "query");
        assertEquals(ACLMessage.NOT_UNDERSTOOD, reply.getPerformative());
    }

    @Test
    public void takedownLeavesDirectoryAndSaysGoodbye() throws Exception {
        // leaver.getName() is already the full name, so ISGUID uses it as is.
        AID name = new AID(leaver.getName(), AID.ISGUID);
        // Waiting for this line ensures the agent has finished setup before its directory entry is
        // checked.
        awaitLog("[" + name.getName() + "] Sõnumite vastuvõtmise sisselülitamine...");
        assertTrue(inDirectory(name));
        leaver.kill();
        // After the kill, the goodbye must be logged and the directory entry must be gone.
        awaitLog("agent " + name.getName() + " lõpetab.");
        assertFalse(inDirectory(name));
    }
}
