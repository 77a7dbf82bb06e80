/* Part of the stand-in backend (see StubServer): sign-in by SMS code, with an SMS gateway stand-in that logs each
 * code and keeps the last one per phone for StubServer.smsCode. */
package stub.backend;

import java.security.SecureRandom;
import java.util.Map;

final class CoreRoutes {
    private static final SecureRandom RANDOM = new SecureRandom();

    private CoreRoutes() {
    }

    static void register(StubServer s) {
        // use 1: sign-in, 3: binding a phone to a WeChat account
        s.post("/xyx/login/send/verificationcode", call -> {
            String phone = call.need("username", "手机号不能为空");
            String code = String.format("%06d", RANDOM.nextInt(1_000_000));
            s.table("sms").removeIf(row -> phone.equals(row.get("phone")) && call.str("use").equals(row.get("use")));
            s.table("sms").add(Map.of("phone", phone, "use", String.valueOf(call.str("use")), "code", code));
            System.out.println("[sms] to " + phone + ": " + code);
            return "验证码已发送";
        });
        s.post("/xyx/login", call -> {
            String phone = call.need("username", "手机号不能为空");
            s.checkCode(phone, "1", call.str("verificationCode"));
            Map<String, Object> user = s.user(phone);
            user.put("tpnsTokenAndroid", call.str("tpnsTokenAndroid"));
            return s.signIn(user);
        });
    }
}
