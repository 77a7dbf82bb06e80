/*
 * Part of the stand-in backend (see StubServer): the routes of the family screens (/xyx/consumer/family/...).
 *
 * Tables (other routes may read them; only these routes write them):
 *   "families":    {id, platUserId (the creator's user id)}
 *   "members":     {id, familyId, platUserId, creator (Boolean),
 *                   shareMacState ("1" the member shares its kits with the family, "2" not),
 *                   shareProjectState ("1" the member shares its plans, "2" not),
 *                   concernMac (List of user ids whose kits the member follows),
 *                   concernProject (List of user ids whose plans the member follows)}
 *                  A user is in one family at most; the creator has a row too. On joining, a member shares both
 *                  and follows everyone, and everyone follows it.
 *   "invitations": {id, familyId, platUserId (the inviter), inviteeId, state ("2" pending, "1" joined,
 *                   "99" refused), read (Boolean: the invitee has seen it)}
 * For other routes: memberOf(s, userId) and followed(s, userId, type) tell whose kits ("1") or plans ("2") a user
 * sees besides its own (members of its family who share them and whom it follows).
 */
package stub.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class FamilyRoutes {
    private static final String ROOT = "/xyx/consumer/family";

    private FamilyRoutes() {
    }

    static void register(StubServer s) {
        s.post(ROOT + "/query", c -> query(s, c));
        s.post(ROOT + "/add", c -> {
            if (memberOf(s, c.userId()) != null) throw new Fail("您已加入家庭");
            Map<String, Object> family = new LinkedHashMap<>();
            family.put("id", s.nextId());
            family.put("platUserId", c.userId());
            s.table("families").add(family);
            join(s, family, c.userId(), true);
            return "创建成功";
        });
        s.post(ROOT + "/dissolve", c -> {
            Map<String, Object> me = creator(s, c, "只有创建者可以解散家庭");
            Object familyId = me.get("familyId");
            s.table("members").removeIf(m -> familyId.equals(m.get("familyId")));
            s.table("families").removeIf(f -> familyId.equals(f.get("id")));
            s.table("invitations").removeIf(i -> familyId.equals(i.get("familyId")) && "2".equals(i.get("state")));
            return "家庭已解散";
        });
        s.post(ROOT + "/quit", c -> {
            Map<String, Object> me = member(s, c);
            if (Boolean.TRUE.equals(me.get("creator"))) throw new Fail("创建者不能退出，请解散家庭");
            leave(s, me);
            return "已退出家庭";
        });
        s.post(ROOT + "/member/delete", c -> {
            Map<String, Object> me = creator(s, c, "只有创建者可以删除成员");
            String id = c.need("id", "请选择成员");
            if (id.equals(c.userId())) throw new Fail("不能删除自己");
            leave(s, other(s, me, id));
            return "删除成功";
        });
        s.post(ROOT + "/member/concern", c -> follow(s, c, true));
        s.post(ROOT + "/member/unfollow", c -> follow(s, c, false));
        s.post(ROOT + "/member/updateShareState", c -> {
            Map<String, Object> me = member(s, c);
            String mac = state(c.str("shareMacState"));
            String project = state(c.str("shareProjectState"));
            me.put("shareMacState", mac);
            me.put("shareProjectState", project);
            return "设置成功";
        });
        s.post(ROOT + "/member/invitation", c -> {
            Map<String, Object> me = creator(s, c, "只有家庭创建者可以邀请成员");
            String phone = c.need("phone", "请输入对方手机号").trim();
            Map<String, Object> invitee = s.find("users", "phone", phone);
            if (invitee == null) throw new Fail("该用户不存在");
            String inviteeId = String.valueOf(invitee.get("id"));
            if (inviteeId.equals(c.userId())) throw new Fail("不能邀请自己");
            if (memberOf(s, inviteeId) != null) throw new Fail("对方已加入家庭");
            for (Map<String, Object> row : s.where("invitations", "inviteeId", inviteeId)) {
                if (me.get("familyId").equals(row.get("familyId")) && "2".equals(row.get("state"))) {
                    throw new Fail("已邀请对方，请等待对方同意");
                }
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", s.nextId());
            row.put("familyId", me.get("familyId"));
            row.put("platUserId", c.userId());
            row.put("inviteeId", inviteeId);
            row.put("state", "2");
            row.put("read", false);
            s.table("invitations").add(row);
            return "邀请已发送";
        });
        s.post(ROOT + "/member/queryInvitationList", c -> messages(s, c, "platUserId", "1"));
        s.post(ROOT + "/member/queryBeInvitedList", c -> messages(s, c, "inviteeId", "2"));
        s.post(ROOT + "/member/queryReadNumber", c -> {
            int number = 0;
            for (Map<String, Object> row : s.where("invitations", "inviteeId", c.userId())) {
                if (!Boolean.TRUE.equals(row.get("read"))) number++;
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("number", number);
            return out;
        });
        s.post(ROOT + "/member/updateRead", c -> {
            for (Map<String, Object> row : s.where("invitations", "inviteeId", c.userId())) row.put("read", true);
            return "";
        });
        s.post(ROOT + "/member/updateState", c -> {
            Map<String, Object> row = s.find("invitations", "id", c.need("id", "邀请不存在"));
            if (row == null || !c.userId().equals(row.get("inviteeId"))) throw new Fail("邀请不存在");
            String state = c.str("state");
            if (!"1".equals(state) && !"99".equals(state)) throw new Fail("状态错误");
            if (!"2".equals(row.get("state"))) throw new Fail("该邀请已处理");
            if ("1".equals(state)) {
                if (memberOf(s, c.userId()) != null) throw new Fail("您已加入家庭");
                Map<String, Object> family = s.find("families", "id", row.get("familyId"));
                if (family == null) throw new Fail("该家庭已解散");
                join(s, family, c.userId(), false);
            }
            row.put("state", state);
            row.put("read", true);
            return "1".equals(state) ? "已加入家庭" : "已拒绝";
        });
    }

    /** The member row of the user, or null when the user is in no family. */
    static Map<String, Object> memberOf(StubServer s, String userId) {
        return s.find("members", "platUserId", userId);
    }

    /**
     * The ids of the other members of the user's family whose kits (type "1") or plans (type "2") the user sees:
     * those who share them and whom the user follows. Empty without a family.
     */
    static List<String> followed(StubServer s, String userId, String type) {
        List<String> out = new ArrayList<>();
        Map<String, Object> me = memberOf(s, userId);
        if (me == null) return out;
        String share = "1".equals(type) ? "shareMacState" : "shareProjectState";
        for (Map<String, Object> other : s.where("members", "familyId", me.get("familyId"))) {
            String id = String.valueOf(other.get("platUserId"));
            if (!id.equals(userId) && "1".equals(other.get(share)) && concern(me, type).contains(id)) out.add(id);
        }
        return out;
    }

    /** FamilyList: the viewer's own share states, the creator, and the other members (the viewer among them). */
    private static Object query(StubServer s, Call c) {
        Map<String, Object> out = new LinkedHashMap<>();
        Map<String, Object> me = memberOf(s, c.userId());
        if (me == null) {
            out.put("familyId", "");
            out.put("family", "2");
            out.put("shareMacState", "2");
            out.put("shareProjectState", "2");
            out.put("creator", null);
            out.put("list", new ArrayList<>());
            return out;
        }
        out.put("familyId", me.get("familyId"));
        out.put("family", "1");
        out.put("shareMacState", me.get("shareMacState"));
        out.put("shareProjectState", me.get("shareProjectState"));
        Map<String, Object> creator = null;
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> member : s.where("members", "familyId", me.get("familyId"))) {
            Map<String, Object> info = info(s, me, member);
            if (Boolean.TRUE.equals(member.get("creator"))) creator = info;
            else list.add(info);
        }
        out.put("creator", creator);
        out.put("list", list);
        return out;
    }

    /**
     * FamilyInfo of a member as the viewer sees it: its own share states on its own row, else "1" where the viewer
     * follows that member's kits / plans and "2" where not.
     */
    private static Map<String, Object> info(StubServer s, Map<String, Object> viewer, Map<String, Object> member) {
        String id = String.valueOf(member.get("platUserId"));
        Map<String, Object> user = s.find("users", "id", id);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("id", id);
        info.put("name", user == null ? null : blankToNull(user.get("name")));
        info.put("wechatImg", user == null ? null : blankToNull(user.get("wechatImg")));
        info.put("headPortrait", user == null ? null : blankToNull(user.get("headPortrait")));
        if (viewer == member) {
            info.put("shareMacState", member.get("shareMacState"));
            info.put("shareProjectState", member.get("shareProjectState"));
        } else {
            info.put("shareMacState", concern(viewer, "1").contains(id) ? "1" : "2");
            info.put("shareProjectState", concern(viewer, "2").contains(id) ? "1" : "2");
        }
        return info;
    }

    /** MessageInfo rows of the invitations where the viewer is in the field, newest first. */
    private static Object messages(StubServer s, Call c, String field, String type) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : s.where("invitations", field, c.userId())) {
            Map<String, Object> inviter = s.find("users", "id", row.get("platUserId"));
            Map<String, Object> inviterMember = memberOf(s, String.valueOf(row.get("platUserId")));
            Map<String, Object> message = new LinkedHashMap<>();
            message.put("id", row.get("id"));
            message.put("type", type);
            message.put("state", row.get("state"));
            message.put("platUser", s.find("users", "id", row.get("inviteeId")));
            message.put("creationPlatUser", inviter);
            message.put("shareMacState", inviterMember == null ? null : inviterMember.get("shareMacState"));
            message.put("shareProjectState", inviterMember == null ? null : inviterMember.get("shareProjectState"));
            out.add(0, message);
        }
        return out;
    }

    private static Object follow(StubServer s, Call c, boolean on) {
        Map<String, Object> me = member(s, c);
        String type = c.str("type");
        if (!"1".equals(type) && !"2".equals(type)) throw new Fail("类型错误");
        String id = c.need("id", "请选择成员");
        if (id.equals(c.userId())) throw new Fail("不能关注自己");
        other(s, me, id);
        List<Object> list = concern(me, type);
        list.remove(id);
        if (on) list.add(id);
        return on ? "已关注" : "已取消关注";
    }

    /** Adds the user to the family: shares both, follows everyone, and everyone follows it. */
    private static void join(StubServer s, Map<String, Object> family, String userId, boolean creator) {
        Map<String, Object> member = new LinkedHashMap<>();
        member.put("id", s.nextId());
        member.put("familyId", family.get("id"));
        member.put("platUserId", userId);
        member.put("creator", creator);
        member.put("shareMacState", "1");
        member.put("shareProjectState", "1");
        member.put("concernMac", new ArrayList<>());
        member.put("concernProject", new ArrayList<>());
        for (Map<String, Object> other : s.where("members", "familyId", family.get("id"))) {
            String otherId = String.valueOf(other.get("platUserId"));
            concern(member, "1").add(otherId);
            concern(member, "2").add(otherId);
            concern(other, "1").add(userId);
            concern(other, "2").add(userId);
        }
        s.table("members").add(member);
    }

    /** Takes the member out of its family, and out of the others' follow lists. */
    private static void leave(StubServer s, Map<String, Object> member) {
        s.table("members").remove(member);
        Object id = member.get("platUserId");
        for (Map<String, Object> other : s.where("members", "familyId", member.get("familyId"))) {
            concern(other, "1").remove(id);
            concern(other, "2").remove(id);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Object> concern(Map<String, Object> member, String type) {
        return (List<Object>) member.get("1".equals(type) ? "concernMac" : "concernProject");
    }

    private static Map<String, Object> member(StubServer s, Call c) {
        Map<String, Object> me = memberOf(s, c.userId());
        if (me == null) throw new Fail("请先创建或加入家庭");
        return me;
    }

    private static Map<String, Object> creator(StubServer s, Call c, String message) {
        Map<String, Object> me = memberOf(s, c.userId());
        if (me == null || !Boolean.TRUE.equals(me.get("creator"))) throw new Fail(message);
        return me;
    }

    /** The member row of another user of the same family. */
    private static Map<String, Object> other(StubServer s, Map<String, Object> me, String userId) {
        Map<String, Object> other = memberOf(s, userId);
        if (other == null || !me.get("familyId").equals(other.get("familyId"))) throw new Fail("该成员不在家庭中");
        return other;
    }

    private static String state(String value) {
        if (!"1".equals(value) && !"2".equals(value)) throw new Fail("状态错误");
        return value;
    }

    private static Object blankToNull(Object value) {
        return value == null || String.valueOf(value).isBlank() ? null : value;
    }
}
