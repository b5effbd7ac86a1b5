package com.pribenor.dahuo.server;

import static com.pribenor.dahuo.server.DahuoServer.GSON;
import static com.pribenor.dahuo.server.DahuoServer.km;
import static com.pribenor.dahuo.server.DahuoServer.m;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Part of the server replacement (see DahuoServer): the app's actions (request.ActionName), with
 * users, activities, shares, user photos and messages kept in memory. Every record is a map;
 * replies carry the keys and value types the app's screens read. Lists come oldest first, unless
 * the request names a sort key: the screens page by offset ("page" is the number of rows already
 * loaded) and append, so new rows must come at the end.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
class Actions {
	static final Random RANDOM = new Random();
	static int seq;
	static final Map<String, Map<String, Object>> users = new LinkedHashMap<>(), activities = new LinkedHashMap<>(),
			shares = new LinkedHashMap<>(), photos = new LinkedHashMap<>(), broadcasts = new HashMap<>();
	/** Messages to users: type "2" someone joined an activity, "3" someone replied to a share. */
	static final List<Map<String, Object>> notices = new ArrayList<>();
	/** Verification codes by phone. */
	static final Map<String, String> codes = new HashMap<>();

	static Map<String, Object> act(String action, Map<String, String> p, String base) {
		Map<String, Object> me = users.get(s(p, "user_id"));
		Map<String, Object> a = activities.get(s(p, "activity_id"));
		switch (action) {
		// users
		case "getcode": {
			if (!s(p, "phone").matches("\\d{11}")) {
				return fail("请输入正确的手机号码");
			}
			String code = String.format("%04d", RANDOM.nextInt(10000));
			codes.put(s(p, "phone"), code);
			System.out.println("验证码 " + s(p, "phone") + ": " + code);
			return ok("验证码已发送", "code", code);
		}
		case "register":
		case "updatepassword": {
			Map<String, Object> u = byPhone(s(p, "phone"));
			boolean register = action.equals("register");
			if (register == (u != null)) {
				return fail(register ? "该手机号已注册" : "该手机号未注册");
			}
			if (!s(p, "code").equals(codes.get(s(p, "phone")))) {
				return fail("验证码错误");
			}
			if (s(p, "pass_word").length() < 6) {
				return fail("密码至少六位");
			}
			codes.remove(s(p, "phone"));
			if (register) {
				u = record("user_id", "phone", s(p, "phone"), "nick_name", "", "sex", "", "head_pic", "", "e_mail", "",
						"birth_day", "", "address", "", "signature", "", "follows", new ArrayList(), "labels",
						new ArrayList());
				users.put(s(u, "user_id"), u);
				DahuoServer.chatAccount(s(p, "phone"));
			}
			u.put("pass_word", s(p, "pass_word"));
			return ok(register ? "注册成功" : "密码修改成功", "user_id", s(u, "user_id"));
		}
		case "login": {
			Map<String, Object> u = byPhone(s(p, "phone"));
			if (u == null || !s(u, "pass_word").equals(s(p, "pass_word"))) {
				return fail("用户名或密码错误");
			}
			return ok("登录成功", "user", userInfo(u));
		}
		case "updateuserinfo": {
			if (me == null) {
				return fail("用户不存在");
			}
			for (String k : new String[] { "nick_name", "sex", "e_mail", "birth_day", "address", "signature" }) {
				if (p.containsKey(k)) {
					me.put(k, s(p, k));
				}
			}
			if (p.containsKey("labels")) {
				me.put("labels", GSON.fromJson(p.get("labels"), List.class));
			}
			return ok("修改成功", "user", userInfo(me));
		}
		case "queryuserinfo":
			return me == null ? nodata() : ok("", "userInfo", userInfo(me), "userAttentions", follows(me));
		case "getattentionuser":
			return me == null ? nodata() : ok("", "list", follows(me));
		case "adduserattention": {
			String other = s(p, "attention_user_id");
			if (me == null || !users.containsKey(other) || other.equals(s(me, "user_id"))) {
				return fail("不能关注该用户");
			}
			if (list(me, "follows").contains(other)) {
				return fail("已经关注过了");
			}
			list(me, "follows").add(other);
			return ok("关注成功");
		}
		case "checkupdate":
			return ok("", "apk_url", base + "dahuo/res/" + DahuoServer.version.getProperty("apk_file_name"),
					"apk_version", DahuoServer.version.getProperty("apk_version"), "publish_time",
					DahuoServer.version.getProperty("publish_time"), "apk_file_name",
					DahuoServer.version.getProperty("apk_file_name"), "version_desc",
					DahuoServer.version.getProperty("version_desc"));
		case "querytype":
			return ok("", "typeList", types(base));
		case "queryalllabel": {
			List<Object> labels = new ArrayList<>();
			for (String[] l : DahuoServer.labels) {
				labels.add(m("label_id", l[0], "label_name", l[1]));
			}
			return ok("", "labels", labels);
		}
		case "querycityinfo": {
			List<Object> cities = new ArrayList<>();
			for (String[] c : DahuoServer.cities) {
				if (s(p, "province").equals(c[0]) || s(p, "province").matches("|全部")) {
					cities.add(m("city", c[1], "latitude", Double.valueOf(c[2]), "longitude", Double.valueOf(c[3])));
				}
			}
			return cities.isEmpty() ? nodata() : ok("", "cityList", cities);
		}

		// activities
		case "releaseactivity": {
			if (me == null) {
				return fail("请先登录");
			}
			// The form sends the departure twice, also as province, city and address_describe, the names
			// under which every reader takes the destination.
			a = record("activity_id", "province", s(p, "mudi_province"), "city", s(p, "mumdi_city"), "address_describe",
					s(p, "mudi_address"));
			for (Map.Entry<String, String> e : p.entrySet()) {
				a.putIfAbsent(e.getKey(), e.getValue().trim());
			}
			a.putAll(m("status", "0", "read_num", 0, "members", new ArrayList(), "praises", new ArrayList(),
					"discussions", new ArrayList(), "images", new ArrayList()));
			activities.put(s(a, "activity_id"), a);
			return ok("发布成功", "activity_id", s(a, "activity_id"));
		}
		case "queryactivity": {
			if (me != null && (d(p, "latitude") != 0 || d(p, "longitude") != 0)) {
				me.put("latitude", d(p, "latitude"));
				me.put("longitude", d(p, "longitude"));
			}
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> x : activities.values()) {
				if (!s(x, "status").equals("1") && same(p, x, "province") && same(p, x, "city")
						&& same(p, x, "chufa_city") && same(p, x, "type_id") && s(x, "title").contains(s(p, "title"))) {
					rows.add(activityRow(x, p, base));
				}
			}
			String key = s(p, "begin_time").length() > 0 ? "begin_time" : s(p, "create_time").length() > 0 ? "create_time" : "";
			Comparator<Map<String, Object>> order = key.isEmpty() ? Comparator.comparingDouble(r -> d(r, "juli"))
					: Comparator.comparing(r -> s(r, key));
			rows.sort(s(p, key).equals("2") ? order.reversed() : order);
			Map<String, Object> reply = ok("", "list", page(rows, p), "count", rows.size());
			if (s(p, "querytype").equals("yes")) {
				reply.put("typeList", types(base));
			}
			return reply;
		}
		case "queryactivityinfo": {
			if (a == null) {
				return nodata();
			}
			a.put("read_num", (int) d(a, "read_num") + 1);
			List<Object> joined = new ArrayList<>();
			for (Map<String, Object> x : members(a)) {
				Map<String, Object> u = user(x);
				joined.add(m("user_id", s(u, "user_id"), "nick_name", s(u, "nick_name"), "head_pic", s(u, "head_pic"),
						"sex", s(u, "sex")));
			}
			return ok("", "activityInfo", activityInfo(a, base), "activityUserList", joined);
		}
		case "querydiscussion":
			return a == null ? nodata() : ok("", "discussionList", page(discussions(a), p));
		case "adddiscussion": {
			if (a == null || me == null || s(p, "discussion_content").isEmpty()) {
				return fail("发表失败");
			}
			list(a, "discussions").add(record("discussion_id", "user_id", s(me, "user_id"), "discussion_content",
					s(p, "discussion_content"), "user_address", s(p, "user_address"), "user_latitude",
					d(p, "user_latitude"), "user_longitude", d(p, "user_longitude")));
			// ActivityInfoActivity reads the list as discussionList, DiscussionActivity as list.
			List<Map<String, Object>> rows = page(discussions(a), p);
			return ok("发表成功", "discussionList", rows, "list", rows);
		}
		case "isattentionactivity":
			return a == null ? nodata() : ok("", "isAttenttion", String.valueOf(list(a, "praises").contains(s(p, "user_id"))));
		case "praiseactivity":
		case "quxiaopraiseactivity": {
			boolean add = action.equals("praiseactivity");
			if (a == null || me == null) {
				return fail("请先登录");
			}
			if (list(a, "praises").contains(s(me, "user_id")) == add) {
				return fail(add ? "您已经收藏过该活动" : "还未收藏该活动");
			}
			if (add) {
				list(a, "praises").add(s(me, "user_id"));
			} else {
				list(a, "praises").remove(s(me, "user_id"));
			}
			return ok(add ? "收藏成功" : "已取消收藏");
		}
		case "queryactivitypraise":
			return a == null ? nodata() : ok("", "userList", briefs(list(a, "praises")));
		case "addactivityuser": {
			me = users.get(s(p, "from_user_id"));
			if (a == null || me == null) {
				return fail("请先登录");
			}
			String id = s(me, "user_id");
			if (id.equals(s(a, "user_id")) || members(a).stream().anyMatch(x -> id.equals(s(x, "user_id")))) {
				return fail("您已参加该活动");
			}
			if (!s(a, "status").equals("0")) {
				return fail("活动已结束");
			}
			if (d(a, "people_number") >= 0 && members(a).size() + 1 >= d(a, "people_number")) {
				return fail("活动人数已满");
			}
			list(a, "members").removeIf(x -> id.equals(s((Map) x, "user_id")));
			list(a, "members").add(record("member_id", "user_id", id, "status", "0"));
			notices.add(record("message_id", "user_id", s(a, "user_id"), "type", "2", "from_user_id", id, "activity_id",
					s(a, "activity_id"), "share_id", "", "content", s(me, "nick_name") + "参加了您的活动：" + s(a, "title")));
			return ok("参加成功");
		}
		case "updateactivityuserstatus": {
			Map<String, Object> member = a == null ? null
					: members(a).stream().filter(x -> s(x, "user_id").equals(s(p, "user_id"))).findFirst().orElse(null);
			if (member == null) {
				return fail("您还未参加该活动");
			}
			member.put("status", s(p, "status"));
			return ok("退出活动成功");
		}
		case "changeactivity": {
			if (a == null || !s(a, "user_id").equals(s(p, "user_id"))) {
				return fail("只有发起人能修改活动");
			}
			if (!s(a, "status").equals("0")) {
				return fail("活动已结束");
			}
			a.put("status", s(p, "status"));
			return ok(s(p, "status").equals("1") ? "活动已取消" : "活动已完成");
		}
		case "querychatactivity": {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> x : activities.values()) {
				String id = s(p, "user_id");
				if (!s(x, "status").equals("1") && (id.equals(s(x, "user_id"))
						|| members(x).stream().anyMatch(y -> id.equals(s(y, "user_id"))))) {
					rows.add(m("activity_id", s(x, "activity_id"), "group_chat_id", s(x, "group_chat_id"), "title",
							s(x, "title"), "type_title", type(x, 1), "title_pic", typePic(x, base), "head_pic",
							s(user(x), "head_pic")));
				}
			}
			// Its one caller (the chat tab) sends page 1 for the first page: a page number here, not an offset.
			int from = Math.max(0, (int) d(p, "page") - 1) * (int) d(p, "rows");
			return ok("", "activityChatList", page(rows, m("page", from, "rows", p.getOrDefault("rows", "10"))));
		}
		case "addactivitybroadcase": {
			if (a == null || me == null) {
				return fail("请先登录");
			}
			Map<String, Object> share = shares.get(s(p, "share_id"));
			if (share == null) {
				share = newShare(s(me, "user_id"), s(a, "title"), "", s(a, "type_id"));
				share.put("activity_id", s(a, "activity_id"));
			}
			Map<String, Object> b = record("broadcase_id", "activity_id", s(a, "activity_id"), "user_id", s(me, "user_id"),
					"broadcase_content", s(p, "broadcase_content"), "broadcase_pic", "", "share_id", s(share, "share_id"));
			broadcasts.put(s(b, "broadcase_id"), b);
			if (s(b, "broadcase_content").length() > 0) {
				reply(share, me, "0", s(b, "broadcase_content"), "");
			}
			return ok("直播成功", "broadcase_id", s(b, "broadcase_id"), "share_id", s(share, "share_id"));
		}

		// shares
		case "addshare":
		case "newaddshare": {
			me = users.get(s(p, action.equals("addshare") ? "user_id" : "share_user_id"));
			if (me == null || s(p, "share_title").isEmpty()) {
				return fail("分享失败");
			}
			Map<String, Object> share = newShare(s(me, "user_id"), s(p, "share_title"), s(p, "share_content"),
					s(p, "share_type"));
			share.put("share_address", s(p, "share_address"));
			if (p.containsKey("image_list")) {
				for (Map<String, Object> i : (List<Map<String, Object>>) GSON.fromJson(p.get("image_list"), List.class)) {
					list(share, "images").add(m("share_pic", s(i, "share_pic"), "miaoshu", s(i, "miaoshu"), "width",
							d(i, "width"), "height", d(i, "height")));
				}
			}
			return ok("分享成功", "share_id", s(share, "share_id"));
		}
		case "queryshare":
		case "queryshareandnum": {
			boolean nums = action.equals("queryshareandnum");
			List<Map<String, Object>> rows = new ArrayList<>();
			int today = 0, mine = 0;
			for (Map<String, Object> x : shares.values()) {
				today += s(x, "create_time").startsWith(DahuoServer.now().substring(0, 10)) ? 1 : 0;
				mine += s(x, "user_id").equals(s(p, "user_id")) ? 1 : 0;
				if (same(p, x, "share_type") && (nums || same(p, x, "user_id"))) {
					rows.add(shareRow(x));
				}
			}
			Map<String, Object> reply = ok("", "shareList", page(rows, p));
			if (nums) {
				reply.putAll(m("shareTotal", shares.size(), "shareToday", today, "shareUser", mine));
			}
			return reply;
		}
		case "querysharedetail": {
			Map<String, Object> share = shares.get(s(p, "share_id"));
			if (share == null) {
				return nodata();
			}
			share.put("views", (int) d(share, "views") + 1);
			Map<String, Object> u = user(share);
			List<Map<String, Object>> images = list(share, "images");
			Map<String, Object> detail = m("share_id", s(share, "share_id"), "user_id", s(u, "user_id"), "nick_name",
					s(u, "nick_name"), "head_pic", s(u, "head_pic"), "sex", sexWord(u), "type_title", type(share, 1),
					"title_pic", typePic(share, base), "theme_pic", images.isEmpty() ? "" : s(images.get(0), "share_pic"),
					"share_title", s(share, "share_title"), "share_content", s(share, "share_content"), "create_time",
					s(share, "create_time"), "praise", share.get("views"));
			return ok("", "shareDetail", detail, "shareImageList", images, "messageList",
					page(shareMessages(share), m("page", 0, "rows", 20)));
		}
		case "querysharemessage":
		case "addsharemessage": {
			Map<String, Object> share = shares.get(s(p, "share_id"));
			if (share == null) {
				return nodata();
			}
			if (action.equals("addsharemessage")) {
				String text = p.containsKey("ms_contnet") ? s(p, "ms_contnet") : s(p, "ms_content");
				if (me == null || text.isEmpty()) {
					return fail("回复失败");
				}
				reply(share, me, "0", text, "");
			}
			return ok("", "messageList", page(shareMessages(share), p));
		}

		// user photos
		case "queryuserimage":
		case "querymypraiseimage": {
			boolean own = action.equals("queryuserimage");
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> x : photos.values()) {
				if (own ? s(x, "user_id").equals(s(p, "user_id")) : list(x, "praises").contains(s(p, "user_id"))) {
					Map<String, Object> u = user(x);
					rows.add(m("image_id", s(x, "image_id"), "image_path", s(x, "image_path"), "create_time",
							s(x, "create_time"), "user_id", s(u, "user_id"), "nick_name", s(u, "nick_name"), "head_pic",
							s(u, "head_pic"), "user_ids", String.join(",", list(x, "praises")), "count",
							list(x, "praises").size()));
				}
			}
			return ok("", own ? "userImages" : "myPraiseImages", page(rows, p));
		}
		case "deleteuserimage": {
			Map<String, Object> photo = photos.remove(s(p, "image_id"));
			if (photo == null) {
				return fail("图片不存在");
			}
			DahuoServer.pictures.remove(s(photo, "image_path").replaceAll(".*/", ""));
			return ok("删除成功");
		}
		case "adduserimagepraise": {
			Map<String, Object> photo = photos.get(s(p, "image_id"));
			if (photo == null || me == null || s(photo, "user_id").equals(s(me, "user_id"))
					|| list(photo, "praises").contains(s(me, "user_id"))) {
				return fail("您已关注过该图片");
			}
			list(photo, "praises").add(s(me, "user_id"));
			return ok("关注成功");
		}
		case "querypraiseuser": {
			Map<String, Object> photo = photos.get(s(p, "image_id"));
			return photo == null ? nodata() : ok("", "praiseUsers", briefs(list(photo, "praises")));
		}

		// messages
		case "queryusermessage": {
			int joins = 0, replies = 0;
			for (Map<String, Object> n : notices) {
				if (s(n, "user_id").equals(s(p, "user_id"))) {
					joins += s(n, "type").equals("2") ? 1 : 0;
					replies += s(n, "type").equals("3") ? 1 : 0;
				}
			}
			return ok("", "count", joins, "shareNotifi", replies);
		}
		case "querymessage": {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> n : notices) {
				if (s(n, "user_id").equals(s(p, "user_id")) && same(p, n, "type")) {
					Map<String, Object> from = users.getOrDefault(s(n, "from_user_id"), m());
					Map<String, Object> about = activities.getOrDefault(s(n, "activity_id"),
							shares.getOrDefault(s(n, "share_id"), m()));
					rows.add(m("message_id", s(n, "message_id"), "type", s(n, "type"), "content", s(n, "content"),
							"create_time", s(n, "create_time"), "from_user_id", s(from, "user_id"), "nick_name",
							s(from, "nick_name"), "head_pic", s(from, "head_pic"), "activity_id", s(n, "activity_id"),
							"share_id", s(n, "share_id"), "title", about.containsKey("title") ? s(about, "title")
									: s(about, "share_title")));
				}
			}
			return ok("", "messageList", page(rows, p));
		}
		case "updatemessage": {
			for (Map<String, Object> n : notices) {
				if (s(n, "message_id").equals(s(p, "message_id"))) {
					n.put("type", s(p, "type"));
					return ok("");
				}
			}
			return fail("消息不存在");
		}
		default:
			return fail("未知的请求：" + action);
		}
	}

	/**
	 * A picture upload (uploadimage, newuploadimage): the multipart body holds one file, and its
	 * filename is the request JSON. The picture is attached by pic_type (MyConsant.PicType).
	 */
	static Map<String, Object> upload(String contentType, byte[] body, String base) throws Exception {
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).trim();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int headEnd = text.indexOf("\r\n\r\n", text.indexOf(boundary));
		String head = text.substring(0, headEnd);
		int from = head.indexOf("filename=\"") + 10, lineEnd = head.indexOf("\r\n", from);
		Map<String, String> p = new HashMap<>();
		Map<String, Object> req = from < 10 ? m()
				: GSON.fromJson(new String(head.substring(from, head.lastIndexOf('"', lineEnd < 0 ? head.length() : lineEnd))
						.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), Map.class);
		req.forEach((k, v) -> p.put(k, v instanceof Double ? String.valueOf(((Double) v).intValue()) : String.valueOf(v)));
		byte[] pic = Arrays.copyOfRange(body, headEnd + 4, text.lastIndexOf("\r\n" + boundary));

		Map<String, Object> me = users.get(s(p, "user_id")), share = shares.get(s(p, "share_id"));
		Map<String, Object> a = activities.get(s(p, "activity_id")), b = broadcasts.get(s(p, "broadcase_id"));
		String type = s(p, "pic_type");
		if ((type.matches("[145]") && me == null) || (type.equals("5") && share == null) || (type.equals("3") && a == null)
				|| (type.equals("6") && b == null) || (type.equals("2") && share == null && s(p, "share_id").length() > 0)) {
			return fail("上传失败");
		}
		String name = ++seq + ".jpg", url = base + "dahuo/pic/" + name;
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(pic));
		int width = image == null ? 0 : image.getWidth(), height = image == null ? 0 : image.getHeight();
		DahuoServer.pictures.put(name, pic);
		Map<String, Object> reply = ok("上传成功", "pic_path", url, "width", width, "height", height);
		Map<String, Object> shareImage = m("share_pic", url, "miaoshu", "", "width", width, "height", height);
		switch (type) {
		case "1":
			me.put("head_pic", url);
			break;
		case "2":
			if (share != null) {
				list(share, "images").add(shareImage);
			}
			break;
		case "3":
			list(a, "images").add(url);
			break;
		case "4":
			Map<String, Object> photo = record("image_id", "user_id", s(me, "user_id"), "image_path", url, "praises",
					new ArrayList());
			photos.put(s(photo, "image_id"), photo);
			break;
		case "5":
			reply(share, me, "1", "", url);
			reply.put("messageList", page(shareMessages(share), p));
			break;
		case "6":
			b.put("broadcase_pic", url);
			shareImage.put("miaoshu", s(b, "broadcase_content"));
			if (shares.containsKey(s(b, "share_id"))) {
				list(shares.get(s(b, "share_id")), "images").add(shareImage);
			}
			break;
		}
		return reply;
	}

	// ---- helpers

	static Map<String, Object> ok(String msg, Object... kv) {
		Map<String, Object> reply = m("returnCode", "-0", "returnMsg", msg);
		reply.putAll(m(kv));
		return reply;
	}

	static Map<String, Object> fail(String msg) {
		return m("returnCode", "-1", "returnMsg", msg);
	}

	static Map<String, Object> nodata() {
		return m("returnCode", "-2", "returnMsg", "没有数据");
	}

	/** A new record with a fresh id under idKey and its create_time. */
	static Map<String, Object> record(String idKey, Object... kv) {
		Map<String, Object> r = m(idKey, String.valueOf(++seq), "create_time", DahuoServer.now());
		r.putAll(m(kv));
		return r;
	}

	static String s(Map<String, ?> map, String key) {
		Object v = map.get(key);
		return v == null ? "" : String.valueOf(v).trim();
	}

	static double d(Map<String, ?> map, String key) {
		try {
			return Double.parseDouble(s(map, key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static <T> List<T> list(Map<String, Object> record, String key) {
		return (List<T>) record.get(key);
	}

	/** The request's value for key is empty or equals the record's. */
	static boolean same(Map<String, ?> p, Map<String, Object> record, String key) {
		return s(p, key).isEmpty() || s(p, key).equals(s(record, key));
	}

	/** rows from the offset "page" (the number already loaded), at most "rows" of them. */
	static <T> List<T> page(List<T> all, Map<String, ?> p) {
		int from = Math.min((int) d(p, "page"), all.size());
		int to = p.containsKey("rows") ? Math.min(from + (int) d(p, "rows"), all.size()) : all.size();
		return new ArrayList<>(all.subList(from, to));
	}

	static Map<String, Object> byPhone(String phone) {
		for (Map<String, Object> u : users.values()) {
			if (s(u, "phone").equals(phone)) {
				return u;
			}
		}
		return null;
	}

	/** The user a record belongs to (its user_id), or an empty map. */
	static Map<String, Object> user(Map<String, Object> record) {
		return users.getOrDefault(s(record, "user_id"), m());
	}

	/** sex is stored as the app sends it, "1" woman, "0" man; some screens read it as a word. */
	static String sexWord(Map<String, Object> u) {
		return s(u, "sex").equals("1") ? "女" : s(u, "sex").equals("0") ? "男" : "";
	}

	static Map<String, Object> userInfo(Map<String, Object> u) {
		// One point per comment, five per share, ten per released activity.
		int integral = 0;
		for (Map<String, Object> a : activities.values()) {
			integral += s(a, "user_id").equals(s(u, "user_id")) ? 10 : 0;
			for (Map<String, Object> x : discussions(a)) {
				integral += s(x, "user_id").equals(s(u, "user_id")) ? 1 : 0;
			}
		}
		for (Map<String, Object> x : shares.values()) {
			integral += s(x, "user_id").equals(s(u, "user_id")) ? 5 : 0;
			List<Map<String, Object>> messages = list(x, "messages");
			for (Map<String, Object> y : messages) {
				integral += s(y, "user_id").equals(s(u, "user_id")) ? 1 : 0;
			}
		}
		Map<String, Object> info = m("user_id", s(u, "user_id"), "integral", integral, "labels", u.get("labels"));
		for (String k : new String[] { "phone", "nick_name", "sex", "head_pic", "e_mail", "birth_day", "address", "signature" }) {
			info.put(k, s(u, k));
		}
		return info;
	}

	static List<Object> briefs(List<String> ids) {
		List<Object> rows = new ArrayList<>();
		for (String id : ids) {
			Map<String, Object> u = users.getOrDefault(id, m());
			rows.add(m("user_id", id, "nick_name", s(u, "nick_name"), "head_pic", s(u, "head_pic"), "sex", s(u, "sex"),
					"phone", s(u, "phone")));
		}
		return rows;
	}

	static List<Object> follows(Map<String, Object> u) {
		return briefs(list(u, "follows"));
	}

	static List<Object> types(String base) {
		List<Object> rows = new ArrayList<>();
		for (String[] t : DahuoServer.types) {
			rows.add(m("type_id", t[0], "type_title", t[1], "title_pic", base + "dahuo/res/" + t[2]));
		}
		return rows;
	}

	/** Column col of the record's type (type_id, else share_type), or "". */
	static String type(Map<String, Object> record, int col) {
		for (String[] t : DahuoServer.types) {
			if (t[0].equals(s(record, "type_id")) || t[0].equals(s(record, "share_type"))) {
				return t[col];
			}
		}
		return "";
	}

	static String typePic(Map<String, Object> record, String base) {
		return type(record, 2).isEmpty() ? "" : base + "dahuo/res/" + type(record, 2);
	}

	/** Members who have not quit (status 5). */
	static List<Map<String, Object>> members(Map<String, Object> a) {
		List<Map<String, Object>> rows = new ArrayList<>();
		List<Map<String, Object>> members = list(a, "members");
		for (Map<String, Object> x : members) {
			if (!s(x, "status").equals("5")) {
				rows.add(x);
			}
		}
		return rows;
	}

	static List<Map<String, Object>> discussions(Map<String, Object> a) {
		List<Map<String, Object>> rows = new ArrayList<>();
		List<Map<String, Object>> discussions = list(a, "discussions");
		for (Map<String, Object> x : discussions) {
			Map<String, Object> u = user(x);
			Map<String, Object> row = new LinkedHashMap<>(x);
			row.putAll(m("nick_name", s(u, "nick_name"), "head_pic", s(u, "head_pic"), "sex", s(u, "sex")));
			rows.add(row);
		}
		return rows;
	}

	static final Pattern DATE = Pattern.compile("(\\d{2,4})\\D(\\d{1,2})\\D(\\d{1,2})");

	static Map<String, Object> activityRow(Map<String, Object> a, Map<String, String> p, String base) {
		Map<String, Object> u = user(a);
		List<Object> images = new ArrayList<>();
		List<String> urls = list(a, "images");
		for (String url : urls) {
			images.add(m("image_pic", url));
		}
		Matcher date = DATE.matcher(s(a, "begin_time"));
		String me = s(p, "user_id");
		boolean located = d(p, "latitude") != 0 || d(p, "longitude") != 0;
		double juli = located ? km(d(p, "latitude"), d(p, "longitude"), d(a, "latitude"), d(a, "longitude")) : 0;
		return m("activity_id", s(a, "activity_id"), "user_id", s(a, "user_id"), "nick_name", s(u, "nick_name"),
				"head_pic", s(u, "head_pic"), "sex", sexWord(u), "title", s(a, "title"), "activity_content",
				s(a, "activity_content"), "type_id", s(a, "type_id"), "type_title", type(a, 1), "title_pic",
				typePic(a, base), "func_type", me.equals(s(a, "user_id")) ? "2"
						: members(a).stream().anyMatch(x -> me.equals(s(x, "user_id"))) ? "3" : "1",
				"imageList", images, "renzheng", (int) d(a, "renzheng"), "chufa_city", s(a, "chufa_city"), "city",
				s(a, "city"), "begin_time", s(a, "begin_time"), "full_begin_time", !date.find() ? ""
						: String.format("%02d年%02d月%02d日", Integer.parseInt(date.group(1)) % 100,
								Integer.parseInt(date.group(2)), Integer.parseInt(date.group(3))),
				"address_describe", s(a, "address_describe"), "create_time", s(a, "create_time"), "latitude",
				d(a, "latitude"), "longitude", d(a, "longitude"), "status", (int) d(a, "status"), "read_num",
				a.get("read_num"), "juli", Math.round(juli * 10) / 10.0, "pinglun", list(a, "discussions").size(),
				"praise", list(a, "praises").size(), "people_number", (int) d(a, "people_number"), "canjia_count",
				members(a).size());
	}

	static Map<String, Object> activityInfo(Map<String, Object> a, String base) {
		Map<String, Object> u = user(a);
		List<String> images = list(a, "images");
		// The organizer's last known place, from their list queries; else the activity's.
		Map<String, Object> at = u.containsKey("latitude") ? u : a;
		Map<String, Object> info = m("activity_id", s(a, "activity_id"), "user_id", s(a, "user_id"), "nick_name",
				s(u, "nick_name"), "head_pic", s(u, "head_pic"), "sex", sexWord(u), "type_title", type(a, 1), "title_pic",
				typePic(a, base), "theme_pic", images.isEmpty() ? typePic(a, base) : images.get(0), "image_pics",
				String.join(",", images), "status", (int) d(a, "status"), "budget_type", s(a, "budget_type").equals("0")
						? "AA制" : s(a, "budget_type").equals("1") ? "免费" : s(a, "budget_type"),
				"renzheng", s(a, "renzheng").equals("1") ? "是" : "否", "praise", list(a, "praises").size(),
				"latitude", d(a, "latitude"), "longitude", d(a, "longitude"), "user_latitude", d(at, "latitude"),
				"user_longitude", d(at, "longitude"), "people_number", (int) d(a, "people_number"), "canjia_count",
				members(a).size(), "read_num", a.get("read_num"));
		for (String k : new String[] { "title", "activity_content", "group_chat_id", "budget", "begin_time", "end_time",
				"address_describe", "chufa_address", "chufa_city", "city", "create_time" }) {
			info.put(k, s(a, k));
		}
		return info;
	}

	static Map<String, Object> newShare(String userId, String title, String content, String type) {
		Map<String, Object> share = record("share_id", "user_id", userId, "share_title", title, "share_content", content,
				"share_type", type, "views", 0, "images", new ArrayList(), "messages", new ArrayList());
		shares.put(s(share, "share_id"), share);
		return share;
	}

	static Map<String, Object> shareRow(Map<String, Object> share) {
		Map<String, Object> u = user(share);
		return m("share_id", s(share, "share_id"), "user_id", s(u, "user_id"), "share_user_id", s(u, "user_id"),
				"nick_name", s(u, "nick_name"), "head_pic", s(u, "head_pic"), "integral", userInfo(u).get("integral"),
				"share_title", s(share, "share_title"), "share_content", s(share, "share_content"), "share_type",
				s(share, "share_type"), "type_title", type(share, 1), "create_time", s(share, "create_time"), "count",
				list(share, "messages").size(), "praise", share.get("views"), "shareImageList", list(share, "images"));
	}

	/** Adds a reply (ms_type "0" text, "1" picture) and tells the share's owner. */
	static void reply(Map<String, Object> share, Map<String, Object> u, String msType, String content, String pic) {
		list(share, "messages").add(record("ms_id", "user_id", s(u, "user_id"), "ms_type", msType, "ms_content", content,
				"ms_pic", pic));
		if (!s(u, "user_id").equals(s(share, "user_id"))) {
			notices.add(record("message_id", "user_id", s(share, "user_id"), "type", "3", "from_user_id", s(u, "user_id"),
					"activity_id", "", "share_id", s(share, "share_id"), "content", s(u, "nick_name") + "回复了您的分享："
							+ s(share, "share_title")));
		}
	}

	static List<Map<String, Object>> shareMessages(Map<String, Object> share) {
		List<Map<String, Object>> rows = new ArrayList<>();
		List<Map<String, Object>> messages = list(share, "messages");
		for (Map<String, Object> x : messages) {
			Map<String, Object> u = user(x);
			Map<String, Object> row = new LinkedHashMap<>(x);
			row.putAll(m("nick_name", s(u, "nick_name"), "head_pic", s(u, "head_pic")));
			rows.add(row);
		}
		return rows;
	}
}
