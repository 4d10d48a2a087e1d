/*
 * Drives TestSendEms and Utils against a local HTTP server that records each posted body, with
 * sms.url pointing at it and System.out captured. Tests rebuild the expected token as MD5 hex of
 * ip, mobile, today's yyyyMMdd date and the configured spnumber, then match it in the body.
 */
package sendmessage;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class UtilsTest {
	
	private HttpServer gateway;
	private String body;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final PrintStream stdout = System.out;
	private final Properties cfg = new Properties();
	
	// A gateway on a free loopback port that keeps the posted body and answers in GBK.
	@Before
	public void startGateway() throws Exception {
		// The name is relative, so cfg.properties is looked up in the sendmessage package on the
		// test classpath.
		cfg.load(getClass().getResourceAsStream("cfg.properties"));
		gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		gateway.createContext("/sms", ex -> {
			// Runs on the server's thread and decodes with the platform charset; each request
			// overwrites the previous body.
			body = new String(ex.getRequestBody().readAllBytes());
			byte[] reply = "发送成功".getBytes("GBK");
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		gateway.start();
		System.setProperty("sms.url", "http://127.0.0.1:" + gateway.getAddress().getPort() + "/sms");
		// Captured as UTF-8, so the assertion only matches if the GBK reply was decoded correctly.
		System.setOut(new PrintStream(out, true, "UTF-8"));
	}
	
	@After
	public void stopGateway() {
		System.setOut(stdout);
		gateway.stop(0);
	}
	
	private String token(String ip, String mobile) throws Exception {
		String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
		String s = ip + mobile + date + cfg.getProperty("spnumber");
		byte[] md5 = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		return String.format("%032x", new BigInteger(1, md5));
	}
	
	@Test
	public void mainSendsCodeAndPrintsReply() throws Exception {
		TestSendEms.main(new String[0]);
		// This is a regex: sendDtl may be any six digits, and the configured values are inserted
		// unescaped.
		assertTrue(body, body.matches("sendmobile=13800000000&spnumber=" + cfg.getProperty("spnumber")
				+ "&token=" + token("", "13800000000") + "&sendDtl=\\d{6}&tokenkey="
				+ cfg.getProperty("tokenkey") + "&templetId=" + cfg.getProperty("templetId")));
		assertEquals("发送成功", out.toString("UTF-8").trim());
	}
	
	@Test
	public void sendEmsBindsIpInToken() throws Exception {
		new Utils().sendEms("13900000000", "123456", "10.1.2.3");
		assertTrue(body, body.contains("&token=" + token("10.1.2.3", "13900000000") + "&sendDtl=123456&"));
	}
	
	@Test
	public void genRandomGivesSixDigits() {
		for (int n = 0; n < 10000; n++) {
			int i = Integer.parseInt(new Utils().GenRandom());
			assertTrue("" + i, i >= 100000 && i <= 999998);
		}
	}
	
	@Test(expected = ConnectException.class)
	public void sendEmsThrowsWhenGatewayDown() throws Exception {
		// With the listener closed, the request is refused, which surfaces as ConnectException.
		gateway.stop(0);
		new Utils().sendEms("13800000000", "123456", "");
	}
}
