/*
 * Generates a random six-digit code and sends it to one mobile number through Utils.
 */
package sendmessage;

public class TestSendEms {
	public static void main(String[] args) throws Exception {

		Utils u = new Utils();

		final String s = u.GenRandom();
		//以下三个分别为手机号码、验证码、本机IP
		u.sendEms("13800000000", s, "");
	}
}
