/*
 * Sends a verification code as a text message by posting a form over HTTP and printing the reply.
 * sendEms reads sender settings from a classpath properties file, builds a daily token and posts
 * the fields. It then passes the response stream to readInputStream. GenRandom makes the code.
 */
package sendmessage;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Random;

public class Utils {
	
	public  void sendEms(String sendmobile,String randcode,String ip) throws Exception{
		try {
			
			InputStream is = Utils.class.getClassLoader().getResourceAsStream("sendmessage/cfg.properties");
			Properties p = new Properties();
			p.load(is);
			is.close();
			String spnumber = p.getProperty("spnumber");
			String templetId = p.getProperty("templetId");
			String tokenkey = p.getProperty("tokenkey");
			// The code is URL-encoded as UTF-8 before it goes into the sendDtl field.
			String sendDtl = URLEncoder.encode(randcode, "UTF-8");
			// 定义将要访问的URL
			URL url = new URL(System.getProperty("sms.url", "http://203.0.113.10:15000/SmsPowerWap/smsdown!SendSms.action"));
			// 根据URL对象打开链接
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// 使用POST请求
			conn.setRequestMethod("POST");
			// 需要向网络中传送数据
			conn.setDoOutput(true);
			// 定义要传送的数据,注意编码是要和网页中的一致
			StringBuffer params = new StringBuffer();
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");  
			// The local date as eight digits (yyyyMMdd) makes the token change once per day.
			String formatDate= format.format(new Date()); 
			// MD5.encode gets ip, mobile, day and spnumber joined with no separators, so an empty
			// ip just drops out.
			String token = MD5.encode(ip + sendmobile + formatDate + spnumber);
			params.append("sendmobile").append("=").append(sendmobile).append("&")
			.append("spnumber").append("=").append(spnumber).append("&")
			.append("token").append("=").append(token).append("&")
			.append("sendDtl").append("=").append(sendDtl).append("&")
			.append("tokenkey").append("=").append(tokenkey).append("&")
			.append("templetId").append("=").append(templetId);
			byte[] bytes = params.toString().getBytes();
			conn.getOutputStream().write(bytes); // 输入参数
			// 下面的代码调用第三方servlet并获取其返回的内容
			InputStream inStream = conn.getInputStream();
			// The reply is decoded as GBK and only printed.
			System.out.println(new String(readInputStream(inStream), "GBK"));
		} catch (Exception e) {
			// Any failure, including a missing cfg.properties, goes to the caller.
			throw e;
		}
	}
	
	
	/**
	 * Copies the stream in chunks of up to 1024 bytes until read returns -1, then closes both
	 * streams. An empty stream gives an empty array.
	 */
	public static byte[] readInputStream(InputStream inStream) throws Exception{
		  ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		  //创建一个Buffer字符串
		  byte[] buffer = new byte[1024];
		  //每次读取的字符串长度，如果为-1，代表全部读取完毕
		  int len = 0;
		  //使用输入流把数据读取到buffer里
		  while( (len=inStream.read(buffer)) != -1 ){
		   //用输出流写入buffer里的数据，中间参数代表从哪个位置开始写，len代表写入的长度
		    outStream.write(buffer, 0, len);
		   }
		  byte[] data = outStream.toByteArray();//网页的二进制数据
		  outStream.close();
		  inStream.close();
	   return data;
	}
	
	public  String GenRandom() {
		Random r = new SecureRandom();
		// Gives 0 to 899998, so adding 100000 yields 100000 to 999998, always six digits (0
		// becomes "100000").
		int i = r.nextInt(899999);
		i += 100000;
		return "" + i;
	}
}
