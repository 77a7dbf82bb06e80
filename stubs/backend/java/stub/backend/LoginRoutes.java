/* Part of the stand-in backend (see StubServer): the routes of the login screens that CoreRoutes leaves out, sign-in
 * with a WeChat identity (already checked by the app with WeChat's server) and binding a phone to that account. */
package stub.backend;

import java.util.Map;

final class LoginRoutes {
    private LoginRoutes() {
    }

    static void register(StubServer s) {
        // open path: the WeChat identity the app got from WeChat; a new identity gets an account without a phone
        s.post("/xyx/login/client/wechat/android", call -> {
            String unionId = call.need("unionId", "微信授权失败");
            Map<String, Object> user;
            synchronized (s.table("users")) {
                user = s.find("users", "unionId", unionId);
                if (user == null) {
                    user = s.newUser();
                    user.put("unionId", unionId);
                    user.put("name", call.str("wechatName"));
                    s.table("users").add(user);
                }
            }
            user.put("wechatName", call.str("wechatName"));
            user.put("wechatImg", call.str("wechatImg"));
            user.put("tpnsTokenAndroid", call.str("tpnsTokenAndroid"));
            return s.signIn(user);
        });
        // with the WeChat account's token: the phone (checked by its code, use 3) joins that account; a phone that
        // already has an account takes the WeChat identity into it instead
        s.post("/xyx/login/clinetBindingPhone", call -> {
            String phone = call.need("phone", "手机号不能为空");
            s.checkCode(phone, "3", call.str("verificationCode"));
            Map<String, Object> user = call.user;
            synchronized (s.table("users")) {
                Map<String, Object> owner = s.find("users", "phone", phone);
                if (owner != null && owner != user) {
                    if (owner.get("unionId") != null) throw new Fail("该手机号已绑定其他微信");
                    for (String key : new String[]{"unionId", "wechatName", "wechatImg", "tpnsTokenAndroid"}) {
                        owner.put(key, user.get(key));
                    }
                    s.table("users").remove(user);
                    s.signOut(user);
                    user = owner;
                } else {
                    user.put("phone", phone);
                    user.put("username", phone);
                }
            }
            return s.signIn(user);
        });
    }
}
