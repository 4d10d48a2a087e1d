// A stand-in for the SMS gateway, for running the program on this machine; it sends no SMS.
// Start: java stubs/SmsGateway.java [port] [ip]  (port 15000 and the account's ip empty unless given)

import com.sun.net.httpserver.HttpServer;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

public class SmsGateway {
	
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 15000;
		String ip = args.length > 1 ? args[1] : "";
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/SmsPowerWap/smsdown!SendSms.action", ex -> {
			byte[] reply;
			try {
				reply = answer(new String(ex.getRequestBody().readAllBytes(), "UTF-8"), ip).getBytes("GBK");
			} catch (Exception e) {
				throw new java.io.IOException(e);
			}
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		server.start();
		System.out.println("SMS gateway stand-in on http://127.0.0.1:" + port);
	}
	
	static String answer(String body, String ip) throws Exception {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		for (String field : new String[] { "sendmobile", "spnumber", "token", "sendDtl", "tokenkey", "templetId" }) {
			if (form.getOrDefault(field, "").isEmpty()) {
				return "缺少参数：" + field;
			}
		}
		String date = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
		byte[] md5 = MessageDigest.getInstance("MD5").digest((ip + form.get("sendmobile") + date + form.get("spnumber")).getBytes("UTF-8"));
		if (!form.get("token").equals(String.format("%032x", new BigInteger(1, md5)))) {
			return "token 校验失败";
		}
		System.out.println("SMS to " + form.get("sendmobile") + ", template " + form.get("templetId") + ", code " + form.get("sendDtl"));
		return "验证码 " + form.get("sendDtl") + " 已发送至 " + form.get("sendmobile");
	}
}
