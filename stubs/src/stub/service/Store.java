// Stand-in for the app's web service: the data it keeps in memory while it runs, and what each
// of its methods does with that data. Replies are rows of string values.
package stub.service;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

final class Store {

	/** A refused request; the message goes back as errormsg. */
	static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;

		Fail(String message) {
			super(message, null, false, false);
		}
	}

	/** One request: its parameters and the URL base ("http://host:port") images are served from. */
	static final class Req {
		final Map<String, String> params;
		final String base;

		Req(Map<String, String> params, String base) {
			this.params = params;
			this.base = base;
		}

		/** A parameter, "" when missing. */
		String s(String key) {
			String v = params.get(key);
			return v == null ? "" : v.trim();
		}
	}

	private record Code(String code, long expires) {
	}

	private static final long CODE_MILLIS = 10 * 60 * 1000;
	private static final int PAGE_SIZE = 10;
	private static final double NEARBY_KM = 10;
	private static final String[] SITTER_IMAGES = { "logoimg", "idcardimg", "idcardimg_back", "fileimg", "fileimg_back" };
	private static final String[][] SCORES = { { "专业技能", "0123" }, { "服务态度", "45" }, { "沟通表达", "6" } };
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("uuuu-M-d").withResolverStyle(ResolverStyle.STRICT);
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final Map<String, Map<String, String>> regions = new LinkedHashMap<>();
	private final Map<String, Map<String, String>> users = new LinkedHashMap<>(); // employers, role "2"
	private final Map<String, Map<String, String>> agents = new LinkedHashMap<>(); // agencies, role "1"
	private final Map<String, Map<String, String>> sitters = new LinkedHashMap<>(); // nannies, role "0"
	private final Map<String, Map<String, String>> goods = new LinkedHashMap<>();
	private final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
	private final Map<String, Map<String, String>> memos = new LinkedHashMap<>();
	private final List<Map<String, String>> comments = new ArrayList<>();
	private final List<Map<String, String>> feedback = new ArrayList<>();
	private final Map<String, TreeSet<String>> rests = new LinkedHashMap<>();
	private final Map<String, Code> codes = new LinkedHashMap<>();
	private final Map<String, byte[]> images = new ConcurrentHashMap<>();
	private final SecureRandom random = new SecureRandom();
	private int nextAccount = 1; // one sequence for the three roles: an id names one account
	private int nextRecord = 1;
	private int nextImage = 1;

	Store() {
		InputStream in = Store.class.getResourceAsStream("/regions.txt");
		if (in == null)
			throw new IllegalStateException("regions.txt is not on the classpath");
		try (BufferedReader br = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			for (String line; (line = br.readLine()) != null;) {
				String[] f = line.trim().split("\t");
				if (f.length == 4 && !line.startsWith("#"))
					regions.put(f[0], rec("id", f[0], "parentid", f[1], "lv", f[2], "name", f[3]));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A stored image, or null. */
	byte[] image(String name) {
		return images.get(name);
	}

	// ---- accounts -------------------------------------------------------------------------

	synchronized List<Map<String, Object>> login(Req r) {
		String tel = r.s("phonenumber");
		if (tel.isEmpty() || r.s("pwd").isEmpty())
			throw new Fail("请输入手机号码和密码");
		Map<String, String> a = byTel(table(r.s("logintype")), tel);
		if (a == null || !a.get("pwd").equalsIgnoreCase(r.s("pwd")))
			throw new Fail("手机号码或密码错误");
		a.put("toking", r.s("toking"));
		a.put("mobiletype", r.s("mobiletype"));
		String logo = a.containsKey("iconimg") ? a.get("iconimg") : a.get("logoimg");
		return one(row("id", a.get("id"), "tel", tel, "name", a.get("name"), "logoimg", url(r, logo)));
	}

	synchronized List<Map<String, Object>> createcheckcode(Req r) {
		String tel = phone(r.s("tel"));
		String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
		codes.put(tel, new Code(code, System.currentTimeMillis() + CODE_MILLIS));
		SmsGateway.send(tel, "您的验证码是" + code + "，10分钟内有效。");
		return none();
	}

	synchronized List<Map<String, Object>> registuserinfor(Req r) {
		String icon = saveImage(r.s("iconimg"));
		Map<String, String> a = newAccount(users, r, r.s("tel"));
		copy(a, r, "age", "address", "lat", "lon", "provincesid", "cityid", "districtid");
		a.put("sex", sex(r.s("sex")));
		a.put("iconimg", icon);
		return none();
	}

	synchronized List<Map<String, Object>> registcompany(Req r) {
		String logo = saveImage(r.s("logoimg")), licence = saveImage(r.s("registerimg"));
		Map<String, String> a = newAccount(agents, r, r.s("phonenumber"));
		copy(a, r, "workarea", "address", "lat", "lon", "provincesid", "cityid", "districtid");
		a.put("logoimg", logo);
		a.put("registerimg", licence);
		return none();
	}

	synchronized List<Map<String, Object>> registbabysitter(Req r) {
		String company = r.s("agentid").isEmpty() ? "0" : r.s("agentid");
		if (!company.equals("0") && !agents.containsKey(company))
			throw new Fail("中介不存在");
		String type = sitterType(r.s("type"));
		String head = saveImage(r.s("headimg"));
		String[] idimg = pair(r.s("idimg")), cert = pair(r.s("certificateimg"));
		Map<String, String> s = newAccount(sitters, r, r.s("phonenumber"));
		copy(s, r, "age", "workarea", "address", "workyears", "lat", "lon", "provincesid", "cityid", "districtid");
		s.put("sex", sex(r.s("gender")));
		s.put("idcard", r.s("idnumber"));
		s.put("trainingname", r.s("train"));
		s.put("type", type);
		s.put("companyid", company);
		s.put("dayprice", ""); // set by updatebabysitterprice
		s.put("logoimg", head);
		s.put("idcardimg", idimg[0]);
		s.put("idcardimg_back", idimg[1]);
		s.put("fileimg", cert[0]);
		s.put("fileimg_back", cert[1]);
		s.put("filetime", LocalDate.now().toString());
		s.put("deleted", "0");
		return none();
	}

	synchronized List<Map<String, Object>> updatepwd(Req r) {
		Map<String, String> a = byTel(table(r.s("type")), r.s("tel"));
		if (r.s("newpwd").isEmpty())
			throw new Fail("请输入新密码");
		if (a == null)
			throw new Fail("该手机号码未注册");
		useCode(a.get("tel"), r.s("checkcode"));
		a.put("pwd", r.s("newpwd"));
		return none();
	}

	synchronized List<Map<String, Object>> findaddress(Req r) {
		String lv = r.s("type");
		if (!lv.matches("[012]"))
			throw new Fail("地区级别错误");
		String parent = lv.equals("0") ? "0" : r.s("id");
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, String> g : regions.values())
			if (g.get("lv").equals(lv) && g.get("parentid").equals(parent))
				rows.add(fields(g, "id", "name", "lv"));
		return rows;
	}

	synchronized List<Map<String, Object>> finduserinforbyid(Req r) {
		Map<String, String> u = users.get(r.s("userinforid"));
		if (u == null)
			throw new Fail("用户不存在");
		Map<String, Object> row = fields(u, "id", "tel", "name", "age", "sex", "address", "lat", "lon", "provincesid", "cityid", "districtid");
		row.put("iconimg", url(r, u.get("iconimg")));
		row.put("Provincesname", regionName(u.get("provincesid")));
		row.put("cityname", regionName(u.get("cityid")));
		row.put("districtname", regionName(u.get("districtid")));
		return one(row);
	}

	synchronized List<Map<String, Object>> edituserinfor(Req r) {
		Map<String, String> u = users.get(r.s("id"));
		if (u == null)
			throw new Fail("用户不存在");
		String tel = editedTel(users, u, r.s("tel"), r);
		String icon = saveImage(r.s("iconimg"));
		u.put("tel", tel);
		copy(u, r, "name", "age", "address");
		u.put("sex", sex(r.s("sex")));
		setIf(u, "pwd", r.s("pwd"));
		setIf(u, "iconimg", icon);
		setIf(u, "lat", r.s("lat"));
		setIf(u, "lon", r.s("lon"));
		setRegion(u, r);
		return none();
	}

	synchronized List<Map<String, Object>> findcompanybyid(Req r) {
		Map<String, String> a = agents.get(r.s("companyid"));
		if (a == null)
			throw new Fail("中介不存在");
		Map<String, Object> row = fields(a, "id", "tel", "name", "workarea", "address", "lat", "lon", "provincesid", "cityid", "districtid");
		row.put("logoimg", url(r, a.get("logoimg")));
		row.put("registerimg", url(r, a.get("registerimg")));
		return one(row);
	}

	synchronized List<Map<String, Object>> editeagent(Req r) {
		Map<String, String> a = agents.get(r.s("id"));
		if (a == null)
			throw new Fail("中介不存在");
		String tel = editedTel(agents, a, r.s("phonenumber"), r);
		String logo = saveImage(r.s("logoimg")), licence = saveImage(r.s("registerimg"));
		a.put("tel", tel);
		copy(a, r, "name", "address");
		setIf(a, "workarea", r.s("workarea"));
		setIf(a, "pwd", r.s("pwd"));
		setIf(a, "logoimg", logo);
		setIf(a, "registerimg", licence);
		setIf(a, "lat", r.s("lat"));
		setIf(a, "lon", r.s("lon"));
		setRegion(a, r);
		return none();
	}

	// ---- nannies --------------------------------------------------------------------------

	synchronized List<Map<String, Object>> babysitterlist(Req r) {
		String agent = r.s("agentid"), type = r.s("employeetype");
		if (!agents.containsKey(agent))
			throw new Fail("中介不存在");
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, String> s : liveSitters())
			if (s.get("companyid").equals(agent) && (type.isEmpty() || s.get("type").equals(type)))
				rows.add(sitterRow(r, s));
		return rows;
	}

	synchronized List<Map<String, Object>> deletebabysitterbyid(Req r) {
		sitter(r.s("babysitterbyid")).put("deleted", "1");
		return none();
	}

	/** One nanny, with her published periods (goods) at her day price. */
	synchronized List<Map<String, Object>> babysitterbyid(Req r) {
		Map<String, String> s = sitter(r.s("employeeid"));
		List<Map<String, Object>> periods = new ArrayList<>();
		for (Map<String, String> g : goods.values())
			if (g.get("babysitterid").equals(s.get("id")))
				periods.add(row("goodid", g.get("goodid"), "starttime", g.get("starttime"), "endtime", g.get("endtime"), "price",
						s.get("dayprice")));
		Map<String, Object> row = sitterRow(r, s);
		row.put("goods", periods);
		return one(row);
	}

	synchronized List<Map<String, Object>> editemployeeinfo(Req r) {
		Map<String, String> s = sitter(r.s("employeeid"));
		if (!r.s("agentid").isEmpty() && !r.s("agentid").equals(s.get("companyid")))
			throw new Fail("无权修改该保姆的资料");
		String tel = editedTel(sitters, s, r.s("mobile"), r);
		String head = saveImage(r.s("headimg"));
		String[] idimg = pair(r.s("idimg")), cert = pair(r.s("certificateimg"));
		s.put("tel", tel);
		copy(s, r, "name", "age", "address");
		s.put("sex", sex(r.s("gender")));
		s.put("idcard", r.s("idnumber"));
		s.put("trainingname", r.s("train"));
		if (r.s("employeetype").matches("[01]"))
			s.put("type", r.s("employeetype"));
		setIf(s, "workarea", r.s("workarea"));
		setIf(s, "workyears", r.s("workyears"));
		setIf(s, "lat", r.s("lat"));
		setIf(s, "lon", r.s("lon"));
		setIf(s, "logoimg", head);
		setIf(s, "idcardimg", idimg[0]);
		setIf(s, "idcardimg_back", idimg[1]);
		setIf(s, "fileimg", cert[0]);
		setIf(s, "fileimg_back", cert[1]);
		if (!cert[0].isEmpty() || !cert[1].isEmpty())
			s.put("filetime", LocalDate.now().toString());
		setRegion(s, r);
		return none();
	}

	synchronized List<Map<String, Object>> updatebabysitterprice(Req r) {
		Map<String, String> s = sitter(r.s("bid"));
		String price = r.s("dayprice");
		if (!(number(price, "请输入正确的价格") > 0))
			throw new Fail("请输入正确的价格");
		s.put("dayprice", price);
		return none();
	}

	synchronized List<Map<String, Object>> searchbabysitter(Req r) {
		int page = (int) Math.max(1, number(r.s("page").isEmpty() ? "1" : r.s("page"), "页码错误"));
		String from = r.s("timestart").isEmpty() ? r.s("timeend") : r.s("timestart");
		String to = r.s("timeend").isEmpty() ? from : r.s("timeend");
		LocalDate a = from.isEmpty() ? null : date(from), b = from.isEmpty() ? null : date(to);
		List<Map<String, String>> hits = new ArrayList<>();
		for (Map<String, String> s : liveSitters()) {
			boolean ok = sameRegion(s, "provincesid", r.s("provincesid")) && sameRegion(s, "cityid", r.s("cityid"))
					&& sameRegion(s, "districtid", r.s("districtid"))
					&& (r.s("babysittertype").isEmpty() || s.get("type").equals(r.s("babysittertype")))
					&& inRange(s.get("dayprice"), r.s("pricestart"), r.s("priceend"))
					&& inRange(s.get("age"), r.s("agestart"), r.s("ageend"))
					&& inRange(s.get("workyears"), r.s("workyearsstart"), r.s("workyearsend"))
					&& inRange(String.valueOf(count(s.get("id"), Store::accepted)), r.s("ordercount"), "");
			for (LocalDate d = a; ok && d != null && !d.isAfter(b); d = d.plusDays(1))
				ok = dayState(s.get("id"), d) == '0';
			if (ok)
				hits.add(s);
		}
		List<Map<String, Object>> rows = new ArrayList<>();
		for (int i = (page - 1) * PAGE_SIZE; i < hits.size() && i < page * PAGE_SIZE; i++)
			rows.add(sitterRow(r, hits.get(i)));
		return rows;
	}

	synchronized List<Map<String, Object>> searchbylonlat(Req r) {
		double lat = number(r.s("lat"), "位置信息错误"), lon = number(r.s("lon"), "位置信息错误");
		List<Map<String, Object>> rows = new ArrayList<>();
		List<Map<String, String>> all = new ArrayList<>(liveSitters());
		all.addAll(agents.values());
		for (Map<String, String> a : all) {
			double km;
			try {
				km = km(lat, lon, Double.parseDouble(a.get("lat")), Double.parseDouble(a.get("lon")));
			} catch (NumberFormatException e) {
				continue; // no position given
			}
			if (km > NEARBY_KM)
				continue;
			Map<String, Object> row = fields(a, "id", "name", "tel", "address", "lat", "lon");
			row.put("type", sitters.containsKey(a.get("id")) ? "1" : "0");
			row.put("iconimg", url(r, a.get("logoimg")));
			rows.add(row);
		}
		return rows;
	}

	synchronized List<Map<String, Object>> findbabysitterskill(Req r) {
		Map<String, String> s = byTel(sitters, r.s("tel"));
		if (s == null)
			throw new Fail("保姆不存在");
		List<Map<String, Object>> files = new ArrayList<>(), reviews = new ArrayList<>();
		for (String k : new String[] { "fileimg", "fileimg_back" })
			if (!s.get(k).isEmpty())
				files.add(row("filename", "资格证书" + (files.size() + 1), "filetime", s.get("filetime"), "url", url(r, s.get(k))));
		int[] sum = new int[7];
		int n = 0;
		for (Map<String, String> c : comments) {
			if (!c.get("bid").equals(s.get("id")) || !c.get("type").equals("0"))
				continue;
			reviews.add(0, row("note", c.get("message"), "time", c.get("createtime")));
			String[] stars = c.get("star").split("\\|");
			for (int i = 0; i < 7; i++)
				sum[i] += Integer.parseInt(stars[i]);
			n++;
		}
		String[] stars = new String[7]; // the mean of each of the employers' seven ratings
		for (int i = 0; i < 7; i++)
			stars[i] = String.valueOf(n == 0 ? 0 : Math.round((double) sum[i] / n));
		Map<String, Object> row = row("files", files, "assessinginfos", reviews, "stars", String.join("|", stars));
		String[] names = { "one", "two", "three" };
		for (int g = 0; g < SCORES.length; g++) {
			double total = 0;
			for (char i : SCORES[g][1].toCharArray())
				total += sum[i - '0'];
			row.put(names[g] + "name", SCORES[g][0]);
			row.put(names[g] + "point", String.format(Locale.ROOT, "%.1f", n == 0 ? 0 : total / n / SCORES[g][1].length()));
		}
		return one(row);
	}

	// ---- published periods ----------------------------------------------------------------

	synchronized List<Map<String, Object>> addgoods(Req r) {
		Map<String, String> s = sitter(r.s("babysitterbyid"));
		LocalDate a = date(r.s("starttime")), b = date(r.s("endtime"));
		if (!a.isBefore(b))
			throw new Fail("开始时间必须比结束时间早！");
		Map<String, String> company = agents.get(s.get("companyid"));
		if (!r.s("tel").equals(s.get("tel")) && (company == null || !r.s("tel").equals(company.get("tel"))))
			throw new Fail("无权发布该保姆的档期");
		if (s.get("dayprice").isEmpty())
			throw new Fail("请先设置每一天的价格！");
		String id = String.valueOf(nextRecord++);
		goods.put(id, rec("goodid", id, "babysitterid", s.get("id"), "starttime", a.toString(), "endtime", b.toString(),
				"price", r.s("price").isEmpty() ? "0" : r.s("price"), "tel", r.s("tel"), "createtime", now()));
		return none();
	}

	/** One item per nanny: the calendar data (relesetime, ordertime, resttime) and the per-day states. */
	synchronized List<Map<String, Object>> findgoodsbybabysitterid(Req r) {
		Map<String, String> s = sitter(r.s("babysitterid"));
		String id = s.get("id");
		List<Map<String, String>> mine = new ArrayList<>();
		for (Map<String, String> g : goods.values())
			if (g.get("babysitterid").equals(id))
				mine.add(g);
		mine.sort(Comparator.comparing(g -> g.get("starttime")));
		List<Map<String, Object>> released = new ArrayList<>(), booked = new ArrayList<>(), rest = new ArrayList<>();
		List<String> goodids = new ArrayList<>();
		LocalDate first = null, last = null;
		for (Map<String, String> g : mine) {
			released.add(row("time", g.get("starttime") + "~" + g.get("endtime")));
			goodids.add(g.get("goodid"));
			LocalDate a = LocalDate.parse(g.get("starttime")), b = LocalDate.parse(g.get("endtime"));
			first = first == null || a.isBefore(first) ? a : first;
			last = last == null || b.isAfter(last) ? b : last;
		}
		StringBuilder states = new StringBuilder();
		if (first != null) {
			for (Map<String, String> o : orders.values()) {
				if (!o.get("bid").equals(id) || o.get("state").equals("-2"))
					continue;
				LocalDate a = max(first, LocalDate.parse(o.get("starttime"))), b = min(last, LocalDate.parse(o.get("endtime")));
				if (!a.isAfter(b)) // clipped to the published span, as the calendars index days inside it
					booked.add(row("time", a + "~" + b));
			}
			for (LocalDate d = first; !d.isAfter(last); d = d.plusDays(1))
				states.append(states.length() == 0 ? "" : "|").append(dayState(id, d));
		}
		for (String day : rests.getOrDefault(id, new TreeSet<>()))
			rest.add(row("time", day));
		return one(row("relesetime", released, "ordertime", booked, "resttime", rest,
				"pricebao", setting("price.bao", "35"), "priceaward", setting("price.award", "20"),
				"starttime", first == null ? "" : first.toString(), "endtime", last == null ? "" : last.toString(),
				"price", s.get("dayprice"), "babysitterbyid", id, "goodid", String.join(",", goodids),
				"tel", s.get("tel"), "daystate", states.toString()));
	}

	/** Toggles a published, unbooked day between free and rest. */
	synchronized List<Map<String, Object>> updategooddaystate(Req r) {
		String id = sitter(r.s("bid")).get("id");
		LocalDate d = date(r.s("daytime"));
		char state = dayState(id, d);
		if (state == '2')
			throw new Fail("该日期未发布档期");
		if (bookedOn(id, d))
			throw new Fail("该日期已有订单，不能修改");
		TreeSet<String> days = rests.computeIfAbsent(id, k -> new TreeSet<>());
		if (!days.remove(d.toString()))
			days.add(d.toString());
		return none();
	}

	/** goodsid: one id, or the comma-joined goodid of findgoodsbybabysitterid. */
	synchronized List<Map<String, Object>> deletegoods(Req r) {
		String[] ids = r.s("goodsid").split(",");
		for (String id : ids)
			if (!goods.containsKey(id.trim()))
				throw new Fail("档期不存在");
		for (String id : ids)
			goods.remove(id.trim());
		return none();
	}

	// ---- orders ---------------------------------------------------------------------------

	synchronized List<Map<String, Object>> commitorder(Req r) {
		Map<String, String> u = byTel(users, r.s("usertel"));
		if (u == null)
			throw new Fail("请先登录雇主账号");
		String bid, goodid = r.s("goodid"), price = r.s("price");
		LocalDate a, b;
		if (!goodid.isEmpty()) {
			Map<String, String> g = goods.get(goodid);
			if (g == null)
				throw new Fail("档期不存在");
			bid = g.get("babysitterid");
			a = LocalDate.parse(g.get("starttime"));
			b = LocalDate.parse(g.get("endtime"));
			price = "";
		} else {
			bid = r.s("bid");
			a = date(r.s("starttime"));
			b = date(r.s("endtime"));
		}
		Map<String, String> s = sitter(bid);
		if (b.isBefore(a))
			throw new Fail("开始时间不能晚于结束时间");
		for (LocalDate d = a; !d.isAfter(b); d = d.plusDays(1))
			if (dayState(bid, d) != '0')
				throw new Fail("所选时间段保姆没有空闲，请重新选择！");
		double amount;
		if (price.isEmpty()) {
			if (s.get("dayprice").isEmpty())
				throw new Fail("该保姆尚未设置价格");
			amount = Double.parseDouble(s.get("dayprice")) * (b.toEpochDay() - a.toEpochDay() + 1);
		} else {
			amount = number(price, "订单价格错误");
		}
		String id = String.valueOf(nextRecord++);
		String ocode = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format(Locale.ROOT, "%06d", Integer.parseInt(id));
		orders.put(id, rec("orderid", id, "ocode", ocode, "state", "0", "userid", u.get("id"), "bid", bid, "goodid", goodid,
				"createtime", now(), "starttime", a.toString(), "endtime", b.toString(), "price", String.format(Locale.ROOT, "%.2f", amount),
				"note", r.s("note"), "isbao", "1".equals(r.s("isbao")) ? "1" : "0", "ispin", "0", "staffpin", "0", "type", "", "msg", "",
				"refused", "0", "serviceaddress", u.get("address")));
		return none();
	}

	synchronized List<Map<String, Object>> finduserorder(Req r) {
		Map<String, String> u = byTel(users, r.s("usertel"));
		if (u == null)
			throw new Fail("用户不存在");
		return orderRows(r, o -> o.get("userid").equals(u.get("id")));
	}

	/**
	 * The orders of a nanny (userid = her id) or of an agency's nannies (userid = its id); for them ispin tells
	 * whether they rated the employer.
	 */
	synchronized List<Map<String, Object>> searchorder(Req r) {
		String id = r.s("userid");
		if (users.containsKey(id))
			return orderRows(r, o -> o.get("userid").equals(id));
		if (!sitters.containsKey(id) && !agents.containsKey(id))
			throw new Fail("用户不存在");
		List<Map<String, Object>> rows = orderRows(r, o -> o.get("bid").equals(id) || companyOf(o.get("bid")).equals(id));
		for (Map<String, Object> row : rows)
			row.put("ispin", orders.get(row.get("orderid")).get("staffpin"));
		return rows;
	}

	synchronized List<Map<String, Object>> orderbyid(Req r) {
		return one(orderRow(r, order(r.s("orderid"))));
	}

	/**
	 * type 0 cancel a preorder, 1 exchange the nanny, 2 cancel with a reason (employer: userid = his id);
	 * 3 confirm, 4 start, 5 end, 6 refuse (nanny or agency: userid = its id).
	 */
	synchronized List<Map<String, Object>> editorderinforstate(Req r) {
		Map<String, String> o = order(r.s("orderid"));
		String who = r.s("userid"), type = r.s("type"), state = o.get("state");
		boolean employer = who.equals(o.get("userid"));
		boolean staff = who.equals(o.get("bid")) || who.equals(companyOf(o.get("bid")));
		String[][] moves = { { "0", "0 1", "-2" }, { "1", "2 3", "-2" }, { "2", "2 3", "-2" },
				{ "3", "0 1", "2" }, { "4", "2", "3" }, { "5", "3", "4" }, { "6", "0 1 2", "-2" } };
		for (String[] m : moves) {
			if (!m[0].equals(type))
				continue;
			if (type.compareTo("3") < 0 ? !employer : !staff)
				throw new Fail("无权操作该订单");
			if (!(" " + m[1] + " ").contains(" " + state + " "))
				throw new Fail("当前订单状态不能执行该操作");
			o.put("state", m[2]);
			o.put("type", type);
			o.put("msg", r.s("msg"));
			if (type.equals("6"))
				o.put("refused", "1");
			return none();
		}
		throw new Fail("操作类型错误");
	}

	/** type "0": the employer rates the nanny (seven stars); "1": her or her agency's rating of the employer (four). */
	synchronized List<Map<String, Object>> commentorder(Req r) {
		Map<String, String> o = order(r.s("orderid"));
		String type = r.s("type"), tel = r.s("tel");
		if (!type.matches("[01]"))
			throw new Fail("评价类型错误");
		Map<String, String> company = agents.get(companyOf(o.get("bid")));
		boolean mine = type.equals("0") ? tel.equals(users.get(o.get("userid")).get("tel"))
				: tel.equals(sitters.get(o.get("bid")).get("tel")) || company != null && tel.equals(company.get("tel"));
		if (!mine)
			throw new Fail("无权评价该订单");
		if (!o.get("state").equals("4"))
			throw new Fail("订单尚未完成，不能评价");
		String pin = type.equals("0") ? "ispin" : "staffpin";
		if (o.get(pin).equals("1"))
			throw new Fail("该订单已评价");
		if (!r.s("star").matches("[0-5](\\|[0-5]){" + (type.equals("0") ? 6 : 3) + "}"))
			throw new Fail("评分格式错误");
		comments.add(rec("id", String.valueOf(nextRecord++), "orderid", o.get("orderid"), "bid", o.get("bid"), "tel", tel,
				"type", type, "message", r.s("message"), "star", r.s("star"), "createtime", now()));
		o.put(pin, "1");
		return none();
	}

	/** Totals up to the date: paid by employers, paid out by the site (finished orders), still to pay out. */
	synchronized List<Map<String, Object>> moneyinfo(Req r) {
		LocalDate day = date(r.s("date"));
		Map<String, String> s = byTel(sitters, r.s("tel")), a = byTel(agents, r.s("tel"));
		if (s == null && a == null)
			throw new Fail("账户不存在");
		Predicate<Map<String, String>> mine = s != null ? o -> o.get("bid").equals(s.get("id"))
				: o -> companyOf(o.get("bid")).equals(a.get("id"));
		BigDecimal all = BigDecimal.ZERO, web = BigDecimal.ZERO;
		for (Map<String, String> o : orders.values()) {
			if (!mine.test(o) || LocalDate.parse(o.get("createtime").substring(0, 10)).isAfter(day))
				continue;
			if (Set.of("1", "2", "3", "4").contains(o.get("state")))
				all = all.add(new BigDecimal(o.get("price")));
			if (o.get("state").equals("4") && !LocalDate.parse(o.get("endtime")).isAfter(day))
				web = web.add(new BigDecimal(o.get("price")));
		}
		return one(row("allneedprice", all.setScale(2).toPlainString(), "webneedprice", web.setScale(2).toPlainString(),
				"noneedprice", all.subtract(web).setScale(2).toPlainString()));
	}

	// ---- memos and feedback ---------------------------------------------------------------

	synchronized List<Map<String, Object>> savememorandum(Req r) {
		Map<String, String> u = byTel(users, r.s("userinfortel")), s = byTel(sitters, r.s("babysittertel"));
		if (u == null)
			throw new Fail("用户不存在");
		if (s == null)
			throw new Fail("保姆不存在");
		LocalDate d = date(r.s("seetime"));
		String id = String.valueOf(nextRecord++);
		memos.put(id, rec("id", id, "userid", u.get("id"), "bid", s.get("id"), "context", r.s("content"), "seetime", d.toString(),
				"seeaddress", r.s("seeaddress"), "createtime", now()));
		return none();
	}

	synchronized List<Map<String, Object>> findmemorandumlist(Req r) {
		String role = r.s("type");
		Map<String, String> acc = byTel(table(role), r.s("tel"));
		if (acc == null)
			throw new Fail("用户不存在");
		String id = acc.get("id");
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, String> m : memos.values()) {
			boolean mine = role.equals("0") ? m.get("bid").equals(id)
					: role.equals("1") ? companyOf(m.get("bid")).equals(id) : m.get("userid").equals(id);
			if (!mine)
				continue;
			Map<String, String> u = users.get(m.get("userid")), s = sitters.get(m.get("bid"));
			Map<String, Object> row = fields(m, "id", "seetime", "seeaddress", "context", "createtime");
			row.put("usertel", u.get("tel"));
			row.put("username", u.get("name"));
			row.put("babysittertel", s.get("tel"));
			row.put("babysittername", s.get("name"));
			rows.add(0, row);
		}
		return rows;
	}

	synchronized List<Map<String, Object>> deletememorandum(Req r) {
		if (memos.remove(r.s("id")) == null)
			throw new Fail("备忘不存在");
		return none();
	}

	synchronized List<Map<String, Object>> savefeedbackinfor(Req r) {
		if (r.s("content").isEmpty())
			throw new Fail("请输入内容");
		feedback.add(rec("id", String.valueOf(nextRecord++), "content", r.s("content"), "tel", r.s("tel"), "type", r.s("type"),
				"createtime", now()));
		return none();
	}

	// ---- helpers --------------------------------------------------------------------------

	private Map<String, Map<String, String>> table(String role) {
		switch (role) {
		case "0":
			return sitters;
		case "1":
			return agents;
		case "2":
			return users;
		default:
			throw new Fail("用户类型错误");
		}
	}

	private static Map<String, String> byTel(Map<String, Map<String, String>> table, String tel) {
		for (Map<String, String> a : table.values())
			if (a.get("tel").equals(tel) && !"1".equals(a.get("deleted")))
				return a;
		return null;
	}

	/** Checks the common fields and the check code, then adds the account with a new id. */
	private Map<String, String> newAccount(Map<String, Map<String, String>> table, Req r, String tel) {
		phone(tel);
		if (r.s("pwd").isEmpty())
			throw new Fail("请输入密码");
		if (r.s("name").isEmpty())
			throw new Fail("请输入姓名");
		if (byTel(table, tel) != null)
			throw new Fail("该手机号码已注册");
		useCode(tel, r.s("checkcode"));
		String id = String.valueOf(nextAccount++);
		Map<String, String> a = rec("id", id, "tel", tel, "pwd", r.s("pwd"), "name", r.s("name"), "toking", "", "createtime", now());
		table.put(id, a);
		return a;
	}

	/** Checks an edited account: its phone (unique in its table) and name. */
	private String editedTel(Map<String, Map<String, String>> table, Map<String, String> a, String tel, Req r) {
		phone(tel);
		Map<String, String> other = byTel(table, tel);
		if (other != null && other != a)
			throw new Fail("该手机号码已注册");
		if (r.s("name").isEmpty())
			throw new Fail("请输入姓名");
		return tel;
	}

	private void useCode(String tel, String code) {
		Code c = codes.get(tel);
		if (c == null)
			throw new Fail("请先获取验证码");
		if (c.expires() < System.currentTimeMillis()) {
			codes.remove(tel);
			throw new Fail("验证码已过期，请重新获取");
		}
		if (!c.code().equals(code))
			throw new Fail("验证码错误");
		codes.remove(tel);
	}

	private static String phone(String tel) {
		if (!tel.matches("1[3-9]\\d{9}"))
			throw new Fail("请输入正确的手机号码");
		return tel;
	}

	private static String sex(String s) {
		return "1".equals(s) ? "1" : "0";
	}

	private static String sitterType(String s) {
		if (!s.matches("[01]"))
			throw new Fail("请选择保姆类型");
		return s;
	}

	/** New region ids only when a province was picked; "0" and "" mean no region. */
	private static void setRegion(Map<String, String> a, Req r) {
		if (r.s("provincesid").isEmpty() || r.s("provincesid").equals("0"))
			return;
		for (String k : new String[] { "provincesid", "cityid", "districtid" })
			a.put(k, r.s(k).equals("0") ? "" : r.s(k));
	}

	private String regionName(String id) {
		Map<String, String> g = regions.get(id);
		return g == null ? "" : g.get("name");
	}

	private static boolean sameRegion(Map<String, String> s, String key, String id) {
		return id.isEmpty() || id.equals("0") || id.equals(s.get(key));
	}

	/** Stores a Base64 image; "" stays "". Returns the name it is served under. */
	private String saveImage(String base64) {
		if (base64.isEmpty())
			return "";
		byte[] bytes;
		try {
			bytes = Base64.getMimeDecoder().decode(base64.replaceAll("\\s", ""));
		} catch (IllegalArgumentException e) {
			bytes = new byte[0];
		}
		if (bytes.length == 0)
			throw new Fail("图片数据错误");
		boolean png = bytes.length > 4 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
		String name = "i" + nextImage++ + (png ? ".png" : ".jpg");
		images.put(name, bytes);
		return name;
	}

	/** Two images joined by "|". */
	private String[] pair(String value) {
		String[] p = value.split("\\|", -1);
		return new String[] { saveImage(p[0]), p.length > 1 ? saveImage(p[1]) : "" };
	}

	private static String url(Req r, String name) {
		return name == null || name.isEmpty() ? "" : r.base + "/img/" + name;
	}

	private Map<String, String> sitter(String id) {
		Map<String, String> s = sitters.get(id);
		if (s == null || s.get("deleted").equals("1"))
			throw new Fail("保姆不存在");
		return s;
	}

	private List<Map<String, String>> liveSitters() {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> s : sitters.values())
			if (s.get("deleted").equals("0"))
				list.add(s);
		return list;
	}

	private String companyOf(String bid) {
		Map<String, String> s = sitters.get(bid);
		return s == null ? "" : s.get("companyid");
	}

	private Map<String, Object> sitterRow(Req r, Map<String, String> s) {
		Map<String, Object> row = fields(s, "id", "tel", "name", "age", "sex", "idcard", "type", "workarea", "address",
				"trainingname", "workyears", "companyid", "dayprice", "lat", "lon", "provincesid", "cityid", "districtid");
		for (String k : SITTER_IMAGES)
			row.put(k, url(r, s.get(k)));
		Map<String, String> company = agents.get(s.get("companyid"));
		row.put("companyname", company == null ? "" : company.get("name"));
		row.put("yesordercount", String.valueOf(count(s.get("id"), Store::accepted)));
		row.put("noordercount", String.valueOf(count(s.get("id"), o -> o.get("refused").equals("1"))));
		row.put("pricesee", setting("price.see", "50"));
		return row;
	}

	private static boolean accepted(Map<String, String> o) {
		return Set.of("2", "3", "4").contains(o.get("state"));
	}

	private int count(String bid, Predicate<Map<String, String>> p) {
		int n = 0;
		for (Map<String, String> o : orders.values())
			if (o.get("bid").equals(bid) && p.test(o))
				n++;
		return n;
	}

	private Map<String, String> order(String id) {
		Map<String, String> o = orders.get(id);
		if (o == null)
			throw new Fail("订单不存在");
		return o;
	}

	/** Orders of one tab, newest first: type "0" ordered, "1" preorder, "2" history. */
	private List<Map<String, Object>> orderRows(Req r, Predicate<Map<String, String>> mine) {
		String[] tabs = { "2 3", "0 1", "4 -2" };
		if (!r.s("type").matches("[012]"))
			throw new Fail("订单类型错误");
		String states = " " + tabs[r.s("type").charAt(0) - '0'] + " ";
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, String> o : orders.values())
			if (mine.test(o) && states.contains(" " + o.get("state") + " "))
				rows.add(0, orderRow(r, o));
		return rows;
	}

	private Map<String, Object> orderRow(Req r, Map<String, String> o) {
		Map<String, Object> row = fields(o, "orderid", "ocode", "state", "userid", "bid", "goodid", "createtime", "starttime",
				"endtime", "price", "note", "isbao", "ispin", "type", "msg", "serviceaddress");
		Map<String, String> u = users.get(o.get("userid")), s = sitters.get(o.get("bid"));
		row.put("usertel", u.get("tel"));
		row.put("userinforname", u.get("name"));
		row.put("babysitterinforname", s.get("name"));
		row.put("babysitterinfortel", s.get("tel"));
		row.put("babysitterinforiconimg", url(r, s.get("logoimg")));
		return row;
	}

	/** '2' not published, '1' booked or rest, '0' free. */
	private char dayState(String bid, LocalDate d) {
		String day = d.toString();
		boolean released = false;
		for (Map<String, String> g : goods.values())
			released |= g.get("babysitterid").equals(bid) && g.get("starttime").compareTo(day) <= 0 && g.get("endtime").compareTo(day) >= 0;
		if (!released)
			return '2';
		return bookedOn(bid, d) || rests.getOrDefault(bid, new TreeSet<>()).contains(day) ? '1' : '0';
	}

	private boolean bookedOn(String bid, LocalDate d) {
		String day = d.toString();
		for (Map<String, String> o : orders.values())
			if (o.get("bid").equals(bid) && !o.get("state").equals("-2") && o.get("starttime").compareTo(day) <= 0
					&& o.get("endtime").compareTo(day) >= 0)
				return true;
		return false;
	}

	/** Distance in km between two points (haversine). */
	private static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}

	/** value within [lo, hi]; an empty bound is open; an empty or non-numeric value fails a bound. */
	private static boolean inRange(String value, String lo, String hi) {
		if (lo.isEmpty() && hi.isEmpty())
			return true;
		double v;
		try {
			v = Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return false;
		}
		return (lo.isEmpty() || v >= number(lo, "筛选条件格式错误")) && (hi.isEmpty() || v <= number(hi, "筛选条件格式错误"));
	}

	private static double number(String s, String error) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			throw new Fail(error);
		}
	}

	private static LocalDate date(String s) {
		try {
			return LocalDate.parse(s, DAY);
		} catch (DateTimeParseException e) {
			throw new Fail("日期格式错误");
		}
	}

	private static LocalDate min(LocalDate a, LocalDate b) {
		return a.isBefore(b) ? a : b;
	}

	private static LocalDate max(LocalDate a, LocalDate b) {
		return a.isAfter(b) ? a : b;
	}

	private static String now() {
		return LocalDateTime.now().format(TIME);
	}

	/** Service settings: system properties renvomex.price.see / price.bao / price.award. */
	private static String setting(String name, String fallback) {
		return System.getProperty("renvomex." + name, fallback);
	}

	private static void copy(Map<String, String> a, Req r, String... keys) {
		for (String k : keys)
			a.put(k, r.s(k));
	}

	private static void setIf(Map<String, String> a, String key, String value) {
		if (!value.isEmpty())
			a.put(key, value);
	}

	private static Map<String, String> rec(String... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	private static Map<String, Object> row(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static Map<String, Object> fields(Map<String, String> a, String... keys) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (String k : keys)
			m.put(k, a.getOrDefault(k, ""));
		return m;
	}

	private static List<Map<String, Object>> one(Map<String, Object> row) {
		return new ArrayList<>(Collections.singletonList(row));
	}

	private static List<Map<String, Object>> none() {
		return new ArrayList<>();
	}
}
