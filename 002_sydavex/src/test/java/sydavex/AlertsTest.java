/*
 * Stands up a local HTTP endpoint in place of the alert agent, records each POST as its method
 * plus its URL-decoded body, and points an archiver at it with alerts on. A chat holding a seeded
 * keyword must post once. Then a new alert document is appended to the database and a
 * refreshalerts command is sent; this must raise the count from 3 to 4 and make the new keyword
 * post too.
 */
package sydavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** Keyword alerts: a saved chat with a keyword is posted to the alert agent. */
public class AlertsTest {
	@Test
	public void aChatWithAKeywordIsPostedAndRefreshAlertsReloadsTheKeywords() throws Exception {
		BlockingQueue<String> posts = new LinkedBlockingQueue<>();
		// Port 0 takes a free port, which is read back for ALERTAGENTURL; a backlog of 0 leaves
		// the system default.
		HttpServer agent = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		agent.createContext("/AgentAlert", exchange -> {
			posts.add(exchange.getRequestMethod() + " " + URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"), "UTF-8"));
			// A length of -1 sends the 200 with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		agent.start();
		try {
			Community community = new Community();
			ITPersistentChatApp app = community.startArchiver(community.settings("alerts.properties", "ENABLEALERTS=true",
					"ALERTAGENTURL=http://localhost:" + agent.getAddress().getPort() + "/AgentAlert"));
			Community.User olga = community.user("olga");
			olga.run("enter OperationsRoom").await("user entered: PlaceLogger1", 30000);
			olga.run("say nothing to see here");
			olga.run("say the mail server had an outage");
			community.awaitDatabase("IMTEXT: the mail server had an outage", 20000);
			// The keyword-free line was said first, so a post for it would have come out ahead;
			// this first post must therefore be the outage one.
			assertEquals("POST Keywords=outage,&PlaceID=OperationsRoom&requestType=INTEGRATED&separator=,", posts.poll(10, TimeUnit.SECONDS));

			try (FileWriter w = new FileWriter(new File(community.dir, "chatmana.nsf"), true)) {
				w.write("\nForm: TriggerAlert\nITSAlertNameTX: More\nAlertTypeTX: INTEGRATED\nAlertTriggerKeywordTX: blaze\n");
			}
			Community.User admin = community.user("admin");
			admin.run("im PlaceLogger1 hello").await("Check Complete.", 20000);
			admin.run("im PlaceLogger1 refreshalerts");
			admin.await("Number of Alerts before refresh: 3", 20000);
			admin.await("Number of Alerts after refresh: 4", 20000);
			olga.run("say a blaze in the lab");
			String post = posts.poll(20, TimeUnit.SECONDS);
			assertTrue(post, post.startsWith("POST Keywords=blaze,&PlaceID=OperationsRoom"));
			// Nothing else arrives within a second, so the blaze line posted only once.
			assertNull(posts.poll(1, TimeUnit.SECONDS));
			app.stop();
		} finally {
			agent.stop(0);
		}
	}
}
